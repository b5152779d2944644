/*
 * Second step of password recovery: takes a new password twice, checks it locally, and posts it
 * with the phone number from the launching intent's "phone" extra. The submit button runs
 * validInput first, and volleyResetPassword is called only if it passes. On a parsed reply the
 * server message is shown. Only a resultStatus of 0 opens LoginActivity and finishes this screen;
 * a network error only shows a toast.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.quaravel.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassword2Activity extends BaseActivity {
	
	private String TAG = "FindPassword2Activity";
	
	private EditText       passwordEt;
	
	private EditText       repasswordEt;
	
	private TextView 	   submitTv;
	
	private ImageView      returnIv;
	
	private Context        mContext;
	
	private RequestQueue   mRequestQueue;

	private StringRequest  mStringRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password2_layout);
		
		init();
		eventListener();
	}
	
	private void init(){
		passwordEt   =  (EditText) findViewById(R.id.passwordEt);
		repasswordEt =  (EditText) findViewById(R.id.repasswordEt);
		submitTv     =	(TextView) findViewById(R.id.submitTv);
		returnIv     =  (ImageView) findViewById(R.id.returnIv);
	}
	
	private void eventListener(){
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FindPassword2Activity.this.finish();
				FindPassword2Activity.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		
		submitTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(validInput()){
					// The "phone" extra is put there by the code-verification step. If the extra
					// is absent, getStringExtra yields null.
					volleyResetPassword(getIntent().getStringExtra("phone"), passwordEt.getText().toString());
					
				}
			}
		});
	}
	
	/**
	 * phone and password are final because the anonymous request reads them later in getParams.
	 */
	private void volleyResetPassword(final String phone, final String password){
		mContext = this;
	    String url = "https://www.lendsite.example/mobileSite/retrievePassword.html";
        mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(
				Method.POST, 
				url,
		new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				   Log.i(TAG, response);
				   final JSONObject result;
				try {
					result = new JSONObject(response).getJSONObject("result");
					
					int resultStatus     = result.getInt("resultStatus");
					String msg 			 = result.getString("msg");
					
					// Resource lookup as "m" plus the server message. An id of 0 means no such
					// resource, and the raw message is shown instead.
					int msgId = getResources().getIdentifier("m" + msg, "string", getPackageName());
					makeCommonToast(FindPassword2Activity.this, msgId != 0 ? getResources().getString(msgId) : msg);
					
					// Any status other than 0 keeps the user on this screen after the message, so
					// they can correct the input and resubmit.
					if (resultStatus != 0) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(FindPassword2Activity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					FindPassword2Activity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a successful switch to the login screen or after a parse failure;
				// the early return for a non-zero status skips it.
				Log.e(TAG, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d(TAG, "网络错误");
				makeCommonToast(FindPassword2Activity.this,"网络连接失败,请检查网络设置");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as form fields mobile and password in the POST body.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("password", password);
				return map;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Rules are checked in order, and only the first failing rule shows its toast: password
	 * present, length 6 to 16 inclusive, no spaces, confirmation present, confirmation equal. For
	 * example, a 5-character password fails on length even if the confirmation matches, and "abc
	 * 1234" passes the length rule but fails the space rule.
	 */
	private boolean validInput(){
		boolean isValid = false;
		if(passwordEt.getText().toString().length() == 0){
			makeCommonToast(FindPassword2Activity.this, "请输入密码");
		}else if(!(passwordEt.getText().toString().length() >= 6 && passwordEt.getText().toString().length() <= 16)){
			makeCommonToast(FindPassword2Activity.this, "密码必须是6到16位");
		}else if(passwordEt.getText().toString().contains(" ")){
			makeCommonToast(FindPassword2Activity.this, "密码中不能包含空格");
		}else if(repasswordEt.getText().toString().length() == 0){
			makeCommonToast(FindPassword2Activity.this, "请输入确认密码");
		}else if(!passwordEt.getText().toString().equals(repasswordEt.getText().toString())){
			makeCommonToast(FindPassword2Activity.this, "两次输入的密码不相同");
		}else{
			isValid = true;
		}
		return isValid;
	}
}
