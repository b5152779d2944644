/*
 * Base activity shared by the app's screens. onCreate records the screen size, and the hardware
 * back key finishes the activity with a slide-right animation. Subclasses can also use a common
 * top-centred toast.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quaravel.app.R;

public class BaseActivity extends FragmentActivity{
	
	/**
	 * The screen size in pixels is stored in static fields. Every BaseActivity overwrites them in
	 * onCreate, and any class can read the latest values.
	 */
	public static float ScreenW;
	public static float ScreenH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSize();
	}
	
	/**
	 * 重写键盘监听事件
	 * 作用：监听点击返回键时，执行的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the platform's default back handling never runs. All other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 统一使用Toast，位于屏幕中上位置的短暂提示
	 * @param context
	 * @param val
	 */
	public void makeCommonToast(Context context,String val) {  
		// The toast is anchored at the top centre, offset 100 pixels down.
		Toast toast = Toast.makeText(context, val, 100);  
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);//设置提示在顶部居中  
		toast.show();  
	}
	
	/**
	 * 获取用户屏幕尺寸
	 */
	public void initSize(){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ScreenW =dm.widthPixels;
			ScreenH =dm.heightPixels;
	}
	
}
