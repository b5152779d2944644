/*
 * Loads the withdrawal page from the "url" extra into a JavaScript-enabled WebView. Like the
 * recharge screen, it reuses the investment layout and its epayInvest view. Because it extends
 * Activity rather than BaseActivity, back uses the platform's default behaviour.
 */
package com.quaravel.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaravel.app.R;

/**易派客提现界面
 * @category	Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class EpayWithdrawActivity extends Activity {
	private String TAG="EpayWithdrawActivity";
	private WebView epayWeb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epay_invest_layout);
		
		epayWeb = (WebView) findViewById(R.id.epayInvest);
		epayWeb.getSettings().setJavaScriptEnabled(true);
		
		//获取从上一界面传过来的易派客URL地址
		String url = getIntent().getStringExtra("url");
		Log.d(TAG, url);
		epayWeb.loadUrl(url);
		
				//保证不会跳转到外部浏览器打开
		epayWeb.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL into the same view keeps every navigation,
			// including redirects, inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				  
				return true;
			}
		});
	}//end onCreate
	
}
