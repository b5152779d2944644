/*
 * Shows a pull-to-refresh list of investment projects for one product line, fetched page by page
 * from a fixed listProjectsByType endpoint with Volley. onCreate maps the "product" intent extra
 * to a projectType code, shows a modal loading dialog and calls volleyGetListProject. The list's
 * refresh and load-more gestures call volleyGetListProjectFlush and volleyGetListProjectAddMore.
 * All three build the same GET URL from pagesize and projectType and share one lazily created
 * RequestQueue. Each parses every row of "result", plus the entry at the same index of
 * "result_ext", into a Project in prjList, the list behind MyProjectAdapter. Tapping a row sends
 * its Project as the "project" extra to one of two detail activities.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.quaravel.app.adapter.MyProjectAdapter;
import com.quaravel.app.model.invest.Project;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目投资
 * 
 */
public class InvestActivity extends BaseActivity {
	private final static String TAG = "InvestActivity";

	/**
	 * Set to this at the start of each loader and read by their listeners, for the adapter, the
	 * detail Intents and the toasts.
	 */
	private Context mContext;
	/**
	 * Modal loading dialog for the first fetch only; refresh and load-more use the list's own
	 * indicators instead.
	 */
	private Dialog mDialog;
	/**
	 * Root view inflated in onCreate; its background is replaced when the first fetch fails with a
	 * network error.
	 */
	private View view;// 获得停留在指定页面view
	private ImageView returnIv;
	/**
	 * Holds only the most recently built request; each loader overwrites it before queueing.
	 */
	private StringRequest mStringRequest;// 用于投资列表中的全部数据
	private RequestQueue mRequestQueue;
	private ImageView no_project;
	private TextView titleInvest;
	private String product;
	private XListView projectListView;
	private MyProjectAdapter adapter;

	/**
	 * Page index sent as the pagesize query value, starting at 0. Refresh resets it to 0,
	 * load-more raises it by one, and a failed load-more lowers it again.
	 */
	private int pagesize = 0;// 用户加载更多时候的变量
	/**
	 * Starts as the code mapped from the product extra and is then overwritten by each parsed row,
	 * so later requests send the type of the last row received.
	 */
	private String projectType;

