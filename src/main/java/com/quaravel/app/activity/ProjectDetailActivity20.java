/*
 * Shows one investment project passed in through the launching Intent, fills header views with its
 * formatted amount, rate, period and funding progress, and gates the invest button behind login
 * and identity checks before passing the project to another detail screen. onCreate runs a fixed
 * order: measure the tab cursor, bind the two tab labels, build the two-page pager, bind the other
 * views, attach listeners, then render the project in show(). The account balance and coin count
 * come from a Volley GET, sent at creation and again on every resume while a user is logged in,
 * and are written into the balance views when the reply parses. While the project status is "30",
 * a countdown timer prints the time left until tender end; onDestroy cancels it and releases the
 * request queue.
 */
package com.quaravel.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.MyFragmentPagerAdapter;
import com.quaravel.app.model.invest.Project;
import com.quaravel.app.model.invest.User;
import com.quaravel.app.myfragment.tab.FragmentInvestRecord;
import com.quaravel.app.myfragment.tab.FragmentZQZR;
import com.quaravel.app.ui.RoundProgressBar;
import com.quaravel.app.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

    public class ProjectDetailActivity20 extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private String TAG = "ProjectDetailActivity20";

	private TextView projectNameTv, projectAmountTv, rateTv00, rateTv02,
			periodTv, repayTypeTv, tenderAcountMinTv, tenderStarrtTv,
			tenderEndTv;
	private TextView canInvestMoneyTv, remainTimeTv;
	private ProgressBar progress_detail;
	private ImageView calTv;
	private Button investBtn, buttonprocess;
	private EditText investMoneyEt;
	private ImageView returnIv; // 返回
	private TextView investCoins;// 项目抵用的融秀宝币
	private CheckBox agree1Cb, agree2Cb;
	private CheckBox cb;

	private TextView agree1Tv, agree2Tv;

	private ViewPager mPager; // viewpager
	private ArrayList<Fragment> fragmentList;// Fragment容器
	private ImageView ivBottomLine; // tab游标
	private TextView tab[];
	/**
	 * View ids of the two tab labels in page order, so index i here is tab[i] and pager page i.
	 */
	private int[] tabId = new int[] { R.id.tab_zqrz, R.id.tab_invests };
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Cursor X offsets; InitWidth sets position_one to one tab width, so the cursor slides between
	 * 0 and that width.
	 */
	private int position_one, position_two, position_zero = 0; // 游标X坐标
	private boolean isChecked;// 是否同意此条协议

	private TextView accountRemainMoneyTv; // 账户剩余金额
	private TextView accountRemainCoinsTv; // 账户剩余融秀宝币
	private String coinsNum; // 剩余融秀宝币
	/**
	 * Starts at zero so it has a value before the balance request answers; each successful reply
	 * replaces it with the parsed "result".
	 */
	private BigDecimal remainMoney = new BigDecimal("0");// 账户剩余数据
	private String userId;
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private Context mContext;
	private String money;

	private TextView goRechargeTv;// 去充值

	/**
	 * Grouped with two decimals, so 1234567.5 prints "1,234,567.50"; onf keeps one decimal, so 8.5
	 * prints "8.5".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private NumberFormat onf = new DecimalFormat(",##0.0");

	private RoundProgressBar progressBar;
	private TimeCount time;
	private Dialog mDialog;
	private Project project;
	private Resources resources;

	/**
	 * Tab count; it sizes the tab array and splits the screen width for the cursor.
	 */
	public static final int num = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(
				R.layout.project_detail_layout20, null);
		this.setContentView(view);
		// The project must be read before InitViewPager and show(), which both dereference it.
		this.project = (Project) getIntent().getSerializableExtra("project");
		resources = this.getResources();
		// InitWidth runs first so position_zero is set for the initial animation below; init must
		// precede eventListener and show(), which use the views it finds.
		InitWidth(view);
		InitTextView(view);
		InitViewPager(view);
		init();
		eventListener();
		GApplication ga = (GApplication) getApplicationContext();
		// Without a logged-in user no balance is requested and the balance views keep their layout
		// text.
		if (ga.getCurrentUser() != null) {
			volleyGetRemainMoney(ga.getCurrentUser().getId());
		}
		// A zero-length translation pins the cursor under the first tab, matching page 0 selected
		// in InitViewPager and the blue first tab.
		Animation animation = new TranslateAnimation(position_zero,
				position_zero, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		tab[0].setTextColor(resources.getColor(R.color.blue));
		show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Records the latest checked state passed to this listener.
		this.isChecked = isChecked;
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv);
		investMoneyEt = (EditText) findViewById(R.id.investMoney);
		investBtn = (Button) findViewById(R.id.investBtn);
		projectNameTv = (TextView) findViewById(R.id.projectNameTv);
		projectAmountTv = (TextView) findViewById(R.id.projectAmountTv);
		rateTv00 = (TextView) findViewById(R.id.rateTv_detail_00);
		rateTv02 = (TextView) findViewById(R.id.rateTv_detail_02);
		periodTv = (TextView) findViewById(R.id.detPeriod);
		repayTypeTv = (TextView) findViewById(R.id.repayTypeTv);
		tenderAcountMinTv = (TextView) findViewById(R.id.tenderAcountMinTv);
		progress_detail = (ProgressBar) findViewById(R.id.progress_detail);
		buttonprocess = (Button) findViewById(R.id.buttonprocess);
		remainTimeTv = (TextView) findViewById(R.id.remainTimeTv);
		canInvestMoneyTv = (TextView) findViewById(R.id.canInvestMoneyTv);

		accountRemainMoneyTv = (TextView) findViewById(R.id.accountRemainMoney);
		accountRemainCoinsTv = (TextView) findViewById(R.id.accountRemainCoins);
		goRechargeTv = (TextView) findViewById(R.id.goRechargeTv);

		investCoins = (TextView) findViewById(R.id.gorhrxb);// 项目抵用的融秀宝币展示
		mDialog = new AlertDialog.Builder(this).create();
		calTv = (ImageView) findViewById(R.id.calcBtn);
		agree1Tv = (TextView) findViewById(R.id.agree1Tv);
		agree2Tv = (TextView) findViewById(R.id.agree2Tv);
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
		investBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GApplication ga = (GApplication) getApplicationContext();
				// Three-way gate: no user opens login, an idcardStatus of 0 opens identity
				// verification, and otherwise the same project goes to ProjectDetailActivity under
				// the "project" key.
				if (ga.getCurrentUser() == null) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity20.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (ga.getCurrentUser().getIdcardStatus() == 0) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity20.this,
							IdentityVerifyActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.putExtra("project", project);
					intent.setClass(ProjectDetailActivity20.this,
							ProjectDetailActivity.class);
					startActivity(intent);
				}

			}
		});

		goRechargeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recharge needs a logged-in user; otherwise the login screen opens instead.
				GApplication ga = (GApplication) getApplicationContext();
				if (ga.getCurrentUser() != null) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity20.this,
							RechargeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailActivity20.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

		calTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calculator opens only when a project was received, and it gets the project
				// under the same "project" key.
				if (project != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("project", project);
					intent.putExtras(bundle);
					intent.setClass(ProjectDetailActivity20.this,
							CalculateActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

	}

	private void show() {
		projectNameTv.setText(project.getProjectName());
		projectAmountTv.setText(nf.format(project.getProjectAmount()) + "元");
		rateTv00.setText(onf.format(project.getRate()));
		// A positive hike rate follows the base rate as "+x.x%", otherwise only "%" is shown so
		// the base rate still reads as a percentage; rate 8.0 and hike 1.5 give "8.0" and "+1.5%".
		if (project.getAppHikeRate() > 0) {
			rateTv02.setText("+" + onf.format(project.getAppHikeRate()) + "%");
		} else {
			rateTv02.setText("%");
		}
		periodTv.setText(project.getPeriod() + project.getPeriodTypeStr());
		repayTypeTv.setText(project.getRepayType());
		tenderAcountMinTv.setText(nf.format(project.getTenderAccountMin())
				+ "元");
		// Remaining amount is project amount minus ordered amount: 100000 minus 35000 shows
		// "65,000.00元".
		canInvestMoneyTv.setText(nf
				.format(project.getProjectAmount().subtract(
						project.getOrderAmount()))
				+ "元");
		String status = project.getStatus();

		// The bar takes an int, so the fraction is dropped (67.8 becomes 67); the label keeps one
		// decimal and shows 100 for any progress of 100 or more.
		progress_detail.setProgress(new Float(project.getProgress()).intValue());
		if (project.getProgress() < 100) {
			buttonprocess.setText("完成" + onf.format(project.getProgress())
					+ "%");

		} else
			buttonprocess.setText("完成" + "100" + "%");

		// This runs after eventListener, so setClickable(false) overrides the clickable state that
		// setting the listener gave the button. Status "32" keeps the real remaining amount and
		// progress; every other non-"30" status is shown as fully funded, and "60", "90" and "100"
		// also relabel the button.
		if (!status.equals("30")) {
			investBtn.setClickable(false);

			if (!status.equals("32")) {
				canInvestMoneyTv.setText("0.00元");
				progress_detail.setProgress(100);
				buttonprocess.setText("完成100%");
			}
			if (status.equals("60"))
				investBtn.setText("已满标");
			if (status.equals("90")) {
				investBtn.setText("还款中");

			}
			if (status.equals("100")) {
				investBtn.setText("已还款");

			}
		}

		// Appending "000" to the tender end as text multiplies it by 1000, so "1234" becomes
		// 1234000 ms; the difference from the current time is negative once that moment has
		// passed.
		Long remainTime = Long.parseLong(project.getTenderEnd() + "000")
				- System.currentTimeMillis();

		// Only status "30" starts a countdown; any other status leaves time null, which onDestroy
		// checks.
		if (project.getStatus().equals("30")) {
			time = new TimeCount(remainTime, 1000);
			time.start();
		} else {
			remainTimeTv.setText("已结束");
		}

	}

	// 查询融秀宝账户总额
	private void volleyGetRemainMoney(String userId) {
		// The queue is created once and reused, so repeated resumes add requests to the same
		// queue.
		this.mContext = ProjectDetailActivity20.this;
		String url = "https://www.lender.example/mobileAccount/getAccountBalance.html"
				+ "?userId=" + userId;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "用户数据===>" + response);
						JSONObject resp;
						String result;
						try {
							// The reply must be a JSON object with "result" and "coinsNum"; on a
							// JSONException the fields and views stay as they were.
							resp = new JSONObject(response);
							result = resp.getString("result");
							coinsNum = resp.getString("coinsNum");
							remainMoney = new BigDecimal(result);
							accountRemainMoneyTv.setText(result + "元");
							accountRemainCoinsTv.setText(coinsNum + "枚 融星币");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络出错" + error.toString());
						// A network failure only logs and shows a toast, so earlier balance text
						// stays on screen.
						makeCommonToast(ProjectDetailActivity20.this, "网络异常.");
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	@Override
	protected void onResume() {
		// Refreshes the balance on every resume, so a recharge shows up on return; on first start
		// this adds a second request after the one from onCreate.
		GApplication ga = (GApplication) getApplicationContext();
		User currentUser = ga.getCurrentUser();
		if (currentUser != null) {
			volleyGetRemainMoney(currentUser.getId());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to remainTimeTv after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		VolleyUtils.release(mRequestQueue);
	}

	private void InitViewPager(View parentView) {
		mPager = (ViewPager) parentView.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		// Page 0 receives bank, financer name, repay date and picture path; page 1 receives repay
		// date and project id.
		Bundle infomap = new Bundle();
		Bundle investRecMap = new Bundle();
		Log.i(TAG, "-----" + this.project.getAcceptBank());
		infomap.putString("acceptBank", this.project.getAcceptBank());
		infomap.putString("trueName", this.project.getFinaMan());
		infomap.putString("repayDate", this.project.getRepayedDate());
		infomap.putString("picPath", this.project.getPicPath());
		
		investRecMap.putString("repayDate", this.project.getRepayedDate());
		investRecMap.putString("projectId", this.project.getId());

		Fragment zqzr = new FragmentZQZR();
		zqzr.setArguments(infomap);

		// 投资记录
		Fragment investRecordFragment = new FragmentInvestRecord();
		investRecordFragment.setArguments(investRecMap);

		// Add order sets page indexes, which must match the tabId order and the cases in
		// MyOnPageChangeListener.
		fragmentList.add(zqzr);
		fragmentList.add(investRecordFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				this.getSupportFragmentManager(), fragmentList));
		// The listener moves the cursor and recolors the tabs when the page changes by swipe or by
		// tab tap.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}

	private void InitTextView(View parentView) {
		tab = new TextView[num];
		// Each label gets a listener holding its own index, so a tap jumps to the matching page.
		for (int i = 0; i < tab.length; i++) {
			tab[i] = (TextView) parentView.findViewById(tabId[i]);
			tab[i].setOnClickListener(new txListener(i));
		}
	}

	private void InitWidth(View parentView) {
		ivBottomLine = (ImageView) parentView.findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// On a 1080-pixel-wide screen each tab is 540 wide, so the cursor is 540 wide and
		// position_one is 540.
		int avg = screenW / num;
		ivBottomLine.getLayoutParams().width = avg;
		position_zero = 0;
		position_one = avg;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// The slide starts from the previous page's offset: moving from page 1 to 0 animates
			// from 540 to 0 on a 1080-pixel screen.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_zero, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.blue));
				tab[1].setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero,
							position_one, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.blue));
				break;
			default:
				break;
			}
			// Updated only after the animation is built, because the start offset depends on the
			// previous page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clears the countdown label when the time reaches zero.
			remainTimeTv.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds are split into days, hours, minutes and seconds: 93784000 ms gives
			// 93784 s, which is 1 day, 2 hours, 3 minutes and 4 seconds, shown as "1天2时3分4秒".
			Long base = millisUntilFinished / 1000;
			Long day = base / (60 * 60 * 24);// 天
			Long hour = base % (60 * 60 * 24) / (60 * 60);// 小时
			Long mm = base % (60 * 60 * 24) % (60 * 60) / 60;// 分钟
			Long ss = base % (60 * 60 * 24) % (60 * 60) % 60;// 秒
			remainTimeTv.setText(day + "天" + hour + "时" + mm + "分" + ss + "秒");

		}
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			// The index is fixed when the listener is built in InitTextView, one per tab.
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

}
