/*
 * Response carrying one string read from the JSON key content.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;

public class SystemInfoResult extends BaseResult {

    @SerializedName("content")
    public String datas;
}
