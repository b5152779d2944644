/*
 * Hosts four fragments declared in the layout (home, product, account, more) and a bottom bar of
 * four image buttons with text labels. Tapping button i calls changeButtonAndFragment(i), which
 * hides all four fragments and shows the chosen one. The account tab, at index 2, is shown only
 * when the application holds a current user; otherwise it records ENTER_MAIN as the login entrance
 * and opens LoginActivity. onResume sees that entrance on return, retries tab 2, and then resets
 * the entrance. Pressing back twice within two seconds finishes the activity and exits the
 * process.
 */
package com.quaravel.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravel.app.activity.LoginActivity;
import com.quaravel.app.myfragment.FragmentAccountCenter;
import com.quaravel.app.myfragment.FragmentMain;
import com.quaravel.app.myfragment.FragmentMore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用主页、投资、更多等导航页面
 *
 */
public class MainActivity extends FragmentActivity {

	private String tag = MainActivity.class.getSimpleName();
	private Fragment[] mfragments;
	private ImageButton[] menuBtn;
	/**
	 * These arrays are parallel and indexed by tab position 0 to 3, so adding a tab means
	 * extending each of them, the size-4 arrays built in onCreate, and every hide chain.
	 */
	private int[] btnTxt = { R.id.tx1, R.id.tx2, R.id.tx3, R.id.tx4 };
	private int[] btnId = { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4 };
	private int[] btnSrc = { R.drawable.index01, R.drawable.invest01,
			R.drawable.account01, R.drawable.more01 };
	private int[] btnSrcPress = { R.drawable.index11, R.drawable.invest11,
			R.drawable.account11, R.drawable.more11 };
	private int[] fragmentId = { R.id.fragement_main, R.id.fragement_product,
			R.id.fragement_account, R.id.fragement_more };
	private int index = 0;
	/**
	 * Stores the tab whose label is currently blue, so the next switch can restore that label to
	 * defaultColor.
	 */
	private int beforeIndex;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Captured from the first label in onCreate before it is recoloured, so it holds the layout's
	 * original text colour.
	 */
	private int defaultColor;
	private static final int REQUEST_CODE_SCAN = 1;
	Message m = null;
	private String isLocus;

