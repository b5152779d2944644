/*
 * Builds the More tab: a fixed four-row menu plus one login/logout button, both driven by whether
 * GApplication currently holds a user. Every click first calls checkLogin to refresh isLogin from
 * the application object, so no handler relies on state from when the view was built. A menu row
 * resolves to an Activity intent that is started with a slide animation. The last row instead runs
 * a version comparison that only shows a toast. The button either clears the user and relabels
 * itself through changeBtnText, or opens LoginActivity.
 */
package com.quaravel.app.myfragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.activity.AboutActivity;
import com.quaravel.app.activity.FeedbackActivity;
import com.quaravel.app.activity.LoginActivity;
import com.quaravel.app.activity.SiteMessageActivity;
import com.quaravel.app.adapter.MenuItemAdapter;
import com.quaravel.app.model.MenuItem;
import com.quaravel.app.sms.service.SMSHelperService;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多：站内消息、意见反馈、关于我们、版本检测，登录/退出登录
 * 
 */
public class FragmentMore extends Fragment {
	private String TAG = "FragmentMore";
	private Button btnLoginOut;
	private ListView menuListView;
	/**
	 * Backing list for the menu adapter; it is a field, so it outlives the view and is rebuilt in
	 * each onCreateView.
	 */
	private List<MenuItem> mlist = new ArrayList<MenuItem>();
	// 是否已登录
	private boolean isLogin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_more_layout,
				container, false);
		btnLoginOut = (Button) layout.findViewById(R.id.btnLoginOut);
		menuListView = (ListView) layout.findViewById(R.id.menuListView);
		// onCreateView can run again on the same fragment instance, for example after navigating
		// back. Without clearing, the rows would be appended a second time.
		mlist.clear();
		// Row order fixes the positions the click handler uses: 0 site messages, 1 feedback, 2
		// about us, 3 version check.
		mlist.add(new MenuItem(R.drawable.message_icon, "站内消息", null));
		mlist.add(new MenuItem(R.drawable.advice_icon, "意见反馈", null));
		mlist.add(new MenuItem(R.drawable.about_icon, "关于我们", null));
		mlist.add(new MenuItem(R.drawable.version_icon, "版本检测", null));
		menuListView.setAdapter(new MenuItemAdapter(getActivity(), mlist));
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				// Refreshed on every click, because the user may have logged in or out on another
				// screen since this view was built.
				checkLogin();
				if (position == 0) {
					// 站内消息需要先登录；意见反馈在提交时自己要求登录
					if (isLogin) {
						intent.setClass(getActivity(), SiteMessageActivity.class);
					} else {
						intent.setClass(getActivity(), LoginActivity.class);
					}
				} else if (position == 1) {
					intent.setClass(getActivity(), FeedbackActivity.class);
				} else if (position == 2) {
					intent.setClass(getActivity(), AboutActivity.class);
				} else {
					// The final else catches position 3 and any later position. It returns before
					// startActivity, because no class was set on the intent for this case.
					checkVersion();
					return;
				}
				startActivity(intent);
				// 渐入
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		btnLoginOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLogin();
				if (isLogin) {
					// 退出登录
					GApplication ga = (GApplication) getActivity()
							.getApplicationContext();
					// Logging out here consists only of passing null to setUser on the application
					// object; no other state is touched.
					ga.setUser(null);
					makeCommonToast(getActivity(), "已退出登录");
					// changeBtnText calls checkLogin again, so the label follows the application's
					// current user rather than the isLogin value tested above.
					changeBtnText();
				} else {
					// Not logged in: the button opens LoginActivity and leaves its own label
					// unchanged.
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		return layout;
	}

	/**
	 * 判断当前是否有用户登录
	 */
	public void checkLogin() {
		// getActivity() supplies the context, so this needs the fragment to be attached to an
		// activity when it is called.
		GApplication ga = (GApplication) getActivity().getApplicationContext();
		isLogin = ga.getCurrentUser() != null;
	}

	/**
	 * 按登录状态显示登录或退出登录
	 */
	public void changeBtnText() {
		// The label is chosen from a fresh check, not from the previous value of isLogin.
		checkLogin();
		if (isLogin) {
			btnLoginOut.setText("退出登录");
		} else {
			btnLoginOut.setText("登录");
		}
	}

	/**
	 * 版本检测：比较服务器版本号和本地版本号
	 */
	private void checkVersion() {
		String serverVersion = SMSHelperService.checkServerVersion();
		String localVersion = null;
		try {
			// On NameNotFoundException the trace is printed and localVersion stays null, which the
			// comparison below treats as a mismatch.
			localVersion = SMSHelperService.checkLocalVersion(getActivity());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "serverVersion:" + serverVersion + " localVersion:" + localVersion);
		// Versions are compared as exact strings. "1.0" against "1.0" gives the up-to-date toast.
		// "1.0" against "1.0.0", or a null on either side, gives the new-version toast with
		// serverVersion appended.
		if (serverVersion != null && serverVersion.equals(localVersion)) {
			makeCommonToast(getActivity(), "当前已是最新版本");
		} else {
			makeCommonToast(getActivity(), "发现新版本" + serverVersion);
		}
	}

	// 弹出提示框
	public void makeCommonToast(Context mContext, String mString) {
		Toast mToast = Toast.makeText(mContext, mString, 100);
		// Placed at the top, horizontally centred, offset 100 pixels down from the top edge.
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		mToast.show();
	}
}
