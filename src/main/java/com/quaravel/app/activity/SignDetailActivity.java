/*
 * Shows a user's daily sign-in statistics and lets them sign in and share the result. On creation
 * it wires the views, fires a GET for today's and yesterday's counts and amounts, and starts a
 * worker thread that writes a bundled image to disk for sharing. The sign button posts the current
 * user's id, and its response updates today's count and opens a dialog. The share button hands
 * RX_IMAGE to the share sheet. Each request builds a fresh Volley queue stored in mRequestQueue,
 * and its callbacks update views and show dialogs.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.common.CustomDialog;
import com.quaravel.app.onekeyshare.OnekeyShare;
import com.quaravel.app.widget.ImgTextBtn;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDetailActivity extends BaseActivity {
	private String TAG = "SignDetailActivity";
	/**
	 * Appended directly to a directory path, so the leading slash is what separates the directory
	 * from the file name.
	 */
	private static final String FILE_NAME = "/share_pic.png";
	private ImageView returnIv;
	private TextView signNum01,signNum02,signMoney01,signMoney02,signMoney03,infocontent,sign_detail;
	private ImgTextBtn signBtn,shareBtn;
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Context mContext;
	/**
	 * Absolute path of the share image, written by initImagePath on the worker thread and read
	 * when the share button is clicked; it is null after a failed write, and being static it is
	 * shared by every instance.
	 */
	public static String RX_IMAGE;
	/**
	 * Groups thousands with commas and always shows two decimals: 1234.5 becomes 1,234.50, and 0.5
	 * becomes 0.50 because the digit before the point is mandatory.
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00"); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sign_layout);
		// Initializes the share library before any OnekeyShare can be shown from the share button
		// below.
		ShareSDK.initSDK(this);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		signNum01 = (TextView) findViewById(R.id.signNum01);
		signNum02 = (TextView) findViewById(R.id.signNum02);
		signMoney01 = (TextView) findViewById(R.id.signMoney01);
		signMoney02 = (TextView) findViewById(R.id.signMoney02);
		signMoney03 = (TextView) findViewById(R.id.signMoney03);
		infocontent = (TextView) findViewById(R.id.infocontent);
		signBtn = (ImgTextBtn) findViewById(R.id.signBtn);
		sign_detail = (TextView) findViewById(R.id.sign_detail);
		shareBtn = (ImgTextBtn) findViewById(R.id.shareBtn);
		
		   // The request is asynchronous, so the statistic views are filled in later by its
		   // callback, after the listeners below are already set.
		   volleyGetSign();//获取签到信息
		   
		   infocontent.setText("1.您的在投资金额>=1000元才可以签到。\n"
		   +"2.每天可以进行一次签到，  签到后可获得当日红包奖励， 不签到则无法获得。 \n"
		   +"3.系统在当日结束后进行统计， 根据当日签到人数进行平分红包收益， 签到人数越多，平均获得的收益越少。\n"
		   +"4.当日红包总额由系统每天随机产生， 金额在20元至200元之间。");
		   sign_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  Intent intent = new Intent();
			  intent.setClass(SignDetailActivity.this, SignListViewActivity.class);
			  startActivity(intent);
			  overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		   });
		//分享操作
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.rxhlogin, "示例理财");				
				oks.setAddress("12345678901");
				oks.setTitle("示例理财");
				oks.setTitleUrl("https://www.finance-demo.example");
				oks.setText("我用示例行app每日签到领取了红包，小伙伴们快来一起签到领红包吧！");
				// Takes whatever path the image thread has stored at the moment of the click.
				oks.setImagePath(RX_IMAGE);
				oks.setUrl("https://www.finance-demo.example");
				oks.setComment("comment");
				oks.setSite("示例电商");
				oks.setSiteUrl("https://www.finance-demo.example");
				oks.setLatitude(23.122620f);
				oks.setLongitude(113.372340f);
				oks.setSilent(false);
				oks.show(SignDetailActivity.this);				
			}
		});
		//子线程生成图片
	    new Thread()
	    {
	      public void run()
	      {
	        // Decoding and compressing the bitmap stays off the main thread; the thread is not
	        // joined, so clicks can arrive before it finishes.
	        SignDetailActivity.this.initImagePath();
	      }
	    }.start();		
		// 返回页面按钮点击事件
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			      // Plays the push-right pair, reversing the push-left transition used when the
			      // sign list is opened.
			      overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			}
		});		
		//签到事件
		signBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volleyPostSign();
			}
		});		
	}
		
	private void volleyPostSign(){
		this.signBtn.setEnabled(false);//防止快速点击，发生短时间内多次请求出错情况。
		String url = "https://www.finance-demo.example/mobileSite/userSign.html";
		mContext = SignDetailActivity.this;			
        // Replaces the queue created by volleyGetSign; every call to either method builds its own
        // new queue.
        mRequestQueue = Volley.newRequestQueue(mContext);
        mStringRequest = new StringRequest(Request.Method.POST, url,
              			
                // 请求成功
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                 	   try {
							Log.i(TAG,response.toString());
					        // The body must be a JSON object whose result object holds msg and
					        // resultStatus; a missing key throws JSONException, and no dialog is
					        // shown.
					        JSONObject JSONResult = new JSONObject(response);
					        JSONObject msgjson = JSONResult.getJSONObject("result");
					        Log.i(TAG,msgjson.toString());						        
							String  msg = msgjson.getString("msg"); //获取msg值
							// A status of 0 means the sign-in succeeded; any other value selects
							// the dialog text from a string resource.
							int  resultStatus = msgjson.getInt("resultStatus"); 
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(
									SignDetailActivity.this);	
							customBuilder.setTitle(R.string.title_alert);
							// On failure the msg value is prefixed with m to form a string
							// resource name, e.g. msg 12 resolves the resource m12, so each server
							// code needs a matching string resource.
							if(resultStatus == 0)
							{								
								JSONObject  optional = msgjson.getJSONObject("optional"); 
								String userSignCount = optional.getString("userSignCount"); //今日签到人数
								// Only today's count is refreshed from this response; the amount
								// fields keep the values loaded by volleyGetSign.
								signNum01.setText(userSignCount+"人");
								customBuilder.setMessage("恭喜您签到成功!您是第 "+userSignCount+" 位签到会员。");
							}
							
							else
							{
								// 按 msg 值查找对应的提示文字资源
								customBuilder.setMessage(getResources().getString(getResources().getIdentifier("m"+msg, "string", getPackageName())));
							}
							customBuilder.setPositiveButton(
									R.string.close_alert,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					        CustomDialog dialog = customBuilder.create();
					        dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally	{	
							// Runs whether parsing succeeds or throws JSONException, so the button
							// is re-enabled after every successful response.
							signBtn.setEnabled(true);						
						}	
                    }
                }, 
                // 服务器返回异常
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                 	   // The error path re-enables the button too, because the finally block above
                 	   // only runs for successful responses.
                 	   signBtn.setEnabled(true);
                        Log.e(TAG, "网络出错");
                        makeCommonToast(SignDetailActivity.this, "网络环境异常.");
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares a form-encoded body, so the server reads the map from getParams as form
                // fields.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the current user is
                // read at send time rather than when the request object was created.
                GApplication ga =  (GApplication)SignDetailActivity.this.getApplicationContext();
                Log.i(TAG, ga.getCurrentUser().getId());
			    params.put("userId",ga.getCurrentUser().getId());
			    
                return params;
            }
        };
        // 发送请求
        mRequestQueue.add(mStringRequest);
        
	}
	
	private void volleyGetSign(){
		String url = "https://www.finance-demo.example/mobileSite/userSignInfo.html";
         // 通过volley传递数据
		GApplication ga =  (GApplication)getApplicationContext();
		// Unlike the sign POST, this GET carries userId in the query string instead of a form
		// body.
		url += "?userId=" + ga.getCurrentUser().getId();
		mContext = SignDetailActivity.this;			
         mRequestQueue = Volley.newRequestQueue(mContext);
         mStringRequest = new StringRequest(Request.Method.GET, url,
               			
                 // 请求成功
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String response) {
                  	   try {
 							Log.i(TAG,response.toString());
 					        JSONObject JSONResult = new JSONObject(response);
 					        JSONObject msgjson = JSONResult.getJSONObject("result");
 					        Log.i(TAG,msgjson.toString());						        
							// The msg value is read but not used; getString still throws
							// JSONException if the key is missing, which abandons the whole
							// update.
							msgjson.getString("msg"); 
							int  resultStatus = msgjson.getInt("resultStatus"); 
							if(resultStatus == 0)
							{					
							    JSONObject optional = msgjson.getJSONObject("optional"); 
							    String todayCount = optional.getString("todayCount"); //今日签到人数
							    String todayAmount = optional.getString("todayAmount"); //今日签到金额
							    String yesterdayCount = optional.getString("yesterdayCount"); //昨日日签到人数
							    String yesterdayAverage = optional.getString("yesterdayAverage"); //昨日签到平均金额  
							    String amountTotal = optional.getString("amountTotal"); //累计获得收益 
							    
							    signNum01.setText(todayCount+"人");
							    signNum02.setText(yesterdayCount+"人");
							    // Each amount arrives as a string and is parsed to a double before
							    // formatting, e.g. "35.5" is shown as 35.50 followed by the yuan
							    // unit.
							    signMoney01.setText(nf.format(new Double(todayAmount))+"元");
							    signMoney02.setText(nf.format(new Double(yesterdayAverage))+"元");
							    signMoney03.setText(nf.format(new Double(amountTotal))+"元");
							}	
							else
							{
								CustomDialog.Builder customBuilder = new CustomDialog.Builder(
										SignDetailActivity.this);	
								customBuilder.setTitle(R.string.title_alert);
								// Only a non-zero status reaches this dialog; network errors show
								// a toast instead, and parse errors show nothing.
								customBuilder.setMessage("获取签到信息失败!");
								customBuilder.setPositiveButton(
										R.string.close_alert,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						        CustomDialog dialog = customBuilder.create();
						        dialog.show();
							}
 						} catch (JSONException e) {
 							e.printStackTrace();
 						}
                     }
                 }, 
                 // 服务器返回异常
                 new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         Log.e(TAG, "网络出错");
                         makeCommonToast(SignDetailActivity.this, "网络环境异常.");
                     }
                 });
         // 发送请求
         mRequestQueue.add(mStringRequest);		
	}
	

	  private void initImagePath() {
		  try {
		    // External storage is used only when it is mounted and its root directory exists;
		    // otherwise the image goes to the app's internal files directory.
		    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists())
		      RX_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
		    else
		      RX_IMAGE = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
		    File file = new File(RX_IMAGE);
		    // The image is written only once; a file already at this path is reused as it is.
		    if (!file.exists()) {
		      file.createNewFile();
		      Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic);
		      FileOutputStream fos = new FileOutputStream(file);
		      // PNG is lossless, so the quality argument 100 does not change the output.
		      pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
		      fos.flush();
		      fos.close();
		    }
		  } catch (Throwable t) {
			  t.printStackTrace();
			  // Any failure, including an error while decoding the bitmap, leaves the path null,
			  // and the share sheet then receives null as its image path.
			  RX_IMAGE = null;
		  } 			  
	  }


}
