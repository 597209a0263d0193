/*
 * Order detail response that combines three objects from one JSON body: the order under key order,
 * the service under key service and a Technician under key gd. Each is a public field with a
 * matching getter and setter, and any object the server omits stays null.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.OrderDetails;
import com.calraria.yndj.model.ServiceProject;
import com.calraria.yndj.model.Technician;

public class OrderDetailsResult extends BaseResult {
    /**
     * 订单
     */
    @SerializedName("order")
    public OrderDetails order;

    /**
     * 服务
     */
    @SerializedName("service")
    public ServiceProject service;

    /**
     * 技师
     */
    @SerializedName("gd")
    public Technician gd;

    public OrderDetails getOrder() {
        return order;
    }

    public void setOrder(OrderDetails order) {
        this.order = order;
    }

    public ServiceProject getService() {
        return service;
    }

    public void setService(ServiceProject service) {
        this.service = service;
    }

    public Technician getGd() {
        return gd;
    }

    public void setGd(Technician gd) {
        this.gd = gd;
    }
}
