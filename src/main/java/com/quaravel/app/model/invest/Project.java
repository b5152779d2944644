/*
 * Serializable model of one investment project, combining raw server values with getters that
 * derive display values. Progress and second progress are recomputed on every read as castAmount
 * or orderAmount divided by projectAmount, times 100, so those amounts must be set before the
 * getters run. The stored progress fields only hold the last computed result. Rate and app bonus
 * rate are read back multiplied by 100, and the period type and repayment codes are read back as
 * display labels.
 */
package com.quaravel.app.model.invest;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 理财产品实体
 * 
 */
public class Project implements Serializable {
	/**
	 * Java serialization accepts a stored instance only while this id matches, so keep it
	 * unchanged unless older serialized forms must be rejected.
	 */
	private static final long serialVersionUID = -5084672180761552561L;

	private String id;
	/**
	 * Overwritten by getProgress on each read, so a value passed to the constructor or to
	 * setProgress is returned only if nothing reads it first.
	 */
	private float progress;
	private float secProgress;
	private String projectName;
	private BigDecimal projectAmount;
	/**
	 * getRate returns this value times 100, so a stored 0.085 reads as 8.5.
	 */
	private float rate;
	/**
	 * 管理人
	 */
	private String finaMan;
	/**
	 * 还款日
	 */
	private String repayedDate;

	/**
	 * 图片
	 */
	private String picPath;
	
	/**
	 * 项目信息
	 */
	private String projectContent;
	
	/**
	 * 资金用途
	 */	
	private String fundsUse;
	
	/**
	 * 风险扣刊
	 */
	private String cfhAdvice;
	
	/**
	 * 项目类型
	 */
	private String projectType;
	
	/**
	 * 是否使用优惠券
	 */
	private String isUseCoupon;
	
	/**
	 * 项目起投额
	 */
	private String projectMin;
	
	/**
	 * 信息披露链接
	 */
	private String infoUrl;
	
	/**
	 * 接收银行类型
	 */
	private String acceptBank;
	
	/**
	 * app额外奖励
	 */
	private float appHikeRate;

	private BigDecimal tenderAccountMin;
	private int period;
	/**
	 * 0, 1 and 2 are the only codes getPeriodTypeStr turns into a unit label; any other value
	 * yields "-1".
	 */
	private int periodType;
	/**
	 * Has no setter; getPeriodTypeStr rewrites it from periodType on every call.
	 */
	private String periodTypeStr;

	private String status;
	/**
	 * Holds the raw code, but getRepayType returns a display label instead, so copying this value
	 * through get and then set stores the label, not the code.
	 */
	private String repayType;
	/**
	 * 录标日期
	 */
	private String tenderStart;
	/**
	 * 结标日期
	 */
	private String tenderEnd;
	/**
	 * Numerator of getProgress; it must be non-null whenever projectAmount is non-zero.
	 */
	private BigDecimal castAmount;
	
	/**
	 * 预投金额
	 */
	private BigDecimal orderAmount;
	
	/**
	 * 是否售罄
	 */
	private boolean finished = false;

	public Project() {
		super();
	}

	/**
	 * orderAmount is not a parameter, so call setOrderAmount before getSecProgress. The int
	 * progress values passed here are replaced on the first read of either progress getter.
	 */
	public Project(String id, int progress, int secProgress, String projectName, BigDecimal projectAmount,
			float rate, BigDecimal tenderAccountMin, int period, int periodType, String status, String repayType,
			String tenderStart, BigDecimal castAmount, boolean finished, float appHikeRate) {
		super();
		this.id = id;
		this.progress = progress;
		this.secProgress = secProgress;
		this.projectName = projectName;
		this.projectAmount = projectAmount;
		this.rate = rate;
		this.appHikeRate = appHikeRate;
		this.tenderAccountMin = tenderAccountMin;
		this.period = period;
		this.periodType = periodType;
		this.status = status;
		this.repayType = repayType;
		this.tenderStart = tenderStart;
		this.castAmount = castAmount;
		this.finished = finished;
	}

	/**
	 * Maps the period type code to the unit label 月 (month), 天 (day) or 年 (year), and caches the
	 * result in periodTypeStr.
	 */
	public String getPeriodTypeStr() {
		if (periodType == 0) {
			periodTypeStr = "月";
		} else if (periodType == 1) {
			periodTypeStr = "天";
		} else if (periodType == 2) {
			periodTypeStr = "年";
		} else {
			periodTypeStr = "-1";
		}
		return periodTypeStr;
	}

	public String getTenderEnd() {
		return tenderEnd;
	}

