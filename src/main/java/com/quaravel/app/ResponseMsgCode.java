/*
 * Declares the server's response codes as five-digit String constants, each with a comment naming
 * the result. 00000 to 00008 are general outcomes, and each operation has its own hundreds block:
 * login 001xx, registration 002xx, password reset and mobile check 003xx, SMS 004xx, account
 * opening 005xx, investing 006xx, recharge 007xx and cash 008xx. In each block, the code ending in
 * 00 means success and the one ending in 01 means failure. The SMS block adds 02 and 03 for code
 * verification. The constants are static, so reading them needs no instance. Because they are
 * Strings, they must be compared with equals, not ==.
 */
package com.quaravel.app;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

/**
 * 服务器返回字段告警信息常量类
 * 
 *
 */
public class ResponseMsgCode extends Fragment
{

	private final Resources resources = this.getResources();

	/**
	 * 内部系统错误返回码
	 */
	public static final String SYS_ERROR = "00002";

	/**
	 * 成功
	 */
	public static final String SUCCESS = "00000";

	/**
	 * app调用错误
	 */
	public static final String APP_ERROR = "00001";

	/**
	 * 没有相关用户密码错误
	 */
	public static final String NO_USER_ERROR = "00003";

	/**
	 * 已有相关用户密码错误
	 */
	public static final String HAS_USER_ERROR = "00004";

	/**
	 * 登录信息没有userid错误
	 */
	public static final String NO_USER_ID_ERROR = "00005";

	/**
	 * 请求没有content错误
	 */
	public static final String NO_CONTENT_ERROR = "00006";

	/**
	 * 用户没有绑卡错误
	 */
	public static final String NOT_BIND_ERROR = "00007";

	/**
	 * 用户没有开户错误
	 */
	public static final String NOT_OPEN_ACCOUNT_ERROR = "00008";

	/**
	 * 登录成功
	 */
	public static final String LOGIN_SUCCESS = "00100";

	/**
	 * 登录失败错误
	 */
	public static final String LOGIN_ERROR = "00101";

	/**
	 * 注册成功
	 */
	public static final String REG_SUCCESS = "00200";

	/**
	 * 注册失败错误
	 */
	public static final String REG_ERROR = "00201";

	/**
	 * 短信发送成功
	 */
	public static final String SEND_SMS_CODE_SUCCESS = "00400";

	/**
	 * 短信发送失败
	 */
	public static final String SEND_SMS_CODE_ERROR = "00401";

	/**
	 * 验证短信验证码成功
	 */
	public static final String CHECK_SMS_CODE_SUCCESS = "00402";

	/**
	 * 验证短信验证码失败
	 */
	public static final String CHECK_SMS_CODE_ERROR = "00403";

	/**
	 * 验证手机号失败
	 */
	public static final String NO_MOBILE_ERROR = "00302";

	/**
	 * 重置登录密码成功
	 */
	public static final String RESET_LOGIN_PWD_SUCCESS = "00300";

	/**
	 * 重置登录密码失败
	 */
	public static final String RESET_LOGIN_PWD_ERROR = "00301";

	/**
	 * 开户成功
	 */
	public static final String OPEN_ACCOUNT_SUCCESS = "00500";

	/**
	 * 开户失败
	 */
	public static final String OPEN_ACCOUNT_ERROR = "00501";

	/**
	 * 投资成功
	 */
	public static final String INVEST_SUCCESS = "00600";

	/**
	 * 投资失败
	 */
	public static final String INVEST_ERROR = "00601";

	/**
	 * 充值成功
	 */
	public static final String RECHARGE_SUCCESS = "00700";

	/**
	 * 充值失败
	 */
	public static final String RECHARGE_ERROR = "00701";

	/**
	 * 提现成功
	 */
	public static final String CASH_SUCCESS = "00800";

	/**
	 * 提现失败
	 */
	public static final String CASH_ERROR = "00801";

	/**
	 * 没有绑定银行卡
	 */
	public static final String NOT_BIND_CASH_ERROR = "00802";

}