	/** 用于判断是否退出 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A value of "1" makes onCreate open the login screen once setup is finished.
		isLocus = (String) this.getIntent().getSerializableExtra("isLocus");
		// permitAll lets this thread do disk and network work without StrictMode flagging it.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		mfragments = new Fragment[4];
		fragmentManager = getSupportFragmentManager();
		for (int i = 0; i < mfragments.length; i++) {
			// Fragments come from the layout by id, and the later casts assume index 0 is
			// FragmentMain, 2 is FragmentAccountCenter and 3 is FragmentMore.
			mfragments[i] = fragmentManager.findFragmentById(fragmentId[i]);
		}
		// All four fragments are hidden first, and then only the home fragment is shown.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mfragments[0]).hide(mfragments[1]).hide(mfragments[2])
				.hide(mfragments[3]);
		((FragmentMain) mfragments[index]).setParentActivity(this);
		fragmentTransaction.show(mfragments[index]).commit();
		setFragmentIndicator();
		menuBtn = new ImageButton[4];
		for (int i = 0; i < btnSrc.length; i++) {
			menuBtn[i] = (ImageButton) this.findViewById(btnId[i]);
			menuBtn[i].setImageResource(btnSrc[i]);
			menuBtn[i].setOnClickListener(new txListener(i));
		}
		menuBtn[index].setImageResource(btnSrcPress[index]);
		TextView tv = (TextView) this.findViewById(btnTxt[index]);
		// The colour has to be read before setTextColor, or defaultColor would capture the
		// highlight blue rgb(34,136,203).
		defaultColor = tv.getCurrentTextColor();
		tv.setTextColor(Color.rgb(34, 136, 203));
		beforeIndex = 0;
		if ("1".equals(isLocus)) {
			locusByLogin();
		}
	}

	/**
	 * 加载每个导航的fragment
	 * 
	 * @param index
	 */
	public void changeButtonAndFragment(int index) {
		// A committed FragmentTransaction cannot be committed again, so each switch begins a new
		// one that hides all four fragments.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mfragments[0]).hide(mfragments[1]).hide(mfragments[2])
				.hide(mfragments[3]);
		if (index != 2) {
			for (int i = 0; i < menuBtn.length; i++) {
				menuBtn[i].setImageResource(btnSrc[i]);
			}
			// 若不是账户页面则直接提交FragmentTransaction
			TextView btv = (TextView) this.findViewById(btnTxt[beforeIndex]);
			btv.setTextColor(defaultColor);
			TextView ctv = (TextView) this.findViewById(btnTxt[index]);
			ctv.setTextColor(Color.rgb(34, 136, 203));
			beforeIndex = index;
			menuBtn[index].setImageResource(btnSrcPress[index]);
			fragmentTransaction.show(mfragments[index]).commit();
			// The more tab is refreshed through getFragments().get(3), which relies on the
			// manager's list order matching the layout order.
			if (index == 3)
			{
				((FragmentMore) fragmentManager.getFragments().get(3)).checkLogin();
				((FragmentMore) fragmentManager.getFragments().get(3)).changeBtnText();
			}
		} else {
			// 若是账户页面，判断登录后则提交FragmentTransaction
			GApplication ga = (GApplication) getApplicationContext();
			// Without a current user, nothing below this branch is committed, so the current tab
			// stays visible and beforeIndex is unchanged.
			if (ga.getCurrentUser() != null) {
				for (int i = 0; i < menuBtn.length; i++) {
					menuBtn[i].setImageResource(btnSrc[i]);
				}
				TextView btv = (TextView) this.findViewById(btnTxt[beforeIndex]);
				btv.setTextColor(defaultColor);
				TextView ctv = (TextView) this.findViewById(btnTxt[index]);
				ctv.setTextColor(Color.rgb(34, 136, 203));
				beforeIndex = index;
				menuBtn[index].setImageResource(btnSrcPress[index]);
				fragmentTransaction.show(mfragments[index]).commit();
				((FragmentAccountCenter) fragmentManager.getFragments().get(2)).flashUserData();
			} else {
				// 设置登录入口为主页
				ga.setLoginEntrance(GApplication.ENTER_MAIN);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				// Passing 0, 0 turns off the open animation for the login screen.
				this.overridePendingTransition(0, 0);
			}

		}
		// Every tap on the home tab reloads the project data, including taps on the tab already
		// showing.
		if (index == 0) {
			((FragmentMain) fragmentManager.getFragments().get(0))
					.initProjectData();
		}
	}

	@Override
	protected void onResume() {
		((FragmentMore) fragmentManager.getFragments().get(3)).changeBtnText();
		// 从登录页面登录成功后
		GApplication ga = (GApplication) getApplicationContext();
		// ENTER_MAIN is set by the account tab before it launches login, so returning here retries
		// tab 2. The entrance is then reset to ENTER_NOT so later resumes do not repeat the retry.
		if (ga.getLoginEntrance() == GApplication.ENTER_MAIN) {
			changeButtonAndFragment(2);
		}
		// 重置登录入口
		ga.setLoginEntrance(GApplication.ENTER_NOT);
		super.onResume();
	}

	/**
	 * 设置fragment
	 */
	private void setFragmentIndicator() {

	}

	/**
	 * 实现导航菜单的点击事件
	 *
	 */
	public class txListener implements View.OnClickListener {

		/**
		 * Fixed at construction from the loop counter in onCreate, so each listener always
		 * switches to its own tab.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			changeButtonAndFragment(index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听按键事件用于实现连续点击返回键两次退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 若为两连点则退出
			exitBy2Click();
		}
		// Every key is returned unconsumed, and super.onKeyDown is never called.
		return false;
	}

	/**
	 * 退出
	 */
	private void exitBy2Click() {
		// isExit is static, so the two-second window applies across instances in the process. For
		// example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms just re-arm
		// the window, because the Timer thread has already cleared it.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出安盈理财", Toast.LENGTH_SHORT).show();
			// 若几秒钟后没点击，则将isExit值变为false
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);

		} else {
			finish();
			// After finish(), System.exit(0) ends the whole process rather than only this
			// activity.
			System.exit(0);
		}
	}

	/**
	 * Opens login without setting a login entrance, so this path alone does not make onResume
	 * switch to the account tab.
	 */
	private void locusByLogin()
	{
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
}
