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

/**账户提现界面：提交金额后进入易派客提现界面
 * @category	Activity
 */
public class WithdrawActivity extends BaseActivity {

	private String TAG = "WithdrawActivity";

	private ImageView returnIv;

	private EditText moneyEt; // 提现金额

	private TextView submitTv;

	private Context mContext;

	private RequestQueue mRequestQueue;

	private StringRequest mStringRequest;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_layout);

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
				if (moneyEt.getText().toString().length() == 0) {
					makeCommonToast(WithdrawActivity.this, "请输入提现金额");
				} else {
					volleyPostCash();
					mDialog.show();
					mDialog.setContentView(R.layout.loading_process_dialog_color);
					mDialog.setCancelable(false);
				}
			}
		});
	}

	/**
	 * 创建提现订单，成功后打开返回的易派客提现地址
	 */
	private void volleyPostCash() {
		String url = AppConstant.URL_CASH;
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
							if (!respon.getString("resultStatus").equals("0")) {
								makeCommonToast(
										WithdrawActivity.this,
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
							intent.setClass(WithdrawActivity.this,
									EpayWithdrawActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							WithdrawActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(WithdrawActivity.this, "网络环境异常");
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
				params.put("userId", ((GApplication) getApplicationContext())
						.getUser_2().getId());
				params.put("amount", moneyEt.getText().toString());
				return params;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
}
