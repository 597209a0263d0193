package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped review (list "reviewList"). rating is the star count 1..5.
 */
public class Evaluate {
	@SerializedName("userName")
	private String userName;
	@SerializedName("reviewSubmittedDate")
	private String reviewSubmittedDate;
	@SerializedName("reviewText")
	private String reviewText;
	@SerializedName("rating")
	private int rating;

	public String getUserName() {
		return userName;
	}
	public String getReviewSubmittedDate() {
		return reviewSubmittedDate;
	}
	public String getReviewText() {
		return reviewText;
	}
	public int getRating() {
		return rating;
	}
}
