/*
 * Builds the account screen, which has a greeting line and two icon menus shown through
 * MenuItemAdapter. The greeting and its click target depend on the user held by GApplication. With
 * no user it opens LoginActivity, and with a user whose nickname is null it opens
 * IdentityVerifyActivity. Otherwise the text shows the nickname. initUser sets the greeting when
 * the view is made, and onResume repeats the same check. Only the second menu reacts to taps.
 */
package com.quaravel.app.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.activity.IdentityVerifyActivity;
import com.quaravel.app.activity.InvestRecordActivity;
import com.quaravel.app.activity.LoginActivity;
import com.quaravel.app.adapter.MenuItemAdapter;
import com.quaravel.app.model.MenuItem;
import com.quaravel.app.model.invest.User;

import java.util.ArrayList;
import java.util.List;

/***
 * 账户中心界面
 */
public class FragmentAccount extends Fragment{

	private ListView menuListView,menuListView2;
	private TextView nameTv;
	private String TAG = "FragmentAccount";
	
	private List<MenuItem> mlist = new ArrayList<MenuItem>();
	private List<MenuItem> mlist2 = new ArrayList<MenuItem>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_layout, container, false);
		Log.i(TAG, "--------onCreateView");
		
		menuListView = (ListView)view.findViewById(R.id.menuListView);
		menuListView2 = (ListView)view.findViewById(R.id.menuListView2);
		
		// The lists are fields, so they outlive a destroyed view. They are cleared before
		// refilling, or a recreated view would show every item twice.
		mlist.clear();
		mlist2.clear();
		mlist.add(new MenuItem(R.drawable.chongzhi,"充值",null));
		mlist.add(new MenuItem(R.drawable.tixian,"提现",null));
		
		mlist2.add(new MenuItem(R.drawable.touzijil,"投资记录",null));
		mlist2.add(new MenuItem(R.drawable.zaiquanzhuanrang,"债权转让记录",null));
		mlist2.add(new MenuItem(R.drawable.jiaoyimingxi,"交易明细",null));
		
		initUser(view);
		
		menuListView.setAdapter(new MenuItemAdapter(getActivity(),mlist));
		menuListView2.setAdapter(new MenuItemAdapter(getActivity(),mlist2));
		menuListView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first row of the second menu (投资记录) opens a screen; taps on its other
				// rows do nothing.
				if(position==0){
					Intent intent = new Intent();
					intent.setClass(getActivity(), InvestRecordActivity.class);
					startActivity(intent);
				}
			}

		});
		
		return view;
	}
	/**
	 * 初始化用户相关信息
	 */
	private void initUser(View view){
		nameTv = (TextView)view.findViewById(R.id.centTV);
	
		// The application context is cast to GApplication, which holds the current user; null
		// means nobody is logged in.
		GApplication ga = (GApplication)getActivity().getApplicationContext() ;
		User currentUser = ga.getCurrentUser();
		if(currentUser==null){
			nameTv.setText("您好!请登录!");
			nameTv.setOnClickListener(new OnclickListenerLogin());
		}else if(currentUser.getNickname()==null){
			nameTv.setText("您好,请点击进行实名认证");
			nameTv.setOnClickListener(new OnclickListenerIdentityVerify());
		}else{
			nameTv.setText(currentUser.getNickname());
		}
	}

	@Override
	public void onResume() {
		// This runs after onCreateView, so nameTv is already bound. Repeating the branching
		// refreshes the greeting after returning from the login or verification activity.
		GApplication ga = (GApplication)getActivity().getApplicationContext() ;
		User currentUser = ga.getCurrentUser();
		if(currentUser==null){
			nameTv.setText("您好!请登录!");
			nameTv.setOnClickListener(new OnclickListenerLogin());
		}else if(currentUser.getNickname()==null){
			nameTv.setText("您好,请点击进行实名认证");
			nameTv.setOnClickListener(new OnclickListenerIdentityVerify());
		}else{
			nameTv.setText(currentUser.getNickname());
		}
		super.onResume();
	}
	/**
	 * 登录
	 */
	private class OnclickListenerLogin implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 实名认证
	 *
	 */
	private class OnclickListenerIdentityVerify implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), IdentityVerifyActivity.class);
			startActivity(intent);
		}
	}
}
