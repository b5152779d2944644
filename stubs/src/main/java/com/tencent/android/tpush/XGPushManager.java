/*
 * Stand-in for the Tencent push SDK's XGPushManager, which no registry here serves.
 * Only the call the app makes; it registers nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	/**
	 * Unlike Tencent's, obtains no device token.
	 */
	public static void registerPush(Context context) {
	}
}
