/*
 * Serializable data holder for one investment product as shown in the app: name, interest method,
 * expected return, minimum investment, available shares, term, issue number, pre-investment amount
 * and an image value. Every value except the int image is a string, kept exactly as supplied with
 * no parsing or validation. Each field is read and written through its own plain getter and
 * setter.
 */
package com.quaravel.app.model.invest;

import java.io.Serializable;

/**
 * 理财产品实体
 * 
 */
public class Product implements Serializable {

	/**
	 * Product series names held as constants; this class itself never assigns them to a field or
	 * compares against them.
	 */
	public static final String PRODUCT_YCAIT = "银财通";
	public static final String PRODUCT_YPIAOT = "银票通";
	public static final String PRODUCT_YCUNT = "星耀系列";

	/**
	 * Java serialization accepts a stored instance only while this id matches, so keep it
	 * unchanged unless older serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 8742919966685214366L;

	/**
	 * 理财名字
	 */
	private String productName;
	/**
	 * 计息方式
	 */
	private String payMode;

	/**
	 * 预期收益
	 */
	private String incomeRate;
	/**
	 * 最低投资额
	 */
	private String minInvestAmt;
	/**
	 * 可投份额
	 */
	private String canInvestNum;
	/**
	 * 投资期限
	 */
	private String investPrioed;
	
	/**
	 * 图片
	 */
	private int productImg;
	
	/**
	 * 以100%为单位的预期收益
	 */
	private String incomeRate2;
	
	/**
	 * 第几期
	 */
	private String prodNum;
	
	/**
	 * 预投资金额，可理解为销售金额
	 */
	private String tenderAmount;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getIncomeRate() {
		return incomeRate;
	}

	public void setIncomeRate(String incomeRate) {
		this.incomeRate = incomeRate;
	}

	public String getMinInvestAmt() {
		return minInvestAmt;
	}

	public void setMinInvestAmt(String minInvestAmt) {
		this.minInvestAmt = minInvestAmt;
	}

	public String getCanInvestNum() {
		return canInvestNum;
	}

	public void setCanInvestNum(String canInvestNum) {
		this.canInvestNum = canInvestNum;
	}

	public String getInvestPrioed() {
		return investPrioed;
	}

	public void setInvestPrioed(String investPrioed) {
		this.investPrioed = investPrioed;
	}

	public int getProductImg() {
		return productImg;
	}

	public void setProductImg(int productImg) {
		this.productImg = productImg;
	}

	/**
	 * incomeRate and incomeRate2 are independent fields: setting one never updates the other, so a
	 * caller that needs both must fill both.
	 */
	public String getIncomeRate2() {
		return incomeRate2;
	}

	public void setIncomeRate2(String incomeRate2) {
		this.incomeRate2 = incomeRate2;
	}

	public String getProdNum() {
		return prodNum;
	}

	public void setProdNum(String prodNum) {
		this.prodNum = prodNum;
	}

	public String getTenderAmount() {
		return tenderAmount;
	}

	public void setTenderAmount(String tenderAmount) {
		this.tenderAmount = tenderAmount;
	}
	
	
}
