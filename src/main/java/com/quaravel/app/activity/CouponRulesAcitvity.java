/*
 * Shows the coupon rules page from the server inside a WebView. JavaScript is enabled, and a
 * WebViewClient keeps navigation inside the view. The back icon finishes the activity with the
 * slide-right animation.
 */
package com.quaravel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quaravel.app.R;

/**
 * 优惠券规则详情
 * @category	Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponRulesAcitvity extends BaseActivity {
	private String TAG="CouponRulesAcitvity";

	private WebView rulesWeb;
	private ImageView returnIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coupon_rules_layout);
		
		returnIv = (ImageView) findViewById(R.id.returnIv);
		//设置返回事件
		returnIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
		
		//展示优惠券规则在webView中
		rulesWeb = (WebView) findViewById(R.id.rulesWeb);
		
		WebSettings webSettings=rulesWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//从服务器获取优惠券规则文档
		rulesWeb.loadUrl("https://www.antai.example/mobileSite/couponRules.html");
		
		//保证不会跳转到外部浏览器打开
		rulesWeb.setWebViewClient(new WebViewClient(){
		  // Returning true after loading the URL into the same view keeps rule links from opening
		  // an external browser.
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      view.loadUrl(url);
		      return true;
		  }
		});
	}
}
