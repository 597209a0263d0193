/*
 * Gson model filled by Json.parse. Each field is set only from its JSON key, and a missing key
 * leaves the Java default: 0 for an int, null for an object. The lists are handed out as Gson
 * built them; getQcList feeds DataAdapter directly.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Area;
import com.calraria.yndj.model.Photo;
import com.calraria.yndj.model.ServiceProject;

import java.util.List;

/**
 * One consultant, with its fields directly in the reply: profile (header), service areas and
 * certificate photos (data tab), and priced services (services tab). isWatch 1 means the user
 * has favourited the consultant; level 1 资深, 2 首席.
 */
public class GdDetailsResult extends BaseResult {
    /**
     * Gson sets the fields by reflection; there are no setters, so the app only reads the object.
     */
    @SerializedName("gdId")
    private int gdId;
    @SerializedName("headImgUrl")
    private String headImgUrl;
    @SerializedName("realName")
    private String realName;
    /**
     * 等级
     */
    @SerializedName("level")
    private int level;
    /**
     * 服务单数
     */
    @SerializedName("orderCount")
    private int orderCount;
    /**
     * 是否已收藏
     */
    @SerializedName("isWatch")
    private int isWatch;
    /**
     * 距离(km)
     */
    @SerializedName("distance")
    private Double distance;
    /**
     * 个人介绍(HTML)
     */
    @SerializedName("selfDescription")
    private String selfDescription;
    /**
     * 服务区域
     */
    @SerializedName("areaList")
    private List<Area> areaList;
    /**
     * 资质照片
     */
    @SerializedName("qcList")
    private List<Photo> qcList;
    /**
     * 服务项目
     */
    @SerializedName("serviceList")
    private List<ServiceProject> serviceList;

    public int getGdId() {
        return gdId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * A missing key reads as 0, which matches neither level value.
     */
    public int getLevel() {
        return level;
    }

    public int getOrderCount() {
        return orderCount;
    }

    /**
     * A missing key reads as 0, so the consultant shows as not favourited. API.collection uses
     * type 0 to add and 1 to remove, the opposite way round from this flag.
     */
    public int getIsWatch() {
        return isWatch;
    }

    /**
     * Boxed, so null means the reply had no distance; unboxing it into a double would throw
     * NullPointerException.
     */
    public Double getDistance() {
        return distance;
    }

    public String getSelfDescription() {
        return selfDescription;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    /**
     * Null when the key is missing; DataAdapter passes it to setData, which turns null into an
     * empty grid.
     */
    public List<Photo> getQcList() {
        return qcList;
    }

    public List<ServiceProject> getServiceList() {
        return serviceList;
    }
}
