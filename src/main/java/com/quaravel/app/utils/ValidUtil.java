/*
 * Validates input strings.
 */
package com.quaravel.app.utils;

/**
 * 输入校验
 */
public class ValidUtil {

	/**
	 * 是否手机号：1开头，第二位3到9，共11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so surrounding spaces fail.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}
}
