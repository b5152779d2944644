/*
 * Shows the signed-in user's investment records of one kind (the btype=1 query value) in a
 * pull-to-refresh list, fetched page by page as JSON through Volley. onCreateView sets up the
 * views and a loading dialog, then fires the first request. Pulling down calls the refresh
 * request, which resets the page index to 0 and replaces the list. Pulling up calls load-more,
 * which raises the index and appends rows. All three requests share recordList, pagesize, the
 * request queue and the adapter, build each RecordItem through the formatting helpers at the end,
 * and bind a row click that opens a detail activity with the chosen item's fields as extras.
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

public class FragmentRepayPj extends Fragment{
	private String TAG = "FragmentRepayPj";
	/**
	 * Backing list handed to the adapter. The first load appends to it, refresh clears it and then
	 * appends, load-more appends, and the click handlers index into it.
	 */
	private List<RecordItem> recordList;
	private XListView recordListView;
	private RequestQueue mRequestQueue;
	private InvestRecordItemAdapter adapter;
	private StringRequest mStringRequest;
	private Context mContext;
	/**
	 * Used only by the first load; refresh and load-more report progress through the list's own
	 * indicators instead.
	 */
	private Dialog mDialog;
	/**
	 * Groups thousands with commas and keeps two decimals, e.g. 12345.6 becomes "12,345.60".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private View view;
	private LinearLayout endListTitle;
	private ImageView imgview;
	/**
	 * Page index sent as the pagesize query parameter. The first load and refresh set it to 0,
	 * load-more raises it before its request, and a failed load-more lowers it again.
	 */
	private int pagesize=0;
	private GApplication ga;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	// A non-cancelable loading dialog is shown before the first request. Only the first-load
	// response and error handlers dismiss it.
	view = inflater.inflate(R.layout.repay_project_layout, container,false);
	imgview = (ImageView)view.findViewById(R.id.no_record);
	imgview.setImageDrawable(null);
	endListTitle = (LinearLayout)view.findViewById(R.id.endListTitle);
	endListTitle.setVisibility(View.GONE);
	recordListView = (XListView)view.findViewById(R.id.recordListView2);
	recordListView.setPullRefreshEnable(true);
	recordListView.setPullLoadEnable(true);
	// getCurrentUser() must return a user here, because every request reads its id.
	ga = ((GApplication) FragmentRepayPj.this.getActivity().getApplicationContext());
	recordListView.setXListViewListener(new XListView.IXListViewListener() { 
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
	})	; 
	// The content view is set after show() so the custom loading layout replaces the default alert
	// content that is installed when the dialog is shown.
	mDialog = new AlertDialog.Builder(FragmentRepayPj.this.getActivity()).create();
	recordList = new ArrayList<RecordItem>();
	mDialog.show();
	mDialog.setContentView(R.layout.loading_process_dialog_color);
	mDialog.setCancelable(false);
	volleyGetRecord(ga.getCurrentUser().getId());
	return view;
	}
	
	/**
	 * First load of page 0. It appends to recordList without clearing it, which matches the list
	 * onCreateView has just created.
	 */
	private void volleyGetRecord(String id){
		String url;
		// Formats dates as year, month and day separated by Chinese unit characters.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		mContext = this.getActivity();
		Log.i(TAG, "id"+id); 
		pagesize=0;
		url = "https://www.lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+id+"&btype=1"; 
		// One request queue serves every request until the fragment is destroyed.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,    
				new Response.Listener<String>() {    
			@Override    
			public void onResponse(String response) {    
				
		       Log.i(TAG, response); 
		       try{
		       		// Every value in the top-level object is one record; the keys are only used to
		       		// reach the values.
		       		JSONObject o = new JSONObject(response);
		       		Iterator<String> iter = o.keys();
		       		while(iter.hasNext()){
		       			String key = iter.next();
		       			JSONObject oValue = o.getJSONObject(key);
		       			// tenderEnd is in seconds; appending "000" makes milliseconds
		       			RecordItem record = new RecordItem(oValue.getString("id"),oValue.getString("projectName"),
		       					nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
		       				sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000")))
		       					);
		       			// Period text is the number plus a unit from getPeriodTypeStr, e.g. period
		       			// "6" with periodType "0" gives "6月".
		       			record.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
		       			// Shows the base rate and the app bonus rate as percentages, e.g. rate
		       			// "0.12" and appHikeRate "0.005" give "12.0%+0.5%".
		       			record.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
		       			record.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
		       			recordList.add(record);
		       		}
		          	// An empty result shows the no-record image; otherwise the end-of-list footer
		          	// appears.
		          	if(recordList.size() == 0){
		          		imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
		          	}else{
		          		endListTitle.setVisibility(View.VISIBLE);
		          	}
		       	Log.i(TAG, "投资记录json解析结束");
		       
		       	} catch(Exception e){
		       		Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
		       	}finally{
		       		recordListView.setAdapter (adapter = new InvestRecordItemAdapter(FragmentRepayPj.this.getActivity(),recordList)); 
		       		// One Intent serves every later click; each click overwrites the same extra
		       		// keys before starting the activity.
		       		final Intent intent = new Intent();  
		       		intent.setClass(mContext, InvestRepayplanRecordActivity.class);  
		       		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		       			@Override
		       			public void onItemClick(AdapterView<?> parent, View itemView,
		       					int position, long id) {
		       				   Log.e(TAG, "position"+position);
		       				
		       				   // list positions are offset by one for the header view
		       				   if(position >= 1 && position <= recordList.size())
		       				   {
		       					   // The cast needs RecordItem to be Serializable at runtime,
		       					   // otherwise it throws ClassCastException on click.
		       					   intent.putExtra("invest", (Serializable)recordList.get(position-1)); 
		       					   intent.putExtra("projectName", recordList.get(position-1).getItemName());
		       					   intent.putExtra("investAmout", recordList.get(position-1).getItemCount());
		       					   intent.putExtra("period", recordList.get(position-1).getDealType());
		       					   intent.putExtra("rate", recordList.get(position-1).getRemark());
		       					   intent.putExtra("endDate", recordList.get(position-1).getItemDate());
		       					   intent.putExtra("repayMethod", recordList.get(position-1).getCallbackTime() );
		       					   
		       					   Log.i(TAG, recordList.get(position-1).getLocalDealNo());
		       				   	
		       					   startActivity(intent);  
		       					   // Replaces the default activity transition with the push-up
		       					   // animations.
		       					   FragmentRepayPj.this.getActivity().overridePendingTransition( 
		       							   R.anim.push_up_in, R.anim.push_up_out); 
		       				   }
		       			}
		       			
		       			});
		       		mDialog.dismiss();
		       	}
						}
				}, new Response.ErrorListener() {   
					@Override    
					public void onErrorResponse(VolleyError error) {
						// On a network failure no adapter is set, so a later load-more has nothing
						// to notify until a refresh succeeds.
						makeCommonToast(FragmentRepayPj.this.getActivity(),"网络连接失败,请检查网络设置");    
						Log.d(TAG, "请求错误:" + error.toString());    
						mDialog.dismiss();
					}    
				});    
				mRequestQueue.add(mStringRequest);   
	}
	

	/**
	 * Same page-0 request as the first load. It replaces the list contents and stops the pull
	 * indicators instead of dismissing the dialog.
	 */
	private void volleyGetRecordFlush(String id){
		String url;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		mContext = this.getActivity();
		Log.i(TAG, "id"+id); 
		pagesize=0;
		url = "https://www.lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+id+"&btype=1"; 
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,    
				new Response.Listener<String>() {    
			@Override    
			public void onResponse(String response) {    
				// Clearing happens only when a response arrives, so a failed refresh leaves the
				// previous rows on screen.
				recordList.clear();
				// Stops both the refresh and load-more indicators.
				onLoad();
		       Log.i(TAG, response); 
		       try{
		       		JSONObject o = new JSONObject(response);
		       		Iterator<String> iter = o.keys();
		       		while(iter.hasNext()){
		       			String key = iter.next();
		       			JSONObject oValue = o.getJSONObject(key);
		       			RecordItem record = new RecordItem(oValue.getString("id"),oValue.getString("projectName"),
		       					nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
		       				sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000")))
		       					);
		       			record.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
		       			record.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
		       			record.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
		       			recordList.add(record);
		       		}
		          	if(recordList.size() == 0){
		          		imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
		          	}else{
		          		endListTitle.setVisibility(View.VISIBLE);
		          	}
		       	Log.i(TAG, "投资记录json解析结束");
		       	
		       	} catch(Exception e){
		       		Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
		       	}finally{
		       		// Each refresh installs a fresh adapter over the same recordList, which also
		       		// lets load-more notify it afterwards.
		       		recordListView.setAdapter (adapter = new InvestRecordItemAdapter(FragmentRepayPj.this.getActivity(),recordList)); 
		       		final Intent intent = new Intent();  
		       		intent.setClass(mContext, InvestRepayplanRecordActivity.class);  
		       		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		       			@Override
		       			public void onItemClick(AdapterView<?> parent, View itemView,
		       					int position, long id) {
		       				   Log.e(TAG, "position"+position);
		       				
		       				   if(position >= 1 && position <= recordList.size())
		       				   {
		       					   intent.putExtra("invest", (Serializable)recordList.get(position-1)); 
		       					   intent.putExtra("projectName", recordList.get(position-1).getItemName());
		       					   intent.putExtra("investAmout", recordList.get(position-1).getItemCount());
		       					   intent.putExtra("period", recordList.get(position-1).getDealType());
		       					   intent.putExtra("rate", recordList.get(position-1).getRemark());
		       					   intent.putExtra("endDate", recordList.get(position-1).getItemDate());
		       					   intent.putExtra("repayMethod", recordList.get(position-1).getCallbackTime() );
		       					   
		       					   Log.i(TAG, recordList.get(position-1).getLocalDealNo());
		       				   	
		       					   startActivity(intent);  
		       					   FragmentRepayPj.this.getActivity().overridePendingTransition( 
		       							   R.anim.push_up_in, R.anim.push_up_out); 
		       				   }
		       			}
		       			
		       			});
		       	}
						}
				}, new Response.ErrorListener() {   
					@Override    
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(FragmentRepayPj.this.getActivity(),"网络连接失败,请检查网络设置");    
						Log.d(TAG, "请求错误:" + error.toString());    
						// Only the indicators are stopped; the list keeps its old contents.
						onLoad();
					}    
				});    
				mRequestQueue.add(mStringRequest);   
	}
	
	/**
	 * Loads the next page and appends it. pagesize is raised before the URL is built, so the first
	 * pull-up after a load or refresh asks for page 1.
	 */
	public void volleyGetRecordMore(String id){
		String url;
		pagesize++;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		mContext = this.getActivity();
		url = "https://www.lender.example/mobileAccount/investRecordtwo.html?pagesize="+pagesize+"&userId="+id+"&btype=1"; 
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,    
				new Response.Listener<String>() {    
			@Override    
			public void onResponse(String response) {    
				
		       Log.i(TAG, response); 
		       // Indicators stop before parsing, so they stop even if the JSON is bad.
		       onLoad();
		       try{
		       		JSONObject o = new JSONObject(response);
		       		Iterator<String> iter = o.keys();
		       		while(iter.hasNext()){
		       			String key = iter.next();
		       			JSONObject oValue = o.getJSONObject(key);
		       			RecordItem record = new RecordItem(oValue.getString("id"),oValue.getString("projectName"),
		       					nf.format(new BigDecimal(oValue.getString("investAmout")))+"元",
		       				sdf.format(new Date(Long.parseLong(oValue.getString("tenderEnd")+"000")))
		       					);
		       			record.setDealType(oValue.getString("period")+getPeriodTypeStr(oValue.getString("periodType")));
		       			record.setRemark(getRate(oValue.getString("rate"))+"%+"+getRate(oValue.getString("appHikeRate"))+"%");
		       			record.setCallbackTime(getRepayType(oValue.getString("p2pEnumByRepayType_id")));
		       			recordList.add(record);
		       		}
		          	
		       	Log.i(TAG, "投资记录json解析结束");
		       
		       	} catch(Exception e){
		       		Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
		       		// Rolls back the page index so the next pull-up asks for the same page again;
		       		// rows parsed before the failure remain in the list.
		       		pagesize--;
		       	}finally{
		       		// adapter is still null if the first load failed on the network and no refresh
		       		// has succeeded; new rows then sit in recordList without being shown.
		       		if (adapter != null) {
		       			adapter.notifyDataSetChanged();
		       		}
		       		final Intent intent = new Intent();  
		       		intent.setClass(mContext, InvestRepayplanRecordActivity.class);  
		       		// The click listener is rebound with the same behaviour as the other two
		       		// requests, so positions still map onto the grown list.
		       		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		       			@Override
		       			public void onItemClick(AdapterView<?> parent, View itemView,
		       					int position, long id) {
		       				   Log.e(TAG, "position"+position);
		       				
		       				   if(position >= 1 && position <= recordList.size())
		       				   {
		       					   intent.putExtra("invest", (Serializable)recordList.get(position-1)); 
		       					   intent.putExtra("projectName", recordList.get(position-1).getItemName());
		       					   intent.putExtra("investAmout", recordList.get(position-1).getItemCount());
		       					   intent.putExtra("period", recordList.get(position-1).getDealType());
		       					   intent.putExtra("rate", recordList.get(position-1).getRemark());
		       					   intent.putExtra("endDate", recordList.get(position-1).getItemDate());
		       					   intent.putExtra("repayMethod", recordList.get(position-1).getCallbackTime() );
		       					   
		       					   Log.i(TAG, recordList.get(position-1).getLocalDealNo());
		       				   	
		       					   startActivity(intent);  
		       					   FragmentRepayPj.this.getActivity().overridePendingTransition( 
		       							   R.anim.push_up_in, R.anim.push_up_out); 
		       				   }
		       			}
		       			
		       			});
		       		
		       	}
						}
				}, new Response.ErrorListener() {   
					@Override    
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(FragmentRepayPj.this.getActivity(),"网络连接失败,请检查网络设置");    
						Log.d(TAG, "请求错误:" + error.toString());    
						onLoad();
						// Same rollback as for a parse failure, so a retry requests the page that
						// failed.
						pagesize--;
					}    
				});    
				mRequestQueue.add(mStringRequest);   
	}
	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time
	 * as "yyyy-MM-dd HH:mm:ss".
	 */
	private void onLoad() {
		recordListView.stopRefresh();
		recordListView.stopLoadMore();
	    SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		recordListView.setRefreshTime(df.format(new Date()));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The single queue shared by all three requests is released when the fragment is
		// destroyed.
		VolleyUtils.release(mRequestQueue);
	}

	public void makeCommonToast(Context context , String msg){    
		Toast toast = Toast.makeText(context , msg,100);    
		// Centers the toast horizontally at the top of the screen, pushed 100 pixels down.
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP,0,100);    
		toast.show();
	}

	/**
	 * Maps the three known repay-type codes to their labels. Null gets the same label as the first
	 * code, and any other value gets the unknown-method label.
	 */
	public String getRepayType(String mtype){
		if(mtype ==null) return "先息后本";
		else if(mtype.equals("10100")) 
			return "先息后本";
		else if(mtype.equals("10101")) 
			return "按月付息到期还本";
		else if (mtype.equals("10102")) 
			return "等额本息";
		else return "未知方式";
	}
	
	/**
	 * Multiplies by 100 in BigDecimal before converting, so "0.07" gives exactly 7.0. A
	 * non-numeric string throws NumberFormatException, which the response handlers catch as a
	 * parse failure.
	 */
	public float getRate(String pRate){
		BigDecimal temp=new BigDecimal(pRate+"");
		return temp.multiply(new   BigDecimal("100")).floatValue();
	}
	
	/**
	 * "0", "1" and "2" map to the month, day and year characters. Any other value yields "-1",
	 * which is appended to the period as is, e.g. "6-1".
	 */
	public String getPeriodTypeStr(String pPeriod){
		String periodTypeStr = "";
		if("0".equals(pPeriod)){
			periodTypeStr = "月";
		}else if("1".equals(pPeriod)){
			periodTypeStr = "天";
		}else if("2".equals(pPeriod)){
			periodTypeStr = "年";
		}else{
			periodTypeStr = "-1";
		}
		return periodTypeStr;
	}
}
