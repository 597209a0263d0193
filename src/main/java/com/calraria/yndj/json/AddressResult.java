/*
 * Gson-mapped response whose address list comes from the JSON key addList, alongside the code, msg
 * and transIdo fields inherited from BaseResult.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Address;

import java.util.List;

public class AddressResult extends BaseResult {
    /**
     * 地址集合
     */
    @SerializedName("addList")
    public List<Address> datas;

    public List<Address> getDatas() {
        return datas;
    }

    public void setDatas(List<Address> datas) {
        this.datas = datas;
    }
}
