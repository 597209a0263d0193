/*
 * Login response that adds a UserSummary read from the JSON key user.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.yndj.model.UserSummary;

public class LoginResult extends BaseResult {
    /**
     * 用户信息
     */
    @SerializedName("user")
    public UserSummary user;
}
