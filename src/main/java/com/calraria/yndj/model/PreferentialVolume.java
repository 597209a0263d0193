package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped coupon (list "couponList"). price is the amount as text. status: 0 未使用,
 * 1 已使用, -1 已过期.
 */
public class PreferentialVolume {
	@SerializedName("couponId")
	private int couponId;
	@SerializedName("price")
	private String price;
	@SerializedName("status")
	private int status;
	@SerializedName("createDate")
	private String createDate;
	@SerializedName("endDate")
	private String endDate;
	/**
	 * 使用方式
	 */
	@SerializedName("way")
	private String way;

	public int getCouponId() {
		return couponId;
	}
	public String getPrice() {
		return price;
	}
	public int getStatus() {
		return status;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getWay() {
		return way;
	}
}
