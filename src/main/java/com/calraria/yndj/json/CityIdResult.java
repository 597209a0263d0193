/*
 * Response holding a single CityId object read from the JSON key area, plus the inherited status
 * fields.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.CityId;

public class CityIdResult extends BaseResult {
    /**
     * 城市Id
     */
    @SerializedName("area")
    private CityId area;

    public CityId getArea() {
        return area;
    }

    public void setArea(CityId area) {
        this.area = area;
    }

}
