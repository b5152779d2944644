/*
 * Shows the current user's finished investment records in a pull-to-refresh list and opens a
 * repayment-plan screen when a record is tapped. The first load, a pull-down refresh and a pull-up
 * "load more" each send a GET request through one lazily created Volley queue, passing a page
 * index and the user id. Each response is a JSON object whose values are record objects; these are
 * parsed into RecordItem rows and put in the shared recordList. The first load and refresh replace
 * the list and build a new adapter, while load more appends rows and notifies the existing
 * adapter. The three response handlers share the formatting helpers at the end of the class.
 */
package com.quaravel.app.myfragment.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.activity.InvestRepayplanRecordActivity;
import com.quaravel.app.adapter.InvestRecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FragmentEndPj extends Fragment{
	private View view;
	private List<RecordItem> recordList;
	private XListView recordListView;
	private Dialog mDialog;
	private String TAG = "FragmentEndPj";
	/**
	 * Page index sent as the pagesize query parameter. The first load and refresh reset it to 0,
	 * load more increments it before sending, and a failed load more decrements it so the next
	 * attempt asks for the same page again.
	 */
	private int pagesize = 0;
	private RequestQueue mRequestQueue;
	private InvestRecordItemAdapter adapter;
	private StringRequest mStringRequest;
	private Context mContext;
	private GApplication ga;
	private ImageView imgview;
	
	private LinearLayout endListTitle;
	/**
	 * Formats amounts with grouping and two decimals, so "12345.6" becomes "12,345.60".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both the empty-state image and the column title start hidden and are only set once the
		// first response is parsed, so nothing shows while the loading dialog is up.
		view = inflater.inflate(R.layout.end_project_layout, container, false);
		
		imgview= (ImageView)view.findViewById(R.id.no_record);
		imgview.setImageDrawable(null);
		
		endListTitle=(LinearLayout)view.findViewById(R.id.endListTitle);
		endListTitle.setVisibility(View.GONE);
		
		mDialog = new AlertDialog.Builder(getActivity()).create();
		recordListView = (XListView) view.findViewById(R.id.endListView);
		recordListView.setPullRefreshEnable(true);
		recordListView.setPullLoadEnable(true);
		// All three requests read the user id from the current user held by the application
		// object, so a current user must be set before this fragment is created.
		ga = (GApplication)getActivity().getApplicationContext();
		
		recordListView.setXListViewListener(
				new XListView.IXListViewListener(){
					@Override
					public void onRefresh() {
						Log.i(TAG, "刷新");
						volleyGetRecordFlush(ga.getCurrentUser().getId());
			}
			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				volleyGetRecordMore(ga.getCurrentUser().getId());
			}
		});
		
		
		
		// The layout is set after show() because an AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier. Making it non-cancelable keeps it
		// up until the response or error handler dismisses it.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		mDialog.setCancelable(false);
		// The list must exist before the request is queued, because every response handler adds to
		// it or clears it.
		recordList  = new ArrayList<RecordItem>();
		volleyGetRecord(ga.getCurrentUser().getId());
		return view;
	}
	/**
	 * First load: fetches page 0, fills recordList, then creates the adapter and the click
	 * listener and dismisses the blocking loading dialog opened in onCreateView.
	 */
	private void volleyGetRecord(String userId){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		mContext = getActivity();
		Log.i(TAG, "id" + userId);
		pagesize = 0;
		// The query carries the page index, the user id and a fixed btype of 2; the other two
		// requests build the same URL.
		String url ="https://www.p2p-lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+userId+"&btype="+2;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						try {
							JSONObject o = new JSONObject(response);
							// Each value of the top-level object is one record; the keys
							// themselves are only used to look the values up.
							Iterator it = o.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								JSONObject oValue = o.getJSONObject(key);
								RecordItem item = new RecordItem(oValue.getString("id"),
										oValue.getString("projectName"), 
										nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
										sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000"))));
								item.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
								// With a bonus rate the remark shows both percentages, so rate
								// "0.085" and appHikeRate "0.01" give "8.5%+1.0%"; without it only
								// "8.5%".
								if (oValue.has("appHikeRate")) {
									item.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
								}else {
									item.setRemark(getRate(oValue.getString("rate"))+"%");
								}
								
								item.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
								recordList.add(item);
							}
							// The empty-state image is set only when no record parsed; otherwise
							// the column title is made visible.
							if(recordList.size() == 0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}else {
								endListTitle.setVisibility(View.VISIBLE);
							}
							Log.i(TAG, "投资记录json解析结束");
						} catch (Exception e) {
							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
						}finally{
							// The adapter is built in finally so the list view gets an adapter,
							// and the dialog is dismissed, whether or not parsing succeeded.
							recordListView.setAdapter(adapter = new InvestRecordItemAdapter(
				        			getActivity(), recordList));
				        	// A single Intent is reused for every tap; each click overwrites the
				        	// same extras before starting the activity.
				        	final Intent intent = new Intent();
							intent.setClass(mContext, InvestRepayplanRecordActivity.class);
				        	recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        		@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									Log.e(TAG, "position" + position);
									// List positions are offset by one from recordList: position 1
									// opens recordList index 0, and taps outside 1 to size are
									// ignored.
									if (position >= 1 && position <= recordList.size()) {
										intent.putExtra("invest", (Serializable) recordList.get(position - 1));
										intent.putExtra("projectName", recordList.get(position - 1).getItemName());
										intent.putExtra("investAmout", recordList.get(position - 1).getItemCount());
										intent.putExtra("period", recordList.get(position - 1).getDealType());
										intent.putExtra("rate", recordList.get(position - 1).getRemark());
										intent.putExtra("endDate", recordList.get(position - 1).getItemDate());
										intent.putExtra("repayMethod", recordList.get(position - 1).getCallbackTime());
										Log.i(TAG, recordList.get(position - 1).getLocalDealNo());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									}
								}
				        	});
							mDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						// Dismissing here as well keeps the non-cancelable dialog from staying up
						// after a network failure.
						mDialog.dismiss();
					}
				});
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Refresh: re-fetches page 0 and replaces the list contents. Unlike the first load it stops
	 * the pull indicators instead of dismissing the dialog.
	 */
	private void volleyGetRecordFlush(String userId){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		mContext = getActivity();
		Log.i(TAG, "id" + userId);
		pagesize = 0;
		String url ="https://www.p2p-lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+userId+"&btype="+2;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Clearing first makes the refreshed page replace, not extend, what was
						// shown; onLoad ends the pull-to-refresh animation.
						recordList.clear();
						onLoad();
						Log.i(TAG, response);
						try {
							JSONObject o = new JSONObject(response);
							Iterator it = o.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								JSONObject oValue = o.getJSONObject(key);
								RecordItem item = new RecordItem(oValue.getString("id"),
										oValue.getString("projectName"), 
										nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
										sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000"))));
								item.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
								if (oValue.has("appHikeRate")) {
									item.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
								}else {
									item.setRemark(getRate(oValue.getString("rate"))+"%");
								}
								
								item.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
								recordList.add(item);
							}
							if(recordList.size() == 0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}else {
								endListTitle.setVisibility(View.VISIBLE);
							}
							Log.i(TAG, "投资记录json解析结束");
						} catch (Exception e) {
							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
						}finally{
							// A new adapter is created around the same recordList, so later
							// load-more calls notify this adapter.
							recordListView.setAdapter(adapter = new InvestRecordItemAdapter(
				        			getActivity(), recordList));
				        	final Intent intent = new Intent();
							intent.setClass(mContext, InvestRepayplanRecordActivity.class);
				        	recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        		@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									Log.e(TAG, "position" + position);
									if (position >= 1 && position <= recordList.size()) {
										intent.putExtra("invest", (Serializable) recordList.get(position - 1));
										intent.putExtra("projectName", recordList.get(position - 1).getItemName());
										intent.putExtra("investAmout", recordList.get(position - 1).getItemCount());
										intent.putExtra("period", recordList.get(position - 1).getDealType());
										intent.putExtra("rate", recordList.get(position - 1).getRemark());
										intent.putExtra("endDate", recordList.get(position - 1).getItemDate());
										intent.putExtra("repayMethod", recordList.get(position - 1).getCallbackTime());
										Log.i(TAG, recordList.get(position - 1).getLocalDealNo());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									}
								}
				        	});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Load more: requests the next page and appends its records to recordList.
	 */
	public void volleyGetRecordMore(String userId){
		pagesize++;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		mContext = getActivity();
		String url ="https://www.p2p-lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+userId+"&btype="+2;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						// The loading indicator is stopped before parsing, so it ends even if the
						// response cannot be parsed.
						onLoad();
						try {
							JSONObject o = new JSONObject(response);
							Iterator it = o.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								JSONObject oValue = o.getJSONObject(key);
								RecordItem item = new RecordItem(oValue.getString("id"),
										oValue.getString("projectName"), 
										nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
										sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000"))));
								item.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
								
								if (oValue.has("appHikeRate")) {
									item.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
								}else {
									item.setRemark(getRate(oValue.getString("rate"))+"%");
								}
								item.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
								// New records are added after the existing ones; an empty page
								// adds nothing and leaves the view unchanged.
								recordList.add(item);
							}
							Log.i(TAG, "投资记录json解析结束");
						} catch (Exception e) {
							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
							// Rolling back the page index lets the next pull-up request the page
							// that failed.
							pagesize--;
						}finally{
							// If the first load has not produced an adapter yet, there is nothing
							// to notify and the rows appear once that adapter is built.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
				        	final Intent intent = new Intent();
							intent.setClass(mContext, InvestRepayplanRecordActivity.class);
				        	recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        		@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									Log.e(TAG, "position" + position);
									
									if (position >= 1 && position <= recordList.size()) {
										intent.putExtra("invest", (Serializable) recordList.get(position - 1));
										intent.putExtra("projectName", recordList.get(position - 1).getItemName());
										intent.putExtra("investAmout", recordList.get(position - 1).getItemCount());
										intent.putExtra("period", recordList.get(position - 1).getDealType());
										intent.putExtra("rate", recordList.get(position - 1).getRemark());
										intent.putExtra("endDate", recordList.get(position - 1).getItemDate());
										intent.putExtra("repayMethod", recordList.get(position - 1).getCallbackTime());
										Log.i(TAG, recordList.get(position - 1).getLocalDealNo());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									}
								}
				        	});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						onLoad();
						// As with a parse failure, a network error rolls the page index back so
						// the same page is requested again.
						pagesize--;
					}
				});
		mRequestQueue.add(mStringRequest);
	}
	/**
	 * Ends both the refresh and the load-more animations and stamps the header with the current
	 * time in yyyy-MM-dd HH:mm:ss form; both refresh and load-more handlers call it on success and
	 * on error.
	 */
	private void onLoad() {
		recordListView.stopRefresh();
		recordListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		recordListView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is handed to VolleyUtils when the fragment is destroyed; it is only created on
		// the first request, so it can be null here.
		VolleyUtils.release(mRequestQueue);
	}

	public void makeCommonToast(Context context, String str) {
		// The duration argument is the literal 100, not one of the Toast length constants.
		Toast toast = Toast.makeText(context, str, 100);
		// Near the top, 100 px down.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}
	
	/**
	 * Maps the repayment-type code to a label. The codes 10101, 10102 and 10100 each have their
	 * own label, null returns the same label as 10100, and any other code gets a fallback label.
	 */
	public String getRepayType(String mtype){
		if(mtype == null){
			return "先息后本";
		}
		if(mtype.equals("10101")){
			return "按月付息到期还本";
		}else if(mtype.equals("10102")){
			return "等额本息";
		}else if(mtype.equals("10100")){
			return "先息后本";
		}else{
			return "未知方式";
		}
	}
	/**
	 * Converts a fraction string to a percentage through BigDecimal so the multiplication by 100
	 * is exact before narrowing to float, for example "0.085" gives 8.5; a non-numeric string
	 * throws NumberFormatException.
	 */
	public float getRate(String pRate) {
		BigDecimal temp = new BigDecimal(pRate+"");
		return temp.multiply(new BigDecimal("100")).floatValue();
	}
	/**
	 * Returns the unit suffix appended to the period number: codes "0", "1" and "2" each map to
	 * one unit character, so period "12" with type "0" shows as "12月". Any other code, including
	 * null, yields "-1".
	 */
	public String getPeriodTypeStr(String pPeriod){
		String periodTypeStr= "-1";
		if("0".equals(pPeriod)){
			periodTypeStr="月";
		}else if ("1".equals(pPeriod)){
			periodTypeStr="天";
		}else if ("2".equals(pPeriod)){
			periodTypeStr="年";
		}
		return periodTypeStr;
	}

}
