/*
 * Changes the login password through an old, new and confirm field, each with a clear icon shown
 * only while that field has text. The submit button runs local checks and, if all pass, posts the
 * userId with the old and new passwords. When the server answers resultStatus 0, the in-memory
 * User gets the new password. The saved "mpassword", which the gesture screen sends at login, is
 * updated only when the saved "musercode" matches this user, and then the screen closes. The
 * server's msg is shown through a string resource named "m" + msg when one exists.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordActivity extends BaseActivity {

	private TextView agreementTv ,captchaTv ,modPwdTv; // 用户协议 ,获取验证码,修改密码
	private ImageView returnIv,resetpwd1,resetpwd2,resetpwd3; // 返回按钮,清空输入按钮
	private EditText phoneEt,passwordEt,rePasswordEt,captcheEt,confirmPasswordEt; // 手机号,原密码,新密码,验证码,确认密码
	private CheckBox checkBox ;
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Context mContext;
	private String TAG = "RegisterActivity";
	private GApplication ga;
	private View view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is kept in view so the text watchers can reach resources through it.
		view = LayoutInflater.from(this).inflate(R.layout.login_password_layout, null);
		setContentView(view);
		ga = (GApplication) getApplicationContext();
		// init() must run before any listener is attached, because it fills modPwdTv, returnIv and
		// the three password fields that the code below uses.
		init();
		// 返回按钮
		returnIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//清空输入框按钮
		resetpwd1=(ImageView)findViewById(R.id.resetpwd1);
		resetpwd2=(ImageView)findViewById(R.id.resetpwd2);
		resetpwd3=(ImageView)findViewById(R.id.resetpwd3);
		// The icons start empty, so they stay hidden until the user types.
		resetpwd1.setImageDrawable(null);
		resetpwd2.setImageDrawable(null);
		resetpwd3.setImageDrawable(null);
		resetpwd1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Setting null empties the field, which fires the watcher and hides the icon
				// again.
				passwordEt.setText(null);				
			}
		});
		resetpwd2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				rePasswordEt.setText(null);				
			}
		});
		resetpwd3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){  
				confirmPasswordEt.setText(null);
				
			}
		});
		//输入框有内容时显示清空按钮，否则隐藏
		passwordEt.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The icon is cleared first and set again only when the field has text, so it
				// follows every edit: typing "a" shows it and deleting back to empty hides it.
				resetpwd1.setImageDrawable(null);
				if (!"".equals(passwordEt.getText().toString())) {	
					resetpwd1.setImageDrawable(view.getResources().getDrawable(
					R.drawable.login_reset));
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		rePasswordEt.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetpwd2.setImageDrawable(null);
				if (!"".equals(rePasswordEt.getText().toString())) {	
					resetpwd2.setImageDrawable(view.getResources().getDrawable(
					R.drawable.login_reset));
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		confirmPasswordEt.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetpwd3.setImageDrawable(null);
				if (!"".equals(confirmPasswordEt.getText().toString())) {	
					resetpwd3.setImageDrawable(view.getResources().getDrawable(
					R.drawable.login_reset));
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		
		modPwdTv.setOnClickListener(new onclickListenerModiLoginPwd());

	}

	private void init() {

		modPwdTv = (TextView) findViewById(R.id.btnpassword);
		returnIv = (ImageView) findViewById(R.id.returnLogin);
		
		passwordEt = (EditText) findViewById(R.id.login_old_Password);
		rePasswordEt = (EditText) findViewById(R.id.login_now_Password);
		confirmPasswordEt = (EditText) findViewById(R.id.login_confirm_Password);

	}
	/**
	 * Builds a new queue on every call, so each successful click queues another request.
	 */
	private void volleyPostModiLoginPwd() {
		String url = "https://www.lending.example/mobileSite/modiLoginPwd.html";
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.i(TAG, response.toString());
							JSONObject jsonObject = new JSONObject(response);

							JSONObject result = jsonObject.getJSONObject("result");
							Log.i(TAG, result.toString());
							String msg = result.getString("msg");
							// Looks up a string resource named "m" + msg; for msg "12" that is
							// R.string.m12. If none exists, getIdentifier returns 0 and the raw
							// msg is shown.
							int msgId = getResources().getIdentifier("m" + msg, "string", getPackageName());
							makeCommonToast(LoginPasswordActivity.this, msgId != 0 ? getResources().getString(msgId) : msg);
							// The toast is already shown before this line, so a missing
							// "resultStatus" still shows the message and then fails into the
							// catch.
							int resultStatus = result.getInt("resultStatus");

							if (resultStatus == 0) {
								// 更新User对象中的密码
								User user = ga.getCurrentUser();
								Log.i(TAG, "ZZZZZZZ---"+user.getUsername());
								// The new password is read from the field at response time, not
								// taken from the value that was sent.
								user.setPassword(rePasswordEt.getText().toString());
								SharedPreferencesHelper sph = new SharedPreferencesHelper(getApplicationContext(), "mylocus");
								// The saved login used by the gesture screen changes only when it
								// belongs to this same account.
								if (user.getUsername().equals(sph.getValue("musercode"))) {
									sph.putValue("mpassword", rePasswordEt.getText().toString());
								}
								Intent intent = new Intent();
								intent.setClass(LoginPasswordActivity.this,SafetyCenterActivity.class);								
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "网络出错");
						makeCommonToast(LoginPasswordActivity.this, "网络环境异常.");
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
				// These values are read when Volley builds the body, and getCurrentUser() must not
				// be null at that time.
				map.put("userId", ga.getCurrentUser().getId());
				map.put("oldpassword", passwordEt.getText().toString());
				map.put("password", rePasswordEt.getText().toString());
				return map;
			}
		};

		mRequestQueue.add(mStringRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The checks run in a fixed order and stop at the first failure: old empty, new empty, new
	 * length outside 6–16, new contains a space, confirm empty, then new and confirm differ. For
	 * example, "abc 12" has six characters, so it passes the length check but fails the space
	 * check. The old password is only checked for being non-empty.
	 */
	private class onclickListenerModiLoginPwd implements View.OnClickListener {

		public void onClick(View v) {
			
			Log.i(TAG, "click modi login pwd");

			if (passwordEt.getText().toString().length() == 0) {
				makeCommonToast(LoginPasswordActivity.this, "请输入原密码");
			} else if (rePasswordEt.getText().toString().length() == 0) {
				makeCommonToast(LoginPasswordActivity.this, "请输入密码");
			} else if (rePasswordEt.getText().toString().length() < 6
					|| rePasswordEt.getText().toString().length() > 16) {
				makeCommonToast(LoginPasswordActivity.this, "密码必须在6到16位之间");
			} else if (rePasswordEt.getText().toString().contains(" ")) {
				makeCommonToast(LoginPasswordActivity.this, "密码中不能包含空格");
			} else if (confirmPasswordEt.getText().toString().length() == 0) {
				makeCommonToast(LoginPasswordActivity.this, "请输入确认密码");
			} else if (!rePasswordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
				// Logs only the two lengths, not the passwords.
				Log.d(TAG,"["+ rePasswordEt.getText().toString().length() + "]["+ confirmPasswordEt.getText().toString().length() + "]");
				makeCommonToast(LoginPasswordActivity.this, "两次输入密码不一致");
			} else {
				volleyPostModiLoginPwd();
			}	
		}
	}

}
