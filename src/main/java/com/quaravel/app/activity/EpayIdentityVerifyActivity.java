/*
 * Hosts an identity verification web page whose address arrives in the "url" extra. Pressing back
 * does not close the screen straight away. Instead, volleyPostLogin posts the stored username and
 * password to the login endpoint. It copies the refreshed ID card status, nickname and real name
 * into the current user held by GApplication. Only when the response or an error arrives does the
 * activity finish.
 */
package com.quaravel.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**易派客实名验证界面
 * @category	Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class EpayIdentityVerifyActivity extends BaseActivity {
	private String TAG="EpayIdentityVerifyActivity";
	private WebView epayweb;
	
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epay_identity_verify_layout);
		
		epayweb = (WebView) findViewById(R.id.epayweb);
		epayweb.getSettings().setJavaScriptEnabled(true);
		
		//获取从上一界面传过来的易派客实名验证URL地址
		String url = getIntent().getStringExtra("url");
		Log.d(TAG, url);
		epayweb.loadUrl(url);
		
				//保证不会跳转到外部浏览器打开
		epayweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				  
				return true;
			}
		});
    }
	
	/**
	 * 重写键盘监听事件
	 * 作用：监听点击返回键时，执行的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, and the activity stays open until the login request completes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//刷新用户数据
			volleyPostLogin();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**利用Volley框架进行Post请求
	 * 
	 */
	private void volleyPostLogin() {
		// 请求的服务器地址
		String url = "https://www.antai.example/mobileSite/login.html";
		// Each call creates a new request queue and request. Pressing back several times sends
		// several logins.
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);

		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "刷新用户数据时-请求结果:" + response);
						try {
							// The fields are read from the path result → optional → info. Any
							// missing level throws JSONException.
							JSONObject jb = new JSONObject(response);
							jb = jb.getJSONObject("result");
							jb = jb.getJSONObject("optional");
							jb = jb.getJSONObject("info");
							String idcardStatus = jb.getString("idcardStatus");
							String nickname = jb.getString("nickname");
							
							((GApplication) getApplicationContext()).getCurrentUser().setIdcardStatus(Integer.parseInt(idcardStatus));
							((GApplication) getApplicationContext()).getCurrentUser().setNickname(nickname);
							((GApplication) getApplicationContext()).getCurrentUser().setTruename(jb.getString("truename"));
						} catch (JSONException e) {

							// After a JSON error, the user object keeps whatever fields were
							// already set, and the screen still closes below.
							e.printStackTrace();
						}
						
						//关闭易派客身份验证界面
						finish();
						overridePendingTransition(R.anim.push_right_out,
								R.anim.push_right_in);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network or server error, the screen closes without the slide
						// animation, and the user data is left unchanged.
						Log.d(TAG, "刷新用户数据时-请求错误:" + arg0.toString());
						finish();

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				// The header declares a form-encoded body, matching the key/value map that
				// getParams supplies.
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// The credentials come from the current user stored in GApplication at the time
				// the request body is built.
				params.put("username", ((GApplication) getApplicationContext()).getCurrentUser().getUsername());
				params.put("password", ((GApplication) getApplicationContext()).getCurrentUser().getPassword());
				return params;
			}

		};

		mRequestQueue.add(mStringRequest);

	}
	
}