	/**
	 * The one list behind the adapter: the first load and refresh clear it, and load-more appends
	 * to it; click handlers index into it.
	 */
	private List<Project> prjList = new ArrayList<Project>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.fragment_invest_layout, null);
		setContentView(view);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		no_project = (ImageView) findViewById(R.id.no_project);
		no_project.setVisibility(View.INVISIBLE);
		titleInvest = (TextView) findViewById(R.id.title_invest);
		// The product name is both the screen title and the key for choosing the projectType code
		// below.
		product = (String) getIntent().getSerializableExtra("product");
		// Only these three names are mapped. Any other value, or a missing extra, leaves
		// projectType null, and string concatenation then puts the text null into the request URL.
		if ("银票通".equals(product)) {
			projectType = "1";
		} else if ("星耀系列".equals(product)) {
			projectType = "2";
		} else if ("银财通".equals(product)) {
			projectType = "3";
		}

		titleInvest.setText(product);
		// 设置点击返回的业务逻辑
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so that it sets the animation used when this screen
				// closes.
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});

		mDialog = new AlertDialog.Builder(this).create();
		projectListView = (XListView) findViewById(R.id.projectListView);
		// Both gestures are switched on before the first fetch has returned, so they can start
		// while the loading dialog is still up.
		projectListView.setPullLoadEnable(true);
		projectListView.setPullRefreshEnable(true);
		projectListView.setXListViewListener(new XListView.IXListViewListener() {

			/*
			 * 进行刷新
			 */
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				volleyGetListProjectFlush();
			}

			/*
			 * 加载更多
			 */
			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				volleyGetListProjectAddMore();
			}
		});

		mDialog.show();
		// AlertDialog installs its own layout when it is first shown, so the loading layout is set
		// after show() to replace it.
		mDialog.setContentView(R.layout.loading_process_dialog_color);
		// Back cannot close the dialog; only the first fetch's success or error path dismisses it.
		mDialog.setCancelable(false);
		volleyGetListProject();
	}

	/**
	 * 点击进去跳到投资列表
	 */
	public void volleyGetListProject() {
		// First fetch: replaces prjList with page pagesize (0 at startup), shows the placeholder
		// image when that page is empty, and closes the loading dialog on every path.
		mContext = this;
		String url = "https://www.lender-app.example"
				+ "/mobileProject/listProjectsByType.html?pagesize="
				+ pagesize + "&projectType=" + projectType;
		System.out.println(url);
		// Whichever loader runs first creates the queue; the others reuse it, and onDestroy
		// releases it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Log.i(TAG, "投资列表的大量数据已请求到.");

						// Starts from an empty list without notifying anything; the adapter is
						// rebuilt for each parsed row below.
						prjList.clear();
						try {
							JSONObject resp = new JSONObject(response);
							JSONArray projectArray = resp
									.getJSONArray("result");
							// Parallel array: entry i supplies trueName for row i of "result", so
							// it must hold at least as many entries, or getJSONObject throws and
							// the catch ends the parse.
							JSONArray projectextArray = resp
									.getJSONArray("result_ext");
							// Keys read with getString or getInt without a guard are required. A
							// missing one throws JSONException, which ends the loop. Rows added
							// before it stay in prjList and remain visible, because an adapter is
							// set after each row.
							for (int i = 0; i < projectArray.length(); i++) {
								Project temp = new Project();
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								// Amounts are built from their string form, so BigDecimal keeps
								// the exact decimal digits. Text that is not a number throws
								// NumberFormatException, which the catch below also handles.
								temp.setProjectAmount(new BigDecimal(
										projectArray.getJSONObject(i)
												.getString("projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray.getJSONObject(i)
										.getInt("periodType"));
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								// has() is true even when the value is a JSON null, unlike the
								// isNull checks used for the other optional keys.
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i)
													.getString("appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								// isNull is true both for an absent key and for a JSON null, so
								// such a field keeps its default value on the Project.
								if (!projectArray.getJSONObject(i).isNull(
										"acceptBank")) {
									temp.setAcceptBank(projectArray
											.getJSONObject(i).getString(
													"acceptBank"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"p2pEnumByRepayType_id")) {
									temp.setRepayType(projectArray
											.getJSONObject(i).getString(
													"p2pEnumByRepayType_id"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setTenderAccountMin(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString(
															"tenderAccountMin")));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"orderAmount")) {
									temp.setOrderAmount(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString("orderAmount")));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderStart")) {
									temp.setTenderStart(projectArray
											.getJSONObject(i).getString(
													"tenderStart"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderEnd")) {
									temp.setTenderEnd(projectArray
											.getJSONObject(i).getString(
													"tenderEnd"));
								}
								temp.setFinaMan(projectextArray
										.getJSONObject(i).getString("trueName"));
								temp.setProjectType(projectArray
										.getJSONObject(i).getString(
												"projectType"));
								// Guarded like the read above: a row without tenderAccountMin
								// keeps a null minimum and the parse goes on.
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setProjectMin(projectArray
											.getJSONObject(i).getString(
													"tenderAccountMin"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"isUseCoupon")) {
									temp.setIsUseCoupon(projectArray
											.getJSONObject(i).getString(
													"isUseCoupon"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"infoUrl")) {
									temp.setInfoUrl(projectArray
											.getJSONObject(i).getString(
													"infoUrl"));
								}

								// Overwrites the field set in onCreate with this row's type. After
								// the loop it holds the last row's value, which the next refresh
								// or load-more URL sends. For example, a product mapped to "2"
								// whose last row has type "1" makes later requests ask for
								// projectType=1.
								projectType = projectArray.getJSONObject(i)
										.getString("projectType");
								// Type "1" rows carry an optional picture id and repay date. All
								// other types must carry projectContent, fundsUse and cfhAdvice,
								// and their picPath is set to null.
								if ("1".equals(projectType)) {
									if (!projectArray.getJSONObject(i).isNull(
											"headAttachmentId")) {
										temp.setPicPath(projectArray
												.getJSONObject(i).getString(
														"headAttachmentId"));
									}
									if (!projectArray.getJSONObject(i).isNull(
											"repayDate")) {
										temp.setRepayedDate(projectArray
												.getJSONObject(i).getString(
														"repayDate"));
									}
								} else {
									temp.setProjectContent(projectArray
											.getJSONObject(i).getString(
													"projectContent"));
									temp.setFundsUse(projectArray
											.getJSONObject(i).getString(
													"fundsUse"));
									temp.setCfhAdvice(projectArray
											.getJSONObject(i).getString(
													"cfhAdvice"));
									temp.setPicPath(null);
								}
								prjList.add(temp);
								Log.e(TAG, "========="+pagesize);
								// A new adapter over the same prjList is created and set once per
								// row. Only the one made for the last row stays, and that is the
								// adapter later refresh and load-more calls notify.
								adapter = new MyProjectAdapter(mContext, prjList);
								projectListView.setAdapter(adapter);

								// Created for each row and captured by the listener below; it is
								// reused across taps, and each tap overwrites its "project" extra.
								final Intent intent = new Intent();
								if ("1".equals(projectType)) {
									intent.setClass(mContext,
											ProjectDetailActivity20.class);
								} else {
									intent.setClass(mContext,
											ProjectDetailYctActivity20.class);
								}

								// Replaced on every pass, so the listener left after the loop is
								// the last row's. Every tap then opens the activity chosen from
								// the last row's type, whatever the type of the tapped row.
								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Log.e(TAG, "position"+position);
												// Positions are offset by one: position 1 opens
												// prjList.get(0). Position 0, and any position past
												// the last project (for example 5 when prjList holds
												// 4), is ignored.
												if (position>=1 && position<=prjList.size()) {
													intent.putExtra(
															"project",
															(Serializable) prjList
																	.get(position - 1));
													Log.i(TAG,
															prjList.get(
																	position - 1)
																	.getFinaMan());
													startActivity(intent);
													overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
												}
												
											}
										});
							}
							// Only the first fetch shows the empty-state image; refresh and
							// load-more never change its visibility.
							if (projectArray.length() == 0) {
								no_project.setVisibility(View.VISIBLE);
							}
							// Reached only after the whole page is parsed, so the modal dialog
							// stays up while parsing.
							mDialog.dismiss();
						} catch (JSONException | NumberFormatException e) {
							// A malformed or non-numeric field ends the parse here; the dialog is
							// closed so the screen does not stay blocked.
							mDialog.dismiss();
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						mDialog.dismiss();
						// On a network failure the loading dialog is replaced by a background
						// image on the root view; the list itself is left as it was.
						view.setBackgroundResource(R.drawable.not_network);
					}
				});
		// Volley delivers both listeners on the main thread, which is why they can update views
		// directly.
		mRequestQueue.add(mStringRequest);
	}

	// 下啦刷新
	public void volleyGetListProjectFlush() {
		// Pull-down refresh: fetches page 0 again and replaces the list. Unlike the first fetch,
		// it does not touch the loading dialog or the empty-state image.
		mContext = this;
		// Back to the first page, so the next load-more asks for page 1.
		pagesize = 0;
		Log.e(TAG, "========="+pagesize);
		String url = "https://www.lender-app.example"
				+ "/mobileProject/listProjectsByType.html?pagesize="
				+ pagesize + "&projectType=" + projectType;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "投资列表的大量数据已请求到.");

						// Clearing the list and notifying the current adapter before parsing
						// removes the old rows even if this parse then fails.
						prjList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Called before parsing, and in the error listener as well, so the refresh
						// header stops on every outcome.
						onLoad();
						try {
							JSONObject resp = new JSONObject(response);
							JSONArray projectArray = resp
									.getJSONArray("result");
							JSONArray projectextArray = resp
									.getJSONArray("result_ext");
							for (int i = 0; i < projectArray.length(); i++) {
								Project temp = new Project();
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								temp.setProjectAmount(new BigDecimal(
										projectArray.getJSONObject(i)
												.getString("projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray.getJSONObject(i)
										.getInt("periodType"));
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i)
													.getString("appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								if (!projectArray.getJSONObject(i).isNull(
										"acceptBank")) {
									temp.setAcceptBank(projectArray
											.getJSONObject(i).getString(
													"acceptBank"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"p2pEnumByRepayType_id")) {
									temp.setRepayType(projectArray
											.getJSONObject(i).getString(
													"p2pEnumByRepayType_id"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setTenderAccountMin(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString(
															"tenderAccountMin")));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"orderAmount")) {
									temp.setOrderAmount(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString("orderAmount")));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderStart")) {
									temp.setTenderStart(projectArray
											.getJSONObject(i).getString(
													"tenderStart"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderEnd")) {
									temp.setTenderEnd(projectArray
											.getJSONObject(i).getString(
													"tenderEnd"));
								}
								temp.setFinaMan(projectextArray
										.getJSONObject(i).getString("trueName"));
								temp.setProjectType(projectArray
										.getJSONObject(i).getString(
												"projectType"));
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setProjectMin(projectArray
											.getJSONObject(i).getString(
													"tenderAccountMin"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"isUseCoupon")) {
									temp.setIsUseCoupon(projectArray
											.getJSONObject(i).getString(
													"isUseCoupon"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"infoUrl")) {
									temp.setInfoUrl(projectArray
											.getJSONObject(i).getString(
													"infoUrl"));
								}

								// As in the first fetch, this stores the last row's type in the
								// field that the following requests send.
								projectType = projectArray.getJSONObject(i)
										.getString("projectType");
								if ("1".equals(projectType)) {
									if (!projectArray.getJSONObject(i).isNull(
											"headAttachmentId")) {
										temp.setPicPath(projectArray
												.getJSONObject(i).getString(
														"headAttachmentId"));
									}
									if (!projectArray.getJSONObject(i).isNull(
											"repayDate")) {
										temp.setRepayedDate(projectArray
												.getJSONObject(i).getString(
														"repayDate"));
									}
								} else {
									temp.setProjectContent(projectArray
											.getJSONObject(i).getString(
													"projectContent"));
									temp.setFundsUse(projectArray
											.getJSONObject(i).getString(
													"fundsUse"));
									temp.setCfhAdvice(projectArray
											.getJSONObject(i).getString(
													"cfhAdvice"));
									temp.setPicPath(null);
								}
								prjList.add(temp);
								// An empty page leaves the adapter notified above on the cleared
								// list, so the list shows no rows.
								adapter = new MyProjectAdapter(mContext, prjList);
								projectListView.setAdapter(adapter);

								final Intent intent = new Intent();
								if ("1".equals(projectType)) {
									intent.setClass(mContext,
											ProjectDetailActivity20.class);
								} else {
									intent.setClass(mContext,
											ProjectDetailYctActivity20.class);
								}

								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												if (position>=1 && position<=prjList.size()) {
													intent.putExtra(
															"project",
															(Serializable) prjList
																	.get(position - 1));
													startActivity(intent);
													// Refresh opens detail screens with the push_up
													// pair; the other two loaders use push_left.
													overridePendingTransition(
															R.anim.push_up_in,
															R.anim.push_up_out);
												}
											}
										});
							}
						} catch (JSONException | NumberFormatException e) {
							// Rows parsed before the failing one stay in prjList and are shown
							// through the adapter set for them.
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						// Stops the header on a network error; the list keeps the rows it had,
						// since it is only cleared on a successful response.
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 上啦加载更多方法
	public void volleyGetListProjectAddMore() {
		// Incremented before the request is built, so the first load-more asks for page 1. A
		// failed attempt rolls it back, so the next attempt asks for the same page again.
		pagesize++;
		Log.e(TAG, "========="+pagesize);
		mContext = this;
		String url = "https://www.lender-app.example"
				+ "/mobileProject/listProjectsByType.html?pagesize="
				+ pagesize + "&projectType=" + projectType;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, "投资列表的大量数据已请求到.");

						// Stops the footer before parsing, so it closes whether the parse succeeds
						// or fails.
						onLoad();
						try {
							JSONObject resp = new JSONObject(response);
							JSONArray projectArray = resp
									.getJSONArray("result");
							JSONArray projectextArray = resp
									.getJSONArray("result_ext");
							for (int i = 0; i < projectArray.length(); i++) {
								Project temp = new Project();
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								temp.setProjectAmount(new BigDecimal(
										projectArray.getJSONObject(i)
												.getString("projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray.getJSONObject(i)
										.getInt("periodType"));
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i)
													.getString("appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								if (!projectArray.getJSONObject(i).isNull(
										"acceptBank")) {
									temp.setAcceptBank(projectArray
											.getJSONObject(i).getString(
													"acceptBank"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"p2pEnumByRepayType_id")) {
									temp.setRepayType(projectArray
											.getJSONObject(i).getString(
													"p2pEnumByRepayType_id"));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setTenderAccountMin(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString(
															"tenderAccountMin")));
								}
								if (!projectArray.getJSONObject(i).isNull(
										"orderAmount")) {
									temp.setOrderAmount(new BigDecimal(
											projectArray.getJSONObject(i)
													.getString("orderAmount")));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderStart")) {
									temp.setTenderStart(projectArray
											.getJSONObject(i).getString(
													"tenderStart"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"tenderEnd")) {
									temp.setTenderEnd(projectArray
											.getJSONObject(i).getString(
													"tenderEnd"));
								}
								temp.setFinaMan(projectextArray
										.getJSONObject(i).getString("trueName"));
								temp.setProjectType(projectArray
										.getJSONObject(i).getString(
												"projectType"));
								if (!projectArray.getJSONObject(i).isNull(
										"tenderAccountMin")) {
									temp.setProjectMin(projectArray
											.getJSONObject(i).getString(
													"tenderAccountMin"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"isUseCoupon")) {
									temp.setIsUseCoupon(projectArray
											.getJSONObject(i).getString(
													"isUseCoupon"));
								}

								if (!projectArray.getJSONObject(i).isNull(
										"infoUrl")) {
									temp.setInfoUrl(projectArray
											.getJSONObject(i).getString(
													"infoUrl"));
								}

								// Load-more also rewrites projectType, so its last row decides the
								// type sent by the next page request.
								projectType = projectArray.getJSONObject(i)
										.getString("projectType");
								if ("1".equals(projectType)) {
									if (!projectArray.getJSONObject(i).isNull(
											"headAttachmentId")) {
										temp.setPicPath(projectArray
												.getJSONObject(i).getString(
														"headAttachmentId"));
									}
									if (!projectArray.getJSONObject(i).isNull(
											"repayDate")) {
										temp.setRepayedDate(projectArray
												.getJSONObject(i).getString(
														"repayDate"));
									}
								} else {
									temp.setProjectContent(projectArray
											.getJSONObject(i).getString(
													"projectContent"));
									temp.setFundsUse(projectArray
											.getJSONObject(i).getString(
													"fundsUse"));
									temp.setCfhAdvice(projectArray
											.getJSONObject(i).getString(
													"cfhAdvice"));
									temp.setPicPath(null);
								}
								// Rows are appended to prjList with no clear and no new adapter.
								// The adapter already set on prjList is told of them after the
								// parse.
								prjList.add(temp);

								// Each appended row again replaces the click listener, so the
								// Intent target follows the last row of the newest page for every
								// row in the list.
								final Intent intent = new Intent();
								if ("1".equals(projectType)) {
									intent.setClass(mContext,
											ProjectDetailActivity20.class);
								} else {
									intent.setClass(mContext,
											ProjectDetailYctActivity20.class);
								}
								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The bound uses the current size, which includes
												// rows appended by earlier load-more pages.
												if (position>=1 && position<=prjList.size()) {
													intent.putExtra(
															"project",
															(Serializable) prjList
																	.get(position - 1));
													startActivity(intent);
													overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
												}
												
											}
										});
							}
						} catch (JSONException | NumberFormatException e) {
							// Rolls back the page index so a retry asks for the same page. Rows
							// appended before the failure stay in prjList.
							pagesize--;
							makeCommonToast(mContext, "网络环境异常");
							e.printStackTrace();
						}
						// Runs after the try and the catch, so rows appended before a parse
						// failure are shown too. It is skipped while no adapter exists, which
						// happens when no earlier fetch has parsed a row.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						// Same rollback as the parse-failure path: a network error leaves the
						// index as it was before this attempt.
						pagesize--;
						makeCommonToast(mContext, "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 刷新工作完成
	private void onLoad() {
		// Both indicators are stopped whichever gesture started the request, since refresh and
		// load-more share this method.
		projectListView.stopRefresh();
		projectListView.stopLoadMore();
		// Formats the current time in the device's default time zone to label the refresh header.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date());
		projectListView.setRefreshTime(date);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the queue shared by the three loaders when the screen is destroyed; onCreate
		// always creates it through volleyGetListProject.
		VolleyUtils.release(mRequestQueue);
	}

	@Override
	public void makeCommonToast(Context context, String str) {
		Toast mToast = Toast.makeText(context, str, 100);
		// Places the toast at the top centre, 100 pixels below the top edge, instead of at the
		// default position.
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		mToast.show();
	}
}
