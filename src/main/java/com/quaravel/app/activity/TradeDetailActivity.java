/*
 * Shows trade records in five swipeable tab pages, with a blue label and a sliding underline
 * marking the current tab. onCreate runs three setup steps in order: underline offsets, then tab
 * labels, then the pager. The offsets and the tab array are shared with the page-change listener,
 * so both must exist before any page can be selected. Tapping a label only moves the pager; the
 * listener then recolors the labels and slides the underline from the tab in currIndex to the new
 * one.
 */
package com.quaravel.app.activity;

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
import com.quaravel.app.myfragment.tab.FragmentAll;
import com.quaravel.app.myfragment.tab.FragmentInvest;
import com.quaravel.app.myfragment.tab.FragmentRecharge;
import com.quaravel.app.myfragment.tab.FragmentRecpayments;
import com.quaravel.app.myfragment.tab.FragmentWidthdraw;

import java.util.ArrayList;

public class TradeDetailActivity extends BaseActivity {
	private String TAG = "TradeDetailActivity";
	private ImageView returnIv;
	private ImageView ivBottomLine;
	/**
	 * Index i of this array, of tabId and of the pager's fragment list all refer to the same tab.
	 */
	private TextView[] tab;
	/**
	 * The order of these ids fixes each tab's index, so it must stay in step with the fragment
	 * order in InitViewPager.
	 */
	private int[] tabId = new int[] { R.id.tabTradeDetailAll, R.id.tabTradeDetailInvest,
			R.id.tabTradeDetailRecharge, R.id.tabTradeDetailWithdraw,R.id.tabTradeDetailRecpayment};
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private Resources resources;
	/**
	 * Index of the page selected last, used as the start point of the next underline slide.
	 */
	private int currIndex = 0;
	/**
	 * Left x offset in pixels of the underline under each tab, filled in by InitWidth.
	 */
	private int position_one, position_two, position_three, position_four;
	private int position_zero = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail_layout);
		
		resources = this.getResources();
		
		returnIv = (ImageView) findViewById(R.id.returnIv);
		// The back arrow closes this screen and plays a slide animation as it leaves.
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TradeDetailActivity.this.finish();
				TradeDetailActivity.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		
		// Offsets must be set before the pager can fire page changes, and tab must be filled
		// before the listener recolors labels.
		InitWidth();
		InitTextView();
		InitViewPager();
		
		//启动默认第1Tab页
		tab[0].setTextColor(resources.getColor(R.color.blue));
	}
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.tradeDetailViewpager);
		fragmentList = new ArrayList<Fragment>();
		// 全部记录
		Fragment fragmentAll = new FragmentAll();
		// 投资记录
		Fragment fragmentInvest = new FragmentInvest();
		// 充值记录
		Fragment fragmentRecharge = new FragmentRecharge();
		// 提现记录
		Fragment fragmentWithdraw = new FragmentWidthdraw();
		// 还款记录
		Fragment fragmentRecpayment = new FragmentRecpayments();
		// Add order makes page i match tab i; moving a fragment here without moving its id in
		// tabId shows the wrong label highlighted.
		fragmentList.add(fragmentAll);
		fragmentList.add(fragmentInvest);
		fragmentList.add(fragmentRecharge);
		fragmentList.add(fragmentWithdraw);
		fragmentList.add(fragmentRecpayment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// The listener, not the tab clicks, drives the underline and colors, so swipes and taps
		// behave the same.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.tradeDetailBottomLine);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Screen width is split into equal slots, e.g. 1080 px / 5 tabs = 216, giving offsets 0,
		// 216, 432, 648 and 864. Integer division drops any remainder, so 1082 px also yields 216.
		int avg = screenW / tabId.length;
		// The underline spans exactly one tab slot.
		ivBottomLine.getLayoutParams().width = avg;
		position_zero = 0;
		position_one = avg;
		position_two = avg * 2;
		position_three = avg * 3;
		position_four = avg * 4;
	}

	private void InitTextView() {
		// Five labels, one per entry in tabId.
		tab = new TextView[5];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = (TextView) findViewById(tabId[i]);
			// Each listener captures its own index so a tap selects the matching page.
			tab[i].setOnClickListener(new txListener(i));
		}
	}
	/**
	 * Maps a tapped label to its page index and hands the switch to the pager.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;
		public txListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Only the page changes here; the recolor and slide happen in onPageSelected.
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
			// For the new position, picks the slide that starts at the old tab's offset and ends
			// at the new tab's offset. For example, going from tab 1 to tab 3 slides the line from
			// x 216 to x 648 on a 1080 px screen. Then only the selected label is set to blue.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_zero, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_zero, 0, 0);
				}
				if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_zero, 0, 0);
				}
				if (currIndex == 4) {
					animation = new TranslateAnimation(position_four, position_zero, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.blue));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.black));
				tab[3].setTextColor(resources.getColor(R.color.black));
				tab[4].setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_one, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				}
				if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);

				}
				if (currIndex == 4) {
					animation = new TranslateAnimation(position_four, position_one, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.blue));
				tab[2].setTextColor(resources.getColor(R.color.black));
				tab[3].setTextColor(resources.getColor(R.color.black));
				tab[4].setTextColor(resources.getColor(R.color.black));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_two, 0, 0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);

				}
				if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);

				}
				if (currIndex == 4) {
					animation = new TranslateAnimation(position_four, position_two, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.blue));
				tab[3].setTextColor(resources.getColor(R.color.black));
				tab[4].setTextColor(resources.getColor(R.color.black));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero,
							position_three, 0, 0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_three, 0, 0);

				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_three, 0, 0);
				}
				if (currIndex == 4) {
					animation = new TranslateAnimation(position_four,
							position_three, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.black));
				tab[3].setTextColor(resources.getColor(R.color.blue));
				tab[4].setTextColor(resources.getColor(R.color.black));
				break;
			case 4:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero,
							position_four, 0, 0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_four, 0, 0);

				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_four, 0, 0);
				}
				if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_four, 0, 0);
				}
				tab[0].setTextColor(resources.getColor(R.color.black));
				tab[1].setTextColor(resources.getColor(R.color.black));
				tab[2].setTextColor(resources.getColor(R.color.black));
				tab[3].setTextColor(resources.getColor(R.color.black));
				tab[4].setTextColor(resources.getColor(R.color.blue));
				break;

			default:
				break;
			}
			// Updated after the switch, because the switch needs the old value to choose the start
			// point.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The slide takes 300 ms.
			animation.setDuration(300);
			// The animation moves the line's drawing only, which is why fill-after is needed to
			// keep it under the new tab.
			ivBottomLine.startAnimation(animation);
		}

	}
}
