/*
 * Shows the current user's trade records in a paged pull-to-refresh list, loaded from a JSON
 * endpoint through a lazily created Volley queue. onCreateView shows a blocking loading dialog and
 * calls volleyGetRecord for page 0. Pull-to-refresh calls volleyGetRecordFlush, which resets to
 * page 0 and replaces the rows; load-more calls volleyGetRecordMore, which requests the next page
 * and appends. All three share tradeList, pagesize, adapter and the queue, build a signed,
 * formatted amount for each record, and turn load-more off when a page has fewer than 15 rows. The
 * queue is passed to VolleyUtils.release in onDestroy.
 */
package com.quaravel.app.myfragment.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.RecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.ui.XListView.IXListViewListener;
import com.quaravel.app.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAll extends Fragment {
	private String TAG="FragmentAll";
	/**
	 * Groups thousands and keeps exactly two decimals, so 1234 becomes "1,234.00" and 5 becomes
	 * "5.00".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private Context mContext;
	private List<RecordItem> recordList = new ArrayList<RecordItem>();
	private Dialog mDialog;
	private GApplication ga;
	private View view;
	// 页码数
	private int pagesize = 0;
	/**
	 * Sent as the pagesize query parameter. Only volleyGetRecordMore moves it forward, and it
	 * steps back when that request fails so the same page is requested again.
	 */
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	/**
	 * Shared by all three loaders and handed to each new adapter. volleyGetRecord and
	 * volleyGetRecordMore append to it, and volleyGetRecordFlush clears it first.
	 */
	private List<RecordItem> tradeList ;
	private RecordItemAdapter adapter;
	private XListView recordLv;
	private ImageView imgview;
	private LinearLayout endListTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trade_detail_all_layout, container,
				false);
		imgview = (ImageView) view.findViewById(R.id.no_record);
		// The empty-state image and the end-of-list title both start hidden, and a successful load
		// reveals one of them.
		imgview.setImageDrawable(null);
		endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
		endListTitle.setVisibility(View.GONE);
		mDialog = new AlertDialog.Builder(getActivity()).create();
		tradeList = new ArrayList<RecordItem>();
		recordLv = (XListView) view.findViewById(R.id.tradeDetailLv1);
		recordLv.setPullRefreshEnable(true);
		recordLv.setPullLoadEnable(true);
		// Every request reads the id from the current user at the moment it is made, so a refresh
		// uses whichever user GApplication holds then.
		ga = (GApplication) getActivity().getApplicationContext();
		recordLv.setXListViewListener(new IXListViewListener() {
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
		// show() is called before setContentView so the custom loading layout replaces the
		// dialog's default content. The dialog is not cancelable and is dismissed only by
		// volleyGetRecord's callbacks, not by refresh or load-more.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		mDialog.setCancelable(false);
		volleyGetRecord(ga.getCurrentUser().getId());
		return view;
	}
	/**
	 * Initial load: resets pagesize to 0 and appends page 0 to tradeList without clearing it, then
	 * dismisses the loading dialog whether the request succeeds or fails.
	 */
	private void volleyGetRecord(String userId) {
		pagesize=0;
		mContext = getActivity();
		String url = "https://www.bank-app.example/mobileAccount/tradeDetail.html?pagesize="
				+ pagesize + "&userId=" + userId+ "&btype=1";
		// 调用请求队列
		if (mRequestQueue == null) {
			// Created once and reused, so the initial load, refresh and load-more requests all go
			// through the same queue.
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		// 创建请求对象
		mStringRequest = new StringRequest(Method.GET, url,
				// 请求返回回调方法
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						// Dismissed before parsing so the dialog closes even if the body is not
						// valid JSON.
						mDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray jsonArray = json
									.getJSONArray("tradeDetail");
							for (int i = 0; i < jsonArray.length(); i++) {
								RecordItem temp = new RecordItem();
								temp.setLocalDealNo(jsonArray.getJSONObject(i)
										.getString("localDealNo"));
								temp.setDealType(jsonArray.getJSONObject(i)
										.getString("dealType"));
								temp.setRemark(jsonArray.getJSONObject(i)
										.getString("remark"));
								// Deal types "10" and "40" get a plus sign, and every other type
								// gets a minus sign. The amount is handled the same way in all
								// three branches.
								if (jsonArray.getJSONObject(i)
										.getString("dealType").equals("10")) {
									// The last two characters of dealAmount are dropped before
									// formatting. For example, "123456" becomes "1234", which is
									// shown as "+1,234.00元".
									temp.setItemCount("+"
											+nf.format(new BigDecimal(jsonArray
													.getJSONObject(i)
													.getString("dealAmount").substring(0, jsonArray
															.getJSONObject(i)
															.getString("dealAmount").length()-2))) + "元");
								} else if (jsonArray.getJSONObject(i)
										.getString("dealType").equals("40")) {
									temp.setItemCount("+"+nf.format(new BigDecimal(jsonArray
											.getJSONObject(i)
											.getString("dealAmount").substring(0, jsonArray
													.getJSONObject(i)
													.getString("dealAmount").length()-2))) + "元");
								} else {
									temp.setItemCount("-"+nf.format(new BigDecimal(jsonArray
											.getJSONObject(i)
											.getString("dealAmount").substring(0, jsonArray
													.getJSONObject(i)
													.getString("dealAmount").length()-2))) + "元");
								}
								temp.setCallbackTime(jsonArray.getJSONObject(i)
										.getString("callbackTime"));
								tradeList.add(temp);
							}
							// A new adapter over tradeList is set and also kept in adapter, so
							// volleyGetRecordMore can later notify it.
							recordLv.setAdapter(adapter = new RecordItemAdapter(
									getActivity(), tradeList));
							// A page with fewer than 15 rows is treated as the last one and
							// disables load-more. A page of exactly 15 keeps it on, and a
							// following empty page then turns it off.
							if (jsonArray.length() < 15) {
								recordLv.setPullLoadEnable(false);
							} else {
								recordLv.setPullLoadEnable(true);
							}
							// With no rows, the no-record image is shown; otherwise the
							// end-of-list title appears below the rows.
							if(tradeList.size()==0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}else{
								endListTitle.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},

				// 请求异常回调方法
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						mDialog.dismiss();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	//刷新数据
		private void volleyGetRecordFlush(String userId) {
			pagesize=0;
			mContext = getActivity();
			String url = "https://www.bank-app.example/mobileAccount/tradeDetail.html?pagesize="
					+ pagesize + "&userId=" + userId+ "&btype=1";
			// 调用请求队列
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(mContext);
			}
			// 创建请求对象
			mStringRequest = new StringRequest(Method.GET, url,
					// 请求返回回调方法
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, response);
							// Rows are cleared and the refresh header is stopped before parsing. A
							// malformed response therefore leaves an empty list, which the catch
							// below makes the adapter display.
							tradeList.clear();
							onLoad();
							try {
								JSONObject json = new JSONObject(response);
								JSONArray jsonArray = json
										.getJSONArray("tradeDetail");
								for (int i = 0; i < jsonArray.length(); i++) {
									RecordItem temp = new RecordItem();
									temp.setLocalDealNo(jsonArray.getJSONObject(i)
											.getString("localDealNo"));
									temp.setDealType(jsonArray.getJSONObject(i)
											.getString("dealType"));
									temp.setRemark(jsonArray.getJSONObject(i)
											.getString("remark"));
									if (jsonArray.getJSONObject(i)
											.getString("dealType").equals("10")) {
										temp.setItemCount("+"
												+nf.format(new BigDecimal(jsonArray
														.getJSONObject(i)
														.getString("dealAmount").substring(0, jsonArray
																.getJSONObject(i)
																.getString("dealAmount").length()-2))) + "元");
									} else if (jsonArray.getJSONObject(i)
											.getString("dealType").equals("40")) {
										temp.setItemCount("+"+nf.format(new BigDecimal(jsonArray
												.getJSONObject(i)
												.getString("dealAmount").substring(0, jsonArray
														.getJSONObject(i)
														.getString("dealAmount").length()-2))) + "元");
									} else {
										temp.setItemCount("-"+nf.format(new BigDecimal(jsonArray
												.getJSONObject(i)
												.getString("dealAmount").substring(0, jsonArray
														.getJSONObject(i)
														.getString("dealAmount").length()-2))) + "元");
									}
									temp.setCallbackTime(jsonArray.getJSONObject(i)
											.getString("callbackTime"));
									tradeList.add(temp);
								}
								recordLv.setAdapter(adapter = new RecordItemAdapter(
										getActivity(), tradeList));
								if (jsonArray.length() < 15) {
									recordLv.setPullLoadEnable(false);
								} else {
									recordLv.setPullLoadEnable(true);
								}
								if(tradeList.size()==0){
									imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
								}else{
									endListTitle.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					},

					// 请求异常回调方法
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
							Log.d(TAG, "请求错误:" + arg0.toString());
							// On a network error, tradeList and pagesize are left as they were,
							// and only the loading indicators are stopped.
							onLoad();
						}
					});
			mRequestQueue.add(mStringRequest);
		}
		
		public void volleyGetRecordMore( String userId) {
			// Incremented before the URL is built, so the first load-more after a page-0 load
			// requests page 1.
			pagesize=pagesize+1;
			mContext = getActivity();
			String url = "https://www.bank-app.example/mobileAccount/tradeDetail.html?pagesize="
					+ pagesize + "&userId=" + userId+ "&btype=1";
			// 调用请求队列
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(mContext);
			}
			// 创建请求对象
			mStringRequest = new StringRequest(Method.GET, url,
					// 请求返回回调方法
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, response);
							// The footer is stopped before parsing, so it stops even when the
							// response fails to parse.
							onLoad();
							try {
								JSONObject json = new JSONObject(response);
								JSONArray jsonArray = json
										.getJSONArray("tradeDetail");
								for (int i = 0; i < jsonArray.length(); i++) {
									RecordItem temp = new RecordItem();
									temp.setLocalDealNo(jsonArray.getJSONObject(i)
											.getString("localDealNo"));
									temp.setDealType(jsonArray.getJSONObject(i)
											.getString("dealType"));
									temp.setRemark(jsonArray.getJSONObject(i)
											.getString("remark"));
									if (jsonArray.getJSONObject(i)
											.getString("dealType").equals("10")) {
										temp.setItemCount("+"
												+nf.format(new BigDecimal(jsonArray
														.getJSONObject(i)
														.getString("dealAmount").substring(0, jsonArray
																.getJSONObject(i)
																.getString("dealAmount").length()-2))) + "元");
									} else if (jsonArray.getJSONObject(i)
											.getString("dealType").equals("40")) {
										temp.setItemCount("+"+nf.format(new BigDecimal(jsonArray
												.getJSONObject(i)
												.getString("dealAmount").substring(0, jsonArray
														.getJSONObject(i)
														.getString("dealAmount").length()-2))) + "元");
									} else {
										temp.setItemCount("-"+nf.format(new BigDecimal(jsonArray
												.getJSONObject(i)
												.getString("dealAmount").substring(0, jsonArray
														.getJSONObject(i)
														.getString("dealAmount").length()-2))) + "元");
									}
									temp.setCallbackTime(jsonArray.getJSONObject(i)
											.getString("callbackTime"));
									tradeList.add(temp);
								}
								// Rows are appended to the list the current adapter already holds,
								// so a notify is enough. If no adapter exists yet, the rows wait
								// in tradeList until a later load sets one.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								if (jsonArray.length() < 15) {
									 recordLv.setPullLoadEnable(false);
								} else {
									recordLv.setPullLoadEnable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Steps back so the next load-more requests the same page again.
								// Rows parsed before the exception stay appended.
								pagesize--;
							}
						}
					},
					// 请求异常回调方法
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
							Log.d(TAG, "请求错误:" + arg0.toString());
							onLoad();
							// Undoes the increment from the start of the method so the failed page
							// is requested again on the next load-more.
							pagesize--;
						}
					});

			mRequestQueue.add(mStringRequest);
		}
		private void onLoad() {
			// Shared by refresh and load-more; stopping both indicators is harmless when only one
			// is running.
			recordLv.stopRefresh();
			recordLv.stopLoadMore();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			recordLv.setRefreshTime(sdf.format(new Date()));
		}
		public void makeCommonToast(Context context,String content){
			Toast toast=Toast.makeText(context, content, 100);
			// Shows the toast at the top, centred horizontally and 100 pixels down.
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,100);  //设置toast显示的位置
			toast.show(); 
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the queue created by the first request to VolleyUtils.release once the fragment is
		// destroyed.
		VolleyUtils.release(mRequestQueue);
	}
}
