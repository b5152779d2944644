/*
 * Shows a pull-to-refresh, paged list of records for the current user, fetched as JSON over HTTP
 * GET with Volley from an endpoint queried with btype=4. onCreateView builds the views, wires the
 * list's refresh and load-more callbacks, shows a blocking loading dialog and starts the first
 * fetch. The three loaders share tradeList (the adapter's data), the page counter pagesize and one
 * lazily created request queue. Initial load and refresh always ask for page 0 and install a new
 * adapter; load-more asks for the next page and only notifies the existing adapter, so it relies
 * on an earlier load having set one.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWidthdraw extends Fragment {
	private String TAG = "FragmentWidthdraw";
	private View view;
	private Context mContext;
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Dialog mDialog;
	private XListView recordLv;
	/**
	 * Backing list handed to every RecordItemAdapter; loaders append to it, and refresh clears it
	 * first.
	 */
	private List<RecordItem> tradeList;
	private RecordItemAdapter adapter;
	private List<RecordItem> recordList = new ArrayList<RecordItem>();
	private GApplication ga;
	/**
	 * Page index sent as the pagesize query parameter: reset to 0 by initial load and refresh,
	 * incremented before each load-more and decremented again if that load fails.
	 */
	private int pagesize = 0;
	private LinearLayout endListTitle;
	private TextView messageTv;
	private ImageView imgview;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trade_detail_all_layout, container,
				false);
		imgview = (ImageView) view.findViewById(R.id.no_record);
		// Cleared here and only given the no_record drawable once a response leaves the list
		// empty.
		imgview.setImageDrawable(null);

		endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
		endListTitle.setVisibility(View.GONE);
		mDialog = new AlertDialog.Builder(getActivity()).create();

		tradeList = new ArrayList<RecordItem>();

		recordLv = (XListView) view.findViewById(R.id.tradeDetailLv1);
		recordLv.setPullRefreshEnable(true);
		recordLv.setPullLoadEnable(true);
		// The application object supplies the current user, whose id goes into every request URL.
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
		// Non-cancelable, so it stays up until volleyGetRecord's success or error callback
		// dismisses it.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		mDialog.setCancelable(false);
		volleyGetRecord(ga.getCurrentUser().getId());
		return view;
	}

	// 初次加载数据
	private void volleyGetRecord(String userId) {
		// First page is always 0; tradeList is not cleared here because onCreateView has just
		// created it empty.
		pagesize = 0;

		Log.d(TAG, "琐琐碎碎4");
		mContext = getActivity();
		String volleyURL = "https://www.bank.example/mobileAccount/tradeDetail.html?pagesize="
				+ pagesize + "&userId=" + userId + "&btype=4";
		// The queue is created once and reused by all three loaders; onDestroy passes it to
		// VolleyUtils.release.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.GET, volleyURL,
				new Listener<String>() {
					public void onResponse(String response) {
						Log.d(TAG, response);
						// Dismissed before parsing, so a JSON error still removes the loading
						// dialog.
						mDialog.dismiss();

						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray tradeDetailArray = jsonObject
									.getJSONArray("tradeDetail");
							for (int i = 0; i < tradeDetailArray.length(); i++) {
								RecordItem temp = new RecordItem();
								temp.setLocalDealNo(tradeDetailArray
										.getJSONObject(i).getString(
												"localDealNo"));
								temp.setDealType(tradeDetailArray
										.getJSONObject(i).getString("dealType"));
								temp.setRemark(tradeDetailArray.getJSONObject(i)
										.getString("remark"));
								// Drops the last two characters of dealAmount, prefixes a minus
								// sign and appends the currency unit, e.g. "15000" becomes
								// "-150元".
								temp.setItemCount("-"
										+ tradeDetailArray
												.getJSONObject(i)
												.getString("dealAmount")
												.substring(
														0,
														tradeDetailArray
																.getJSONObject(i)
																.getString(
																		"dealAmount")
																.length() - 2)
										+ "元");
								temp.setCallbackTime(tradeDetailArray
										.getJSONObject(i).getString(
												"callbackTime"));
								tradeList.add(temp);

							}
							// A fresh adapter is stored in the field so later load-more responses
							// can call notifyDataSetChanged on it.
							recordLv.setAdapter(adapter = new RecordItemAdapter(
									getActivity(), tradeList));
							// A response with fewer than 15 entries is treated as the last page
							// and turns pull-to-load off; 15 or more keeps it on.
							if (tradeDetailArray.length() < 15) {
								recordLv.setPullLoadEnable(false);
							} else {
								recordLv.setPullLoadEnable(true);
							}
							// An empty result shows the placeholder image; any rows show the
							// endListTitle footer instead.
							if (tradeList.size() == 0) {
								imgview.setImageDrawable(view.getResources()
										.getDrawable(R.drawable.no_record));
							} else {
								endListTitle.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {
					// On a network error the dialog is dismissed but the list stays empty and no
					// placeholder is shown.
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						mDialog.dismiss();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 刷新数据
	private void volleyGetRecordFlush(String userId) {
		// Refresh restarts paging from page 0, so a following load-more asks for page 1.
		pagesize = 0;

		Log.d(TAG, "琐琐碎碎4");
		mContext = getActivity();
		String volleyURL = "https://www.bank.example/mobileAccount/tradeDetail.html?pagesize="
				+ pagesize + "&userId=" + userId + "&btype=4";
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.GET, volleyURL,
				new Listener<String>() {
					public void onResponse(String response) {
						Log.d(TAG, response);
						// Cleared only once a response arrives, so the old rows stay visible while
						// the request is in flight.
						tradeList.clear();
						// Stops the refresh indicator whether or not the body parses.
						onLoad();

						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray tradeDetailArray = jsonObject
									.getJSONArray("tradeDetail");
							for (int i = 0; i < tradeDetailArray.length(); i++) {
								RecordItem temp = new RecordItem();
								temp.setLocalDealNo(tradeDetailArray
										.getJSONObject(i).getString(
												"localDealNo"));
								temp.setDealType(tradeDetailArray
										.getJSONObject(i).getString("dealType"));
								temp.setRemark(tradeDetailArray.getJSONObject(i)
										.getString("remark"));
								temp.setItemCount("-"
										+ tradeDetailArray
												.getJSONObject(i)
												.getString("dealAmount")
												.substring(
														0,
														tradeDetailArray
																.getJSONObject(i)
																.getString(
																		"dealAmount")
																.length() - 2)
										+ "元");
								temp.setCallbackTime(tradeDetailArray
										.getJSONObject(i).getString(
												"callbackTime"));
								tradeList.add(temp);

							}
							recordLv.setAdapter(adapter = new RecordItemAdapter(
									getActivity(), tradeList));
							if (tradeDetailArray.length() < 15) {
								recordLv.setPullLoadEnable(false);
							} else {
								recordLv.setPullLoadEnable(true);
							}

							if (tradeList.size() == 0) {
								imgview.setImageDrawable(view.getResources()
										.getDrawable(R.drawable.no_record));
							} else {
								endListTitle.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The list was already cleared above, so the adapter is told to redraw
							// without the old rows.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}

					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						// On error the old rows are kept and only the indicators are stopped.
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 加载更多
	public void volleyGetRecordMore(String userId) {

		// Incremented before the request so the URL asks for the next page, e.g. from 0 to 1 after
		// the first load.
		pagesize++;
		mContext = getActivity();
		String volleyURL = "https://www.bank.example/mobileAccount/tradeDetail.html?pagesize="
				+ pagesize + "&userId=" + userId + "&btype=4";
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.GET, volleyURL,
				new Listener<String>() {
					public void onResponse(String response) {
						Log.d(TAG, response);
						onLoad();
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray tradeDetailArray = jsonObject
									.getJSONArray("tradeDetail");
							for (int i = 0; i < tradeDetailArray.length(); i++) {
								RecordItem temp = new RecordItem();
								temp.setLocalDealNo(tradeDetailArray
										.getJSONObject(i).getString(
												"localDealNo"));
								temp.setDealType(tradeDetailArray
										.getJSONObject(i).getString("dealType"));
								temp.setRemark(tradeDetailArray.getJSONObject(i)
										.getString("remark"));
								temp.setItemCount("-"
										+ tradeDetailArray
												.getJSONObject(i)
												.getString("dealAmount")
												.substring(
														0,
														tradeDetailArray
																.getJSONObject(i)
																.getString(
																		"dealAmount")
																.length() - 2)
										+ "元");
								temp.setCallbackTime(tradeDetailArray
										.getJSONObject(i).getString(
												"callbackTime"));
								tradeList.add(temp);

							}
							// Rows are appended to the shared list, so notifying the adapter is
							// enough; no new adapter is set.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (tradeDetailArray.length() < 15) {
								recordLv.setPullLoadEnable(false);
							} else {
								recordLv.setPullLoadEnable(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Rolls the page back so the next load-more asks for the same page
							// again.
							pagesize--;
						} finally {
							// Runs after success or parse failure, showing the placeholder if
							// nothing has been loaded at all.
							if (tradeList.size() == 0) {
								imgview.setImageDrawable(view.getResources()
										.getDrawable(R.drawable.no_record));
							}
						}

					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
						Log.d(TAG, "请求错误:" + arg0.toString());
						onLoad();
						// Same rollback as a parse failure, keeping pagesize equal to the last
						// page actually loaded.
						pagesize--;
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Called from refresh and load-more callbacks; stops both indicators because either gesture
	 * may have started the request, then stamps the current local time as the last refresh.
	 */
	private void onLoad() {
		recordLv.stopRefresh();
		recordLv.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		recordLv.setRefreshTime(df.format(new Date()));
	}

	public void makeCommonToast(Context context, String text) {
		// 基本的提示框
		Toast t = Toast.makeText(context, text, 100);
		// Places the toast at the top, centred horizontally, offset 100 pixels down.
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		t.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tied to the fragment's destruction; the queue may still be null if no request was ever
		// made.
		VolleyUtils.release(mRequestQueue);
	}
}
