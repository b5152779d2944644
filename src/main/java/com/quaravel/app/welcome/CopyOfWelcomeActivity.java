/*
 * A launch screen that shows a LogoView animation and registers for push notifications. LogoView
 * calls back into gotoMenu through the static me reference. gotoMenu opens MainActivity or
 * LocusPassWordActivity, depending on a stored user code. onDestroy stops the view's loop.
 * changeToTheme relaunches an activity, and onActivityCreateSetTheme applies the fixed no-title
 * style.
 */
package com.quaravel.app.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quaravel.app.MainActivity;
import com.quaravel.app.R;
import com.quaravel.app.activity.BaseActivity;
import com.quaravel.app.activity.LocusPassWordActivity;
import com.quaravel.app.common.NotificationService;
import com.quaravel.app.utils.SharedPreferencesHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class CopyOfWelcomeActivity extends BaseActivity{
    private String tag = "WelcomeActivity";
	private NotificationService notificationService; 
	private static int mThemeId = R.style.MyNoTitle;
	LogoView lv;
	public static CopyOfWelcomeActivity me;
	Message m = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published before the view is created, because LogoView calls gotoMenu through me from
		// its loop thread.
		me = this;
		
		lv = new LogoView(this);
		setContentView(lv);

		//信鸽推送
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		if(lv != null){
			// Clearing running ends the view's loop after its current frame.
			lv.running = false;
			lv = null;
		}
			
		super.onDestroy();
	}
	 public void gotoMenu()
	 {
		 	SharedPreferencesHelper sph = new SharedPreferencesHelper(getApplicationContext(), "mylocus");
			// finish is called first, but the next activity is still started later in this same
			// call.
			finish();
		    Log.d(tag, "请求结果:" + sph.getValue("musercode"));
			// The literal is the receiver, so this is true only when the stored value is "0" or
			// empty; a null value would throw.
			if ("0".endsWith(sph.getValue("musercode"))) {
				startActivity(new Intent(CopyOfWelcomeActivity.this, MainActivity.class));
			}else{
				startActivity(new Intent(CopyOfWelcomeActivity.this, LocusPassWordActivity.class));
			}
	 }
	 
	 public static void changeToTheme(Activity activity){
		 activity.finish();
	    			
		 // Finishes the given activity, then starts a new instance of the same class.
		 activity.startActivity(new Intent(activity, activity.getClass()));
	 }
	 
	 /**
		 * Set the theme of the activity, according to the configuration.
		 */
	 public void onActivityCreateSetTheme(Activity activity){
		 	activity.setTheme(mThemeId);
	}
}
