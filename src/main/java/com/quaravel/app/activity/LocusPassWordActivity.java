/*
 * Guards entry with a drawn gesture pattern. Each finished drawing is hashed and compared with the
 * hash stored under "password" in the "mylocus" preferences. A match sends a background login
 * built from the saved "musercode" and "mpassword" values and opens the main screen. Five misses,
 * or either text link, open the main screen with "isLocus" set to "1" and close this one. The
 * login reply goes through parseJsonAndDo, which puts the parsed User on the GApplication object;
 * rnum is the only state kept between attempts.
 */
package com.quaravel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.MainActivity;
import com.quaravel.app.R;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.ui.LocusPassWordView;
import com.quaravel.app.utils.Md5Utils;
import com.quaravel.app.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocusPassWordActivity extends Activity {

	private LocusPassWordView mPwdView;
	private String tag = "LocusPassWordActivity";
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Context mContext;

	/**
	 * Attempts left for this screen instance. It counts down on every drawing, so misses leave 4,
	 * 3, 2 and 1, and the fifth miss reaches 0 and leaves the screen.
	 */
	private int rnum=5;
	private TextView tv_info;
	private TextView locus_reset;
	private TextView locus_modify;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locus_password_layout);
		
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
		tv_info = (TextView) findViewById(R.id.locus_info);
		tv_info.setText("请在图中绘制手势密码");
		//重置手势密码   
		locus_reset=(TextView)findViewById(R.id.locus_reset);
		//忘记手势密码，退出重新登录
		locus_modify=(TextView)findViewById(R.id.locus_modify);
		//重置手势密码   
		locus_reset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(LocusPassWordActivity.this, MainActivity.class);
				// Every exit that gives up on the pattern carries "isLocus" = "1"; only the
				// success path leaves it out.
				intent.putExtra("isLocus", "1");
				startActivity(intent);
				LocusPassWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				LocusPassWordActivity.this.finish();
			}
			});
		//忘记手势密码，退出重新登录
		locus_modify.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(LocusPassWordActivity.this, MainActivity.class);
				intent.putExtra("isLocus", "1");
				startActivity(intent);
				LocusPassWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				LocusPassWordActivity.this.finish();
			}
			});
		

		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			
			@Override
			public void onComplete(String mPassword) {
				
				Context context = getApplicationContext();			
		
				SharedPreferencesHelper sph = new SharedPreferencesHelper(context, "mylocus");
				String pwd = sph.getValue("password");
				
				Md5Utils md = new Md5Utils();
				boolean isPass = false;
				// The count drops before the comparison, so a correct pattern also uses a try;
				// that is harmless because success leaves the screen.
				rnum--;
				String m = md.toMd5(mPassword,"");
				// Only hashes are compared; the drawn pattern itself is never stored here.
				if(m.equals(pwd)){
					isPass = true;
				}else{
					if(rnum>0){
						tv_info.setText("您还剩下 "+new Integer(rnum).toString()+"次录入密码机会 ");
					}else{		
					    Intent intent = new Intent(LocusPassWordActivity.this, MainActivity.class);
					    intent.putExtra("isLocus", "1");
					    startActivity(intent);
					    LocusPassWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					    LocusPassWordActivity.this.finish();
					}
					// This runs on every mismatch, including the last one after finish() was
					// called, because finish() only schedules the teardown.
					mPwdView.markError();
				}

				if(isPass){
					Intent intent = new Intent(LocusPassWordActivity.this, MainActivity.class);
					// postLogin only queues the request, so the main screen starts without
					// waiting. The User may therefore be set on GApplication after MainActivity is
					// already showing.
					postLogin();
					startActivity(intent);
					finish();
				}
				
			}
		});
		
	}

	public void accessUrl(View view) {
		
		Log.d(tag, "请求结果完全wqwq:");
	}
	
	/**
	 * Returns true only when the reply is JSON whose "result" is an object holding optional.info.
	 * It also stores the User on the application as a side effect. postLogin ignores the return
	 * value.
	 */
	public boolean parseJsonAndDo(String jsondata) {
		boolean success = false;
		try {
			Log.e(tag,"===>"+jsondata);
			
			Log.e(tag,"===>"+jsondata.indexOf("<"));
			
			// Any '<' anywhere, even inside a JSON string, rejects the reply without parsing it.
			if (jsondata.indexOf("<")!= -1) {	//返回数据中出现<，不是JSON
				Log.e(tag,"===>"+jsondata.charAt(0));
				success = false;
			}
			else {
				JSONObject jsonObject = new JSONObject(jsondata);
			
				// getString turns a JSON null into the text "null", so a null result counts as an
				// unknown user. A missing "result" key throws, is caught below, and yields false.
				if (jsonObject.getString("result").equals("null")) {//判断用户是不存在
				    success = false;	    
				}
				else {
					JSONObject res = new JSONObject(jsondata)
							.getJSONObject("result");
				    Log.d(tag, "res" + res.toString());
				
					JSONObject option = res.getJSONObject("optional");
				
					JSONObject information = option.getJSONObject("info");
					Log.d(tag, "information" + information.toString());				
					// 解析json
					String id = information.getString("id");
					String USERNAME = information.getString("username");
					String PASSWORD = information.getString("password");
				
					String nickname=null;
					String truename=null;
					String idcard=null;
					int idcardStatus=0;
				
					// The four optional fields share one try, so the first missing one stops the
					// rest. For example, if "truename" is absent, nickname keeps its value while
					// truename and idcard stay null and idcardStatus stays 0.
					try {
						nickname = information.getString("nickname");
						truename = information.getString("truename");
						idcard = information.getString("idcard");					
						idcardStatus = information.getInt("idcardStatus");
					} catch (Exception e) {
						Log.d(tag, "此用户没有实名认证");
					}
				
					Log.d(tag, "id->" + id + "|" + "username->" + USERNAME);
				
					User user = new User();
					user.setId(id);
					user.setUsername(USERNAME);
					user.setPassword(PASSWORD);
					user.setNickname(nickname);
					user.setTruename(truename);
					user.setIdcard(idcard);
					user.setIdcardStatus(idcardStatus);
				
					// This cast holds only because the application class is GApplication.
					GApplication ga = (GApplication)getApplicationContext();
					ga.setUser(user);
			
					success = true;
				}		
			}		
		} catch (JSONException e) {
			e.printStackTrace();	
		}		
		return success;
	}
	
	/**
	 * Creates a new request queue on every call.
	 */
	private void postLogin() {
		String url = "https://www.lending.example/mobileSite/login.html";
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(tag, "请求结果:" + response);	
						parseJsonAndDo(response);																				
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(tag, "请求错误:" + error.toString());

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// This header lets the server read the form-encoded body that Volley builds from
				// getParams.
				map.put("Content-Type", "application/x-www-form-urlencoded");
				return map;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				
				Context context = getApplicationContext();			
				SharedPreferencesHelper sph = new SharedPreferencesHelper(context, "mylocus");
				
				map.put("username", sph.getValue("musercode"));
				map.put("password", sph.getValue("mpassword"));
				
				return map;
			}
		};
		mRequestQueue.add(mStringRequest);
	}
	
}
