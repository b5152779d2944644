/*
 * Lists two security options and opens the matching screen when one is tapped: position 0 opens
 * LoginPasswordActivity and position 1 opens LocusMainActivity, following the order in which items
 * are added to mlist. The return icon and the hardware back key both finish the activity with the
 * same slide-out transition, so leaving looks the same either way.
 */
package com.quaravel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaravel.app.R;
import com.quaravel.app.adapter.MenuItemAdapter;
import com.quaravel.app.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SafetyCenterActivity extends Activity {
	private String tag = "SafetyCenterActivity";
	private ImageView returnIv;
	private View view;
	private ListView menuListView;
	private List<MenuItem> mlist = new ArrayList<MenuItem>();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		view = LayoutInflater.from(this).inflate(R.layout.safety_layout, null);
		setContentView(view);
		mContext = this;
		
		menuListView = (ListView) view.findViewById(R.id.menuListView);
		// Item order fixes the list positions, so the position checks in the click handler must
		// change together with this list.
		mlist.add(new MenuItem(R.drawable.message_icon, "登录密码", null));
		mlist.add(new MenuItem(R.drawable.usercenter4, "手势密码", null));
		
		menuListView.setAdapter(new MenuItemAdapter(this, mlist));
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				if(position == 0){
						intent.setClass(mContext, LoginPasswordActivity.class);
				}else if(position == 1){
						intent.setClass(mContext, LocusMainActivity.class);
				}
				startActivity(intent);
			}
		});
		
		returnIv = (ImageView) findViewById(R.id.returnIv);
		returnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes back here so that it uses the custom transition rather than the
		// default handling; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
