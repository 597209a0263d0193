/*
 * Response holding one Address read from the JSON key address, unlike AddressResult, which reads a
 * list from addList.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Address;

public class DefaultAddressResult extends BaseResult {
    @SerializedName("address")
    public Address datas;

    public Address getDatas() {
        return datas;
    }

    public void setDatas(Address datas) {
        this.datas = datas;
    }
}
