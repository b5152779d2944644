/*
 * Static, mutable settings: a local and a server version number, a relative download directory,
 * and two remote addresses, one for version info and one for the package download.
 */
package com.quaravel.app.sms.common;

public class Global {
	static public int localVersion = 1;
	static public int serverVersion = 2;
	//下载的目录
	static public String downloadDir = "app/download/";
	
	//网站维护较好的版本信息
	public static String VER_URL = "https://www.invest-site.example/mobileSite/version.html";
	
	//版本下载
	public static String APK_LOCATION = "https://www.invest-site.example/AppInvest.apk";
}
