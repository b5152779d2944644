/*
 * Shows one investment project passed in the intent under "project", with its figures, a tender
 * countdown and a two-page tab area, and sends the invest, recharge and calculator actions to
 * other screens. onCreate sizes the tab underline, binds the tabs and the pager, finds the other
 * views and attaches listeners, then fills everything from the project in show(). That order
 * matters because show() and the listeners use views found earlier, and the page-change listener
 * uses the underline offsets. The account balance is fetched with Volley for a logged-in user on
 * create and again on every resume. onDestroy stops the countdown and releases the request queue.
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
import com.quaravel.app.myfragment.tab.FragmentZQZR_YCT;
import com.quaravel.app.ui.RoundProgressBar;
import com.quaravel.app.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailYctActivity20 extends BaseActivity implements CompoundButton.OnCheckedChangeListener   {
	
	private String TAG = "ProjectDetailYctActivity20";
	private Context mContext;
	private ImageView returnIv;
	private EditText investMoneyEt;
	private Button investBtn;
	private TextView projectNameTv,projectAmountTv,rateTv00,rateTv02,repayTypeTv;
	private TextView tenderAcountMinTv,tenderStarrtTv,tenderEndTv,periodTv;
	private ProgressBar progress_detail;
	private Button buttonprocess;
	private TextView remainTimeTv,canInvestMoneyTv,accountRemainMoneyTv,goRechargeTv,accountRemainCoinsTv;
	private Project project;
	private String projectId,money;
	private String userId,coinsNum;
	private StringRequest mStringRequest;
	private RequestQueue mRequestQueue;
	/**
	 * Balance parsed from the last successful balance response; it stays at zero until one
	 * arrives.
	 */
	private BigDecimal remainMoney = new BigDecimal("0");
	/**
	 * Two-decimal money format with thousands grouping, e.g. 1234567.5 becomes 1,234,567.50.
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	/**
	 * One-decimal format for rates and progress, e.g. 56.78 becomes 56.8.
	 */
	private NumberFormat onf = new DecimalFormat(",##0.0");
	private TimeCount time;
	private Dialog mDialog;
	private RoundProgressBar progressBar;
	private boolean isChecked;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private ImageView ivBottomLine;
	private TextView tab[];
	private int tabId[] = new int[] { R.id.tab_zqrz,R.id.tab_invests };
	/**
	 * Index of the page now shown; onPageSelected reads it to pick where the underline animation
	 * starts, then overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * Horizontal offsets of the underline under tab 0 and tab 1, set by InitWidth.
	 */
	private int position_one, position_two,position_zero=0;
	private Resources resources;
	private CheckBox cb,agree1Cb,agree2Cb;
	private TextView investCoins;
	/**
	 * Tab count; it sizes the tab array and divides the screen width for the underline.
	 */
	public static final int num = 2;
	private ImageView calTv;
	private TextView agree1Tv,agree2Tv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.project_yct_detail_layout20, null);
		setContentView(view);
		
		// The project has to be present, because InitViewPager and show() use it without a null
		// check.
		project = (Project) getIntent().getSerializableExtra("project");
		resources = getResources();
		
		// InitWidth runs first so the offsets exist before any page change animates the underline.
		InitWidth(view);
		InitTextView(view);
		InitViewPager(view);
		
		// init() finds the views that eventListener() and show() use, so it has to come before
		// both.
		init();
		eventListener();
		GApplication ga = (GApplication) getApplicationContext();
		User user = ga.getCurrentUser();
		// Only a logged-in user's balance is requested; onResume, which follows onCreate, requests
		// it again.
		if(user != null){
			volleyGetRemainMoney(ga.getCurrentUser().getId());
		}
		
		// A zero-length move from position_zero to itself pins the underline under the first tab,
		// and fillAfter keeps it there; tab 0 is highlighted to match the pager's first page.
		TranslateAnimation animation = new TranslateAnimation(position_zero,
				position_zero, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		tab[0].setTextColor(resources.getColor(R.color.blue));
		
		// Runs after eventListener because setOnClickListener makes a view clickable again; show()
		// may disable the invest button, and that has to happen last to stick.
		show();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only records the latest checked state from the callback in the isChecked field.
		this.isChecked = isChecked;
	}

	private void init(){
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
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		
		// A guest goes to LoginActivity, a user whose idcard status is 0 goes to
		// IdentityVerifyActivity, and anyone else goes to ProjectDetailActivity with the project
		// under "project".
		investBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先用户登录，再验证身份
				//判断用户是否登录
				GApplication ga = (GApplication) getApplicationContext();
				if (ga.getCurrentUser() == null) {
					Intent intent = new Intent();
					intent.setClass(ProjectDetailYctActivity20.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {//判断否实名等级为实名通过
					if (ga.getCurrentUser().getIdcardStatus()== 0) {
						Intent intent = new Intent();
						intent.setClass(ProjectDetailYctActivity20.this, IdentityVerifyActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent = new Intent();
						intent.putExtra("project", project);
						intent.setClass(ProjectDetailYctActivity20.this, ProjectDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		// Sends a logged-in user to RechargeActivity and a guest to LoginActivity.
		goRechargeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GApplication ga = (GApplication) getApplicationContext();
				User user = ga.getCurrentUser();
				if(user != null){
					Intent intent = new Intent();
					intent.setClass(ProjectDetailYctActivity20.this, RechargeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent = new Intent();
					intent.setClass(ProjectDetailYctActivity20.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
			}
		});
		
		calTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calculator opens only when a project was received, and it gets the same
				// object under "project".
				if(project!=null){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("project", project);
					intent.putExtras(bundle);
					intent.setClass(ProjectDetailYctActivity20.this,  CalculateActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	/**
	 * Fills the views from the project, then lets the status override them. Any status other than
	 * "30" disables the invest button. Any status other than "30" or "32" also forces the
	 * remaining amount to 0.00元 and progress to 100%, so "32" keeps the real figures but with the
	 * button disabled.
	 */
	private void show(){
		projectNameTv.setText(project.getProjectName());
		projectAmountTv.setText(nf.format(project.getProjectAmount()) + "元");
		rateTv00.setText(onf.format(project.getRate()));
		if(project.getAppHikeRate()>0){
			rateTv02.setText("+" + onf.format(project.getAppHikeRate()) + "%");
		}else{
			rateTv02.setText("%");
		}
		periodTv.setText(project.getPeriod() + project.getPeriodTypeStr());
		repayTypeTv.setText(project.getRepayType());
		tenderAcountMinTv.setText(nf.format(project.getTenderAccountMin()) + "元");
		// Remaining amount is the project amount minus the ordered amount, e.g. 100000 minus 35000
		// shows 65,000.00元.
		canInvestMoneyTv.setText(nf.format(project.getProjectAmount().subtract(project.getOrderAmount())) + "元");
		String status = project.getStatus();
		
		// The bar takes a whole number, so 56.78 fills to 56 while the label shows 56.8; any value
		// of 100 or more is labelled exactly 100%.
		progress_detail.setProgress((new Float(project.getProgress()).intValue()));
		if(project.getProgress() < 100){
			buttonprocess.setText("完成"+onf.format(project.getProgress()) +"%");
		}else{
			buttonprocess.setText("完成100%");
		}
		
		if(!status.equals("30")){
			investBtn.setClickable(false);
			if(!status.equals("32")){
				canInvestMoneyTv.setText("0.00元");
				progress_detail.setProgress(100);
				buttonprocess.setText("完成100%");
			}
		}
		// These labels only change the button text; whether it can be clicked was settled above.
		if(status.equals("60")){
			investBtn.setText("已满标");
		}
		if(status.equals("90")){
			investBtn.setText("还款中");
		}
		if(status.equals("100")){
			investBtn.setText("已还款");
		}
		// Appending three zeros multiplies a whole-second tender end by 1000 so it can be compared
		// with currentTimeMillis, e.g. "100" becomes 100000; once the end has passed, the result
		// is negative.
		Long remainTime = Long.parseLong(project.getTenderEnd()+"000") - System.currentTimeMillis();
		// Only status "30" gets a live countdown; the timer is kept in time so that onDestroy can
		// cancel it.
		if(project.getStatus().equals("30")){
			time = new TimeCount(remainTime, 1000);
			time.start();
		}else{
			remainTimeTv.setText("已结束");
		}
	}
	
	/**
	 * Counts down to the tender end, rewriting remainTimeTv every interval and blanking it on
	 * finish; it writes to activity views, so it must not outlive the activity.
	 */
	class TimeCount extends CountDownTimer         
	  {        
	      public TimeCount(long millisInFuture, long countDownInterval)           
	      {        
	          super(millisInFuture, countDownInterval);
	          //参数依次为总时长,和计时的时间间隔        
	      }        
	      @Override        
	      public void onFinish()           
	      {        
	    	  remainTimeTv.setText("");
	      }   
	      @Override        
	      public void onTick(long millisUntilFinished)            
	      {       
	    	  //millisUntilFinished 单位 毫秒 0.001秒 = 1 毫秒  
	    	  long s = millisUntilFinished / 1000;
	    	  // Splits whole seconds into days, hours, minutes and seconds, e.g. 90061000 ms gives
	    	  // 90061 s, which is 1 day, 1 hour, 1 minute and 1 second.
	    	  Long day = s/(60 * 60 * 24);
	    	  Long hour = s%(60 * 60 * 24)/(60*60);
	    	  Long m = s%(60 * 60 * 24)%(60*60)/60;
	    	  Long ss = s%(60 * 60 * 24)%(60*60)%60;
	    	  remainTimeTv.setText(day+"天"+hour+"时"+m+"分"+ss+"秒");
	      }     
	  }   
	
	/**
	 * Requests the given user's balance. On success it shows the result field in yuan and the
	 * coinsNum field as coins, and keeps the balance in remainMoney. The queue is created once and
	 * reused on later calls. A JSON error is only logged and the earlier text stays; a network
	 * error shows a toast.
	 */
	private void volleyGetRemainMoney(String userId){
		mContext = this;
		String url = "https://www.lending-app.example/mobileAccount/getAccountBalance.html?userId="+userId;
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "用户数据===>"+response);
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
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络出错" + error.toString());
						makeCommonToast(ProjectDetailYctActivity20.this, "网络异常.");
					}
				});
		mRequestQueue.add(mStringRequest);
	}
	
	@Override
	protected void onResume() {
		// Refreshes the balance on every return to this screen for a logged-in user, e.g. after
		// visiting RechargeActivity.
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
		// Cancelling stops further onTick calls from writing to the views of a destroyed activity.
		if(time != null){
			time.cancel();
		}
		// Hands back whatever queue volleyGetRemainMoney created.
		VolleyUtils.release(mRequestQueue);
	}
	
	/**
	 * 初始化ViewPager，添加每一页Fragment
	 */
	private void InitViewPager(View parentView) {
		// Page 0 gets the project's descriptive text fields and page 1 gets the repay date and
		// project id, each through its own arguments Bundle.
		mPager = (ViewPager) parentView.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		Bundle infomap = new Bundle();
		Bundle investRecMap = new Bundle();
		Log.i(TAG, "-----"+project.getAcceptBank());
		infomap.putString("projectContent", project.getAcceptBank());
		infomap.putString("trueName", project.getFinaMan());
		infomap.putString("repayDate", project.getRepayedDate());
		infomap.putString("picPath", project.getPicPath());
		// A Bundle holds one value per key, so this replaces the acceptBank text put under
		// projectContent above.
		infomap.putString("projectContent", project.getProjectContent());
		infomap.putString("fundsUse", project.getFundsUse());
		infomap.putString("cfhAdvice", project.getCfhAdvice());
		
		investRecMap.putString("repayDate", project.getRepayedDate());
		investRecMap.putString("projectId", project.getId());
		
		Fragment fragmentZQZR = new FragmentZQZR_YCT();
		fragmentZQZR.setArguments(infomap);
		Fragment fragmentInvestRecord = new FragmentInvestRecord();
		fragmentInvestRecord.setArguments(investRecMap);
		
		// List order is page order, and it matches tab 0, tab 1 and the cases in onPageSelected.
		fragmentList.add(fragmentZQZR);
		fragmentList.add(fragmentInvestRecord);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}
	
	private void InitTextView(View parentView) {
		// Each tab gets a listener that holds its own index, so tapping a tab selects the page
		// with the same index.
		tab = new TextView[num];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = (TextView) parentView.findViewById(tabId[i]);
			tab[i].setOnClickListener(new txListener(i));
		}
	}

	/**
	 * 顶部线条
	 * @param parentView
	 */
	private void InitWidth(View parentView) {
		ivBottomLine = (ImageView) parentView
				.findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Each tab gets an equal share of the width, e.g. 1080 px over 2 tabs gives 540, which is
		// both the underline width and tab 1's offset.
		int screenW = dm.widthPixels;
		int avg = screenW / num;
		
		ivBottomLine.getLayoutParams().width = avg;
		
		position_zero = 0;
		position_one = avg;
	}
	
	/**
	 * Stores a tab index when constructed and switches the pager to that page on click; the page
	 * change then moves the underline through onPageSelected.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Slides the underline from the old tab's offset to the new one and swaps the highlight
		 * colours; the start comes from currIndex, so it is read before being updated.
		 */
		@Override
		public void onPageSelected(int pagerId) {
			Animation animation = null;
			switch (pagerId) {
			case 0:
				// Arriving on page 0 from page 1 slides from position_one back to position_zero,
				// e.g. from 540 to 0.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_zero,0, 0);
					
				}
				tab[0].setTextColor(resources.getColor(R.color.blue));
				tab[1].setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_one,0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.blue));
				break;
			}
			currIndex = pagerId;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}
}
