/*
 * Settings screen that turns the gesture password on or off. It stores its state under the
 * "musercode" and "mpassword" keys of the "mylocus" preferences, where "0" means off. Turning the
 * switch on, or tapping the reset row, starts SetLocusPassWordActivity with the logged-in user's
 * name and password; turning it off writes "0" to both keys and hides the reset views. onResume
 * re-reads the stored code every time the screen shows. The isResume flag keeps that programmatic
 * update from launching setup again.
 */
package com.quaravel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.utils.SharedPreferencesHelper;
import com.quaravel.switchbutton.SwitchButton;

/**
 * 手势密码开关设置界面
 */
public class LocusMainActivity extends Activity {
	// tag
	private static String TAG = "LocusMainActivity";

	// 控件属性
	private SwitchButton sbDefault;

	private SharedPreferencesHelper sph;

	private FrameLayout resetLocus;

	private ImageView returnIv;

	/**
	 * True only while onResume turns the switch on, so the change listener ignores that update.
	 */
	private boolean isResume = false;

	private FrameLayout resetLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locus_main_activity);
		resetLocus = (FrameLayout) findViewById(R.id.resetLocus);
		resetLine = (FrameLayout) findViewById(R.id.resetLine);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		// 初始化控件开关按钮
		sbDefault = (SwitchButton) findViewById(R.id.sb_default);
		sph = new SharedPreferencesHelper(getApplicationContext(), "mylocus");
		
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
                        R.anim.push_right_in);				
			}
		});



		sbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i(TAG, "DFDSFDSF11111111----");
				// Skipped during onResume's own setChecked(true).
				if (!isResume) {
					// Switching on opens the setup screen with the logged-in user's name and
					// password. getCurrentUser() must not be null here.
					if (isChecked) {
						GApplication ga = (GApplication) getApplicationContext();
						Intent intent = new Intent();
						intent.putExtra("musercode", ga.getCurrentUser().getUsername());
						intent.putExtra("mpassword", ga.getCurrentUser().getPassword());
						intent.setClass(LocusMainActivity.this,
								SetLocusPassWordActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_out,
                                R.anim.push_right_in);

					} else {
                        // Switching off stores "0" in both keys, the marker onResume reads as
                        // disabled, and hides resetLocus and resetLine.
                        Log.i(TAG,"DFDSFDSF111111112222----");
						sph.putValue("musercode", "0");
						sph.putValue("mpassword", "0");
						
						resetLocus.setVisibility(View.INVISIBLE);
						resetLine.setVisibility(View.INVISIBLE);
					}
				}

			}
		});

		// Resetting reuses the same setup screen and extras as switching on.
		resetLocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GApplication ga = (GApplication) getApplicationContext();
				Intent intent = new Intent();
				intent.putExtra("musercode", ga.getCurrentUser().getUsername());
				intent.putExtra("mpassword", ga.getCurrentUser().getPassword());
				intent.setClass(LocusMainActivity.this,
						SetLocusPassWordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
                        R.anim.push_right_in);
			}
		});
	}

	@Override
	public void onResume() {
        Log.i(TAG,"DFDSFDSF----");
		// Any stored code other than "0" counts as enabled. If setup was left without saving, the
		// value is still "0"; the switch is then turned back off here, which runs the listener's
		// off branch.
		if ("0".equals(sph.getValue("musercode"))) {
			sbDefault.setChecked(false);
			resetLocus.setVisibility(View.INVISIBLE);
			resetLine.setVisibility(View.INVISIBLE);
		} else {
			// Set before setChecked so the listener skips this change instead of reopening setup;
			// it is cleared again just below.
			isResume = true;
			sbDefault.setChecked(true);
			resetLocus.setVisibility(View.VISIBLE);
			resetLine.setVisibility(View.VISIBLE);
		}
		isResume = false;
		super.onResume();
	}
}
