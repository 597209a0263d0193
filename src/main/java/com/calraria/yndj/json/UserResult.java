package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.UserSummary;

/**
 * Profile reply: the user (realName, gender) read from "user"; null when the key is absent.
 */
public class UserResult extends BaseResult {
    /**
     * 用户信息
     */
    @SerializedName("user")
    private UserSummary user;

    public UserSummary getUser() {
        return user;
    }
}
