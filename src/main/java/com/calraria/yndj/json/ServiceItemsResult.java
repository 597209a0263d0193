/*
 * Response whose ServiceItems list is read from the JSON key serviceList into the public field
 * datas.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.ServiceItems;

import java.util.List;

public class ServiceItemsResult extends BaseResult {
    /**
     * 服务列表
     */
    @SerializedName("serviceList")
    public List<ServiceItems> datas;
}