	public void setTenderEnd(String tenderEnd) {
		this.tenderEnd = tenderEnd;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getAcceptBank() {
		return acceptBank;
	}

	public void setAcceptBank(String acceptBank) {
		this.acceptBank = acceptBank;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getProgress() {
		// A zero total amount yields 100 rather than dividing by zero. A null projectAmount or
		// castAmount throws NullPointerException. Example: castAmount 25000 and projectAmount
		// 100000 give 0.25 × 100 = 25.0.
		if(getProjectAmount().floatValue() != 0){
			progress = (this.getCastAmount().floatValue() / this.getProjectAmount()
					.floatValue());
			progress = progress * 100;
		}else {
			progress = 100;
		}
		return progress;
	}

	public float getSecProgress() {
		if(getProjectAmount().floatValue() != 0){
			// Same rule as getProgress but uses orderAmount: 40000 of 100000 gives 40.0, and a
			// zero total gives 100.
			secProgress = this.getOrderAmount().floatValue() / this.getProjectAmount().floatValue();
			secProgress = secProgress * 100;
		}else{
			secProgress = 100;
		}
		return secProgress;
	}

	/**
	 * Takes an int while the field is a float; whatever is stored is replaced on the next
	 * getSecProgress call.
	 */
	public void setSecProgress(int secProgress) {
		this.secProgress = secProgress;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public BigDecimal getProjectAmount() {
		return projectAmount;
	}

	public void setProjectAmount(BigDecimal projectAmount) {
		this.projectAmount = projectAmount;
	}

	public float getRate() {
		// Going through the float's printed string keeps its decimal digits, so 0.085f becomes
		// exactly 0.085 and multiplies to exactly 8.5 before converting back to float.
		BigDecimal b1 = new BigDecimal(rate + "");
		BigDecimal b2 = new BigDecimal("100");
		return b1.multiply(b2).floatValue();
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public BigDecimal getTenderAccountMin() {
		return tenderAccountMin;
	}

	public void setTenderAccountMin(BigDecimal tenderAccountMin) {
		this.tenderAccountMin = tenderAccountMin;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getPeriodType() {
		return periodType;
	}

	public void setPeriodType(int periodType) {
		this.periodType = periodType;
	}

	public String getRepayType() {
		// null and "10100" produce the same label; any code outside the three listed produces the
		// unknown-method label.
		if (repayType == null) {
			return "先息后本";
		} else if (repayType.equals("10100")) {
			return "先息后本";
		} else if (repayType.equals("10101")) {
			return "按月付息到期还本";
		} else if (repayType.equals("10102")) {
			return "等额本息";
		} else {
			return "未知方式";
		}
	}

	public void setRepayType(String repayType) {
		this.repayType = repayType;
	}

	public String getTenderStart() {
		return tenderStart;
	}

	public void setTenderStart(String tenderStart) {
		this.tenderStart = tenderStart;
	}

	public BigDecimal getCastAmount() {
		return castAmount;
	}

	public void setCastAmount(BigDecimal castAmount) {
		this.castAmount = castAmount;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public float getAppHikeRate() {
		// Uses the same string-based conversion as getRate, so a stored 0.005 reads as 0.5.
		BigDecimal b1 = new BigDecimal(appHikeRate + "");
		BigDecimal b2 = new BigDecimal("100");
		return b1.multiply(b2).floatValue();
	}

	public void setAppHikeRate(float appHikeRate) {
		this.appHikeRate = appHikeRate;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getFinaMan() {
		return finaMan;
	}

	public void setFinaMan(String finaMan) {
		this.finaMan = finaMan;
	}

	public String getRepayedDate() {
		return repayedDate;
	}

	public void setRepayedDate(String repayedDate) {
		this.repayedDate = repayedDate;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getProjectContent() {
		return projectContent;
	}

	public void setProjectContent(String projectContent) {
		this.projectContent = projectContent;
	}

	public String getFundsUse() {
		return fundsUse;
	}

	public void setFundsUse(String fundsUse) {
		this.fundsUse = fundsUse;
	}

	public String getCfhAdvice() {
		return cfhAdvice;
	}

	public void setCfhAdvice(String cfhAdvice) {
		this.cfhAdvice = cfhAdvice;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getProjectMin() {
		return projectMin;
	}

	public void setProjectMin(String projectMin) {
		this.projectMin = projectMin;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getIsUseCoupon() {
		return isUseCoupon;
	}

	public void setIsUseCoupon(String isUseCoupon) {
		this.isUseCoupon = isUseCoupon;
	}

	
}
