package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of orders read from "orderList". The list starts empty, so a fresh OrderResult can
 * back an adapter before the first page arrives.
 */
public class OrderResult extends BaseResult {
    /**
     * 订单列表
     */
    @SerializedName("orderList")
    private List<Order> orderList = new ArrayList<Order>();

    public OrderResult() {
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }
}
