/*
 * Shows the signed-in user's account summary as the header of a pull-to-refresh list, with header
 * rows that open recharge, withdrawal, records, sign-in, security and coupon screens. onResume,
 * pull-down and load-more all call flashUserData. That method reads the current user from
 * GApplication, sets the greeting and its click target, and, for a signed-in user, calls
 * volleyGetMoney. The Volley response fills the balance views, sets a fresh adapter over prjList
 * and calls onLoad to stop the list's refresh indicators. The request queue is created on the
 * first fetch and handed to VolleyUtils.release in onDestroy.
 */
package com.quaravel.app.myfragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.activity.FragmentCouponActivity;
import com.quaravel.app.activity.IdentityVerifyActivity;
import com.quaravel.app.activity.InvestRecordActivity;
import com.quaravel.app.activity.LoginActivity;
import com.quaravel.app.activity.RechargeActivity;
import com.quaravel.app.activity.SafetyCenterActivity;
import com.quaravel.app.activity.SignDetailActivity;
import com.quaravel.app.activity.TradeDetailActivity;
import com.quaravel.app.activity.WithdrawActivity;
import com.quaravel.app.adapter.MyProjectAdapter;
import com.quaravel.app.model.MenuItem;
import com.quaravel.app.model.invest.Project;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.ui.HListView;
import com.quaravel.app.ui.HListView.IXListViewListener;
import com.quaravel.app.utils.VolleyUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的中间的fragment
 * 
 */
public class FragmentAccountCenter extends Fragment {
	/**
	 * Replaced by each fetch; only the most recent request is referenced here.
	 */
	private StringRequest mStringRequest;
	/**
	 * Created on the first fetch and reused by every later one, so repeated refreshes share one
	 * queue.
	 */
	private RequestQueue mRequestQueue;
	private HListView accountHomeView;
	private TextView nameTv, nameTv01;
	private TextView accountAssetsTv;// 账户资产
	private TextView remainValueTv;// 可用余额
	private TextView earnSumTv;// 总收益
	private TextView cionsSumTv; // 佣金
	private Button recharge_btn,cash_btn;

	private String TAG = "FragmentAccountCenter";

	private Context mContext;
	private ListView menuListView2;
	private List<MenuItem> mlist2 = new ArrayList<MenuItem>();

	/**
	 * Groups thousands and always shows two decimals, so 1234.5 formats as "1,234.50".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");

	/**
	 * Passed to a new MyProjectAdapter on each successful balance response.
	 */
	private List<Project> prjList = new ArrayList<Project>();

