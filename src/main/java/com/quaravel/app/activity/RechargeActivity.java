/*
 * Takes an amount for the logged-in user and posts it to an order endpoint. On success it opens an
 * Epay page with the URL from the response, then closes itself. The layout, endpoint, empty-field
 * message and target activity are protected fields so a subclass can swap them. onCreate and the
 * request read them later, so values assigned in a subclass's field initializers are already in
 * place. A non-cancelable loading dialog covers the request, and both callbacks dismiss it.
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

/**账户充值界面：提交金额后进入易派客充值界面；提现界面（WithdrawActivity）只换掉下面四项
 * @category	Activity
 */
public class RechargeActivity extends BaseActivity {

	/**
	 * getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();

	/**
	 * Read by onCreate. A replacement layout must still contain returnIv, moneyEt and submitTv.
	 */
	protected int layout = R.layout.recharge_layout;

	protected String orderUrl = AppConstant.URL_RECHARGE;

	protected String emptyMessage = "请输入充值金额";

	protected Class<?> epayActivity = EpayRechargeActivity.class;

	private ImageView returnIv;

	private EditText moneyEt; // 金额

	private TextView submitTv;

	private Context mContext;

	private RequestQueue mRequestQueue;

	private StringRequest mStringRequest;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		returnIv = (ImageView) findViewById(R.id.returnIv);
		moneyEt = (EditText) findViewById(R.id.moneyEt);
		submitTv = (TextView) findViewById(R.id.submitTv);
		mDialog = new AlertDialog.Builder(this).create();

		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});

		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked; the text is sent as the amount exactly as typed.
				if (moneyEt.getText().toString().length() == 0) {
					makeCommonToast(RechargeActivity.this, emptyMessage);
				} else {
					volleyPostOrder();
					mDialog.show();
					// The view is set after show() because AlertDialog installs its own layout on
					// first show.
					mDialog.setContentView(R.layout.loading_process_dialog_color);
					mDialog.setCancelable(false);
				}
			}
		});
	}

	/**
	 * 创建订单，成功后打开返回的易派客地址
	 */
	private void volleyPostOrder() {
		String url = orderUrl;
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
							// Any resultStatus other than the text "0" is a failure. msg is mapped
							// to the string resource named "m" plus msg.
							if (!respon.getString("resultStatus").equals("0")) {
								makeCommonToast(
										RechargeActivity.this,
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
							intent.setClass(RechargeActivity.this,
									epayActivity);
							intent.putExtra("url", url);
							startActivity(intent);
							// Closed after launching, so going back from the Epay page skips the
							// amount form.
							RechargeActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(RechargeActivity.this, "网络环境异常");
						Log.d(TAG, "请求错误:" + error.toString());
						mDialog.dismiss();
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Requires a User already stored in GApplication by the login flow.
				params.put("userId", ((GApplication) getApplicationContext())
						.getCurrentUser().getId());
				params.put("amount", moneyEt.getText().toString());
				return params;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
}
