/*
 * Gson-mapped record of one service item, holding description, name and serviceName text, a price,
 * a numeric id, an image URL and a times count. The accessors pass values through unchanged.
 */
package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

public class ServiceProject {
	
	@SerializedName("description")
	private String description;
	@SerializedName("name")
	private String name;
	@SerializedName("serviceName")
	private String serviceName;
	/**
	 * Boxed Double, so money is null when the JSON has no money key; callers must check it before
	 * unboxing.
	 */
	@SerializedName("money")
	private Double money;
	/**
	 * Primitive int, so a missing serviceId reads as 0 rather than null.
	 */
	@SerializedName("serviceId")
	private int serviceId;
	@SerializedName("serviceImgUrl")
	private String serviceImgUrl;
	/**
	 * Primitive int, so an absent times key leaves it at 0 rather than null.
	 */
	@SerializedName("times")
	private int times;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	
	public String getServiceImgUrl() {
		return serviceImgUrl;
	}
	public void setServiceImgUrl(String serviceImgUrl) {
		this.serviceImgUrl = serviceImgUrl;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	
}
