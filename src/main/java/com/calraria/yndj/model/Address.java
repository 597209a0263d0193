package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped service address. street is the map-picked part and address the detail typed by the
 * user. addressId 0 means "no address"; defaultAddress 1 marks the default one.
 */
public class Address {
	@SerializedName("addressId")
	private int addressId;
	@SerializedName("name")
	private String name;
	@SerializedName("mobileNo")
	private String mobileNo;
	@SerializedName("street")
	private String street;
	@SerializedName("address")
	private String address;
	@SerializedName("city")
	private String city;
	@SerializedName("defaultAddress")
	private int defaultAddress;
	/**
	 * 纬度
	 */
	@SerializedName("latitude")
	private double latitude;
	/**
	 * 经度
	 */
	@SerializedName("longitude")
	private double longitude;

	public int getAddressId() {
		return addressId;
	}
	public String getName() {
		return name;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getStreet() {
		return street;
	}
	public String getAddress() {
		return address;
	}
	public String getCity() {
		return city;
	}
	public int getDefaultAddress() {
		return defaultAddress;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
}
