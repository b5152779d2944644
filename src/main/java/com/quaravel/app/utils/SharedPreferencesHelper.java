/*
 * Wraps one private SharedPreferences file chosen by name; every value is read and written as a
 * string.
 */
package com.quaravel.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字读写一个SharedPreferences文件中的字符串
 */
public class SharedPreferencesHelper {
	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 没存过的key返回"0"，即手势密码未开启
	 */
	public String getValue(String key) {
		return sp.getString(key, "0");
	}

	public void putValue(String key, String value) {
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		sp.edit().putString(key, value).commit();
	}
}
