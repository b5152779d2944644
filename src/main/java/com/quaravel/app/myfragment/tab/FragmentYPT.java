/*
 * Shows a pull-to-refresh list of investment projects fetched from the server as JSON, one page
 * per request. Three loaders share one lazily created Volley queue: the first load runs behind a
 * modal loading dialog, a pull-down runs a refresh, and a pull-up runs a load-more. Each loader's
 * callback parses the "result" array into Project objects in prjList. The first load and the
 * refresh empty prjList and set a new adapter over it, while load-more appends rows and only
 * notifies the existing adapter. Clicking a row opens a detail activity with the clicked Project
 * passed as a Serializable extra.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.R;
import com.quaravel.app.activity.ProjectDetailActivity;
import com.quaravel.app.activity.ProjectDetailActivity20;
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
 * Project list tab. pagesize is the page index sent to the server: the first load and a refresh
 * request page 0, and each load-more raises it by one before its request and lowers it again when
 * that request fails. prjList is the one list the adapter and click handlers read.
 */
public class FragmentYPT extends Fragment {
	// 实例化引用的类
	private Dialog mDialog; // 载入动画
	/**
	 * Holds only the most recently built request; each loader overwrites it before adding it to
	 * the queue.
	 */
	private StringRequest mStringRequest; // 数据请求主题
	/**
	 * Created on first use by whichever loader runs first, then shared by all three; it is handed
	 * to VolleyUtils.release in onDestroy.
	 */
	private RequestQueue mRequestQueue; // 请求队列
	/**
	 * Reassigned from getActivity() at the start of each loader and used only to create the queue.
	 */
	private Context mContext; // 基本环境

	// 实例化类或文件
	private View view; // 要加载的布局文件
	private XListView projectListView; // 投资列表
	/**
	 * Null until a first load or a refresh parses at least one row; load-more skips notifying it
	 * while it is null.
	 */
	private MyProjectAdapter adapter;

