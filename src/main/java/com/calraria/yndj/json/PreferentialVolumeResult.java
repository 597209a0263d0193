/*
 * Response whose PreferentialVolume list is read from the JSON key couponList, with the status
 * fields inherited from BaseResult; a missing key leaves it null.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.PreferentialVolume;

import java.util.List;

public class PreferentialVolumeResult extends BaseResult {
    @SerializedName("couponList")
    public List<PreferentialVolume> couponList;

    public List<PreferentialVolume> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<PreferentialVolume> couponList) {
        this.couponList = couponList;
    }


}
