/*
 * Displays a campaign page in a WebView and lets the user share it. The caller supplies the page
 * address and title as the "bannerurl" and "bannerTitle" intent extras. onCreate initialises
 * ShareSDK, wires the back icon, and sets the title text. It then attaches a share handler that
 * builds a OnekeyShare card from the same two values and loads the page. A WebViewClient keeps
 * later navigation inside the view.
 */
package com.quaravel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.quaravel.app.R;
import com.quaravel.app.onekeyshare.OnekeyShare;

/**活动内容详情页面
 * @category	Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class BannerUrlAcitvity extends BaseActivity {
	private String TAG="BannerUrlAcitvity";
	private ImageView returnIv;
	private WebView bannerWeb;
	private TextView goShare;
	private TextView title_banner_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_url_layout);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		
		// ShareSDK must be initialised before the share button can call OnekeyShare.show.
		ShareSDK.initSDK(this);
		
		//设置返回事件
		returnIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
		
		bannerWeb = (WebView) findViewById(R.id.bannerWeb);
		// JavaScript is enabled for the campaign page. The URL and title read just below are
		// final, so the share listener can capture them.
		bannerWeb.getSettings().setJavaScriptEnabled(true);
		
		//获取从上一界面传过来的活动URL地址
		final String bannerurl = getIntent().getStringExtra("bannerurl");
		//获取从上一界面传过来的活动名称
		final String bannerTitle = getIntent().getStringExtra("bannerTitle");
		
		//分享按钮
		goShare = (TextView) findViewById(R.id.goShare);
		
		//活动标题
		title_banner_detail = (TextView) findViewById(R.id.title_banner_detail);
		//加载活动标题
		title_banner_detail.setText(bannerTitle);
		
		//点击分享，进行分享
		goShare.setOnClickListener(new OnClickListener() {
			
			// Each click builds a new share card. The campaign title becomes the card title, and
			// the same campaign URL fills the title link, the share text and the link.
			@Override
			public void onClick(View arg0) {
				// 此处使用sharesdk分享
				OnekeyShare oks = new OnekeyShare();
				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.rxhlogin, "安泰财富");
				oks.setAddress("12345678901");
				// title标题
				oks.setTitle(bannerTitle);  
				// titleUrl是标题的网络链接
				oks.setTitleUrl(bannerurl);  
				// text是分享文本
				oks.setText(bannerurl);  
				// 分享链接
				oks.setUrl(bannerurl);  
				// comment是对这条分享的评论
				oks.setComment("comment");  
				// 分享网站名  
				oks.setSite("安泰商城");  
				// 分享网址  
				oks.setSiteUrl("https://www.antai.example");  

				//纬度  
				oks.setLatitude(23.122620f);  
				//经度  
				oks.setLongitude(113.372340f);  
				//是否直接分享  
				oks.setSilent(false);  

				// Because setSilent(false) is set above, show opens the share platform picker and
				// editor instead of posting straight away.
				oks.show(BannerUrlAcitvity.this);
			}
		});
		
		// The load starts before the client is attached. The client then keeps later link taps and
		// redirects in this WebView.
		bannerWeb.loadUrl(bannerurl);
		//保证不会跳转到外部浏览器打开
		bannerWeb.setWebViewClient(new WebViewClient(){
			  // Returning true after loading the URL into the same view tells the WebView the app
			  // handled it, so no external browser is started.
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			      view.loadUrl(url);
			      
			      return true;
			  }
		});
	}
	
}