	/**
	 * 控制参数
	 */
	private int pagesize = 0;
	private static final String TAG = "FragmentYPT";
	private List<Project> prjList = new ArrayList<Project>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		view = inflater.inflate(R.layout.page_ypt_layout, container, false);
		// The dialog is created here but shown only after the list listener is wired. It then
		// stays up until the first load's success or error callback dismisses it.
		mDialog = new AlertDialog.Builder(getActivity()).create();
		projectListView = (XListView) view.findViewById(R.id.projectListView); // 获取投资列表显示并设置监听功能
		// With both pulls enabled, a pull-down reaches onRefresh and a pull-up reaches onLoadMore
		// below.
		projectListView.setPullLoadEnable(true);
		projectListView.setPullRefreshEnable(true);
		projectListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				volleyGetListProjectFlush(); // 重新加载第一页
			}

			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				volleyGetListProjectAddMore(); // 加载下一页
			}// 设置监听
		});
		// show comes before setContentView and setCancelable(false), so the loading layout fills
		// an already shown dialog that Back cannot close.
		mDialog.show(); // dialog 显示
		mDialog.setContentView(R.layout.loading_process_dialog_color); // dialog内容
		mDialog.setCancelable(false);
		// The request is queued asynchronously, so onCreateView returns the view before any rows
		// exist.
		volleyGetListProject(); // 使用Volley框架加载投资列表的大量数据
		return view;
	}

	/**
	 * 使用Volley框架加载投资列表的大量数据
	 */
	public void volleyGetListProject() {
		mContext = getActivity();
		// The page index is appended as the query value; pagesize 0 gives
		// "...listProjects.html?pagesize=0".
		String url = "https://www.p2p-lending.example/mobileProject/listProjects.html?pagesize="
				+ pagesize;
		// The grey background is set up front. Only the error callback replaces it, with the
		// not_network drawable.
		view.setBackgroundResource(R.color.light_gray); // 设置背景为灰色
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext); // 新建请求队列
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// Clearing before parsing makes this response replace, not extend,
						// whatever prjList held.
						prjList.clear();
						try {
							// The body must be a JSON object with a "result" array; anything else
							// throws JSONException into the catch, which dismisses the dialog and
							// shows the toast.
							JSONArray projectArray = new JSONObject(response)
									.getJSONArray("result");
							for (int i = 0; i < projectArray.length(); i++) { // 实例化一个Project和从服务器获取的JSONObject数组
																				// 以便于获取每个JSON对象的参数
								Project temp = new Project();
								// Every key read with getString or getInt is required. A missing
								// one throws JSONException and ends the loop, and the rows parsed
								// so far stay in prjList.
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								// Amounts are read as strings into BigDecimal so decimal values
								// stay exact. A non-numeric string throws NumberFormatException,
								// which the catch below handles like a JSONException.
								temp.setProjectAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray
										.getJSONObject(i).getInt("periodType"));
								// rate arrives as a string and is parsed to a float; a non-numeric
								// value throws NumberFormatException, which the same catch
								// handles.
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								// appHikeRate is optional; when it is absent its setter is not
								// called.
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i).getString(
															"appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								temp.setAcceptBank(projectArray
										.getJSONObject(i).getString(
												"acceptBank"));
								temp.setRepayType(projectArray.getJSONObject(i)
										.getString("p2pEnumByRepayType_id"));
								temp.setTenderAccountMin(new BigDecimal(
										projectArray.getJSONObject(i).getString(
												"tenderAccountMin")));
								temp.setOrderAmount(new BigDecimal(projectArray.getJSONObject(i)
								.getString("orderAmount")));
								temp.setTenderStart(projectArray.getJSONObject(i).getString("tenderStart"));
								temp.setTenderEnd(projectArray.getJSONObject(i).getString("tenderEnd")); 
								prjList.add(temp);
								Log.e(TAG, "=========" + pagesize );
								// A new adapter and click listener are set on each pass, so after
								// the loop the list holds one adapter over the full prjList. With
								// an empty result array, neither is set.
								adapter = new MyProjectAdapter(getActivity(), prjList);
								projectListView.setAdapter(adapter); // 获取MyAdapter对象，并传入prjList
								final Intent intent = new Intent();
								intent.setClass(getActivity(),
										ProjectDetailActivity.class);
								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Log.e(TAG, "position"
														+ position);
												// position - 1 maps the clicked row to prjList, so
												// position 1 opens prjList.get(0). The intent is
												// shared by the listener, and its "project" extra is
												// overwritten on every click.
												intent.putExtra("project",
														(Serializable) prjList
																.get(position - 1)); // 把Project传入intent并传给ProjectDetailActivity
												startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.push_up_in,
																R.anim.push_up_out); // activity展示动画
											}
										});
							}
							// Reached only when every row parsed; on a parse failure the catch
							// dismisses the dialog instead.
							mDialog.dismiss();
						} catch (JSONException | NumberFormatException e) {
							mDialog.dismiss();
							makeCommonToast(getActivity(), "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(com.android.volley.VolleyError err) {
						makeCommonToast(getActivity(), "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						mDialog.dismiss();
						// On a network error prjList is left untouched, because clearing happens
						// only in the success callback.
						view.setBackgroundResource(R.drawable.not_network);// 设置背景图片为网络连接异常
					}
				});
		mRequestQueue.add(mStringRequest); // 添加到请求队列
	}

	public void volleyGetListProjectFlush() {
		mContext = getActivity();
		// Resetting to 0 makes a refresh refetch the first page and makes the next load-more ask
		// for page 1.
		pagesize = 0;
		Log.e(TAG, "=========" + pagesize );
		String url = "https://www.p2p-lending.example/mobileProject/listProjects.html?pagesize="
				+ pagesize;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext); // 新建请求队列
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// The list is emptied and the adapter notified before parsing, so the old
						// rows disappear even if the new body then fails to parse.
						prjList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// onLoad runs before parsing, so the refresh indicator stops whether or
						// not the body parses.
						onLoad();
						try {
							JSONArray projectArray = new JSONObject(response)
									.getJSONArray("result");
							for (int i = 0; i < projectArray.length(); i++) { // 实例化一个Project和从服务器获取的JSONObject数组
								Project temp = new Project();
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								temp.setProjectAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray
										.getJSONObject(i).getInt("periodType"));
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i).getString(
															"appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								temp.setAcceptBank(projectArray
										.getJSONObject(i).getString(
												"acceptBank"));
								temp.setRepayType(projectArray.getJSONObject(i)
										.getString("p2pEnumByRepayType_id"));
								temp.setTenderAccountMin(new BigDecimal(
										projectArray.getJSONObject(i).getString(
												"tenderAccountMin")));
								temp.setOrderAmount(new BigDecimal(projectArray.getJSONObject(i)
								.getString("orderAmount")));
								temp.setTenderStart(projectArray.getJSONObject(i).getString("tenderStart"));
								temp.setTenderEnd(projectArray.getJSONObject(i).getString("tenderEnd")); 
							
								prjList.add(temp);
								// As in the first load, the adapter and listener are replaced on
								// each row, leaving one adapter over the refreshed prjList.
								adapter = new MyProjectAdapter(getActivity(), prjList);
								projectListView.setAdapter(adapter); // 获取MyAdapter对象，并传入prjList
								final Intent intent = new Intent();
								intent.setClass(getActivity(),
										ProjectDetailActivity.class);
								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												intent.putExtra("project",
														(Serializable) prjList
																.get(position - 1)); // 把Project传入intent并传给ProjectDetailActivity
												startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.push_up_in,
																R.anim.push_up_out); // activity展示动画
											}
										});
							}
						} catch (JSONException | NumberFormatException e) {
							// No dialog is involved on this path, so a failure only shows the
							// toast; rows parsed before the bad one stay in prjList.
							makeCommonToast(getActivity(), "网络环境异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						makeCommonToast(getActivity(), "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						// A network error leaves pagesize at 0 and prjList with its old rows.
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest); // 添加到请求队列
	}

	public void volleyGetListProjectAddMore() {
		// The index is raised before the URL is built, so the request asks for the next page. For
		// example, after pages 0 and 1 have loaded, pagesize goes from 1 to 2.
		++pagesize;
		Log.e(TAG, "=========" + pagesize );
		mContext = getActivity();
		String url = "https://www.p2p-lending.example/mobileProject/listProjects.html?pagesize="
				+ pagesize;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext); // 新建请求队列
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "投资列表的大量数据已请求到.");
						// onLoad runs first, so the load-more footer stops even when parsing
						// fails.
						onLoad();
						try {
							JSONArray projectArray = new JSONObject(response)
									.getJSONArray("result");
							for (int i = 0; i < projectArray.length(); i++) { // 实例化一个Project和从服务器获取的JSONObject数组
																				// 以便于获取每个JSON对象的参数
								Project temp = new Project();
								temp.setId(projectArray.getJSONObject(i)
										.getString("id"));
								temp.setProjectName(projectArray
										.getJSONObject(i).getString(
												"projectName"));
								temp.setProjectAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"projectAmount")));
								temp.setPeriod(projectArray.getJSONObject(i)
										.getInt("period"));
								temp.setPeriodType(projectArray
										.getJSONObject(i).getInt("periodType"));
								temp.setRate(Float.parseFloat(projectArray
										.getJSONObject(i).getString("rate")));
								if (projectArray.getJSONObject(i).has(
										"appHikeRate")) {
									temp.setAppHikeRate(Float
											.parseFloat(projectArray
													.getJSONObject(i).getString(
															"appHikeRate")));
								}
								temp.setStatus(projectArray.getJSONObject(i)
										.getString("status"));
								temp.setCastAmount(new BigDecimal(projectArray
										.getJSONObject(i).getString(
												"castAmount")));
								temp.setAcceptBank(projectArray
										.getJSONObject(i).getString(
												"acceptBank"));
								temp.setRepayType(projectArray.getJSONObject(i)
										.getString("p2pEnumByRepayType_id"));
								temp.setTenderAccountMin(new BigDecimal(
										projectArray.getJSONObject(i).getString(
												"tenderAccountMin")));
								temp.setOrderAmount(new BigDecimal(projectArray.getJSONObject(i)
								.getString("orderAmount")));
								temp.setTenderStart(projectArray.getJSONObject(i).getString("tenderStart"));
								temp.setTenderEnd(projectArray.getJSONObject(i).getString("tenderEnd")); 
								// Rows are appended to the same list the current adapter was
								// given. The adapter is not replaced here; it is told of them
								// after the parse.
								prjList.add(temp);
								// This listener replaces the one set by the first load or refresh.
								// After any page with rows arrives, clicks on every row, old or
								// new, open ProjectDetailActivity20.
								final Intent intent = new Intent();
								intent.setClass(getActivity(),
										ProjectDetailActivity20.class);
								projectListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												intent.putExtra("project",
														(Serializable) prjList
																.get(position - 1)); // 把Project传入intent并传给ProjectDetailActivity20
												startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.push_up_in,
																R.anim.push_up_out); // activity展示动画
											}
										});
							}
						} catch (JSONException | NumberFormatException e) {
							// Rolling back lets a failed page be retried: if page 2 fails,
							// pagesize returns to 1 and the next pull-up asks for page 2 again.
							--pagesize;
							makeCommonToast(getActivity(), "网络环境异常");
							e.printStackTrace();
						}
						// Runs after both success and parse failure, so rows appended before a bad
						// one are still shown.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						// Same rollback as on a parse failure, so a network error on page 2 leaves
						// pagesize at 1.
						--pagesize;
						makeCommonToast(getActivity(), "网络环境异常");
						Log.e(TAG, "That didn't work! error:" + err.toString());
						onLoad();
					}
				});
		mRequestQueue.add(mStringRequest); // 添加到请求队列
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Both indicators are stopped because refresh and load-more callbacks share this method.
		// It then stamps the current time, formatted as yyyy-MM-dd HH:mm:ss, as the list's last
		// refresh time.
		projectListView.stopRefresh();
		projectListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		projectListView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the shared queue to VolleyUtils.release when the fragment is destroyed.
		VolleyUtils.release(mRequestQueue);
	}

	/** * 创建Toast */
	public void makeCommonToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, 100);
		// The y offset of 100 places the toast that many pixels below the top edge, centred
		// horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100); // 修改toast显示位置至最上面中间
		toast.show();
	}
}
