/*
 * Shows one investment's repayment schedule. The header text comes from the launching Intent, and
 * the rows come from a GET to the IncomePlans endpoint. onCreate reads the extras, wires the back
 * button and the pull listener, shows a loading dialog that cannot be cancelled, and calls
 * volleyGetListProject for the first load. Refresh and load-more gestures call the other two fetch
 * methods. All three share recrordList, the adapter, the lazily created request queue and the
 * formatters. onLoad stops the list's pull indicators once a refresh or load-more answer arrives.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.R;
import com.quaravel.app.adapter.RecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.HListView;
import com.quaravel.app.utils.VolleyUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestRepayplanRecordActivity extends BaseActivity {
	private String TAG = "InvestRepayplanRecordActivity";
	private RequestQueue mRequestQueue;
	private RecordItemAdapter adapter;
	private StringRequest mStringRequest;
	private Dialog mDialog;
	private Context mContext;
	private ImageView returnIv;
	private HListView investRepayplanListView;
	View view;
	/**
	 * Set to 0 on refresh and incremented on each load-more, but it is only ever written to the
	 * log; no request URL includes it.
	 */
	private int pagesize = 0;
	private RecordItem invest;
	/**
	 * projectName through repayMethod are copied from the Intent extras in onCreate and shown in
	 * the header by volleyGetListProject.
	 */
	private String projectName, investAmout, period, rate, endDate, repayMethod,
			investId;
	private TextView projectinfoTv, investAmountValueTv, investPrioedValueTv,
			incomeRateValueTv, repayDateValueTv, repayMethodValueTv;
	/**
	 * Backing list shared by all three fetches: the full load and the refresh clear it before
	 * parsing, and load-more appends to it. The adapter is built on this same instance, so
	 * notifyDataSetChanged picks up its changes.
	 */
	private List<RecordItem> recrordList = new ArrayList<RecordItem>();
	/**
	 * Formats plan dates as year, month and day with Chinese unit characters; only the full load
	 * and the refresh use it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Grouped two-decimal format: 12.5 becomes "12.50" and 1234.5 becomes "1,234.50". Refresh and
	 * load-more use it for the names of interest-only rows.
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreateView");
		view = LayoutInflater.from(this).inflate(
				R.layout.invest_repayplan_layout, null);
		setContentView(view);
		// Loading dialog, shown at the end of onCreate; only the two response handlers of
		// volleyGetListProject dismiss it.
		mDialog = new AlertDialog.Builder(this).create();
		// invest must be present, because volleyGetListProject and the refresh build their URLs
		// from its deal number. The other extras are read as Serializable and cast to String.
		invest = (RecordItem) getIntent().getSerializableExtra("invest");
		projectName = (String) getIntent().getSerializableExtra("projectName");
		investAmout = (String) getIntent().getSerializableExtra("investAmout");
		period = (String) getIntent().getSerializableExtra("period");
		rate = (String) getIntent().getSerializableExtra("rate");
		endDate = (String) getIntent().getSerializableExtra("endDate");
		repayMethod = (String) getIntent().getSerializableExtra("repayMethod");

		investRepayplanListView = (HListView) view
				.findViewById(R.id.investRepayplanListView);
		projectinfoTv = (TextView) view.findViewById(R.id.projectinfoTv);
		investAmountValueTv = (TextView) view
				.findViewById(R.id.investAmountValueTv);
		investPrioedValueTv = (TextView) view
				.findViewById(R.id.investPrioedValueTv);
		incomeRateValueTv = (TextView) view
				.findViewById(R.id.incomeRateValueTv);
		repayDateValueTv = (TextView) view.findViewById(R.id.repayDateValueTv);
		repayMethodValueTv = (TextView) view
				.findViewById(R.id.repayMethodValueTv);

		returnIv = (ImageView) findViewById(R.id.returnIv);
		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});

		// 设置listVIEW的刷新和加载
		investRepayplanListView.setPullRefreshEnable(true);
		// Pulling down runs a full reload that replaces the rows; load-more appends the server's
		// rows to the ones already shown.
		investRepayplanListView
				.setXListViewListener(new HListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						Log.i(TAG, "刷新");
						volleyGetListProjectFlush();
					}

					@Override
					public void onLoadMore() {
						Log.i(TAG, "加载");
						volleyGetListProjectAddMore();
					}
				});

		// 显示加载等待对话框
		mDialog.show();
		// The content is set after show(), so this layout replaces the one AlertDialog installs
		// when it is first shown. Being non-cancelable, the dialog cannot be closed with back
		// while the first request runs.
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		mDialog.setCancelable(false);
		volleyGetListProject();

	}

	/**
	 * Fills the header, then fetches the whole plan and replaces the list.
	 */
	public void volleyGetListProject() {
		mContext = this;
		projectinfoTv.setText(projectName);
		investAmountValueTv.setText(investAmout);
		investPrioedValueTv.setText(period);
		incomeRateValueTv.setText(rate);
		repayDateValueTv.setText(endDate);
		repayMethodValueTv.setText(repayMethod);
		
		// The whole plan for the deal number is fetched at once; the URL carries no paging
		// parameter.
		String url = "https://www.lending-portal.example/mobileAccount/"
				+ "IncomePlans.html?investId=" + invest.getLocalDealNo();
		Log.e(TAG, "=========" + url);
		// Plain gray while loading; the error handler swaps in the no-network image instead.
		view.setBackgroundResource(R.color.light_gray);
		// Created once and reused by all three fetch methods; onDestroy releases it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}

		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// Cleared before parsing so the list holds only this response's rows.
						recrordList.clear();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray investArray = json
									.getJSONArray("incomePlans");
							for (int i = 0; i < investArray.length(); i++) {

								// Builds one row. incomePlanDate is in seconds, so it is
								// multiplied by 1000 for Date (for example "86400" gives 86400000
								// ms) and then formatted with sdf.
								RecordItem temp = new RecordItem();

								// 装载指定位置的数据到temp
								String dt = sdf.format(new Date(Long.parseLong(
										investArray.getJSONObject(i).getString(
												"incomePlanDate")) * 1000));
								// A capital of zero marks an interest-only payment; the unboxed
								// Double is compared numerically, so "0.00" also counts as zero.
								Double capital = new Double(investArray
										.getJSONObject(i).getString(
												"incomeCapital"));
								String status = investArray.getJSONObject(i)
										.getString("status");
								// Interest-only row: the name is incomeInterest plus hikeInterest
								// through Double.toString, so "10.0" and "2.5" give "12.5". The
								// count is "0.00" while status is "0", otherwise it repeats that
								// sum.
								if (capital == 0) {
									Double interest = new Double(investArray
											.getJSONObject(i).getString(
													"incomeInterest"))
											+ new Double(investArray
													.getJSONObject(i).getString(
															"hikeInterest"));
									temp.setItemName(interest.toString());
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(interest.toString());
									}
									temp.setItemDate(dt);
								} else {
									// Capital row: the raw incomeCapital text is the name, and the
									// count is "0.00" while status is "0", otherwise that same
									// text.
									temp.setItemName(investArray
											.getJSONObject(i).getString(
													"incomeCapital"));
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(investArray
												.getJSONObject(i).getString(
														"incomeCapital"));
									}
									temp.setItemDate(dt);
								}

								// 加入list中
								recrordList.add(temp);
								Log.e(TAG, "=========" + pagesize);
							}
							// 使用list加载adapter
							investRepayplanListView
									.setAdapter(adapter = new RecordItemAdapter(mContext,
											recrordList));
							// Reached once a new RecordItemAdapter over recrordList is set; this
							// adapter is also the one load-more later notifies.
							mDialog.dismiss();
						} catch (JSONException e) {
							// A parse failure still closes the dialog, and recrordList has already
							// been cleared by this point.
							mDialog.dismiss();
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// 错误返回
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						mDialog.dismiss();
						// A network failure leaves recrordList untouched and shows the no-network
						// image as the page background.
						view.setBackgroundResource(R.drawable.not_network);
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 刷新
	public void volleyGetListProjectFlush() {
		mContext = this;
		// Refresh restarts the counter and refetches the whole plan from the same URL as the first
		// load.
		pagesize = 0;
		Log.e(TAG, "=========" + pagesize);
		String url = "https://www.lending-portal.example/mobileAccount/"
				+ "IncomePlans.html?investId=" + invest.getLocalDealNo();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}

		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// 提前清空现有数据
						recrordList.clear();
						// onLoad runs before parsing, so the pull indicator stops even when
						// parsing then fails.
						onLoad();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray investArray = json
									.getJSONArray("incomePlans");

							for (int i = 0; i < investArray.length(); i++) {

								RecordItem temp = new RecordItem();

								// 装载指定位置的数据到temp
								String dt = sdf.format(new Date(Long.parseLong(
										investArray.getJSONObject(i).getString(
												"incomePlanDate")) * 1000));
								Double capital = new Double(investArray
										.getJSONObject(i).getString(
												"incomeCapital"));
								String status = investArray.getJSONObject(i)
										.getString("status");
								// Same row rules as the first load, except that the interest-only
								// name goes through nf. For a sum of 12.5 the name shows "12.50"
								// while the count keeps Double.toString's "12.5".
								if (capital == 0) {
									Double interest = new Double(investArray
											.getJSONObject(i).getString(
													"incomeInterest"))
											+ new Double(investArray
													.getJSONObject(i).getString(
															"hikeInterest"));
									temp.setItemName(nf.format(interest)
											.toString());
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(interest.toString());
									}
									temp.setItemDate(dt);
								} else {
									temp.setItemName(investArray
											.getJSONObject(i).getString(
													"incomeCapital"));
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(investArray
												.getJSONObject(i).getString(
														"incomeCapital"));
									}
									temp.setItemDate(dt);
								}

								// 加入list中
								recrordList.add(temp);
								Log.e(TAG, "=========" + pagesize);
							}
							// 使用list加载adapter

							investRepayplanListView
									.setAdapter(adapter = new RecordItemAdapter(mContext,
											recrordList));
						} catch (JSONException e) {
							// The list was cleared above; tell the adapter that still shows it.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// 错误返回
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						// A failed refresh only stops the indicator; recrordList keeps its earlier
						// rows.
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 加载更多
	public void volleyGetListProjectAddMore() {
		// Only logged; the request below carries no page number.
		pagesize++;
		Log.e(TAG, "=========" + pagesize);
		mContext = this;
		String url = "https://www.lending-portal.example/mobileAccount/"
				+ "IncomePlans.html?investId=" + investId;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// The indicators stop before parsing. The list is not cleared here, so the
						// returned rows are added after the existing ones.
						onLoad();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray investArray = json
									.getJSONArray("incomePlans");

							for (int i = 0; i < investArray.length(); i++) {

								// Unlike the other two fetches, this one stores incomePlanDate as
								// the raw string from the server instead of converting seconds
								// through sdf.
								RecordItem temp = new RecordItem();
								// 装载指定位置的数据到temp
								Double capital = new Double(investArray
										.getJSONObject(i).getString(
												"incomeCapital"));
								String status = investArray.getJSONObject(i)
										.getString("status");
								if (capital == 0) {
									
									Double interest = new Double(investArray
											.getJSONObject(i).getString(
													"incomeInterest"))
											+ new Double(investArray
													.getJSONObject(i).getString(
															"hikeInterest"));
									temp.setItemName(nf.format(interest)
											.toString());
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(interest.toString());
									}
									temp.setItemDate(investArray
											.getJSONObject(i).getString(
													"incomePlanDate"));
								} else {
									temp.setItemName(investArray
											.getJSONObject(i).getString(
													"incomeCapital"));
									if ("0".equals(status)) {
										temp.setItemCount("0.00");
									} else {
										temp.setItemCount(investArray
												.getJSONObject(i).getString(
														"incomeCapital"));
									}
									temp.setItemDate(investArray
											.getJSONObject(i).getString(
													"incomePlanDate"));
								}

								// 加入list中
								recrordList.add(temp);
								Log.e(TAG, "=========" + pagesize);
							}
						} catch (JSONException e) {
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
						// Runs whether or not parsing succeeded, so rows appended before a parse
						// error are still shown. It is skipped if no earlier load has set an
						// adapter.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					// 错误返回
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Ends both pull states and stamps the list with the current time in yyyy-MM-dd HH:mm:ss form.
	 * Refresh and load-more call it; the first load does not.
	 */
	private void onLoad() {
		investRepayplanListView.stopRefresh();
		investRepayplanListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		investRepayplanListView.setRefreshTime(df.format(new Date()));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the shared request queue to VolleyUtils.release when the screen is destroyed.
		VolleyUtils.release(mRequestQueue);
	}

	@Override
	public void makeCommonToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, 100);
		// Places the message at the top centre, 100 pixels below the top edge; this override
		// replaces BaseActivity's version for this screen.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}

}
