/*
 * Response whose list of ProlactinDivisionList entries comes from the JSON key gdList, the same
 * key that CollectionResult reads into a different element type.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.ProlactinDivisionList;

import java.util.List;

public class ProlactinDivisionResult extends BaseResult {
    @SerializedName("gdList")
    public List<ProlactinDivisionList> datas;

    public List<ProlactinDivisionList> getDatas() {
        return datas;
    }

    public void setDatas(List<ProlactinDivisionList> datas) {
        this.datas = datas;
    }
}
