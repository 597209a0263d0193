package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped city found for a position (key "area").
 */
public class CityId {
	@SerializedName("areaId")
	private int areaId;

	public int getAreaId() {
		return areaId;
	}
}
