/*
 * First step of password recovery: confirms that a phone number is registered, requests an SMS
 * code for it, then checks the entered code and hands the number to FindPassword2Activity. Tapping
 * the code button validates the number, starts a 60-second countdown that disables the button, and
 * calls volleyGetIsRegister. That call moves on to volleyGetCaptche only when the server reports
 * the number as registered. The next button validates both fields and calls volleyValidCaptche.
 * Failure paths call stopCountDown so the code button can be used again, and each request builds a
 * fresh queue stored in the shared request fields.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.R;
import com.quaravel.app.utils.ValidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {

	private String TAG = "FindPasswordActivity";

	private TextView       getCaptchaTv;

	private ImageView      returnIv;

	private EditText       phoneEt;

	private EditText       captchaEt;

	private TextView       nextStageTv;

	private RequestQueue   mRequestQueue;

	private StringRequest  mStringRequest;

	private Context        mContext;

	/**
	 * One timer serves every code request; stopCountDown cancels it and relabels the button.
	 */
	private TimeCount      time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_layout);

		init();
		eventListener();
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv);
		phoneEt  = (EditText)  findViewById(R.id.phoneEt);
		getCaptchaTv = (TextView) findViewById(R.id.getCaptchaTv);
		captchaEt = (EditText) findViewById(R.id.captchaEt);
		nextStageTv = (TextView) findViewById(R.id.nextStageTv);
		// 60000 ms in total, ticking every 1000 ms. Each tick shows whole seconds left, so 45300
		// ms left shows 45 followed by the seconds suffix.
		time = new TimeCount(60000, 1000);
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FindPasswordActivity.this.finish();
				FindPasswordActivity.this.overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		getCaptchaTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The number must be exactly 11 characters and also pass ValidUtil.isMobileNO; the
				// length test runs first.
				if (phoneEt.getText().toString().length() != 11
						|| !ValidUtil.isMobileNO(phoneEt.getText().toString())) {
					makeCommonToast(FindPasswordActivity.this, "请输入正确的手机号码");
				} else {
					/* 开始倒计时 */
					time.start();
					// The countdown is already running before the registration check replies, so
					// the button is disabled at once; the failure branches stop it again.
					volleyGetIsRegister(phoneEt.getText().toString());
				}
			}
		});

		nextStageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (validInput()) {
					volleyValidCaptche(phoneEt.getText().toString(), captchaEt
							.getText().toString());
				}
			}
		});

	}

	/**
	 * Requests an SMS code with userId 0 and module 1 as query parameters. On success the
	 * countdown keeps running, so the button stays disabled until the countdown ends.
	 */
	private void volleyGetCaptche(String phoneNo) {
		mContext = this;
		String url = "https://www.lendsite.example/mobileSite/sendSmsValidateCode.html";
		url += "?mobile=" + phoneNo + "&userId=" + "0" + "&module=1";
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						JSONObject result, resultObject;
						try {
							result = new JSONObject(response);
							// getString on an object value returns its JSON text, so only a plain
							// false result takes this branch. Anything else is read as an object
							// holding msg and resultStatus.
							if (result.getString("result").equals("false")) {
								makeCommonToast(FindPasswordActivity.this,
										"验证码获取失败");
								stopCountDown(time, getCaptchaTv);
							} else {
								resultObject = result.getJSONObject("result");
								String msg = resultObject.getString("msg");
								makeCommonToast(
										FindPasswordActivity.this,
										getResources().getString(
												getResources().getIdentifier(
														"m" + msg, "string",
														getPackageName())));
								Log.d(TAG, msg);
								// A resultStatus of -1 means the server refused to send, so the
								// button is released at once rather than after 60 seconds.
								if (resultObject.getInt("resultStatus") == -1) {
									stopCountDown(time, getCaptchaTv);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "network didn't work");
						makeCommonToast(FindPasswordActivity.this, "网络环境异常");
						stopCountDown(time, getCaptchaTv);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Checks the typed code against the phone number. The code is URI-encoded because it is free
	 * text, while the phone has already passed validInput.
	 */
	private void volleyValidCaptche(final String phoneNo, String captche) {
		mContext = this;
		String url = "https://www.lendsite.example/mobileSite/checkMobileCode.html";
		url += "?mobile=" + phoneNo + "&userId=" + "0" + "&module=1&code="
				+ Uri.encode(captche);
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject result;
						Log.d(TAG, response);
						try {
							result = new JSONObject(response);
							result = result.getJSONObject("result");
							String msg = result.getString("msg");
							makeCommonToast(FindPasswordActivity.this,
									getResources().getString(
											getResources().getIdentifier(
													"m" + msg, "string",
													getPackageName())));
							Log.d(TAG, msg);
							// Any status except -1 counts as verified. The phone travels on as the
							// "phone" extra that FindPassword2Activity reads, and this screen
							// finishes so the back button does not return to it.
							if (result.getInt("resultStatus") != -1) {
								Log.d(TAG, "验证验证码成功,跳转到找回密码第二步骤");
								Intent intent = new Intent();
								intent.putExtra("phone", phoneNo);
								intent.setClass(FindPasswordActivity.this,
										FindPassword2Activity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								FindPasswordActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "network didn't work");
						makeCommonToast(FindPasswordActivity.this, "网络环境异常");
						// Stopping the countdown here lets the user ask for a new code after a
						// network failure.
						stopCountDown(time, getCaptchaTv);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Only the first failing check shows a toast: the phone number must be 11 characters and pass
	 * isMobileNO, then the code must be non-empty. Only the number's format is checked here; the
	 * code's value is left to the server.
	 */
	private boolean validInput() {
		boolean valid = false;
		if ((phoneEt.getText().toString().length() != 11)
				|| !ValidUtil.isMobileNO(phoneEt.getText().toString())) {
			makeCommonToast(FindPasswordActivity.this, "请输入正确的手机号");
		} else if (captchaEt.getText().toString().length() == 0) {
			makeCommonToast(FindPasswordActivity.this, "请输入验证码");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Cancels the timer and re-enables the button with a retry label; a null argument is skipped.
	 * Every shown caller passes this activity's own timer and code button.
	 */
	public void stopCountDown(TimeCount time, TextView btn) {
		if (time != null) {
			time.cancel();
		}

		if (btn != null) {
			btn.setText("重新获取");
			btn.setClickable(true);
		}
	}

	/**
	 * Inner class so the ticks can update getCaptchaTv directly. Because it is created on the main
	 * thread, its callbacks run there and may touch views.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCaptchaTv.setText("重新发送");
			getCaptchaTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button unclickable for the whole countdown.
			getCaptchaTv.setClickable(false);
			getCaptchaTv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Gate before the SMS request: only a result of the string "true" calls volleyGetCaptche. Any
	 * other value shows a not-registered toast and stops the countdown. The phone is final because
	 * the response listener passes it on.
	 */
	private void volleyGetIsRegister(final String phoneNo) {
		mContext = this;
		String url = "https://www.lendsite.example/mobileSite/isRegisteByMobile.html";
		url += "?mobile=" + phoneNo;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						JSONObject result;
						try {
							result = new JSONObject(response);
							if (result.getString("result").equals("true")) {
								volleyGetCaptche(phoneNo);
							} else {
								makeCommonToast(FindPasswordActivity.this,
										"该手机未注册过，请直接去注册");
								stopCountDown(time, getCaptchaTv);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "network didn't work");
						makeCommonToast(FindPasswordActivity.this, "网络环境异常");
						stopCountDown(time, getCaptchaTv);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

}
