/*
 * Fetches the current user's site messages in one GET request and shows them in a plain ListView,
 * behind a non-cancelable loading dialog. Each element of the response's siteMessage array
 * produces two RecordItems at the same index: one in listMessage holding a shortened preview, and
 * one in listTemp holding the full text. Both lists go to SiteMessageItemAdapter, and the dialog
 * is dismissed on success, on a JSON error, or on a network error.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.SiteMessageItemAdapter;
import com.quaravel.app.model.RecordItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteMessageActivity extends BaseActivity{
	private Context mContext;
	private ImageView returnIv;
	private Dialog mDialog;
	private ListView listView;
	private StringRequest mStringRequest;
	private RequestQueue mRequestQueue;
	private String TAG = "SiteMessageActivity";
	/**
	 * Preview items: createTime plus the text cut to 14 characters, with "..." appended when it
	 * was cut.
	 */
	private List<RecordItem> listMessage = new ArrayList<RecordItem>();
	/**
	 * Full-text items, index-aligned with listMessage.
	 */
	private List<RecordItem> listTemp = new ArrayList<RecordItem>();
	private Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitemessage_layout);
		mDialog = new AlertDialog.Builder(this).create();
		returnIv = (ImageView) findViewById(R.id.returnIv);
		returnIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
	    				R.anim.push_right_in);
			}
			});
		listView=(ListView)findViewById(R.id.messagelist);
		GApplication ga = (GApplication) getApplicationContext();
		// The request is queued before the dialog is shown. Volley delivers its callbacks on the
		// main thread, so the dismissing callback cannot run before onCreate returns.
		volleyGetSiteMessage(ga.getCurrentUser().getId());
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		mDialog.setCancelable(false);
	}

	private void volleyGetSiteMessage(String userId) {        
		mContext = this;
		final String url = "https://app.example/mobileAccount/siteMessage.html?userId=" + userId;
		
		// A new queue is created on every call, and only onCreate calls this method.
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {
			    public void onResponse(String response) {
				Log.i(TAG, response);
				try {
				    JSONArray siteMessage = new JSONObject(response)
					.getJSONArray("siteMessage");
				    for(int i=0;i<siteMessage.length();i++){
				    	 RecordItem temp = new RecordItem();
				    	 String shortStr;
				    	 // A 20-character text becomes its first 14 characters plus "...", 17
				    	 // characters in all; a text of 14 characters or fewer is kept whole.
				    	 if(siteMessage.getJSONObject(i)
			    				.getString("recommendedProductInformation").length()>14){
			    			 shortStr = siteMessage.getJSONObject(i)
					    				.getString("recommendedProductInformation").substring(0, 14);
			    			 shortStr = shortStr+"...";
			    		 }else{
			    			 shortStr = siteMessage.getJSONObject(i)
					    				.getString("recommendedProductInformation");
			    		 }
					    temp.setItemName(shortStr);
					    temp.setItemDate(siteMessage.getJSONObject(i)
					    			.getString("createTime"));
					    listMessage.add(temp);
					    
				    	// A second item for the same message holds the full text, so listTemp at
				    	// index i always pairs with listMessage at index i.
				    	temp = new RecordItem();
				    	temp.setItemDate(siteMessage.getJSONObject(i)
				    				.getString("createTime"));
				    	temp.setItemName(siteMessage.getJSONObject(i)
				    				.getString("recommendedProductInformation"));
				    	listTemp.add(temp);
				    }
			    	// The adapter is built only after the loop finishes. If any element throws,
			    	// the catch skips this step and the list stays empty.
			    	SiteMessageItemAdapter adapter = new SiteMessageItemAdapter(SiteMessageActivity.this,listMessage,listTemp);
			    	listView.setAdapter(adapter);
			    	mDialog.dismiss();
				} catch (JSONException e) {
				    e.printStackTrace();
				    mDialog.dismiss();
				}
			    }
			}, new Response.ErrorListener() {
			    public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.toString());
				mDialog.dismiss();
			    }
			});
		mRequestQueue.add(mStringRequest);
    }
}
