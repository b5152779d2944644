/*
 * Shows one investment project passed in the launching Intent, loads the signed-in user's balance,
 * coin count and best coupon, and submits an investment order. onCreate binds views (init), wires
 * the click handlers (eventListener), then fills the project fields (show). The balance and coupon
 * requests run in onCreate and again in onResume through one shared Volley queue. Their callbacks
 * store remainMoney and coinsNum, which the invest button's checks and volleyPostInvest read
 * later. A valid invest tap posts the order behind a loading dialog that cannot be cancelled, and
 * on success hands the returned payment URL to EpayInvestAcitvity and closes this screen.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.common.CustomDialog;
import com.quaravel.app.model.invest.Project;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.ui.RoundProgressBar;
import com.quaravel.app.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener so that the coin checkbox bound in onCreate reports straight
 * to onCheckedChanged.
 */
public class ProjectDetailActivity extends BaseActivity implements OnCheckedChangeListener {
	private ImageView returnIv;
	private TextView title_project_detail;
	private String TAG = "ProjectDetailActivity";
	private TextView tenderEndTv;
	private TextView tenderStarrtTv;
	private TextView projectAmountTv;
	private TextView repayTypeTv;
	private TextView periodTv;
	private TextView rateTv;
	private EditText investMoneyEt;
	private TextView investBtn,couponRules,investCoins;
	private RoundProgressBar progressBar;
	private TextView remainTimeTv;
	private String projectId;
	private CheckBox cb;
	/**
	 * Mirrors the coin checkbox; getParams reads it when the order is built to decide whether any
	 * coins are sent.
	 */
	private boolean isChecked;
	private TimeCount time;
	/**
	 * Starts at zero, so until a balance response arrives, any positive amount fails the balance
	 * check and shows the recharge toast.
	 */
	private BigDecimal remainMoney = new BigDecimal("0");
	private TextView accountRemainMoneyTv;
	private TextView accountRemainCoinsTv;
	private TextView goRechargeTv;
	private Project project;
	private StringRequest mStringRequest;
	private TextView projectNameTv;
	private ImageView calTv;
	private TextView tenderAcountMinTv;
	/**
	 * Groups thousands and always shows two decimals, e.g. 12345.6 becomes "12,345.60".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private TextView canInvestMoneyTv;
	private TextView validityDateTv;
	private TextView couponRateTv;
	private TextView couponTypeTv;
	private FrameLayout couponView;
	private LinearLayout couponInfo;
	private Context mContext;
	private RequestQueue mRequestQueue;
	private TextView agree1Tv;
	private TextView agree2Tv;
	private CheckBox agree1Cb;
	private CheckBox agree2Cb;
	private Dialog mDialog;
	private String userId;
	private String money;
	/**
	 * Set only from the balance response; getParams caps the coins it sends at this count.
	 */
	private String coinsNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail_layout);
		init();
		// This text also works as a marker: the balance click handler opens login only while the
		// view still shows it, and the balance callback replaces it.
		accountRemainMoneyTv.setText("未登录");
		eventListener();
		// Must be read before show() and before any coupon response, since both dereference
		// project.
		project = (Project)getIntent().getSerializableExtra("project");
		GApplication ga = (GApplication) getApplicationContext();
		if (ga.getCurrentUser() != null) {
			volleyGetRemainMoney(ga.getCurrentUser().getId()); // 获取用户余额信息
			volleyGetMaxCoupon(ga.getCurrentUser().getId()); // 获取最大优惠券
		}
		title_project_detail.setText(project.getProjectName());
		cb = (CheckBox)findViewById(R.id.select_all);
		cb.setOnCheckedChangeListener(this);
		show();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv); // 返回标志
		investMoneyEt = (EditText) findViewById(R.id.investMoney);
		// Keeps the amount field from taking touch focus when the screen opens; the click handler
		// below turns focus back on after the first tap.
		investMoneyEt.setFocusableInTouchMode(false);
		title_project_detail = (TextView) findViewById(R.id.title_project_detail);
		investBtn = (TextView) findViewById(R.id.investBtn);
		couponView = (FrameLayout) findViewById(R.id.couponStatus);
		couponInfo = (LinearLayout) findViewById(R.id.couponinfo);
		canInvestMoneyTv = (TextView) findViewById(R.id.detCanInvestMoney1);
		validityDateTv = (TextView) findViewById(R.id.investvalidityDateTv);
		couponRateTv = (TextView) findViewById(R.id.investcouponRateTv);
		couponTypeTv = (TextView) findViewById(R.id.investcouponTypeTv);
		couponRules = (TextView) findViewById(R.id.couponRules);
		accountRemainMoneyTv = (TextView) findViewById(R.id.accountRemainMoney);
		accountRemainCoinsTv = (TextView) findViewById(R.id.accountRemainCoins);
		goRechargeTv = (TextView) findViewById(R.id.goRechargeTv);
		investCoins = (TextView) findViewById(R.id.gorhrxb);
		mDialog = new AlertDialog.Builder(this).create();
		agree1Tv = (TextView) findViewById(R.id.agree1Tv);
		agree2Tv = (TextView) findViewById(R.id.agree2Tv);
		couponView.setVisibility(View.GONE);
		couponInfo.setVisibility(View.GONE);
	}

	/**
	 * 点击事件
	 */
	private void eventListener() {
		investMoneyEt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				investMoneyEt.setFocusableInTouchMode(true);
			}
		});
		// 返回标志
		returnIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ProjectDetailActivity.this.finish();
				ProjectDetailActivity.this.overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		// 账户余额
		accountRemainMoneyTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (accountRemainMoneyTv.getText().equals("未登录")) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					ProjectDetailActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// 优惠券使用规则
		couponRules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ProjectDetailActivity.this,
						CouponRulesAcitvity.class);
				startActivity(intent);
				ProjectDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// 融星币规则
		investCoins.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						ProjectDetailActivity.this);
				customBuilder
						.setTitle(R.string.title_alert)
						.setMessage("1.如您申购金额1000元,勾上使用融星币,实际投资990元,其余10元平台自动由融星币兑付,并且支持倍投方式自动使用您的实有融星币。\n"
							+"2.融星币可用于投资,不能直接提现。")
						.setPositiveButton(
								R.string.close_alert,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				CustomDialog dialog = customBuilder.create();
				dialog.show();
			}
		});
		// 立即投资
		investBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GApplication ga = (GApplication) getApplicationContext();
				if (ga.getCurrentUser() == null) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					ProjectDetailActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {// 判断是否实名认证
					User user = ga.getCurrentUser();
					// An idcardStatus of 0 sends the user to identity verification; any other
					// value goes on to the amount checks.
					if (user.getIdcardStatus() == 0) {
						Intent intent = new Intent();
						intent.setClass(ProjectDetailActivity.this,
								IdentityVerifyActivity.class);
						startActivity(intent);
						ProjectDetailActivity.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// What the project can still take, e.g. amount 10000 with 9800 already
						// ordered leaves 200.
						BigDecimal canInvestMoney = project.getProjectAmount()
								.subtract(project.getOrderAmount());
						// 判断是否余额不足
						if (!investMoneyEt.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {

							makeCommonToast(ProjectDetailActivity.this,
									"请输入投资金额");
						} else {
							BigDecimal inputInvestMoney = new BigDecimal(
									investMoneyEt.getText().toString());
							// Balance is checked first, so an amount above the balance is reported
							// as insufficient funds even if it would also break the project
							// limits.
							if (remainMoney.compareTo(inputInvestMoney) < 0) {
								makeCommonToast(ProjectDetailActivity.this,
										"您的余额已不足,请充值");
							} else if (investMoneyEt.getText().toString()
									.length() == 0) {
								makeCommonToast(ProjectDetailActivity.this,
										"请输入投资金额");
							} else if (Float
									.parseFloat(investMoneyEt.getText()
											.toString()) == 0) {
								makeCommonToast(ProjectDetailActivity.this,
										"投资金额不可为0");
							} else if (inputInvestMoney.compareTo(project
									.getTenderAccountMin()) < 0
									&& canInvestMoney.compareTo(project
											.getTenderAccountMin()) > 0) {
								// 判断投资金额大于最小投资金额
								makeCommonToast(ProjectDetailActivity.this,
										"输入的金额应大于最小投资金额");
							} else if (canInvestMoney.compareTo(project
									.getTenderAccountMin()) < 0
									&& inputInvestMoney
											.compareTo(canInvestMoney) < 0) {
								// 剩余金额小于最小投资金额
								makeCommonToast(ProjectDetailActivity.this,
										"请将剩余可投金额全部投资");
							} else if (inputInvestMoney
									.compareTo(canInvestMoney) > 0) {
								// 投资金额不可大于可投金额
								makeCommonToast(ProjectDetailActivity.this,
										"投资金额超过可投金额");
							} else {
								// The request is queued before the dialog shows; both response
								// callbacks dismiss the dialog, and setCancelable(false) keeps the
								// user from closing it meanwhile.
								volleyPostInvest();
								mDialog.show();
								mDialog.setContentView(R.layout.loading_process_dialog_color);
								mDialog.setCancelable(false);
							}
						}
					}
				}
			}
		});
		// 账户充值
		goRechargeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GApplication ga = (GApplication) getApplicationContext();
				if (ga.getCurrentUser() != null) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity.this,
							RechargeActivity.class);
					startActivity(intent);
					ProjectDetailActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					ProjectDetailActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// 投资协议
		agree1Tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ProjectDetailActivity.this,
						AgreementOfInvestActivity.class);
				startActivity(intent);
				ProjectDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// 委托协议
		agree2Tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ProjectDetailActivity.this,
						AgreementOfEntrustActivity.class);
				startActivity(intent);
				ProjectDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * 显示详细内容
	 */
	private void show() {
		// 设置可投金额
		canInvestMoneyTv.setText(nf.format((project.getProjectAmount()
				.subtract(project.getOrderAmount())))+"元");
		// Only status "30" leaves the invest button clickable; any other value greys it out and
		// disables it.
		if (!project.getStatus().equals("30")) {
			investBtn.setBackgroundResource(R.drawable.btn_no_invest);
			investBtn.setClickable(false);
			investBtn.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 用于创建投资的商户订单
	 */
	private void volleyPostInvest() {
		String url = "https://www.invest-platform.example/mobileAccount/buildInvestURL.html";
		mContext = this;
		// Created lazily, so whichever of the three request methods runs first builds the queue
		// that all later requests share and onDestroy releases.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.d(TAG, "请求结果:" + response);
						mDialog.dismiss();
						try {
							JSONObject respon = new JSONObject(response)
									.getJSONObject("result");
							// A resultStatus other than "0" is a failure. The msg value is looked
							// up as a string resource named "m" plus msg; if no such resource
							// exists, getString throws and the generic failure toast is shown
							// instead.
							if (!respon.getString("resultStatus").equals("0")) {
								try {
									makeCommonToast(
											ProjectDetailActivity.this,
											getResources().getString(
													getResources().getIdentifier(
															"m"
																	+ respon.getString("msg"),
															"string",
															getPackageName())));
								} catch (Exception e) {
									makeCommonToast(
											ProjectDetailActivity.this, "投资失败!");
								}
								return;
							}
							// On success the payment URL under optional.url goes to
							// EpayInvestAcitvity, and this activity finishes so Back does not
							// return to the submitted form.
							String url = respon.getJSONObject("optional")
									.getString("url");
							Intent intent = new Intent();
							intent.setClass(ProjectDetailActivity.this,
									EpayInvestAcitvity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							ProjectDetailActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						makeCommonToast(ProjectDetailActivity.this, "网络环境异常");
						Log.d(TAG, "请求错误:" + error.toString());
						mDialog.dismiss();
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Volley sends the map from getParams as the form-encoded POST body, which this
				// header describes.
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Only reached after the invest handler confirmed a current user, so
				// getCurrentUser is non-null at submit time.
				params.put(
						"userId",
						((GApplication) getApplicationContext()).getCurrentUser()
								.getId());
				params.put("projectId", project.getId());
				params.put("amount", investMoneyEt.getText().toString());
				BigDecimal investMoney = new BigDecimal(investMoneyEt.getText()
						.toString());
				// One coin per full 10 of the amount, rounded down, e.g. 1234.5 gives 123.
				BigDecimal investCoins = investMoney
						.divide(new BigDecimal("10"), 0, BigDecimal.ROUND_FLOOR);
				investCoins = investCoins.multiply(new BigDecimal(1));
				// 判断是否使用融星币
				if (isChecked) {
					// With coins enabled, the smaller of the computed coins and the user's
					// coinsNum is sent: 123 against a balance of 50 sends "50"; 30 against 50
					// sends "30".
					if (investCoins.doubleValue() > new BigDecimal(coinsNum)
							.doubleValue()) {
						params.put("coinsNum", coinsNum);
					} else {
						params.put("coinsNum", investCoins.toString());
					}
				} else {
					params.put("coinsNum", "0");
				}
				params.put("returnURL", "https://www.invest-platform.example/mobileAccount/invest.html");
				return params;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 获取用户投资账户余额
	 * 
	 * @param userId
	 */
	private void volleyGetRemainMoney(final String userId) {
		mContext = this;
		String url = "https://www.invest-platform.example/mobileAccount/getAccountBalance.html?userId=" + userId;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, "用户数据===>" + response);
						JSONObject respon;
						try {
							respon = new JSONObject(response);
							// The balance arrives as a string under result; it is shown as is and
							// parsed into remainMoney for the invest checks.
							String result = respon.getString("result");
							coinsNum = respon.getString("coinsNum");
							remainMoney = new BigDecimal(result);
							accountRemainMoneyTv.setText(result + "元");
							accountRemainCoinsTv.setText(coinsNum + "枚 融星币");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Log.e(TAG, "网络出错" + arg0.toString());
						makeCommonToast(ProjectDetailActivity.this, "网络异常.");
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 获取所有优惠券中最大值
	 * 
	 * @param userId
	 */
	private void volleyGetMaxCoupon(String userId) {
		mContext = this;
		String url = "https://www.invest-platform.example/mobileAccount/queryMaxCoupon.html?userId="
				+ userId;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, "用户数据===>" + response);
						Log.i(TAG,
								"用户数据coupon===>"
										+ project.getIsUseCoupon());
						JSONObject respon;
						try {
							respon = new JSONObject(response);
							JSONObject result = respon.getJSONObject("result");
							String status = result.getString("resultStatus");
							// 获取自己的优惠券信息,一张中最大优惠券
							if (!"-2".equals(status)
									&& !"0".equals(project.getIsUseCoupon())) {
								// A null optional means there is no coupon to show, so both coupon
								// views are hidden again.
								if (!result.isNull("optional")) {
									JSONObject currCoupon = result.getJSONObject("optional");
									validityDateTv.setText(currCoupon.getString("timeout"));
									couponRateTv.setText(currCoupon.getString("value"));
									couponTypeTv.setText(currCoupon.getString("info"));
									couponView.setVisibility(View.VISIBLE);
									couponInfo.setVisibility(View.VISIBLE);
									
								}else {
									couponView.setVisibility(View.GONE);
									couponInfo.setVisibility(View.GONE);
								}
								
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Log.e(TAG, "网络出错" + arg0.toString());
						makeCommonToast(ProjectDetailActivity.this, "网络异常.");
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	@Override
	protected void onResume() {
		// Refreshes the balance and coupon each time the screen returns, e.g. after recharge or
		// login started from here, so the invest checks use current figures.
		GApplication app = (GApplication) getApplicationContext();
		User user = app.getCurrentUser();
		if (user != null) {
			volleyGetRemainMoney(user.getId());
			volleyGetMaxCoupon(user.getId()); // 获取优惠券信息
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared queue built by whichever request method ran first.
		VolleyUtils.release(mRequestQueue);
	}

	/**
	 * 剩余时间倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			remainTimeTv.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into days, hours, minutes and seconds.
			Long day;
			Long hour;
			Long mm;
			Long ss;
			// Converts to whole seconds first, e.g. 90061000 ms becomes 90061 s, which gives 1
			// day, 1 hour, 1 minute and 1 second.
			millisUntilFinished = millisUntilFinished / 1000;
			day = millisUntilFinished
					/ (24 * 60 * 60);
			hour = millisUntilFinished % (24 * 60 * 60)
					/ (60 * 60);
			mm = millisUntilFinished % (24 * 60 * 60)
					% (60 * 60) / 60;
			ss = millisUntilFinished % (24 * 60 * 60)
					% (60 * 60) % 60;
			remainTimeTv.setText(day + "天" + hour + "时" + mm + "分" + ss + "秒");
		}
	}
}
