/*
 * Hashes text followed by salt with MD5 and returns lowercase hex.
 */
package com.quaravel.app.utils;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class Md5Utils {

	/**
	 * text加上salt后的MD5，32位小写十六进制
	 */
	public String toMd5(String text, String salt) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((text + salt).getBytes("UTF-8"));
			for (byte b : bytes) {
				// b & 0xff turns a signed byte such as -1 into 255, printed as "ff"; %02x pads 10
				// to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// On failure the exception is only printed, and whatever was appended is returned,
			// which is empty if hashing never ran.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
