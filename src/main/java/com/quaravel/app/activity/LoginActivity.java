/*
 * Logs a user in. It checks that both fields are filled, posts them to the login endpoint, and on
 * success builds a User from the response and stores it in GApplication before closing.
 * Credentials saved under the "mylogin" preferences are prefilled on start. After each successful
 * login they are either saved or overwritten with "0", depending on the remember checkbox. Leaving
 * without logging in, by the arrow or the back key, goes through goBack, which clears the login
 * entrance.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.AppConstant;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private String TAG = "LoginActivity";

	private ImageView returnIv, resetUsername, resetPassword; // 返回按钮,清空输入按钮

	private EditText usernameEt, passwordEt; // 用户名,密码

	private CheckBox remberMe; // 记住密码

	private TextView remberMeTv, btnLogin, registerTv, findPasswordTv;

	private RequestQueue mRequestQueue;

	private StringRequest mStringRequest;

	private Context mContext;

	private Dialog mDialog;

	private SharedPreferencesHelper sph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		init();
		eventListener();
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv);
		usernameEt = (EditText) findViewById(R.id.username);
		resetUsername = (ImageView) findViewById(R.id.resetUsername);
		passwordEt = (EditText) findViewById(R.id.password);
		resetPassword = (ImageView) findViewById(R.id.resetPassword);
		remberMe = (CheckBox) findViewById(R.id.remberMe);
		remberMeTv = (TextView) findViewById(R.id.remberMeTv);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		registerTv = (TextView) findViewById(R.id.registerTv);
		findPasswordTv = (TextView) findViewById(R.id.findPasswordTv);
		mDialog = new AlertDialog.Builder(this).create();
		// The clear buttons start with no image. The text watchers give them one only while their
		// field has text.
		resetUsername.setImageDrawable(null);
		resetPassword.setImageDrawable(null);

		// 读取记住的用户名和密码，"0"表示没有记住
		sph = new SharedPreferencesHelper(getApplicationContext(), "mylogin");
		String rememberName = sph.getValue("username");
		// "0" is the value written when a login succeeds with remember unchecked. Only the
		// username is tested; the password is loaded alongside it. These texts are set before
		// eventListener adds the watchers, so the clear buttons stay blank until the user edits a
		// field.
		if (!"0".equals(rememberName)) {
			usernameEt.setText(rememberName);
			passwordEt.setText(sph.getValue("password"));
			remberMe.setChecked(true);
		}
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		resetUsername.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the field fires its text watcher, which then removes the clear button's
				// image.
				usernameEt.setText(null);
			}
		});
		resetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordEt.setText(null);
			}
		});
		// 输入框有内容时显示清空按钮，否则隐藏
		usernameEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The image is cleared first and restored only for non-empty text, so emptying the
				// field hides the button.
				resetUsername.setImageDrawable(null);
				if (!"".equals(usernameEt.getText().toString())) {
					resetUsername.setImageDrawable(getResources().getDrawable(
							R.drawable.login_reset));
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetPassword.setImageDrawable(null);
				if (!"".equals(passwordEt.getText().toString())) {
					resetPassword.setImageDrawable(getResources().getDrawable(
							R.drawable.login_reset));
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});

		remberMeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label toggles the checkbox, so tapping the text works like tapping the box.
				remberMe.setChecked(!remberMe.isChecked());
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameEt.getText().toString().length() == 0) {
					makeCommonToast(LoginActivity.this, "请输入用户名");
				} else if (passwordEt.getText().toString().length() == 0) {
					makeCommonToast(LoginActivity.this, "请输入密码");
				} else {
					// Sends the request first, then shows the blocking loading dialog. Its view is
					// set after show() because the AlertDialog would otherwise replace it with its
					// own layout.
					volleyPostLogin();
					mDialog.show();
					mDialog.setContentView(R.layout.loading_process_dialog_color);
					mDialog.setCancelable(false);
				}
			}
		});

		// 注册
		registerTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// 找回密码，找回后重新进入登录界面
		findPasswordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// Unlike register, this closes the login screen, so it is not on the back stack
				// behind password recovery.
				LoginActivity.this.finish();
			}
		});
	}

	private void volleyPostLogin() {
		String url = AppConstant.URL_LOGIN;
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "请求结果:" + response);
						mDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A JSON null result reads back as the text "null" through getString.
							// That is the only case treated as a wrong username or password.
							if (jsonObject.getString("result").equals("null")) {// 判断用户是不存在
								makeCommonToast(LoginActivity.this, "用户名或密码错误");
								return;
							}
							JSONObject res = jsonObject.getJSONObject("result");
							String msg = res.getString("msg");
							// The server message is shown for success and failure alike, via the
							// string resource named "m" plus msg. resultStatus then decides
							// whether to continue.
							makeCommonToast(LoginActivity.this, getResources()
									.getString(getResources().getIdentifier(
											"m" + msg, "string",
											getPackageName())));
							if (res.getInt("resultStatus") != 0) {
								return;
							}

							JSONObject information = res.getJSONObject("optional")
									.getJSONObject("info");
							// 解析json
							String id = information.getString("id");
							String USERNAME = information.getString("username");
							String PASSWORD = information.getString("password");

							String nickname = null;
							String truename = null;
							String idcard = null;
							int idcardStatus = 0;

							// These keys are read in order and the first missing one ends the
							// block. For example, a response with nickname but no truename leaves
							// truename and idcard null and idcardStatus 0.
							try {
								nickname = information.getString("nickname");
								truename = information.getString("truename");
								idcard = information.getString("idcard");
								idcardStatus = information.getInt("idcardStatus");
							} catch (Exception e) {
								Log.d(TAG, "此用户没有实名认证");
							}

							User user = new User();
							user.setId(id);
							user.setUsername(USERNAME);
							user.setPassword(PASSWORD);
							user.setNickname(nickname);
							user.setTruename(truename);
							user.setIdcard(idcard);
							user.setIdcardStatus(idcardStatus);

							// Recharge and identity verification read the user id from this shared
							// object.
							GApplication ga = (GApplication) getApplicationContext();
							ga.setUser(user);

							// 记住密码
							if (remberMe.isChecked()) {
								// Stores exactly what was typed, not the username and password
								// fields from the server.
								sph.putValue("username", usernameEt.getText().toString());
								sph.putValue("password", passwordEt.getText().toString());
							} else {
								sph.putValue("username", "0");
								sph.putValue("password", "0");
							}

							// loginEntrance is left unchanged on success, unlike in goBack.
							finish();
							overridePendingTransition(R.anim.push_right_out,
									R.anim.push_right_in);
						} catch (JSONException e) {
							e.printStackTrace();
							// Any missing key or malformed JSON on the success path ends here with
							// the network-error toast.
							makeCommonToast(LoginActivity.this, "网络环境异常");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						makeCommonToast(LoginActivity.this, "网络环境异常");
						Log.d(TAG, "请求错误:" + error.toString());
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
				// Values are read when Volley builds the request body.
				map.put("username", usernameEt.getText().toString());
				map.put("password", passwordEt.getText().toString());
				return map;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 未登录返回：清除登录入口，主页不再打开账户页
	 */
	private void goBack() {
		GApplication ga = (GApplication) getApplicationContext();
		ga.setLoginEntrance(GApplication.ENTER_NOT);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
