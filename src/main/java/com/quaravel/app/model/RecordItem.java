/*
 * Holds one row of several record lists, with every value kept as a string exactly as given,
 * without parsing or formatting. Being Serializable lets a whole item travel as an Intent extra,
 * as the site message list does when it opens a message's full text.
 */
package com.quaravel.app.model;

import java.io.Serializable;

/**
 * 记录列表的一行：交易明细、投资记录、回款计划、签到记录、站内信都用它。
 * 
 */
public class RecordItem implements Serializable {

	/**
	 * A fixed version id keeps the serialized form matching between the side that writes the extra
	 * and the side that reads it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String itemName;
	/**
	 * 金额
	 */
	private String itemCount;
	/**
	 * 日期
	 */
	private String itemDate;
	/**
	 * 流水号（投资记录里是投资id）
	 */
	private String localDealNo;
	/**
	 * 交易类型
	 */
	private String dealType;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 回调时间，秒
	 */
	private String callbackTime;

	public RecordItem() {
	}

	/**
	 * Fills only the four list columns; dealType, remark and callbackTime stay null until set.
	 */
	public RecordItem(String localDealNo, String itemName, String itemCount,
			String itemDate) {
		this.localDealNo = localDealNo;
		this.itemName = itemName;
		this.itemCount = itemCount;
		this.itemDate = itemDate;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemDate() {
		return itemDate;
	}

	public void setItemDate(String itemDate) {
		this.itemDate = itemDate;
	}

	public String getLocalDealNo() {
		return localDealNo;
	}

	public void setLocalDealNo(String localDealNo) {
		this.localDealNo = localDealNo;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCallbackTime() {
		return callbackTime;
	}

	public void setCallbackTime(String callbackTime) {
		this.callbackTime = callbackTime;
	}
}
