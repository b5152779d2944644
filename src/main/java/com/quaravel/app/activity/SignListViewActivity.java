/*
 * Shows the current user's sign records in a pull-to-refresh XListView, loaded page by page as
 * JSON through Volley. onCreate shows a blocking loading dialog and calls volleyGetSignList for
 * the first page. Pulling down calls volleyGetSignListFlush, which goes back to page 1 and
 * replaces the list; pulling up calls volleyGetSignListAddMore, which requests the next page and
 * appends it. All three methods share signList, mAdapter, the page counter pagesize and one lazily
 * created request queue, which onDestroy releases. Each response row becomes a RecordItem, and a
 * page shorter than PAGESIZE turns off further pull-up loading.
 */
package com.quaravel.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.SignRecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户记录加载ListView显示的界面
 */
public class SignListViewActivity extends Activity  {
    private static final String TAG = "SignListViewActivity";
    /**
     * Rows requested per page, and also the cut-off: a response with fewer rows than this is
     * treated as the last page.
     */
    private static int PAGESIZE = 15;
    private ImageView returnIv;
    private XListView recordListView;
    private Dialog mDialog;
    private StringRequest mStringRequest;
    private RequestQueue mRequestQueue;
    private Context mContext;
    private SignRecordItemAdapter mAdapter;
    private View view;
    private ImageView imgview;
    private LinearLayout endListTitle;
    /**
     * One-based page index sent as pageIndex. Flush resets it to 1, and load-more increments it
     * before the request and decrements it on failure, so a failed fetch of page 3 leaves it at 2
     * for the next pull.
     */
    private int pagesize = 1;
    /**
     * Backing list shared by all three loaders and handed to the adapter; flush clears it and
     * load-more appends to it.
     */
    private List<RecordItem> signList = new ArrayList<RecordItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Inflated by hand and kept in view, because the response handlers later use it to reach
	// resources.
	view = LayoutInflater.from(this).inflate(R.layout.signlist_layout,
		null);
	setContentView(view);
	
	imgview = (ImageView) view.findViewById(R.id.no_record);                        
	// The empty-state image starts blank and gets the no_record drawable only when a load finishes
	// with zero rows.
	imgview.setImageDrawable(null);
	endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
	// Hidden until a load finishes with at least one row.
	endListTitle.setVisibility(View.GONE);
	
	returnIv = (ImageView) findViewById(R.id.returnIv);
	mDialog = new AlertDialog.Builder(this).create();
	recordListView = (XListView) findViewById(R.id.xListView);
	recordListView.setPullLoadEnable(true);
	recordListView.setPullRefreshEnable(true);
		
