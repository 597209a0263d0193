/*
 * Response whose list of Collection entries is read from the JSON key gdList; the list is null
 * when the key is absent.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Collection;

import java.util.List;

public class CollectionResult extends BaseResult {
    /**
     * 收藏列表
     */
    @SerializedName("gdList")
    public List<Collection> gdList;

    public List<Collection> getGdList() {
        return gdList;
    }

    public void setGdList(List<Collection> gdList) {
        this.gdList = gdList;
    }

}
