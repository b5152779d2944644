/*
 * Shows the coupon list as three swipeable pages, backed by FragmentCouponDetail with status 0, 1
 * and 2, under a row of tab labels and a sliding underline. Tapping a tab only moves the
 * ViewPager. The page-change listener then recolors the labels and animates the underline, so taps
 * and swipes take the same path. The underline width and the three x offsets are computed once
 * from the screen width. currIndex remembers the last page so each animation knows where to start.
 */
package com.quaravel.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.adapter.MyFragmentPagerAdapter;
import com.quaravel.app.myfragment.tab.FragmentCouponDetail;

import java.util.ArrayList;

/**
 * 我的加息券：未使用、已使用、已过期三个页卡
 * 
 */
public class FragmentCouponActivity extends BaseActivity {
	private String TAG = "FragmentCouponActivity";
	private ImageView returnIv;
	private ImageView ivBottomLine;
	private TextView goCouponTv;
	private TextView[] tab;
	/**
	 * Resource ids of the tab labels in page order. Its length also sets how many equal slots the
	 * screen width is split into.
	 */
	private int[] tabId = new int[] { R.id.tab_coupon_notused,
			R.id.tab_coupon_used, R.id.tab_coupon_expire };
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private Resources resources;
	/**
	 * Index of the page shown last. onPageSelected uses it as the start of the underline animation
	 * and then overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * X offsets in pixels of the underline under each tab, filled in by InitWidth.
	 */
	private int position_one, position_two;
	private int position_zero = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_coupon_layout);

		resources = this.getResources();

		returnIv = (ImageView) findViewById(R.id.returnIv);
		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentCouponActivity.this.finish();
				FragmentCouponActivity.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		// 加息券使用规则
		goCouponTv = (TextView) findViewById(R.id.goCouponTv);
		goCouponTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FragmentCouponActivity.this, CouponRulesAcitvity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// InitWidth must run before any page change so the offsets are set. InitTextView must run
		// before the tab[0] call below and before the listener touches the array.
		InitWidth();
		InitTextView();
		InitViewPager();

		//启动默认第1Tab页
		tab[0].setTextColor(resources.getColor(R.color.blue));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		// 未使用
		Fragment notUsed = new FragmentCouponDetail(0);
		// 已使用
		Fragment used = new FragmentCouponDetail(1);
		// 已过期
		Fragment expire = new FragmentCouponDetail(2);
		fragmentList.add(notUsed);
		fragmentList.add(used);
		fragmentList.add(expire);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Each tab gets an equal share of the width: on a 1080 px wide screen avg is 360, giving
		// offsets 0, 360 and 720.
		int avg = screenW / tabId.length;
		ivBottomLine.getLayoutParams().width = avg;
		position_zero = 0;
		position_one = avg;
		position_two = avg * 2;
	}

	private void InitTextView() {
		tab = new TextView[3];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = (TextView) findViewById(tabId[i]);
			// Each listener keeps its own index, so tab i always selects page i.
			tab[i].setOnClickListener(new txListener(i));
		}
	}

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

	/** 页面切换时移动下划线并更新选项卡颜色 **/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			Log.i(TAG, new Integer(position).toString());
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					// Offsets are measured from the underline's laid-out position, which stays at
					// 0. On a 1080 px screen, moving from tab 1 to tab 0 animates x from 360 to 0.
					animation = new TranslateAnimation(position_one, position_zero, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_zero, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.blue));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_one, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.blue));
				tab[2].setTextColor(resources.getColor(R.color.black));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_two, 0, 0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.blue));
				break;

			default:
				break;
			}
			// Saved before the animation starts so the next selection animates from this page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}
}
