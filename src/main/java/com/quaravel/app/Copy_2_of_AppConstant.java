/*
 * Declares twenty endpoint constants whose names and values match the same-named fields in
 * AppConstant, using the same HTTPS host and paths. The one exception is URL_INVESTRECORD, which
 * points to investRecord.html here. The class contains nothing but constants. Since these are
 * separate fields, a caller gets this class's values only by naming this class.
 */
package com.quaravel.app;

public class Copy_2_of_AppConstant {

	public static final String URL_RECOMMENDPROJECT="https://www.finance-app.example/mobileProject/recommendProject.html";
	public static final String URL_LISTPROJECT="https://www.finance-app.example/mobileProject/listProjects.html";
	public static final String URL_CASH="https://www.finance-app.example/mobileAccount/cash.html";
	public static final String URL_RECHARGE="https://www.finance-app.example/mobileAccount/recharge.html";
	public static final String URL_INVEST="https://www.finance-app.example/mobileAccount/invest.html";
	/**
	 * This value differs from AppConstant's investment-record address, which ends in
	 * investRecordtwo.html.
	 */
	public static final String URL_INVESTRECORD="https://www.finance-app.example/mobileAccount/investRecord.html";
	public static final String URL_SITEMESSAGE="https://www.finance-app.example/mobileAccount/siteMessage.html";
	public static final String URL_REG="https://www.finance-app.example/mobileSite/registe.html";
	public static final String URL_LOGIN="https://www.finance-app.example/mobileSite/login.html";
	public static final String URL_OPENACCOUNT="https://www.finance-app.example/mobileSite/openAccount.html";
	public static final String URL_OPENACCOUNTCALLBACK="https://www.finance-app.example/mobileSite/openAccountCallback.html";
	public static final String URL_CASHCALLBACK="https://www.finance-app.example/mobileAccount/cashCallback.html";
	public static final String URL_RECHARGECALLBACK="https://www.finance-app.example/mobileAccount/rechargeCallback.html";
	public static final String URL_ISREGISTEBYMOBILE="https://www.finance-app.example/mobileSite/isRegisteByMobile.html";
	public static final String URL_SENDCODE="https://www.finance-app.example/mobileSite/sendSmsValidateCode.html";
	public static final String URL_CHECKCODE="https://www.finance-app.example/mobileSite/checkMobileCode.html";
	public static final String URL_GETPASSWORD="https://www.finance-app.example/mobileSite/retrievePassword.html";
	public static final String URL_GETACCOUNTBALANCE="https://www.finance-app.example/mobileAccount/getAccountBalance.html";
	public static final String URL_BUILDINVESTURL="https://www.finance-app.example/mobileAccount/buildInvestURL.html";
	/**
	 * URL_FEEDBACK is the last entry, and the constants appear in the same order as the first
	 * twenty-odd names in AppConstant.
	 */
	public static final String URL_FEEDBACK="https://www.finance-app.example/mobileSite/feedback.html";	
	
}
