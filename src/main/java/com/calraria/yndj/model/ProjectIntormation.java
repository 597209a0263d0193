package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped service project (key "service"). times is the duration in minutes, kept as text
 * because it travels on as a String extra. description is HTML.
 */
public class ProjectIntormation {
	@SerializedName("serviceId")
	private int serviceId;
	@SerializedName("serviceName")
	private String serviceName;
	@SerializedName("serviceImgUrl")
	private String serviceImgUrl;
	@SerializedName("times")
	private String times;
	@SerializedName("description")
	private String description;

	public int getServiceId() {
		return serviceId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getServiceImgUrl() {
		return serviceImgUrl;
	}
	public String getTimes() {
		return times;
	}
	public String getDescription() {
		return description;
	}
}
