/*
 * Gson model for the message list reply; MessageAdapter reads getMsgList, and setData turns a null
 * list into an empty one.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.Message;

import java.util.List;

/**
 * Message list read from "msgList". It stays null, not empty, when the key is absent.
 */
public class MessageResult extends BaseResult {
    /**
     * 消息列表
     */
    @SerializedName("msgList")
    private List<Message> msgList;

    public List<Message> getMsgList() {
        return msgList;
    }
}
