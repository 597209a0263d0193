package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped consultant of an order (key "gd"). level 0 and a null realName mean none is
 * assigned yet; 1 资深, 2 首席.
 */
public class Technician {
	@SerializedName("level")
	private int level;
	@SerializedName("realName")
	private String realName;
	@SerializedName("headImgUrl")
	private String headImgUrl;

	public int getLevel() {
		return level;
	}
	public String getRealName() {
		return realName;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
}
