/*
 * Shows three fragment pages in a swipeable pager, with three tab labels above it and an underline
 * bar that slides under the selected tab. onCreate sizes the bar and its per-tab offsets first,
 * then wires the tab labels, then builds the pager and attaches the page listener. A tab click
 * only moves the pager. The page listener then recolours the labels and animates the bar from the
 * previous page's offset to the new one. currIndex is the shared state that remembers the previous
 * page between selections.
 */
package com.quaravel.app.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.adapter.MyFragmentPagerAdapter;
import com.quaravel.app.myfragment.tab.FragmentEndPj;
import com.quaravel.app.myfragment.tab.FragmentRepayPj;
import com.quaravel.app.myfragment.tab.FragmentTenderPj;

import java.util.ArrayList;

public class InvestRecordActivity extends BaseActivity {

	private ViewPager mPager;
	private ImageView ivBottomLine;
	private ArrayList<Fragment> fragmentList;
	private TextView[] tab;
	/**
	 * Order matters: index i here is pager page i and tab[i]. The array length (3) also divides
	 * the screen width in InitWidth.
	 */
	private int [] tabId={R.id.tab_tender_project,R.id.tab_repay_project,R.id.tab_end_project};
	/**
	 * Holds the previously selected page. onPageSelected reads it to pick the animation start,
	 * then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * The three position fields are horizontal pixel offsets of the underline bar, one per tab
	 * slot.
	 */
	private	int position_zero = 0;// 移动条第一张位置

	private int position_one;// 移动条第二张位置

	private int position_two;// 移动条第三张位置

	Resources resources;
	private ImageView returnIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_record_layout);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		// Back arrow closes this screen with a right-slide transition pair.
		returnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InvestRecordActivity.this.finish();
				InvestRecordActivity.this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
				
				
			}
		});
		
		
		resources=getResources();
		// InitWidth must run before any page change so the offsets are set. InitTextView must run
		// before InitViewPager so tab[] exists when the listener recolours labels.
		InitWidth();
		InitTextView();
		InitViewPager();
		// Marks the first label as active, matching the pager's starting page 0.
		tab[0].setTextColor(resources.getColor(R.color.blue));
	
	}

	private void InitViewPager() {
		mPager=(ViewPager)findViewById(R.id.investRecordviewpager);
		fragmentList=new ArrayList<Fragment>();

		Fragment fTenderProject=new FragmentTenderPj();
		Fragment fRepayProject=new FragmentRepayPj();
		Fragment fEndProject=new FragmentEndPj();

		fragmentList.add(fTenderProject);
		fragmentList.add(fRepayProject);
		fragmentList.add(fEndProject);
		// The adapter receives the fragments in tabId order, so page indices line up with tab
		// indices.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
		
	}

	private void InitTextView() {
		tab=new TextView[3];
		for(int i=0;i<tab.length;i++){
			tab[i]=(TextView)findViewById(tabId[i]);
			tab[i].setOnClickListener(new txListener(i));
		}

	}

	/**
	 * Splits the screen width into equal slots and gives the bar one slot's width. For example,
	 * 1080 px / 3 = 360, so the offsets are 0, 360 and 720.
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line2);
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenW = dm.widthPixels;  
        // 获取分辨率宽度  
        // 每个页卡占屏幕宽度的等分，移动条宽度与之相同
        int avg=screenW/tabId.length;
        LayoutParams parmas=ivBottomLine.getLayoutParams();
        parmas.width=avg;
        position_zero=0;
        position_one = avg;
        position_two = avg +avg;
		
	}
	/**
	 *  TextView 的监听
	 */
	
	public class txListener implements View.OnClickListener{
		 private int index = 0;  
		    /**
		     * Each listener keeps the fixed page index of the label it was attached to.
		     */
		    public txListener(int i){  
		        index = i;  
		    }  

		public void onClick(View v) {
			
			// Only switches the page; colours and the bar are updated by onPageSelected as a
			// result.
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
	        	System.out.println("0arg0-->" + arg0) ;
	            if (currIndex == 1 ) {  
	                animation = new TranslateAnimation(position_one, position_zero, 0, 0);  
	            } 
	            if (currIndex == 2 ) {  
	                animation = new TranslateAnimation( position_two, position_zero, 0, 0);  
	            }
	            tab[0].setTextColor(resources.getColor(R.color.blue) );
	        	tab[1].setTextColor(resources.getColor(R.color.black));
	        	tab[2].setTextColor(resources.getColor(R.color.black));
	            break;  
	        case 1:  
	        	 
	            if (currIndex == 0) {  
	                animation = new TranslateAnimation(position_zero, position_one, 0, 0);  
	            } else if (currIndex == 2) {  
	                animation = new TranslateAnimation( position_two, position_one, 0, 0);  
	            }  
	            tab[1].setTextColor(resources.getColor(R.color.blue) );
	        	tab[0].setTextColor(resources.getColor(R.color.black));
	        	tab[2].setTextColor(resources.getColor(R.color.black));
	            break;
	        case 2:  
	            if (currIndex == 0) {  
	                animation = new TranslateAnimation( position_zero, position_two, 0, 0);  
	            } else if (currIndex == 1) {  
	                animation = new TranslateAnimation(position_one, position_two, 0, 0);  
	            } 
	            tab[2].setTextColor(resources.getColor(R.color.blue) );
	        	tab[0].setTextColor(resources.getColor(R.color.black));
	        	tab[1].setTextColor(resources.getColor(R.color.black));
	            break;  
	        }  
	        // Updated only after the switch, because every branch above reads the previous page.
	        currIndex = arg0;  
	        // Without fill-after the bar would jump back to its layout position when the 300 ms
	        // animation ends.
	        animation.setFillAfter(true);// True:图片停在动画结束位置  
	        animation.setDuration(300);  
	        ivBottomLine.startAnimation(animation) ;  

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

}
