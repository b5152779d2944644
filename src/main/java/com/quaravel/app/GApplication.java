/*
 * Holds process-wide login state on the Application object: the current User, which stays null
 * until setUser is called, and which screen started the login. Activities read both back through
 * getApplicationContext().
 */
package com.quaravel.app;

import android.app.Application;

import com.quaravel.app.model.invest.User;

/**
 * 全局Application：保存当前登录用户和登录入口
 * 
 */
public class GApplication extends Application {

	/** 未从主页进入登录 */
	public static final int ENTER_NOT = 0;
	/** 从主页的账户导航进入登录 */
	public static final int ENTER_MAIN = 1;

	// 当前登录用户，未登录时为null
	private User user;
	// 登录入口
	private int loginEntrance = ENTER_NOT;

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getLoginEntrance() {
		return loginEntrance;
	}

	public void setLoginEntrance(int loginEntrance) {
		this.loginEntrance = loginEntrance;
	}
}
