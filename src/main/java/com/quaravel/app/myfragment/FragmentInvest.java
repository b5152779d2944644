/*
 * Shows three tab pages in a ViewPager, with a row of tab labels and a sliding underline image
 * beneath them. onCreateView first measures the screen to get the underline's x offset for each
 * tab, then binds the labels, then attaches the pages. Last, it places the underline under tab 0.
 * Tapping a label selects its page. Each page change runs MyOnPageChangeListener, which animates
 * the underline from the previous tab's offset to the new one, recolours the labels and stores the
 * new index in currIndex.
 */
package com.quaravel.app.myfragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.adapter.MyFragmentPagerAdapter;
import com.quaravel.app.myfragment.tab.FragmentSRDZ;
import com.quaravel.app.myfragment.tab.FragmentYPT;
import com.quaravel.app.myfragment.tab.FragmentZQZR;

import java.util.ArrayList;

public class FragmentInvest extends Fragment {
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment
	private ImageView ivBottomLine;//动画图片
	private TextView[] tab;
	private int currIndex = 0;//当前页卡编号
	private int bottomLineWidth;//动画图片宽度
	private int position_one;//页卡1 -> 页卡2 偏移量
	private int position_two;//页卡1 -> 页卡3 偏移量
	/**
	 * Underline offset under the first tab; InitWidth computes it, and the other two offsets are
	 * built on it.
	 */
	private int position_zero = 0;
	Resources resources;

    /**
     * Label view ids in page order, so tab[i] matches page i of fragmentList and index i of
     * txListener.
     */
    private int[] tabId = new int[]{R.id.tab_ypt,R.id.tab_zqrz,R.id.tab_srdz};
	public static final int num = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invest_layout, null);		
		resources = this.getResources();	
		
		InitWidth(view);
		// InitWidth runs first because it binds ivBottomLine and the offsets used below.
		// InitTextView fills tab before the pager gets the listener that recolours those labels.
		InitTextView(view);
		InitViewPager(view);
		currIndex = 0;
		// A zero-length move with fillAfter leaves the underline drawn at position_zero, under the
		// first tab, whose label then gets the selected colour.
		TranslateAnimation animation = new TranslateAnimation(position_zero, position_zero, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);		
		tab[0].setTextColor(resources.getColor(R.color.lightwhite));		
		
		return view;
	}
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager(View parentView) {
		mPager = (ViewPager) parentView.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		
		Fragment fg1 = new FragmentYPT();
		Fragment fg2 = new FragmentZQZR();
		Fragment fg3 = new FragmentSRDZ();
		
		fragmentList.add(fg1);
		fragmentList.add(fg2);
		fragmentList.add(fg3);
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}
	/**
	 * 初始化标题
	 */
	private void InitTextView(View parentView) {
		tab = new TextView[num];
        for(int i=0;i<tab.length;i++)
        {
        	tab[i] = (TextView)parentView.findViewById(tabId[i]);
        	tab[i].setOnClickListener(new txListener(i));
        }
	}
	/**
	 * 通过WindowManager获取
	 */
	private void InitWidth(View parentView) {
		ivBottomLine = (ImageView)parentView.findViewById(R.id.iv_bottom_line);
		// Uses the width from the layout params, which is available before the view is measured.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Each tab owns a slot of screenW/num pixels, and the underline is centred in its slot.
		// For example, screenW 1080 and width 200 give a slot of 360, position_zero (360-200)/2 =
		// 80, position_one 440 and position_two 800.
		position_zero=(screenW/num-bottomLineWidth)/2;
		position_one=position_zero+(screenW/num);
		position_two=(screenW/num)+(screenW/num)+position_zero;	
	}
	
    /**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// The animation starts at the offset of the tab in currIndex and ends at the offset of
			// arg0. The new label turns lightwhite and the other two turn white.
			switch (arg0) {
			case 0:
				System.out.println("0arg0-->"+arg0);
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_zero, 0, 0);
					tab[0].setTextColor(resources.getColor(R.color.lightwhite));
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_zero, 0, 0);
					tab[0].setTextColor(resources.getColor(R.color.lightwhite));
				}
				tab[1].setTextColor(resources.getColor(R.color.white));
				tab[2].setTextColor(resources.getColor(R.color.white));
				
				break;
			case 1:
				System.out.println("1arg0-->"+arg0);
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_one, 0, 0);
					tab[1].setTextColor(resources.getColor(R.color.lightwhite));
				}
			
				if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					tab[1].setTextColor(resources.getColor(R.color.lightwhite));

				}
				tab[0].setTextColor(resources.getColor(R.color.white));
				tab[2].setTextColor(resources.getColor(R.color.white));
				break;
			case 2:
				System.out.println("2arg0-->"+arg0);
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					tab[2].setTextColor(resources.getColor(R.color.lightwhite));
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(position_zero, position_two, 0, 0);
					tab[2].setTextColor(resources.getColor(R.color.lightwhite));
				}
				tab[1].setTextColor(resources.getColor(R.color.white));
				tab[0].setTextColor(resources.getColor(R.color.white));
				break;
			}
			
			// Remembers the selected tab so the next change animates from its offset.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	
	/**
	 * Handles clicks on one label. index is fixed to the tab's position when the handler is built.
	 * setCurrentItem then triggers onPageSelected, which moves the underline.
	 */
	public class txListener implements View.OnClickListener
	{
		private int index=0;
		
		public txListener(int i)
		{
			index = i;
		}
		public void onClick(View v)
		{
			mPager.setCurrentItem(index);
		}
	}
}
