/*
 * Response with three integer counts read from the JSON keys messageNum, couponNum and watchNum.
 * Because they are primitive ints, a count whose key is missing from the JSON stays 0, so an
 * absent count and a zero count look the same.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;

public class NumberResult extends BaseResult {
    @SerializedName("messageNum")
    public int messageNum;
    @SerializedName("couponNum")
    public int couponNum;
    @SerializedName("watchNum")
    public int watchNum;

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }
}
