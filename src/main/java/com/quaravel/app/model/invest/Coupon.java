/*
 * Plain coupon record with a getter and setter for each field; all values, including face value
 * and status, are held as strings.
 */
package com.quaravel.app.model.invest;

/**
 * 优惠券实体
 * 
 */
public class Coupon {

	private String id;
	/**
	 * 面值，已格式化
	 */
	private String interestRate;
	private String type;
	/**
	 * 有效期
	 */
	private String validityDate;
	/**
	 * 状态："0"未使用，"1"已使用，其他为已过期
	 */
	private String status;
	/**
	 * 说明
	 */
	private String info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(String interestRate) {
		this.interestRate = interestRate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public void setValidityDate(String validityDate) {
		this.validityDate = validityDate;
	}

	/**
	 * Status is a string code, so checks must use equals with "0" or "1"; every other value counts
	 * as expired.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
