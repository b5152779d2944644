/*
 * Collects real name, nickname, email and ID-card number for the logged-in user and posts them to
 * the open-account endpoint. On success it opens EpayIdentityVerifyActivity with the URL the
 * server returns. A click runs the fields through empty checks in order, and only then sends the
 * request and shows a non-cancelable loading dialog that both response callbacks dismiss. Server
 * error codes are shown by looking up a string resource built from the returned msg.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.quaravel.app.AppConstant;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**实名认证界面：提交后进入易派客实名验证界面
 * @category	Activity
 */
public class IdentityVerifyActivity extends BaseActivity {

	private String TAG = "IdentityVerifyActivity";

	private ImageView returnIv;

	private EditText truenameEt, nicknameEt, mailEt, idcardEt; // 真实姓名,昵称,邮箱,身份证号

	private TextView identityVerifyBtn;

	private Context mContext;

	private RequestQueue mRequestQueue;

	private StringRequest mStringRequest;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_verify_layout);

		init();
		eventListener();
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv);
		truenameEt = (EditText) findViewById(R.id.verTruename);
		nicknameEt = (EditText) findViewById(R.id.verNickname);
		mailEt = (EditText) findViewById(R.id.verMail);
		idcardEt = (EditText) findViewById(R.id.verIdcard);
		identityVerifyBtn = (TextView) findViewById(R.id.btnIdentityVerify);
		mDialog = new AlertDialog.Builder(this).create();
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});

		identityVerifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in field order and only the first empty field is reported. Contents
				// are not otherwise validated here.
				if (truenameEt.getText().toString().length() == 0) {
					makeCommonToast(IdentityVerifyActivity.this, "请输入真实姓名");
				} else if (nicknameEt.getText().toString().length() == 0) {
					makeCommonToast(IdentityVerifyActivity.this, "请输入昵称");
				} else if (mailEt.getText().toString().length() == 0) {
					makeCommonToast(IdentityVerifyActivity.this, getResources()
							.getString(R.string.pleaseInputEmailAddress));
				} else if (idcardEt.getText().toString().length() == 0) {
					makeCommonToast(IdentityVerifyActivity.this, "请输入身份证号");
				} else {
					volleyPostOpenAccount();
					// The dialog's custom view is set after show() because an AlertDialog installs
					// its own layout when first shown, which would replace a view set earlier.
					// Making it non-cancelable keeps the user from dismissing it while the request
					// is pending.
					mDialog.show();
					mDialog.setContentView(R.layout.loading_process_dialog_color);
					mDialog.setCancelable(false);
				}
			}
		});
	}

	/**
	 * 开户，成功后打开返回的易派客实名验证地址
	 */
	private void volleyPostOpenAccount() {
		String url = AppConstant.URL_OPENACCOUNT;
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.d(TAG, "请求结果:" + response);
						mDialog.dismiss();
						try {
							JSONObject respon = new JSONObject(response)
									.getJSONObject("result");
							// resultStatus is compared as text, so any value other than "0" counts
							// as failure. The message is looked up as the string resource named
							// "m" followed by msg, so a msg of "x" shows the resource mx.
							if (!respon.getString("resultStatus").equals("0")) {
								makeCommonToast(
										IdentityVerifyActivity.this,
										getResources().getString(
												getResources().getIdentifier(
														"m" + respon.getString("msg"),
														"string",
														getPackageName())));
								return;
							}
							String url = respon.getJSONObject("optional")
									.getString("url");
							Intent intent = new Intent();
							intent.setClass(IdentityVerifyActivity.this,
									EpayIdentityVerifyActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							// This screen closes after starting the verification page, so going
							// back from that page skips the form.
							IdentityVerifyActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(IdentityVerifyActivity.this, "网络环境异常");
						Log.d(TAG, "请求错误:" + error.toString());
						mDialog.dismiss();
					}
				}) {
			// Declares a form-encoded body to match the key/value pairs from getParams.
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so these values are read at send
				// time. The user id comes from the User that the login flow stored in
				// GApplication, so a logged-in user is expected here.
				params.put("userId", ((GApplication) getApplicationContext())
						.getCurrentUser().getId());
				params.put("truename", truenameEt.getText().toString());
				params.put("nickname", nicknameEt.getText().toString());
				params.put("email", mailEt.getText().toString());
				params.put("idcard", idcardEt.getText().toString());
				return params;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
}
