/*
 * Stand-in for the Tencent push SDK's XGPushConfig, which no registry here serves.
 * Only the call the app makes; it does nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	/**
	 * Ignores debug, unlike Tencent's, which toggles SDK debug logging.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
