/*
 * Gson-mapped record of one pushed message, holding an order id, a push-message id, the content
 * text and a createTime string. It implements Serializable with a fixed serialVersionUID, so
 * instances can go through Java serialization. The accessors store values exactly as given,
 * without checks.
 */
package com.calraria.yndj.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 6626424701977007819L;
	@SerializedName("orderId")
	private int orderId;
	@SerializedName("pushMessageId")
	private int pushMessageId;
	@SerializedName("content")
	private String content;
	@SerializedName("createTime")
	private String createTime;
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getPushMessageId() {
		return pushMessageId;
	}
	public void setPushMessageId(int pushMessageId) {
		this.pushMessageId = pushMessageId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
