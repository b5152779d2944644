/*
 * Holds the absolute HTTPS addresses of the server endpoints and static images the app uses, as
 * public static final String fields with no methods. The page endpoints fall under three path
 * groups: mobileProject for project and product listings and recommendations, mobileAccount for
 * balance, coupons, income plans, recharge, cash, investing, records and trade detail, and
 * mobileSite for registration, login, passwords, SMS codes, account opening, bank cards, sign-in,
 * feedback and configuration. Because each field is a compile-time constant, Java inlines its
 * value into every class that reads it.
 */
package com.quaravel.app;

public class AppConstant {

	/**
	 * Unlike the page addresses, this value ends with a slash, so it works as a directory prefix
	 * rather than a complete address.
	 */
	public static final String PIC_PATH="https://www.finance-app.example/stream/img/";
	/**
	 * The singular and plural recommendation endpoints are separate pages on the server, and
	 * RECOMMENDPROJECTBYID further down is a third.
	 */
	public static final String URL_RECOMMENDPROJECT="https://www.finance-app.example/mobileProject/recommendProject.html";
	public static final String URL_RECOMMENDPROJECTS="https://www.finance-app.example/mobileProject/recommendProjects.html";
	public static final String URL_LISTPROJECT="https://www.finance-app.example/mobileProject/listProjects.html";
	public static final String URL_LISTPRODUCTS="https://www.finance-app.example/mobileProject/productLists.html";
	public static final String URL_LISTPROJECTBYTYPE="https://www.finance-app.example/mobileProject/listProjectsByType.html";
	public static final String URL_QUERYCOUPONPAGE="https://www.finance-app.example/mobileAccount/queryCouponPage.html";
	public static final String URL_INCOMEPLANS="https://www.finance-app.example/mobileAccount/IncomePlans.html";
	public static final String URL_CASH="https://www.finance-app.example/mobileAccount/cash.html";
	public static final String URL_RECHARGE="https://www.finance-app.example/mobileAccount/recharge.html";
	public static final String URL_INVEST="https://www.finance-app.example/mobileAccount/invest.html";
	public static final String URL_INVESTRECORD="https://www.finance-app.example/mobileAccount/investRecordtwo.html";
	/**
	 * Holds exactly the same address as URL_INVESTRECORD, so code using either name reaches the
	 * same page.
	 */
	public static final String URL_INVESTRECORD_202="https://www.finance-app.example/mobileAccount/investRecordtwo.html";
	public static final String URL_INVESTLIST="https://www.finance-app.example/mobileProject/investLists.html";
	public static final String URL_QUERYMAXCOUPON="https://www.finance-app.example/mobileAccount/queryMaxCoupon.html";
	public static final String URL_SITEMESSAGE="https://www.finance-app.example/mobileAccount/siteMessage.html";
	public static final String URL_REG="https://www.finance-app.example/mobileSite/registe.html";
	public static final String URL_LOGIN="https://www.finance-app.example/mobileSite/login.html";
	public static final String URL_MODILOGINPWD="https://www.finance-app.example/mobileSite/modiLoginPwd.html";
	public static final String URL_MODITRADEPWD="https://www.finance-app.example/mobileSite/modiTradePwd.html";
	public static final String URL_OPENACCOUNT="https://www.finance-app.example/mobileSite/openAccount.html";
	/**
	 * The three callback constants here share one naming pattern: each is the matching action's
	 * address with a Callback suffix added to the page name.
	 */
	public static final String URL_OPENACCOUNTCALLBACK="https://www.finance-app.example/mobileSite/openAccountCallback.html";
	public static final String URL_CASHCALLBACK="https://www.finance-app.example/mobileAccount/cashCallback.html";
	public static final String URL_RECHARGECALLBACK="https://www.finance-app.example/mobileAccount/rechargeCallback.html";
	public static final String URL_ISREGISTEBYMOBILE="https://www.finance-app.example/mobileSite/isRegisteByMobile.html";
	/**
	 * This pair works as a sequence, with one endpoint sending the SMS validation code and
	 * CHECKCODE verifying it.
	 */
	public static final String URL_SENDCODE="https://www.finance-app.example/mobileSite/sendSmsValidateCode.html";
	public static final String URL_CHECKCODE="https://www.finance-app.example/mobileSite/checkMobileCode.html";
	public static final String URL_GETPASSWORD="https://www.finance-app.example/mobileSite/retrievePassword.html";
	public static final String URL_GETACCOUNTBALANCE="https://www.finance-app.example/mobileAccount/getAccountBalance.html";
	public static final String URL_BUILDINVESTURL="https://www.finance-app.example/mobileAccount/buildInvestURL.html";
	public static final String URL_FEEDBACK="https://www.finance-app.example/mobileSite/feedback.html";
	public static final String URL_USERSIGN="https://www.finance-app.example/mobileSite/userSign.html";
	public static final String URL_USERSIGNINFO="https://www.finance-app.example/mobileSite/userSignInfo.html";
	public static final String URL_USERSIGNLIST="https://www.finance-app.example/mobileSite/userSignList.html";
	/**
	 * The number after W in each banner name matches the width in the PNG file name, giving four
	 * sizes: 320, 480, 720 and 1080.
	 */
	public static final String URL_BANNER_W480="https://www.finance-app.example/themes/cfhui/site/app/banner480.png";
	public static final String URL_BANNER_W720="https://www.finance-app.example/themes/cfhui/site/app/banner720.png";
	public static final String URL_BANNER_W1080="https://www.finance-app.example/themes/cfhui/site/app/banner1080.png";
	public static final String URL_BANNER_W320="https://www.finance-app.example/themes/cfhui/site/app/banner320.png";
	
	/**
	 * The _01 set is a second banner image with the same four widths, kept in the same theme
	 * folder with _01 appended to the file name.
	 */
	public static final String URL_BANNER_W320_01="https://www.finance-app.example/themes/cfhui/site/app/banner320_01.png";
	public static final String URL_BANNER_W480_01="https://www.finance-app.example/themes/cfhui/site/app/banner480_01.png";
	public static final String URL_BANNER_W720_01="https://www.finance-app.example/themes/cfhui/site/app/banner720_01.png";
	public static final String URL_BANNER_W1080_01="https://www.finance-app.example/themes/cfhui/site/app/banner1080_01.png";
	public static final String URL_RECOMMENDPROJECTBYID="https://www.finance-app.example/mobileProject/recommendProjectById.html";
	public static final String URL_PRODUCT_INFO="https://www.finance-app.example/mobileProject/productInfo.html";
	public static final String URL_COUPON_RULES="https://www.finance-app.example/mobileSite/couponRules.html";
	public static final String URL_BINDBANKCARD="https://www.finance-app.example/mobileSite/bindBankcard.html";
	public static final String URL_UNBINDBANKCARD="https://www.finance-app.example/mobileSite/unBindBankcard.html";
	/**
	 * Despite the BANNER name, this is a mobileSite page named configInfo, not an image file.
	 */
	public static final String URL_BANNER_INFO="https://www.finance-app.example/mobileSite/configInfo.html";
	public static final String URL_TRADEDETAIL="https://www.finance-app.example/mobileAccount/tradeDetail.html";
	/**
	 * Holds the same address as URL_TRADEDETAIL, just as the _202 investment-record constant
	 * repeats its partner.
	 */
	public static final String URL_TRADEDETAIL_202="https://www.finance-app.example/mobileAccount/tradeDetail.html";
	
}
