package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped user, read from "user" in the login reply (userId, mobileNo) and in the profile
 * reply (realName, gender "男"/"女", null when not set).
 */
public class UserSummary {
	@SerializedName("userId")
	private int userId;
	@SerializedName("mobileNo")
	private String mobileNo;
	@SerializedName("realName")
	private String realName;
	@SerializedName("gender")
	private String gender;

	public int getUserId() {
		return userId;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getRealName() {
		return realName;
	}
	public String getGender() {
		return gender;
	}
}
