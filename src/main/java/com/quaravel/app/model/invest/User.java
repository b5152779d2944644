/*
 * Plain holder for the signed-in user's account and identity fields, with a getter and setter for
 * each.
 */
package com.quaravel.app.model.invest;

/**
 * 登录用户实体
 * 
 */
public class User {

	private String id;
	/**
	 * 用户名（手机号）
	 */
	private String username;
	/**
	 * Stored as a plain string like the other fields; the class only keeps and returns it.
	 */
	private String password;
	/**
	 * 昵称，未实名认证时为null
	 */
	private String nickname;
	/**
	 * 真实姓名
	 */
	private String truename;
	/**
	 * 身份证号
	 */
	private String idcard;
	/**
	 * 实名认证状态，0为未认证
	 */
	private int idcardStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	/**
	 * An int that defaults to 0, so a User whose status was never set reads as not verified.
	 */
	public int getIdcardStatus() {
		return idcardStatus;
	}

	public void setIdcardStatus(int idcardStatus) {
		this.idcardStatus = idcardStatus;
	}
}
