package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped city or district. lat/lon is the centre (used for a city picked by hand).
 */
public class Area {
	@SerializedName("areaId")
	private int areaId;
	@SerializedName("areaName")
	private String areaName;
	@SerializedName("lat")
	private double lat;
	@SerializedName("lon")
	private double lon;

	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
}