	/**
	 * Created in onCreateView; the success, JSON-failure and network-error paths each dismiss it.
	 */
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_account_center_layout,
				container, false);
		mDialog = new AlertDialog.Builder(getActivity()).create();
		accountHomeView = (HListView) layout.findViewById(R.id.accountHomeView);
		// With pull refresh enabled, a pull-down calls onRefresh on the listener set below.
		accountHomeView.setPullRefreshEnable(true); // 设置能否下拉刷新
		View homeHeaderView = inflater.inflate(R.layout.account_header,
				null);
		// The header is attached here, while the list's adapter is set only later, when a balance
		// response arrives.
		accountHomeView.addHeaderView(homeHeaderView);

		nameTv = (TextView) homeHeaderView.findViewById(R.id.nameTv);
		nameTv01 = (TextView) homeHeaderView.findViewById(R.id.nameTv01);
		remainValueTv = (TextView) homeHeaderView
				.findViewById(R.id.remainValueTv);
		accountAssetsTv = (TextView) homeHeaderView
				.findViewById(R.id.accountAssetsTv);
		earnSumTv = (TextView) homeHeaderView.findViewById(R.id.earnSumTv);
		cionsSumTv = (TextView) homeHeaderView.findViewById(R.id.cionsSumTv);
		recharge_btn = (Button) homeHeaderView.findViewById(R.id.recharge_btn);
		cash_btn = (Button) homeHeaderView.findViewById(R.id.cash_btn);
		// Each header button or row below starts its own activity and applies the same push-left
		// enter and exit animations, so a new entry should follow the same pattern.
		recharge_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RechargeActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		cash_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WithdrawActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		LinearLayout investRecordlayout = (LinearLayout) homeHeaderView
				.findViewById(R.id.investRecord);
		investRecordlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), InvestRecordActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		LinearLayout tradeRecordlayout = (LinearLayout) homeHeaderView
				.findViewById(R.id.tradeRecord);
		tradeRecordlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TradeDetailActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		LinearLayout signRedlayout = (LinearLayout) homeHeaderView
				.findViewById(R.id.signRed);
		signRedlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SignDetailActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		LinearLayout handLocuslayout = (LinearLayout) homeHeaderView
				.findViewById(R.id.safety);
		handLocuslayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SafetyCenterActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		LinearLayout couponlayout = (LinearLayout) homeHeaderView
				.findViewById(R.id.account_coupon);
		couponlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FragmentCouponActivity.class);
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Pull-down and load-more both re-run flashUserData, so load-more refetches the balances
		// instead of paging. Either gesture ends when the response or error handler calls onLoad.
		accountHomeView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				flashUserData();
			}

			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				flashUserData();
			}
		});

		return layout;
	}

	/**
	 * 获取我的资金信息
	 * 
	 * @param userId
	 */
	private void volleyGetMoney(String userId) {

		// Builds the request queue on the first call, and userId goes into the query string as
		// given. This needs an attached activity, since getActivity() returns null once the
		// fragment is detached; onDestroy cancels what is still in flight.
		mContext = getActivity();

		String url = "https://www.sample-lender.example/mobileAccount/getAccountBalance.html" + "?userId=" + userId;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}

		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Called first so the refresh indicators stop even if parsing below fails.
						onLoad();
						Log.i(TAG, "用户数据===>" + response);
						try {
							JSONObject resp = new JSONObject(response);

							nf.format(new Double(resp
									.getString("result")));

							GApplication ga = (GApplication) getActivity()
									.getApplicationContext();

							User currentUser = ga.getCurrentUser();
							// Keeps characters 0 to 2 and 9 to 10 with six asterisks between them,
							// so "abcdefghijk" shows as "abc******jk". The username needs at least
							// 11 characters; a shorter one throws StringIndexOutOfBoundsException,
							// which the JSONException catch below does not handle.
							nameTv01.setText(currentUser.getUsername().substring(0, 3)+"******"+currentUser.getUsername().substring(9,11));
							// Only the available balance gets the 元 suffix; the total assets,
							// income and coin count are shown exactly as received.
							remainValueTv.setText(resp.getString("result")
									+ "元");
							accountAssetsTv.setText(resp
									.getString("accountAssets"));
							earnSumTv.setText(resp.getString("accountIncome"));
							cionsSumTv.setText(resp.getString("coinsNum"));

							mDialog.dismiss();
							accountHomeView.setAdapter(new MyProjectAdapter(
									getActivity(), prjList));

						} catch (JSONException e) {
							// On malformed JSON the views keep whatever values they showed before,
							// and only the dialog is closed.
							mDialog.dismiss();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure also stops the refresh indicators and shows a toast.
						mDialog.dismiss();
						onLoad();
						Log.e(TAG, "网络出错" + error.toString());
						makeCommonToast(getActivity(), "网络异常.");

					}
				});
		mRequestQueue.add(mStringRequest);
	}

	// 弹出提示框
	public void makeCommonToast(Context mContext, String mString) {

		Toast mToast = Toast.makeText(mContext, mString, 100);
		// Pins the toast to the top center, shifted 100 pixels down.
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		mToast.show();
	}

	@Override
	public void onResume() {

		// Fetching on every resume refreshes the header when the user returns from login,
		// recharge, withdrawal or verification screens.
		flashUserData();
		super.onResume();
	}

	/**
	 * 刷新用户数据
	 */
	public void flashUserData() {
		Log.i(TAG, "flashUserData........");
		// Needs the fragment to be attached, since getActivity() is used directly here.
		GApplication ga = (GApplication) getActivity().getApplicationContext();

		User currentUser = ga.getCurrentUser();
		// The logged-out branch makes no request, so the balance views keep any earlier values;
		// only the greeting turns into a login link.
		if (currentUser == null) {
			nameTv.setText("您好,请登录!");

			nameTv.setOnClickListener(new OnclickListenerLogin());

		} else {
			// An idcardStatus of 0 turns the greeting into a link to identity verification; any
			// other value shows the real name. Both branches fetch balances.
			if (currentUser.getIdcardStatus() == 0) {
				nameTv.setText("您好,"+"请进行实名认证");
				nameTv.setOnClickListener(new OnclickListenerIdentityVerify());
				volleyGetMoney(currentUser.getId());
			} else {
				nameTv.setText("您好,"+currentUser.getTruename());
				// Turns off clicks on the greeting, so a listener attached on an earlier pass no
				// longer fires on touch.
				nameTv.setClickable(false);
				volleyGetMoney(currentUser.getId());
			}
		}
	}

	/**
	 * Opens the login screen when the logged-out greeting is tapped.
	 */
	private class OnclickListenerLogin implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			// 渐入
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Opens identity verification when the unverified greeting is tapped.
	 */
	private class OnclickListenerIdentityVerify implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), IdentityVerifyActivity.class);
			startActivity(intent);
			// 渐入
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Stops both the pull-down and load-more indicators, whichever one was running, and records
	 * the current time in 24-hour "yyyy-MM-dd HH:mm:ss" form as the last refresh time.
	 */
	private void onLoad() {
		accountHomeView.stopRefresh();
		accountHomeView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		accountHomeView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. The queue can still be null here if no signed-in fetch ever
		// ran.
		VolleyUtils.release(mRequestQueue);
	}

}
