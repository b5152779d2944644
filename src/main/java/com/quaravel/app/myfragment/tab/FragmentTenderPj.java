/*
 * Shows a paged list of the current user's investment records and opens a detail screen for a
 * tapped row. onCreateView builds the views, shows a loading dialog the user cannot close, and
 * requests page 0. Pull-to-refresh requests page 0 again and replaces the list. Load-more requests
 * the next page and appends to it. All three loaders parse a JSON object whose values are records,
 * turn each one into a RecordItem with formatted amount, date, period, rate and repayment label,
 * and add it to the shared recordList. The adapter and click handlers read from recordList.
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

import com.android.volley.RequestQueue;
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

/**
 * 我的投资==>项目类型投资记录
 * 
 */
public class FragmentTenderPj extends Fragment{
	
	private String TAG="FragmentTenderPj";
	private View view;
	private Context mContext;
	private GApplication ga;
	/**
	 * Shared by all three loaders and every click handler. The first load appends to the empty
	 * list, refresh clears it before parsing, and load-more appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<RecordItem> recordList;	
	private Dialog mDialog;
	private RequestQueue mRequestQueue;
	/**
	 * Created only when the first load or a refresh finishes. Load-more only notifies it, and
	 * skips that while it is still null.
	 */
	private InvestRecordItemAdapter adapter;
	private StringRequest mStringRequest;
	private XListView recordListView;
	private ImageView imgview; //没有记录时的图片
	private LinearLayout endListTitle; //记录列表的标题
	/**分页页码*/
	private int pagesize=0; 
    /**
     * Groups thousands and always shows two decimals. For example, BigDecimal 12345.6 becomes
     * 12,345.60 before the unit suffix is added.
     */
    private NumberFormat nf = new DecimalFormat(",##0.00");
	
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.tender_project_layout, container, false);
		imgview = (ImageView) view.findViewById(R.id.no_record);
		imgview.setImageDrawable(null);
		endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
		endListTitle.setVisibility(View.GONE); //暂无记录时隐藏标题
		recordListView = (XListView) view.findViewById(R.id.tenderListView);
		recordListView.setPullRefreshEnable(true);
		recordListView.setPullLoadEnable(true);
		ga=(GApplication) getActivity().getApplicationContext();
		mDialog = new AlertDialog.Builder(getActivity()).create();
		// Both gestures read the current user's id when they happen, so each request carries the
		// user who is logged in at that moment.
		recordListView.setXListViewListener(new XListView.IXListViewListener() {	
			public void onRefresh() {
				Log.i(TAG,"刷新");
				//刷新
				volleyGetRecordFlush(ga.getCurrentUser().getId());
			}	
			public void onLoadMore() {
				Log.i(TAG,"加载");
				//加载
			    volleyGetRecordMore(ga.getCurrentUser().getId());
			}
		});
		// Created before the first request is queued, so the response callbacks always find a
		// non-null list.
		recordList = new ArrayList<RecordItem>();
		mDialog.show();	
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		// The loading dialog cannot be dismissed by the user. Only the first response or its error
		// closes it.
		mDialog.setCancelable(false);
		volleyGetRecord(ga.getCurrentUser().getId());
		return view;
	}
	
	
	/**
	 * 获取投资记录列表
	 */
	private void  volleyGetRecord(String id){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
		mContext = getActivity();	
		Log.i(TAG,"id"+id);
		// Resets the page counter, so the first load always asks for page 0.
		pagesize=0;
		String url = "https://www.bank.example/mobileAccount/investRecordtwo.html"+"?pagesize="+pagesize+"&userId="+id+"&btype=0";
		// The queue is created once by whichever loader runs first and is then reused by all
		// three.
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(
				com.android.volley.Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>(){
					public void onResponse(String response) {	
						RecordItem item=null;
						Log.i(TAG, response);
						try {
							// The response must be one JSON object whose every value is a record
							// object. getJSONObject throws on any other value, which ends the loop
							// with only the records parsed so far.
							JSONObject o= new JSONObject(response);
							//注意：每个key唯一；			  
							Iterator<?> iterator = o.keys();
							String key=null;
							JSONObject object=null;
							while (iterator.hasNext())   {  
								key=(String)iterator.next();   
								object=o.getJSONObject(key);
								// tenderEnd is read as seconds: appending "000" turns "1500000000"
								// into 1500000000000 milliseconds for Date. An investAmout of
								// "12345.6" becomes 12,345.60 with the unit suffix.
								item = new RecordItem(object.getString("id"),object.getString("projectName"),nf.format(new BigDecimal(object.getString("investAmout")))+"元",sdf.format(new Date(Long.parseLong(object.getString("tenderEnd")+"000"))));
						        // For example, period "3" with periodType "0" gives "3月".
						        item.setDealType(object.getString("period")+getPeriodTypeStr(object.getString("periodType")));
								// With rate "0.08" and appHikeRate "0.01" the remark is
								// "8.0%+1.0%". Without appHikeRate it is just "8.0%".
								if(object.has("appHikeRate")){
									item.setRemark(getRate(object.getString("rate"))+"%"+"+"+getRate(object.getString("appHikeRate"))+"%");
								}else{
									item.setRemark(getRate(object.getString("rate"))+"%");
								}
								item.setCallbackTime(getRepayType(object.getString("p2pEnumByRepayType_id"))); //还款方式
								recordList.add(item);
				            }  
							// Runs only when parsing finished without an exception. The
							// empty-state image is set only when no record was added.
							if(recordList.size()==0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}else{
								endListTitle.setVisibility(View.VISIBLE);
							}
							Log.i(TAG, "投资记录json解析结束");
						} catch (Exception e) {
							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
						}finally{
							// The finally block runs on success and on parse failure alike. The
							// list always gets an adapter and a click handler, and the dialog is
							// always closed.
							recordListView.setAdapter(adapter = new InvestRecordItemAdapter(getActivity(), recordList));
							//获取item数据并跳转；
						    final Intent intent = new Intent();
							intent.setClass(mContext,InvestRepayplanRecordActivity.class);
							recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
								public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
									Log.e(TAG, "position"+position);								
									// Positions 1 to size map to list index position-1, so
									// position 1 opens the first record. Position 0 and positions
									// past the end do nothing.
									if(position>=1 && position<=recordList.size()){
										intent.putExtra("invest", (Serializable)recordList.get(position-1));  //单个对象传过去
										intent.putExtra("projectName",recordList.get(position-1).getItemName());
										intent.putExtra("investAmout",recordList.get(position-1).getItemCount());
										intent.putExtra("period",recordList.get(position-1).getDealType());
										intent.putExtra("rate",recordList.get(position-1).getRemark());
										intent.putExtra("endDate",recordList.get(position-1).getItemDate());
										intent.putExtra("repayMethod",recordList.get(position-1).getCallbackTime());
										Log.i(TAG, recordList.get(position-1).getLocalDealNo());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
									}						
								}
							});
							mDialog.dismiss();
						}													
					}
				}, 
				new com.android.volley.Response.ErrorListener(){
					// On a network failure no adapter is set, so the list stays empty until a
					// refresh succeeds.
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
					    Log.d(TAG, "请求错误:"+ error.toString());					
						mDialog.dismiss();
					}
		});
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * 下拉刷新
	 */
	private void  volleyGetRecordFlush(String id){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
		mContext = getActivity();	
		Log.i(TAG,"id"+id);
		pagesize=0;
		String url = "https://www.bank.example/mobileAccount/investRecordtwo.html"+"?pagesize="+pagesize+"&userId="+id+"&btype=0";
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(
				com.android.volley.Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>(){
					public void onResponse(String response) {	
						RecordItem item=null;
						// Clearing happens before parsing. If parsing fails, only the records
						// parsed before the failure remain. onLoad stops the pull indicators
						// before any parsing.
						recordList.clear();
						onLoad();
						Log.i(TAG, response);
						try {
							JSONObject o= new JSONObject(response);
							//注意：每个key唯一；			  
							Iterator<?> iterator = o.keys();
							String key=null;
							JSONObject object=null;
							while (iterator.hasNext())   {  
								key=(String)iterator.next();   
								object=o.getJSONObject(key);
								item = new RecordItem(object.getString("id"),object.getString("projectName"),nf.format(new BigDecimal(object.getString("investAmout")))+"元",sdf.format(new Date(Long.parseLong(object.getString("tenderEnd")+"000"))));
						        item.setDealType(object.getString("period")+getPeriodTypeStr(object.getString("periodType")));
								if(object.has("appHikeRate")){
									item.setRemark(getRate(object.getString("rate"))+"%"+"+"+getRate(object.getString("appHikeRate"))+"%");
								}else{
									item.setRemark(getRate(object.getString("rate"))+"%");
								}
								item.setCallbackTime(getRepayType(object.getString("p2pEnumByRepayType_id"))); //还款方式
								recordList.add(item);
				            }  
							if(recordList.size()==0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}else{
								endListTitle.setVisibility(View.VISIBLE);
							}
							Log.i(TAG, "投资记录json解析结束");
						} catch (Exception e) {
							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
						}finally{
							// The new adapter replaces the old one, and the field is updated so
							// later load-more calls notify this adapter.
							recordListView.setAdapter(adapter = new InvestRecordItemAdapter(getActivity(), recordList));
							//获取item数据并跳转；
						    final Intent intent = new Intent();
							intent.setClass(mContext,InvestRepayplanRecordActivity.class);
							recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
								public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
									Log.e(TAG, "position"+position);								
									if(position>=1 && position<=recordList.size()){
										intent.putExtra("invest", (Serializable)recordList.get(position-1));  //单个对象传过去
										intent.putExtra("projectName",recordList.get(position-1).getItemName());
										intent.putExtra("investAmout",recordList.get(position-1).getItemCount());
										intent.putExtra("period",recordList.get(position-1).getDealType());
										intent.putExtra("rate",recordList.get(position-1).getRemark());
										intent.putExtra("endDate",recordList.get(position-1).getItemDate());
										intent.putExtra("repayMethod",recordList.get(position-1).getCallbackTime());
										Log.i(TAG, recordList.get(position-1).getLocalDealNo());
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
									}						
								}
							});
						}													
					}
				}, 
				new com.android.volley.Response.ErrorListener(){
					// On failure the old list and adapter stay in place. Only the indicators are
					// stopped.
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
					    Log.d(TAG, "请求错误:"+ error.toString());					
						onLoad();
					}
		});
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * 上拉加载下一页
	 */
	public void volleyGetRecordMore(String id){
	 	// The counter is raised before the URL is built, so after page 0 the first load-more asks
	 	// for page 1.
	 	pagesize=pagesize+1;
	 	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
    	mContext = getActivity();
    	String url = "https://www.bank.example/mobileAccount/investRecordtwo.html"+"?pagesize="+pagesize+"&userId="+id+"&btype=0";
    	if(mRequestQueue == null){
    		mRequestQueue = Volley.newRequestQueue(mContext);
    	}
    	mStringRequest = new StringRequest(
  		    	com.android.volley.Request.Method.GET, url,
  			    new com.android.volley.Response.Listener<String>(){
  					public void onResponse(String response) {
  						RecordItem item=null;
  						Log.i(TAG, response);
  						// Stops the indicators before parsing, so they stop even when parsing
  						// throws.
  						onLoad();
  						try {						
  							JSONObject o= new JSONObject(response);
  							//注意：每个key唯一；			  
  							Iterator<?> iterator = o.keys();
  							String key=null;
  							JSONObject object=null;
  							while (iterator.hasNext())   {  
  								key=(String)iterator.next();   
  								object=o.getJSONObject(key);
  								item = new RecordItem(object.getString("id"),object.getString("projectName"),nf.format(new BigDecimal(object.getString("investAmout")))+"元",sdf.format(new Date(Long.parseLong(object.getString("tenderEnd")+"000"))));
  						        item.setDealType(object.getString("period")+getPeriodTypeStr(object.getString("periodType")));
  								if(object.has("appHikeRate")){
  									item.setRemark(getRate(object.getString("rate"))+"%"+"+"+getRate(object.getString("appHikeRate"))+"%");
  								}else{
  									item.setRemark(getRate(object.getString("rate"))+"%");
  								}
  								item.setCallbackTime(getRepayType(object.getString("p2pEnumByRepayType_id"))); //还款方式
  								// Appends after the rows already shown. There is no empty-state
  								// check here, because earlier pages were already handled.
  								recordList.add(item);
  				            }  
  							Log.i(TAG, "投资记录json解析结束");
  						} catch (Exception e) {
  							Log.i(TAG, "投资记录json解析错误:"+e.getMessage());
  							// Rolls the counter back so the next load-more asks for the same page
  							// again. For example, 2 goes to 3 for the request and back to 2 on
  							// failure.
  							pagesize--;
  						}finally{
  						    // The next-page load sets no new adapter. It tells the adapter that the
  						    // list grew and resets the click handler over the grown list.
  						    if(adapter != null){
  						    	// No new adapter is set, so the current scroll position is kept
  						    	// while the list grows.
  						    	adapter.notifyDataSetChanged();
  						    }
  						    final Intent intent = new Intent();
  							intent.setClass(mContext,InvestRepayplanRecordActivity.class);
  							// The handler is set again here, though it has the same logic as the
  							// one already set, and still reads recordList at click time.
  							recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
  								public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
  									Log.e(TAG, "position"+position);								
  									if(position>=1 && position<=recordList.size()){
  										intent.putExtra("invest", (Serializable)recordList.get(position-1));  //单个对象传过去
  										intent.putExtra("projectName",recordList.get(position-1).getItemName());
  										intent.putExtra("investAmout",recordList.get(position-1).getItemCount());
  										intent.putExtra("period",recordList.get(position-1).getDealType());
  										intent.putExtra("rate",recordList.get(position-1).getRemark());
  										intent.putExtra("endDate",recordList.get(position-1).getItemDate());
  										intent.putExtra("repayMethod",recordList.get(position-1).getCallbackTime());
  										Log.i(TAG, recordList.get(position-1).getLocalDealNo());
  										startActivity(intent);
  										getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
  									} 
  								}
  							});
  						}
  					}
		    },
  			new com.android.volley.Response.ErrorListener(){
  					public void onErrorResponse(VolleyError error) {
  						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
  					    Log.d(TAG, "请求错误:"+ error.toString());					
  						onLoad();
  						// A network failure rolls the counter back the same way as a parse
  						// failure.
  						pagesize--;
  		 		}
  			}
  		); 
    	mRequestQueue.add(mStringRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue built by the loaders is passed to VolleyUtils.release when the fragment is
		// destroyed.
		VolleyUtils.release(mRequestQueue);
	}
	
	/**
	 * Used by refresh and load-more alike. It stops both indicators whichever gesture started the
	 * request and stamps the current time as the refresh time.
	 */
	private void onLoad() {
		recordListView.stopRefresh();
		recordListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		recordListView.setRefreshTime(df.format(new Date()));
	}
	
	/**
	 * 自定义Toast
	 * @param context
	 * @param str
	 */
	public void makeCommonToast(Context context,String str){		
		 // The toast sits at the top center, moved 100 pixels down by setGravity.
		 Toast toast = Toast.makeText(context, str, 100);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();	
	}
	
	/**
	 * 还款方式
	 * @param mtype
	 * @return
	 */
    public String getRepayType(String mtype){
		
    	// A null code gets the same label as "10100".
    	if(null == mtype) return "先息后本";
    	
    	// Only three codes have labels. Any other code gets the unknown-method label.
    	if(mtype.equals("10100")){
    		return "先息后本";
    	}else if(mtype.equals("10101")){
    		return "按月付息到期还本";
    	}else if(mtype.equals("10102")){
    		return "等额本息";
    	}else{
    		return "未知方式";
    	}
	}
    
    /**
     *  获取利率
     * @param pRate
     * @return
     */
	public float getRate(String pRate)
	{
		// The empty-string prefix turns a null argument into the text "null". BigDecimal rejects
		// that with NumberFormatException, which the callers' try block catches.
		BigDecimal temp = new BigDecimal("" + pRate);
		
		// Converts a fraction to a percent. For example, "0.085" becomes 8.5. The float result is
		// printed as is, so "0.08" shows as 8.0.
		return temp.multiply(new BigDecimal("100")).floatValue();        
	}
	
	 /**
     * 获取期限类型字符串
     * @param pPeriod
     * @return
     */
    public String getPeriodTypeStr (String pPeriod){
		
		String periodTypeStr;
		
		// The codes "0", "1" and "2" map to month, day and year labels. Any other code, null
		// included, yields "-1". For example, period "6" with an unknown type shows as "6-1".
		if("0".equals(pPeriod)){
			
			 periodTypeStr = "月";
		}
		else if("1".equals(pPeriod)){
			
			periodTypeStr= "天";
		}
		else if("2".equals(pPeriod)){
			
			periodTypeStr = "年";
		}
		else{
			
			periodTypeStr = "-1";
		}
		
		return periodTypeStr;
	}

}
