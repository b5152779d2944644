/*
 * Static lookups of this device's network identity, returned as display strings prefixed with a
 * Chinese label rather than as bare values.
 */
package com.quaravel.app.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkInfo {
	/**
	* 获取本机ip
	*/
	 public static String getLocalHostIp()
	  {
		  // Stays empty if no interface has a non-loopback IPv4 address or if enumerating the
		  // interfaces throws.
		  String ipaddress = "";
		  try
		  {
		   Enumeration<NetworkInterface> en = NetworkInterface
		   .getNetworkInterfaces();
		   // 遍历所用的网络接口
		   while (en.hasMoreElements())
		   {
		    // 得到每一个网络接口绑定的所有ip
		    NetworkInterface nif = en.nextElement();
		    Enumeration<InetAddress> inet = nif.getInetAddresses();
		    // 遍历每一个接口绑定的所有ip
		    while (inet.hasMoreElements())
		    {
		     InetAddress ip = inet.nextElement();
		     // The first non-loopback IPv4 address in enumeration order wins; IPv6 and loopback
		     // addresses are skipped.
		     if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress()))
		     {
		      ipaddress = "本机的ip是：" + ip.getHostAddress();
		      return ipaddress;
		     }
		    }
		   }
		  }
		  catch (SocketException e)
		  {
		   Log.e("feige", "获取本地ip地址失败");
		   e.printStackTrace();
		  }
		  return ipaddress;
	 }
	
	
	/**
	* 获取Mac地址
	*/
	 public static String getLocalMac(Context context)
	  {
	       WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	       WifiInfo wifiInfor = wifiMng.getConnectionInfo();
	       // Reports the MAC address from the current Wi-Fi connection info, with the label
	       // prepended.
	       return "本机的mac地址是："+wifiInfor.getMacAddress();
	  }
}
