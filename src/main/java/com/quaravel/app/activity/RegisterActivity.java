/*
 * Registers a phone number. The captcha button checks the number locally, starts a 60-second
 * countdown and asks the server whether the number is taken; only if it is not does it request an
 * SMS code. The register button runs the form through ordered checks and posts mobile, code,
 * password and recommender. The TimeCount timer drives the captcha button's label and
 * clickability. stopCountDown cancels it and re-enables the button whenever a code request fails
 * or registration succeeds. Success closes this screen and returns to the previous one.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.AppConstant;
import com.quaravel.app.R;
import com.quaravel.app.utils.ValidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 * 
 */
public class RegisterActivity extends BaseActivity {

	private String TAG = "RegisterActivity";

	private TextView agreementTv, captchaTv, registerTv; // 用户协议 ,获取验证码,注册

	private ImageView returnIv; // 返回按钮

	private EditText phoneEt, passwordEt, rePasswordEt, captcheEt, recommendedEt; // 手机号,密码,确认密码,验证码,推荐人

	private CheckBox checkBox; // 同意协议

	private RequestQueue mRequestQueue;

	private StringRequest mStringRequest;

	private Context mContext;

	/**
	 * Shared by the captcha click, both code requests and registration. It is created once, so
	 * start() after cancel() reuses the same timer.
	 */
	private TimeCount time;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		init();
		eventListener();
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnRegister);
		phoneEt = (EditText) findViewById(R.id.regPhone);
		captcheEt = (EditText) findViewById(R.id.regCapture);
		captchaTv = (TextView) findViewById(R.id.getCaptcha);
		passwordEt = (EditText) findViewById(R.id.regPassword);
		rePasswordEt = (EditText) findViewById(R.id.regRepassword);
		recommendedEt = (EditText) findViewById(R.id.regRecommended);
		checkBox = (CheckBox) findViewById(R.id.agreement);
		agreementTv = (TextView) findViewById(R.id.agreementTv);
		registerTv = (TextView) findViewById(R.id.btnRegister);
		mDialog = new AlertDialog.Builder(this).create();
		// 60000 ms in 1000 ms steps, so the label counts down once a second for a minute.
		time = new TimeCount(60000, 1000);
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterActivity.this.finish();
				RegisterActivity.this.overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		captchaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number must be exactly 11 characters and also pass ValidUtil.isMobileNO.
				if (phoneEt.getText().toString().length() != 11
						|| !ValidUtil.isMobileNO(phoneEt.getText().toString())) {
					makeCommonToast(RegisterActivity.this, "请输入正确的手机号码");
				} else {
					/* 开始倒计时 */
					time.start();
					// The timer starts before the lookup so repeated taps are blocked while it
					// runs. Every failure path below stops it again.
					volleyGetIsRegister(phoneEt.getText().toString());
				}
			}
		});

		// 会员服务协议
		agreementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, AgreementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		registerTv.setOnClickListener(new onclickListenerRegister());
	}

	private void volleyGetIsRegister(final String phoneNo) {
		mContext = this;
		String url = AppConstant.URL_ISREGISTEBYMOBILE;
		// The number is appended as a raw query parameter after passing the length and format
		// check.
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
							// A "result" of true means the number is already registered. Any other
							// value goes on to request a code.
							if (result.getString("result").equals("true")) {
								makeCommonToast(RegisterActivity.this,
										"该手机已注册过，请直接登录");
								stopCountDown(time, captchaTv);
							} else {
								volleyGetCaptche(phoneNo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "network didn't work");
						makeCommonToast(RegisterActivity.this, "网络环境异常");
						stopCountDown(time, captchaTv);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	private void volleyGetCaptche(String phoneNo) {
		mContext = this;
		String url = AppConstant.URL_SENDCODE;
		// userId is sent as "0" and module as 0 for this request.
		url += "?mobile=" + phoneNo + "&userId=" + "0" + "&module=0";
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						JSONObject result, resultObject;
						try {
							result = new JSONObject(response);
							// A result of false means the send failed. Otherwise result is an
							// object whose msg is shown through the string resource named "m" plus
							// msg.
							if (result.getString("result").equals("false")) {
								makeCommonToast(RegisterActivity.this,
										"验证码获取失败");
								stopCountDown(time, captchaTv);
							} else {
								resultObject = result.getJSONObject("result");
								String msg = resultObject.getString("msg");
								makeCommonToast(
										RegisterActivity.this,
										getResources().getString(
												getResources().getIdentifier(
														"m" + msg, "string",
														getPackageName())));
								Log.d(TAG, msg);
								// Only status -1 stops the countdown. Other statuses, including
								// success, let it run, so a new code cannot be requested until the
								// minute ends.
								if (resultObject.getInt("resultStatus") == -1) {
									stopCountDown(time, captchaTv);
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
						makeCommonToast(RegisterActivity.this, "网络环境异常");
						stopCountDown(time, captchaTv);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	private void volleyPostRegister() {
		String url = AppConstant.URL_REG;
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so the dialog closes even if the JSON is
						// malformed.
						mDialog.dismiss();
						try {
							Log.i(TAG, response.toString());
							JSONObject result = new JSONObject(response)
									.getJSONObject("result");
							String msg = result.getString("msg");
							// The message is shown for every status. Only status 0 closes the
							// screen, so on failure the form stays filled for another try.
							makeCommonToast(RegisterActivity.this, getResources()
									.getString(getResources().getIdentifier(
											"m" + msg, "string",
											getPackageName())));
							if (result.getInt("resultStatus") == 0) {
								// 注册成功，返回登录界面
								stopCountDown(time, captchaTv);
								finish();
								overridePendingTransition(R.anim.push_right_out,
										R.anim.push_right_in);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mDialog.dismiss();
						Log.e(TAG, "网络出错");
						makeCommonToast(RegisterActivity.this, "网络环境异常.");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Content-Type", "application/x-www-form-urlencoded");
				return map;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phoneEt.getText().toString());
				map.put("code", captcheEt.getText().toString());
				map.put("password", passwordEt.getText().toString());
				// Sent even when the field is empty, as an empty string.
				map.put("recommender", recommendedEt.getText().toString());
				return map;
			}
		};

		mRequestQueue.add(mStringRequest);
	}

	private class onclickListenerRegister implements View.OnClickListener {

		public void onClick(View v) {

			Log.i(TAG, "click register");

			// Checks run in this order and only the first failing one is reported. For example,
			// "abc 12" passes the 6 to 16 length rule and is then rejected for its space.
			if (phoneEt.getText().toString().length() != 11
					|| !ValidUtil.isMobileNO(phoneEt.getText().toString())) {
				makeCommonToast(RegisterActivity.this, "请输入正确的手机号码");
			} else if (captcheEt.getText().toString().length() == 0) {
				makeCommonToast(RegisterActivity.this, "请输入验证码");
			} else if (passwordEt.getText().toString().length() == 0) {
				makeCommonToast(RegisterActivity.this, "请输入密码");
			} else if (passwordEt.getText().toString().length() < 6
					|| passwordEt.getText().toString().length() > 16) {
				makeCommonToast(RegisterActivity.this, "密码必须在6到16位之间");
			} else if (passwordEt.getText().toString().contains(" ")) {
				makeCommonToast(RegisterActivity.this, "密码中不能包含空格");
			} else if (rePasswordEt.getText().toString().length() == 0) {
				makeCommonToast(RegisterActivity.this, "请输入确认密码");
			} else if (!passwordEt.getText().toString().equals(rePasswordEt.getText().toString())) {
				makeCommonToast(RegisterActivity.this, "两次输入密码不一致");
			} else if (!checkBox.isChecked()) {
				makeCommonToast(RegisterActivity.this, "请阅读并同意会员服务协议");
			} else {
				// Sends first, then shows the loading dialog. Its view is set after show() because
				// the AlertDialog would otherwise overwrite it with its own layout.
				volleyPostRegister();
				mDialog.show();
				mDialog.setContentView(R.layout.loading_process_dialog_color);
				mDialog.setCancelable(false);
			}
		}
	}

	/**
	 * Cancels the countdown and makes the button clickable again. The separate null checks let
	 * callers pass either argument without the other. Its label differs from the one onFinish sets
	 * when the minute runs out.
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
	 * Updates the captcha button directly through captchaTv rather than through the view passed to
	 * stopCountDown.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			captchaTv.setText("重新发送");
			captchaTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick, starting with the first one fired by start(), keeps the
			// button locked for the whole count.
			captchaTv.setClickable(false);
			// Integer division truncates: with 42500 ms left the label reads 42秒.
			captchaTv.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
