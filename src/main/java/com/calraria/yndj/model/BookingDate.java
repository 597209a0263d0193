/*
 * Gson-mapped holder for one service date string and its int isOrder value, with plain accessors
 * that store and return values unchanged.
 */
package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

public class BookingDate {
	@SerializedName("isOrder")
	private int isOrder;
	@SerializedName("serviceDate")
	private String serviceDate;
	public int getIsOrder() {
		return isOrder;
	}
	public void setIsOrder(int isOrder) {
		this.isOrder = isOrder;
	}
	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
}
