/*
 * Sets a gesture password by asking for the same pattern twice. The first finished pattern is kept
 * and the view cleared; a second one that differs resets both and asks again. On a match, the user
 * code and password from the intent and an MD5 form of the pattern are saved in the mylocus
 * preferences, and the screen closes.
 */
package com.quaravel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.ui.LocusPassWordView;
import com.quaravel.app.utils.Md5Utils;
import com.quaravel.app.utils.SharedPreferencesHelper;

public class SetLocusPassWordActivity extends Activity {
	private LocusPassWordView mPwdView;
	private String tag = "SetLocusPassWordActivity";
	/**
	 * Both null means the next pattern is a first attempt; a mismatch resets both to null.
	 */
	private String pwd_first = null;
	private String pwd_second = null;
	private TextView tv_drawpwd;
	private SharedPreferencesHelper sph;
	
	private String muserCode;
	private String muserPwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlocus_password_layout);
		
		// Both extras are saved exactly as received once the patterns match; a missing extra reads
		// as null.
		muserCode = (String)getIntent().getSerializableExtra("musercode");
		muserPwd  = (String)getIntent().getSerializableExtra("mpassword");
		
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
		tv_drawpwd = (TextView) findViewById(R.id.locus_drawpwd);
		sph = new SharedPreferencesHelper(getApplicationContext(), "mylocus");
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				if (pwd_first == null)
					pwd_first = mPassword;
				else
					pwd_second = mPassword;

				// Still null after the assignment above means only the first drawing has been
				// made.
				if (pwd_second == null) {
					mPwdView.clearPassword();
					tv_drawpwd.setText("请在图中校验绘制手势");
				} else if (!pwd_first.equals(pwd_second) && pwd_second != null) {
					tv_drawpwd.setText("校验手势绘制错误,请重新绘制");
					pwd_first = null;
					pwd_second = null;
					mPwdView.clearPassword();
				} else if (pwd_first.equals(pwd_second)) {
					Md5Utils md5 = new Md5Utils();
					
					sph.putValue("musercode", muserCode);
					sph.putValue("mpassword", muserPwd);
					// The drawn pattern itself is not saved; only the toMd5 result is stored,
					// under password.
					sph.putValue("password", md5.toMd5(mPassword, ""));
					finish();
				}
			}
		});
		
	}
}
