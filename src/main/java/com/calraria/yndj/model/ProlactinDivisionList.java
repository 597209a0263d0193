/*
 * Gson-mapped record of one person's entry as returned in JSON: an id, distance, name, level,
 * avatar URL, self-description, order count, phone number and two score fields. The accessors
 * store and return values unchanged, and toString joins every field into one bracketed line. Boxed
 * and primitive numbers behave differently when a key is absent: distance and rating stay null,
 * while the int and double fields fall back to zero.
 */
package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

public class ProlactinDivisionList {
	
	@SerializedName("gdId")
	private int gdId;
	/**
	 * 
	 *描述【距离】
	 */
	@SerializedName("distance")
	private Double distance;
	/**
	 * 
	 *描述【姓名】
	 */
	@SerializedName("realName")
	private String realName;
	/**
	 * 
	 *描述【管家等级】
	 */
	@SerializedName("level")
	private int level;
	/**
	 * 
	 *描述【头像】
	 */
	@SerializedName("headImgUrl")
	private String headImgUrl;
	@SerializedName("selfDescription")
	private String selfDescription;
	/**
	 * 
	 *描述【成功订单】
	 */
	@SerializedName("orderCount")
	private int orderCount;
	/**
	 * 
	 *描述【手机号】
	 */
	@SerializedName("mobileNo")
	private String mobileNo;
	/**
	 * 
	 *描述【管家评分】
	 */
	@SerializedName("pingLevel")
	private double pingLevel;
	
	/**
	 * Boxed like distance, so a missing rating stays null, whereas pingLevel above is a primitive
	 * and reads 0.0 when the key is absent.
	 */
	@SerializedName("rating")
	private Double rating;
	
	public int getGdId() {
		return gdId;
	}
	public void setGdId(int gdId) {
		this.gdId = gdId;
	}
	/**
	 * May return null when the JSON had no distance; unboxing it into a double without a check
	 * throws NullPointerException.
	 */
	public Double getDistance() {
		return distance;
	}
	public void setDistance(Double distance) {
		this.distance = distance;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	public String getSelfDescription() {
		return selfDescription;
	}
	public void setSelfDescription(String selfDescription) {
		this.selfDescription = selfDescription;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	/**
	 * Primitive double, so zero here cannot tell an absent score apart from a real score of 0.
	 */
	public double getPingLevel() {
		return pingLevel;
	}
	public void setPingLevel(double pingLevel) {
		this.pingLevel = pingLevel;
	}
	
	public Double getRating() {
		return rating;
	}
	public void setRating(Double rating) {
		this.rating = rating;
	}
	@Override
	public String toString() {
		// String concatenation prints "null" for absent String and boxed fields instead of
		// throwing.
		return "ProlactinDivisionList [gdId=" + gdId + ", distance="
				+ distance + ", realName=" + realName + ", level=" + level
				+ ", headImgUrl=" + headImgUrl + ", selfDescription="
				+ selfDescription + ", orderCount=" + orderCount
				+ ", mobileNo=" + mobileNo + ", pingLevel=" + pingLevel
				+ ", rating=" + rating + "]";
	}
	
}
