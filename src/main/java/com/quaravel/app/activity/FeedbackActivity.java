/*
 * Collects free-text feedback of at most 250 characters and posts it as a form request together
 * with the current user's id. onCreate binds the views in init and then wires the listeners in
 * eventListener. The text watcher keeps a remaining-character counter and trims input that goes
 * past the limit. Submitting starts volleyPostFeedback and shows the dialog as a non-cancelable
 * loading indicator, which both the success and error callbacks dismiss.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.quaravel.app.GApplication;
import com.quaravel.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private String TAG = "FeedbackActivity";

	private ImageView 	  returnIv;
	
	private TextView      countLength;
	
	private EditText      feedbackContentEt;
	
	/**
	 * Character limit: the counter shows num minus the current length, so 240 typed characters
	 * shows 10.
	 */
	private int           num = 250;
	
	private Context 	  mContext;
	
	private RequestQueue  mRequestQueue;
	
	private StringRequest mStringRequest;
	
	private Dialog        mDialog;
	
	private TextView      feedbackSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		init();
		eventListener();
	}
	
	private void init(){
		returnIv 	 	   = (ImageView) 	findViewById(R.id.returnIv);
		countLength  	   = (TextView) 	findViewById(R.id.count_tv);
		feedbackContentEt  = (EditText)     findViewById(R.id.feedbackContentET);
		// The dialog gets its loading layout only after show() in the submit handler, because an
		// AlertDialog installs its own layout when first shown.
		mDialog      	   = new AlertDialog.Builder(this).create();
		feedbackSubmit     = (TextView)     findViewById(R.id.feedbackSubmit);
	}
	
	private void eventListener(){
		
		feedbackContentEt.addTextChangedListener(new TextWatcher() {
			// temp is set in onTextChanged, which runs before afterTextChanged for the same edit,
			// so the length check below sees the text after the edit.
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				countLength.setText("" + number);
				selectionStart = feedbackContentEt.getSelectionStart();
				selectionEnd = feedbackContentEt.getSelectionEnd();
				// Going past the limit removes the character just before the cursor. setText then
				// fires this watcher again with the trimmed text, so the counter settles at 0 for
				// 250 characters.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					// The cursor position is saved before setText and restored after it, because
					// setText would move the cursor.
					int tempSelection = selectionStart;
					feedbackContentEt.setText(s);
					feedbackContentEt.setSelection(tempSelection);
				}
			}
		});
		
		feedbackSubmit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(feedbackContentEt.getText().length() == 0){
					makeCommonToast(FeedbackActivity.this, "请输入反馈内容");
				}else{
					// The request is queued before the dialog appears. Volley delivers its
					// callbacks later on the main thread, so the dialog is already showing when
					// they dismiss it.
					volleyPostFeedback();
					mDialog.show();
					mDialog.setContentView(R.layout.loading_process_dialog_color);
					// Non-cancelable, so only the response or error callback closes it.
					mDialog.setCancelable(false);
				}
			}
		});
		
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		
	}
	
	/**
	 * Builds a new request queue for each submission. The body is read from the input field when
	 * Volley calls getParams, not when the request is built.
	 */
	private void volleyPostFeedback(){
		String url = "https://www.lendsite.example/mobileSite/feedback.html";
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Method.POST, url, 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "请求结果:"+response);
					mDialog.dismiss();
					JSONObject result;
					try {
						result 		                  = new JSONObject(response);
						// The reply must hold a "result" object with a "msg" string. A missing key
						// or unparsable text goes to the catch.
						result        		  	      = result.getJSONObject("result");
						String msg 			          = result.getString("msg");
						// Looks for a string resource named "m" plus the message. For example, msg
						// "1" uses m1 if it exists; an id of 0 means no such resource, and the raw
						// message is shown instead.
						int msgId = getResources().getIdentifier("m" + msg, "string", getPackageName());
						makeCommonToast(FeedbackActivity.this, msgId != 0 ? getResources().getString(msgId) : msg);
						// The input is cleared only after a parsed reply, so after a failure the
						// user's text stays for a retry.
						feedbackContentEt.setText("");
					} catch (JSONException e) {
						e.printStackTrace();
						makeCommonToast(FeedbackActivity.this, "网络环境异常");
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					makeCommonToast(FeedbackActivity.this, "网络环境异常");
					Log.d(TAG, "请求错误:"+error.toString());
				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String,String> params = new HashMap<String, String>();
					// Declares the body as form-encoded, matching the key/value map that getParams
					// returns.
					params.put("Content-Type", "application/x-www-form-urlencoded");
					return params;
				}
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String,String>();
					Log.i(TAG, feedbackContentEt.getText().toString() + "----" + getCurrentUserId());
					params.put("reply", feedbackContentEt.getText().toString());
					// Calling getCurrentUserId here can open the login screen and finish this
					// activity while the request is being sent.
					params.put("userId", getCurrentUserId());
					return  params;
				}
		};
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Returns the logged-in user's id. With no user, it starts LoginActivity, finishes this
	 * activity and returns the literal "annoum", which then goes out as the userId field.
	 */
	private String getCurrentUserId(){
		GApplication gApplication = (GApplication) getApplicationContext();
		String userId = "";
		if(gApplication.getCurrentUser() != null){
			userId = gApplication.getCurrentUser().getId();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			userId = "annoum";
		}
		return userId;
	}
}
