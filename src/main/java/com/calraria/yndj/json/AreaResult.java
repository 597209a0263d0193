/*
 * Gson model for a reply that carries an area list under "arealist"; the other reply fields come
 * from BaseResult.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Area;

import java.util.List;

/**
 * City or district list read from "arealist". It stays null, not empty, when the key is absent.
 */
public class AreaResult extends BaseResult {
    /**
     * 区域列表
     */
    @SerializedName("arealist")
    private List<Area> arealist;

    public List<Area> getArealist() {
        return arealist;
    }
}
