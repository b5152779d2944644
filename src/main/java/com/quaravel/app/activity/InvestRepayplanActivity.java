/*
 * Detail screen for one investment project passed in through the "project" intent extra. It fills
 * summary views from that project and shows a two-page pager with a sliding underline bar. When a
 * user is logged in it loads the account balance over HTTP with Volley, both on create and on
 * every resume. While the project status is "30" it runs a one-second countdown to the tender end.
 * The invest, recharge and calculator buttons route to other screens depending on login and
 * identity status. The project must be present before InitViewPager and show, since both
 * dereference it.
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
import android.view.ViewGroup.LayoutParams;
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

/**
 * 立即投资Activity
 */
public class InvestRepayplanActivity extends BaseActivity implements android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * Number of tabs and pages; it matches the length of tabId.
	 */
	public static final int num = 2;


	private ViewPager mPager;// 页卡内容
	private String TAG = "InvestRepayplanActivity";
	private boolean isChecked;
	private RoundProgressBar progressBar;
	private ImageView returnIv;
	private Button investBtn;
	private TextView agree1Tv,agree2Tv;
	private Button buttonprocess;
	private EditText investMoneyEt;
	private TextView projectNameTv;
	private TextView rateTv00,rateTv02;
	private TextView projectAmountTv;
	private TextView periodTv;
	private TextView repayTypeTv;
	private TextView tenderAcountMinTv;
	private TextView canInvestMoneyTv;
	private TextView remainTimeTv;
	private TextView accountRemainMoneyTv;
	private TextView accountRemainCoinsTv;
	private Dialog mDialog;
	private ImageView ivBottomLine;
	private ArrayList<Fragment> fragmentList;
	private TextView[] tab;
	private TimeCount time;
	private TextView tenderStarrtTv;
	private TextView tenderEndTv;
	private TextView goRechargeTv;
	private ImageView calTv;
	/**
	 * Index i is pager page i and label tab[i]. The length 2 divides the screen width in
	 * InitWidth.
	 */
	private int[] tabId = { R.id.tab_zqrz, R.id.tab_invests};
	/**
	 * Previous page, read and then replaced in onPageSelected.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int position_zero = 0;// 移动条第一张位置
	private int position_one;// 移动条第二张位置
	private int position_two;
	/**
	 * Zero until a balance response arrives, then replaced with the parsed "result" value.
	 */
	private BigDecimal remainMoney = new BigDecimal("0");
	/**
	 * Groups thousands and always prints two decimals, e.g. 12345.6 becomes "12,345.60".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private ProgressBar progress_detail;//进度条
	private Resources resources;
	private Project project;
	private String userId;
	private String money;
	private Context mContext;
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	private String coinsNum;
	private CheckBox agree1Cb;
	private CheckBox agree2Cb;
	private CheckBox cb;
	private TextView investCoins;

	
					
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.project_detail_layout20, null);
		setContentView(view);
		// Read before any init step, because InitViewPager and show both call methods on it.
		project = (Project) getIntent().getSerializableExtra("project");
		
		resources = getResources(); 
		// The views are looked up in init before eventListener attaches handlers and before show
		// fills them.
		InitWidth(view);
		InitTextView(view);
		InitViewPager(view);
		init();
		eventListener();

		// Balance is requested only for a logged-in user; onResume, which follows onCreate,
		// requests it again.
		GApplication ga = (GApplication) getApplicationContext();
		if(ga.getCurrentUser() != null){
			volleyGetRemainMoney(ga.getCurrentUser().getId());
		}
		// A zero-length move with fill-after pins the bar at the first slot before any page
		// change.
		TranslateAnimation animation = new TranslateAnimation(position_zero,position_zero, 0, 0);  
		animation.setFillAfter(true);// True:图片停在动画结束位置  
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		tab[0].setTextColor(resources.getColor(R.color.blue));
		show();
	}

	/**
	 * Records the latest checked state from whatever compound button this activity is registered
	 * on.
	 */
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		isChecked = arg1;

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
		buttonprocess =  (Button) findViewById(R.id.buttonprocess);
		remainTimeTv = (TextView) findViewById(R.id.remainTimeTv);
		canInvestMoneyTv = (TextView) findViewById(R.id.canInvestMoneyTv);

		accountRemainMoneyTv = (TextView) findViewById(R.id.accountRemainMoney);
		accountRemainCoinsTv = (TextView) findViewById(R.id.accountRemainCoins);
		goRechargeTv = (TextView) findViewById(R.id.goRechargeTv);
		investCoins = (TextView) findViewById(R.id.gorhrxb);
		mDialog = new AlertDialog.Builder(this).create();
		calTv = (ImageView) findViewById(R.id.calcBtn);
		agree1Tv = (TextView) findViewById(R.id.agree1Tv);
		agree2Tv = (TextView) findViewById(R.id.agree2Tv);
	}

	private void eventListener() {
		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InvestRepayplanActivity.this.finish();
				InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
				
			}
		});

		// Three routes: no user goes to login; an idcard status of 0 goes to identity
		// verification; otherwise the project is passed on to the detail screen.
		investBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				GApplication ga = (GApplication)InvestRepayplanActivity.this.getApplicationContext();
		    	if(ga.getCurrentUser()==null){
		    		Intent intent = new Intent();
					intent.setClass(InvestRepayplanActivity.this,LoginActivity.class);
					InvestRepayplanActivity.this.startActivity(intent);
					InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		    	}else if (ga.getCurrentUser().getIdcardStatus() == 0){//  未实名认证
		    		Intent intent = new Intent();
					intent.setClass(InvestRepayplanActivity.this,IdentityVerifyActivity.class);
					InvestRepayplanActivity.this.startActivity(intent);
					InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		    	}else{//已实名认证
		    		Intent intent = new Intent();
			    	intent.putExtra("project", project);
			    	intent.setClass(InvestRepayplanActivity.this, ProjectDetailActivity.class);
					startActivity(intent);
		    	}
			}
		});
		
		
		
		
		//充值
		goRechargeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
		    	// Recharge needs a logged-in user; without one the user is sent to login instead.
		    	if (((GApplication)getApplicationContext()).getCurrentUser() != null) {
					Intent intent = new Intent();
					intent.setClass(InvestRepayplanActivity.this,RechargeActivity.class);
					InvestRepayplanActivity.this.startActivity(intent);
					InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					
				}else{
					Intent intent = new Intent();
					intent.setClass(InvestRepayplanActivity.this,LoginActivity.class);
					InvestRepayplanActivity.this.startActivity(intent);
					InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				
			}
		});
		
		
		
		calTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Opens the calculator only when a project was received, passing it in a bundle.
				if(project != null){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("project", project);
					intent.putExtras(bundle);
					intent.setClass(InvestRepayplanActivity.this,CalculateActivity.class);
					startActivity(intent);
					InvestRepayplanActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}

			}
		});

	}

	

	private void show() {
		
		// Money values go through nf and get a yuan suffix; the hike rate is shown only when above
		// zero.
		projectNameTv.setText(project.getProjectName());
		projectAmountTv.setText(nf.format(project.getProjectAmount())+"元");
		rateTv00.setText(nf.format(project.getRate()));
		if(project.getAppHikeRate()>0){
			rateTv02.setText("+"+nf.format(project.getAppHikeRate())+"%");
		}
		periodTv.setText(project.getPeriod()+project.getPeriodTypeStr());//期限
		repayTypeTv.setText(project.getRepayType());//还款方式
		tenderAcountMinTv.setText(nf.format(project.getTenderAccountMin())+"元");//最小投标金额
		// Remaining amount is project amount minus ordered amount, e.g. 100000 − 35000.5 shows
		// "64,999.50元".
		canInvestMoneyTv.setText(nf.format(project.getProjectAmount().subtract(project.getOrderAmount())) + "元");//还可投

		// Only status "30" leaves the invest button clickable.
		if(!project.getStatus().equals("30")){
			investBtn.setClickable(false);
		}

		// Progress is truncated to an int for the bar, e.g. 72.9 becomes 72, while the label keeps
		// two decimals.
		progress_detail.setProgress(new Float(project.getProgress()).intValue());
		buttonprocess.setText("完成"+nf.format(project.getProgress())+"%");


		// Appending "000" to the tender-end seconds turns them into milliseconds, e.g. "1500"
		// becomes 1500000. The current time is then subtracted to get the remaining time.
		Long remainTime = Long.parseLong(project.getTenderEnd()+"000") - System.currentTimeMillis(); // 剩余时间
		if(project.getStatus().equals("30")){
			// Ticks once a second; the timer is cancelled in onDestroy.
			time = new TimeCount(remainTime, 1000);
			time.start();
		}else{
			remainTimeTv.setText("");// 募集中才显示剩余时间
		}

	}



	private void volleyGetRemainMoney(String userId) {

		mContext = InvestRepayplanActivity.this;
		String url = "https://www.bank.example/mobileAccount/getAccountBalance.html?userId=" + userId;
		// The queue is created once and reused by later calls from onResume.
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					// Expects JSON with string fields "result" (balance) and "coinsNum". A
					// JSONException leaves the previous values and views unchanged.
					public void onResponse(String response) {
						   Log.i(TAG,"用户数据===>"+response);
						   try {
							JSONObject resp = new JSONObject(response);
							String result = resp.getString("result");
							coinsNum = resp.getString("coinsNum");
							remainMoney = new BigDecimal(result);
							accountRemainMoneyTv.setText(result + "元");
							accountRemainCoinsTv.setText(coinsNum + "枚 融星币");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Log.e(TAG,"网络出错" + arg0.toString());
						// Any Volley failure only logs and shows a toast; the shown balance stays
						// as it was.
						InvestRepayplanActivity.this.makeCommonToast(InvestRepayplanActivity.this,"网络异常.");
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	@Override
	protected void onResume() {
		// Refreshes the balance every time the screen comes back to the foreground, as long as a
		// user is logged in.
		GApplication ga = (GApplication)getApplicationContext();
		User currentUser=ga.getCurrentUser();
		if (currentUser != null) {
			volleyGetRemainMoney(currentUser.getId());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks write to this screen's views. Then the request
		// queue is released.
		if(time != null){
			time.cancel();
		}
		VolleyUtils.release(mRequestQueue);
	}

	/** 初始化ViewPager */
	private void InitViewPager(View v) {

		mPager = (ViewPager) v.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();

		// The first bundle feeds the transfer-info fragment and the second the investment-record
		// fragment. Both take their values from the project.
		Bundle infomap = new Bundle();
		Bundle investRecMap = new Bundle();
		
		Log.i(TAG, "-----" +project.getAcceptBank());
		infomap.putString("acceptBank", project.getAcceptBank());
		infomap.putString("trueName", project.getFinaMan());
		infomap.putString("repayDate", project.getRepayedDate());
		infomap.putString("picPath", project.getPicPath());
		investRecMap.putString("repayDate", project.getRepayedDate());
		investRecMap.putString("projectId",project.getId());

		Fragment fzqrz = new FragmentZQZR();
		fzqrz.setArguments(infomap);

		Fragment finvest = new FragmentInvestRecord();
		finvest.setArguments(investRecMap);
		


		fragmentList.add(fzqrz);
		fragmentList.add(finvest);
		
		// Page order follows the list order, which matches tabId.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));// 为mPager设置一个适配器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);

	}

	/** 初始化顶部的TextView */
	private void InitTextView(View view) {

		tab = new TextView[num];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = (TextView) view.findViewById(tabId[i]);
			tab[i].setOnClickListener(new txListener(i));
		}

	}

	/** 初始化滚动条尺寸值 */
	private void InitWidth(View v) {
		// Halves the screen width for the bar, e.g. 1080 px gives a bar width and position_one of
		// 540.
		ivBottomLine = (ImageView) v.findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int avg = screenW / tabId.length;
		LayoutParams parmas = ivBottomLine.getLayoutParams();
		parmas.width = avg;
		position_zero = 0;

		position_one = avg;

	}

	/**
	 * TextView 的监听
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Each listener keeps the fixed page index of its label.
		 */
		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			// Only switches the page; onPageSelected then updates colours and the bar.
			mPager.setCurrentItem(index);

		}

	}

	/**
	 * ViewPager选择事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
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
				tab[1].setTextColor(resources.getColor(R.color.blue));
				tab[0].setTextColor(resources.getColor(R.color.black));
				break;

			}
			// Set after the switch because the branches compare against the previous page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}



	/**
	 * Countdown that writes the remaining tender time into remainTimeTv, in days, hours, minutes
	 * and seconds.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clears the text once the tender end is reached.
			remainTimeTv.setText("");

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Splits whole seconds into parts, e.g. 90061 s gives 1 day, 3661 s left, so 1 hour, 1
			// minute and 1 second.
			long time = millisUntilFinished / 1000;
			Long day =   time /(24*60*60);
			Long hour = (time % (24*60*60))/(60*60);
			Long mm = (time % (24*60*60))%(60*60)/60;
			Long ss = (time % (24*60*60))%(60*60)%60;
			remainTimeTv.setText(day+"天"+hour+"时"+mm+"分"+ss+"秒");// 剩余时间
			
		}
	}



}
