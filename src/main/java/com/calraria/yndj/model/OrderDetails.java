package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped order (key "order"). createTime is "yyyy-MM-dd HH:mm:ss"; currentTime is the
 * server's clock in epoch milliseconds, so the pay countdown does not depend on the phone's clock.
 * Status codes are those of {@link Order}.
 */
public class OrderDetails {
	@SerializedName("orderId")
	private int orderId;
	@SerializedName("name")
	private String name;
	@SerializedName("mobileNo")
	private String mobileNo;
	@SerializedName("address")
	private String address;
	@SerializedName("serviceTime")
	private String serviceTime;
	@SerializedName("remark")
	private String remark;
	@SerializedName("orderLevel")
	private int orderLevel;
	@SerializedName("orderPrice")
	private double orderPrice;
	@SerializedName("createTime")
	private String createTime;
	@SerializedName("currentTime")
	private long currentTime;
	@SerializedName("orderPayStatus")
	private int orderPayStatus;
	@SerializedName("orderStatus")
	private int orderStatus;
	@SerializedName("orderEvaluateStatus")
	private int orderEvaluateStatus;

	public int getOrderId() {
		return orderId;
	}
	public String getName() {
		return name;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getAddress() {
		return address;
	}
	public String getServiceTime() {
		return serviceTime;
	}
	public String getRemark() {
		return remark;
	}
	public int getOrderLevel() {
		return orderLevel;
	}
	public double getOrderPrice() {
		return orderPrice;
	}
	public String getCreateTime() {
		return createTime;
	}
	public long getCurrentTime() {
		return currentTime;
	}
	public int getOrderPayStatus() {
		return orderPayStatus;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public int getOrderEvaluateStatus() {
		return orderEvaluateStatus;
	}
}
