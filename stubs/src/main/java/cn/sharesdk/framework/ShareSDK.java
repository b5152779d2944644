/*
 * Stand-in for the ShareSDK social-sharing SDK's entry class, which no registry here serves.
 * Only the call the app makes; it does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty, unlike ShareSDK's, which initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