	//列表的下拉刷新和上拉加载监听
	recordListView.setXListViewListener(new XListView.IXListViewListener() {

	    public void onRefresh() {
		Log.i(TAG, "刷新");
		volleyGetSignListFlush();
	    }

	    public void onLoadMore() {
		Log.i(TAG, "加载");
		volleyGetSignListAddMore();
	    }
	});
	
	
	returnIv.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_out,
			R.anim.push_right_in);
	    }
	});
	// The loading layout is set after show() and the dialog is non-cancelable, so it stays up
	// until a volleyGetSignList callback dismisses it.
	mDialog.show();
	mDialog.setContentView(R.layout.loading_process_dialog_color);
	mDialog.setCancelable(false);
	volleyGetSignList();
    }

    /**
     * 记录的列表
     */
    public void volleyGetSignList() {
	// Stored because both the queue creation and the adapter constructor in the callback use
	// mContext.
	mContext = this;

	GApplication ga = (GApplication) getApplicationContext();
	// Requires GApplication to hold a current user, since getCurrentUser() is dereferenced
	// directly. With pagesize still 1, this requests the first page.
	final String signListUrl = "https://app.example/mobileSite/userSignList.html?pageSize="
		+ PAGESIZE + "&userId=" + ga.getCurrentUser().getId()
		+ "&pageIndex=" + pagesize;

	// Created only once and then reused by the refresh and load-more requests.
	if (mRequestQueue == null) {
	    mRequestQueue = Volley.newRequestQueue(mContext);
	}
	mStringRequest = new StringRequest(Request.Method.GET, signListUrl,
			new Response.Listener<String>() {

			    public void onResponse(String response) {
				Log.i(TAG, response);
				Log.i(TAG, "投资列表的大量数据已请求到.");
				JSONArray signArray;

				try {
				    // Expects a body shaped like {"result":{"rows":[...]}}; a missing key throws
				    // JSONException, and any rows added before the throw stay in signList.
				    signArray = new JSONObject(response)
					    .getJSONObject("result")
					    .getJSONArray("rows");
				    for (int i = 0; i < signArray.length(); i++) {
					// Maps operationTime to the date, amount to the name and state to the remark;
					// getString throws if any of these keys is absent.
					RecordItem temp = new RecordItem();
					temp.setItemDate(signArray
						.getJSONObject(i).getString(
							"operationTime"));
					temp.setItemName(signArray
						.getJSONObject(i).getString(
							"amount"));
					temp.setRemark(signArray.getJSONObject(
						i).getString("state"));
					signList.add(temp);
				        Log.e(TAG, "=========" + pagesize);
				        recordListView.setAdapter(mAdapter);
				    }
            			    // A new adapter over the same signList, so the list shows every row
            			    // appended so far.
            			    mAdapter = new SignRecordItemAdapter(mContext,
                							signList);
            			    recordListView.setAdapter(mAdapter);

				    Log.i(TAG, "投资列表的大量数据已请求到signArray:"
					    + signArray.length());
				    // With PAGESIZE 15, a 9-row response disables pull-up, while exactly 15 rows
				    // keeps it on, so a final page of exactly 15 needs one more empty fetch to
				    // switch it off.
				    if (signArray.length() < PAGESIZE) {
					recordListView.setPullLoadEnable(false);
				    } else {
					recordListView.setPullLoadEnable(true);
				    }
	                            // Zero rows shows the no_record image; otherwise the end-of-list
	                            // footer is made visible.
	                            if(signList.size()==0){
	                        	imgview.setImageDrawable(view.getResources().getDrawable(
	                        		R.drawable.no_record));
	                            }else{
	                        	endListTitle.setVisibility(View.VISIBLE);
	                	    }
				} catch (JSONException e) {
				    e.printStackTrace();
				} finally {
				    // Dismisses the loading dialog whether parsing succeeded or threw.
				    mDialog.dismiss();
				}
			    }
			}, new Response.ErrorListener() {
			    public void onErrorResponse(VolleyError err) {
			    	Log.e(TAG, "That didn't work! error:" + err.toString());
				mDialog.dismiss();
			    }
			});
	mRequestQueue.add(mStringRequest);
    }
    
    /**
     * 记录的列表刷新
     */
    public void volleyGetSignListFlush() {
	mContext = this;
	// Reset to the first page before the URL is built.
	pagesize = 1;
	Log.e(TAG, "=========" + pagesize);
	GApplication ga = (GApplication) getApplicationContext();
	final String signListUrl = "https://app.example/mobileSite/userSignList.html?pageSize="
		+ PAGESIZE + "&userId=" + ga.getCurrentUser().getId()
		+ "&pageIndex=" + pagesize;

		if (mRequestQueue == null) {
		    mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, signListUrl,
				new Response.Listener<String>() {

				    public void onResponse(String response) {
					Log.i(TAG, "投资列表的大量数据已请求到.");
					JSONArray signArray;
					// The list is cleared and the pull indicators stopped before parsing. If
					// parsing then fails, the catch notifies the existing adapter so it shows the
					// emptied list.
					signList.clear();
					onLoad();
					try {
					    signArray = new JSONObject(response)
						    .getJSONObject("result")
						    .getJSONArray("rows");
					    for (int i = 0; i < signArray.length(); i++) {
						RecordItem temp = new RecordItem();
						temp.setItemDate(signArray
							.getJSONObject(i).getString(
								"operationTime"));
						temp.setItemName(signArray
							.getJSONObject(i).getString(
								"amount"));
						temp.setRemark(signArray.getJSONObject(
							i).getString("state"));
						signList.add(temp);
					        Log.e(TAG, "=========" + pagesize);
	            			        recordListView.setAdapter(mAdapter);
					    }
                			    mAdapter = new SignRecordItemAdapter(mContext,
                    							signList);
                			    recordListView.setAdapter(mAdapter);

					    Log.i(TAG, "投资列表的大量数据已请求到signArray:"
						    + signArray.length());
					    // Same last-page rule as the first load.
					    if (signArray.length() < PAGESIZE) {
						recordListView.setPullLoadEnable(false);
					    } else {
						recordListView.setPullLoadEnable(true);
					    }
		                            if(signList.size()==0){
		                        	imgview.setImageDrawable(view.getResources().getDrawable(
		                        		R.drawable.no_record));
		                            }else{
		                        	endListTitle.setVisibility(View.VISIBLE);
		                            }
					} catch (JSONException e) {
					    e.printStackTrace();
					    if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					    }
					}
				    }
				}, new Response.ErrorListener() {
				    public void onErrorResponse(VolleyError err) {
					Log.e(TAG, "That didn't work! error:" + err.toString());
					// On a network failure the list keeps its previous rows, and only the pull
					// indicators are stopped.
					onLoad();
				    }
				});
		mRequestQueue.add(mStringRequest);
    }

    public void volleyGetSignListAddMore() {
	// Advanced before the URL is built, so the request asks for the page after the last one shown.
	pagesize++;
	Log.e(TAG, "=========" + pagesize);
	mContext = this;

	GApplication ga = (GApplication) getApplicationContext();
	final String signListUrl = "https://app.example/mobileSite/userSignList.html?pageSize="
		+ PAGESIZE + "&userId=" + ga.getCurrentUser().getId()
		+ "&pageIndex=" + pagesize;

	if (mRequestQueue == null) {
	    mRequestQueue = Volley.newRequestQueue(mContext);
	}
	mStringRequest = new StringRequest(Request.Method.GET, signListUrl,
			new Response.Listener<String>() {

			    public void onResponse(String response) {
				Log.i(TAG, "投资列表的大量数据已请求到.");
				JSONArray signArray;
				onLoad();

				try {
				    signArray = new JSONObject(response)
					    .getJSONObject("result")
					    .getJSONArray("rows");
				    for (int i = 0; i < signArray.length(); i++) {
					RecordItem temp = new RecordItem();
					temp.setItemDate(signArray
						.getJSONObject(i).getString(
							"operationTime"));
					temp.setItemName(signArray
						.getJSONObject(i).getString(
							"amount"));
					temp.setRemark(signArray.getJSONObject(
						i).getString("state"));
					// Appends to the list the current adapter already holds, so
					// notifyDataSetChanged below is enough and no new adapter is made.
					signList.add(temp);
					Log.e(TAG, "=========888888====" + pagesize);
				    }
				    // mAdapter is null only if no earlier load reached the step that creates the
				    // adapter.
				    if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				    }
				    if (signArray.length() < PAGESIZE) {
					recordListView.setPullLoadEnable(false);
				    } else {
					recordListView.setPullLoadEnable(true);
				    }
				} catch (JSONException e) {
				    Log.i(TAG, e.getMessage());
				    e.printStackTrace();
				    // Rolls the page counter back so the next pull-up asks for the same page
				    // again.
				    pagesize--;
				}

			    }
			}, new Response.ErrorListener() {
			    public void onErrorResponse(VolleyError err) {
				Log.e(TAG, "That didn't work! error:" + err.toString());
				onLoad();
				// Same rollback as for a parse failure, after the load-more indicator is stopped.
				pagesize--;
			    }
			});
	mRequestQueue.add(mStringRequest);
    }

    /**
     * Ends both the pull-down and pull-up animations and stamps the refresh header with the
     * current local time, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void onLoad() {
	recordListView.stopRefresh();
	recordListView.stopLoadMore();
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	recordListView.setRefreshTime(df.format(new Date()));
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Passes the shared queue to VolleyUtils.release when the screen is destroyed.
	VolleyUtils.release(mRequestQueue);
    }

}
