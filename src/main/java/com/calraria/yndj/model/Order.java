package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped order row (list "orderList").
 * orderPayStatus: -2 已退款, -1 退款中, 0 未付款, 1 已付款;
 * orderStatus: -1 已取消, 0/1 待服务, 2 待签收, 3 已完成; orderEvaluateStatus: 0 未评价, 1 已评价;
 * gdLevel: 0 未指定, 1 资深, 2 首席. gdImg and gdName are null while no consultant is assigned.
 */
public class Order {
	@SerializedName("orderId")
	private int orderId;
	@SerializedName("gdId")
	private int gdId;
	@SerializedName("gdImg")
	private String gdImg;
	@SerializedName("gdName")
	private String gdName;
	@SerializedName("gdLevel")
	private int gdLevel;
	@SerializedName("serviceImg")
	private String serviceImg;
	@SerializedName("serviceName")
	private String serviceName;
	@SerializedName("serviceTime")
	private String serviceTime;
	/**
	 * 价格(元)
	 */
	@SerializedName("price")
	private double price;
	@SerializedName("orderPayStatus")
	private int orderPayStatus;
	@SerializedName("orderStatus")
	private int orderStatus;
	@SerializedName("orderEvaluateStatus")
	private int orderEvaluateStatus;

	public int getOrderId() {
		return orderId;
	}
	public int getGdId() {
		return gdId;
	}
	public String getGdImg() {
		return gdImg;
	}
	public String getGdName() {
		return gdName;
	}
	public int getGdLevel() {
		return gdLevel;
	}
	public String getServiceImg() {
		return serviceImg;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getServiceTime() {
		return serviceTime;
	}
	public double getPrice() {
		return price;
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
