package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped home service entry (list "serviceList"). Only the id is read; the home screen
 * indexes the list by position.
 */
public class ServiceItems {
	@SerializedName("serviceId")
	private int serviceId;

	public int getServiceId() {
		return serviceId;
	}
}
