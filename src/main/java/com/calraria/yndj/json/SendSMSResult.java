/*
 * Response whose boolean flag isUsed is read from the JSON key used.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;

public class SendSMSResult extends BaseResult {
    /**
     * 是否使用
     */
    @SerializedName("used")
    public boolean isUsed;
}
