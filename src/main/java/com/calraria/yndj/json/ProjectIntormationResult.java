/*
 * Response for one ProjectIntormation read from the JSON key service, with four extra string
 * fields: xdInfo, level1price, level2price and selectNum. The prices and selectNum are kept as
 * strings exactly as Gson reads them. Any numeric use has to parse them first and handle null when
 * a key is missing.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.ProjectIntormation;

public class ProjectIntormationResult extends BaseResult {
    @SerializedName("service")
    public ProjectIntormation service;

    @SerializedName("xdInfo")
    public String xdInfo;

    @SerializedName("level1price")
    public String level1price;

    @SerializedName("level2price")
    public String level2price;

    @SerializedName("selectNum")
    public String selectNum;

    public String getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(String selectNum) {
        this.selectNum = selectNum;
    }

    public ProjectIntormation getService() {
        return service;
    }

    public void setService(ProjectIntormation service) {
        this.service = service;
    }

    public String getXdInfo() {
        return xdInfo;
    }

    public void setXdInfo(String xdInfo) {
        this.xdInfo = xdInfo;
    }

    public String getLevel1price() {
        return level1price;
    }

    public void setLevel1price(String level1price) {
        this.level1price = level1price;
    }

    public String getLevel2price() {
        return level2price;
    }

    public void setLevel2price(String level2price) {
        this.level2price = level2price;
    }
}
