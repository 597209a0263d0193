package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a new order: the id of the order just created.
 */
public class NewOrderResult extends BaseResult {
    /**
     * 订单号
     */
    @SerializedName("orderId")
    private int orderId;

    public int getOrderId() {
        return orderId;
    }
}
