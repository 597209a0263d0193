/*
 * Gson-mapped holder for a single image URL read from the qcImgUrl JSON key.
 */
package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

public class Photo {
	@SerializedName("qcImgUrl")
	private String qcImgUrl;

	public String getQcImgUrl() {
		return qcImgUrl;
	}

	public void setQcImgUrl(String qcImgUrl) {
		this.qcImgUrl = qcImgUrl;
	}
	
}
