/*
 * Static helpers for app updates. One fetches the server's version string by parsing the remote
 * version document. Another reads the installed package's version name. A third deletes a
 * previously downloaded package file. Each method stands alone and keeps no state.
 */
package com.quaravel.app.sms.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.quaravel.app.R;
import com.quaravel.app.sms.common.Global;
import com.quaravel.app.sms.common.ParseXmlService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SMSHelperService {


	//网站维护较好的版本信息
	public static final String VER_URL = "https://www.invest-site.example/mobileSite/version.html";
	
	/************************
	* 检查服务器版本号
	 * @return serverVersion
	 ************************/
	public static String checkServerVersion()
	{
		// This default is returned when the connection or the parsing throws. If the parsed map
		// has no "version" key, the result becomes null instead.
		String serverVersion = "1.0.0";		
		try 
		{ 			 			 			
			URL url = new URL(VER_URL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			InputStream is = null;
			if(conn != null)
		    is = conn.getInputStream();
			
			ParseXmlService service = new ParseXmlService();
			HashMap<String, String> mHashMap = service.parseXml(is);
			
			if(null != mHashMap)
				serverVersion = mHashMap.get("version");
			else
				serverVersion = "1.0.0";
			
			
		} 
		catch (Exception e)
		{
			// Any network or parse failure is only printed, and the method returns the default.
			e.printStackTrace();
		}
		
		return serverVersion;
	}
	
	/************************
	 * 检查本地版本号
	 * @return localVersion
	 * @throws PackageManager.NameNotFoundException
	 ************************/
	public static String checkLocalVersion(Activity act) throws PackageManager.NameNotFoundException
	{
		// 获取本地的版本信息
		// This is versionName from the package info, not versionCode.
		return act.getPackageManager().getPackageInfo(
				act.getPackageName(), 0).versionName;
	}
	
	public static void cheanUpdateFile(Resources res)
	{
		// The file name is the app_key string resource plus ".apk", placed under Global's relative
		// downloadDir; for example, a key of "abc" gives app/download/abc.apk.
		File file = new File(Global.downloadDir, res.getString(R.string.app_key) + ".apk");
		if(file.exists())
		  file.delete();
	}
	
	
}
