/*
 * A launcher activity that shows its layout and at once posts a message to its own handler.
 * Handling that message routes to MainActivity or LocusPassWordActivity by the stored user code,
 * then finishes this activity.
 */
package com.quaravel.app.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quaravel.app.MainActivity;
import com.quaravel.app.R;
import com.quaravel.app.activity.BaseActivity;
import com.quaravel.app.activity.LocusPassWordActivity;
import com.quaravel.app.common.NotificationService;
import com.quaravel.app.utils.SharedPreferencesHelper;

public class WelcomeActivity extends BaseActivity{
    private String tag = "WelcomeActivity";
	private NotificationService notificationService; 
	private static int mThemeId = R.style.MyNoTitle;
	public static WelcomeActivity me;
	Message m = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launcher);

		// Even with a delay of 0, navigation waits until onCreate returns and the queued message
		// is handled.
		mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 0);
	}
	
	 // 处理跳转到main 页面事件
	 public final int MSG_FINISH_LAUNCHERACTIVITY = 500;
	 public Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 switch (msg.what) {
		 case MSG_FINISH_LAUNCHERACTIVITY:
			 		gotoMenu();
		     		finish();
			break;
		 }
		}
	};
	 public void gotoMenu()
	 {
		 	SharedPreferencesHelper sph = new SharedPreferencesHelper(getApplicationContext(), "mylocus");
			finish();
		    Log.d(tag, "请求结果:" + sph.getValue("musercode"));
			// True only when the stored value is "0" or empty, because the literal is the
			// receiver; a null value would throw.
			if ("0".endsWith(sph.getValue("musercode"))) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			}else{
				startActivity(new Intent(WelcomeActivity.this, LocusPassWordActivity.class));
			}
			// Passing 0, 0 turns off the transition animation to the next screen.
			overridePendingTransition(0, 0);
	 }
}
