/*
 * Common status envelope for server responses, with Gson mapping the JSON keys code, msg and
 * transIdo. Each success check compares code to a fixed value: 1 for isResultSuccess and 2 for
 * isResultSuccessTwo. A missing code key leaves the int at its default of 0.
 */
package com.calraria.yndj.json;

import com.google.gson.annotations.SerializedName;

public class BaseResult {
    public static final int RESULT_CODE_ORDER_NO_PERMISSION = -8;
    public static final int RESULT_CODE_ERROR = 0;
    public static final int RESULT_CODE_OK = 1;
    public static final int RESULT_CODE_OK_TWO = 2;

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("transIdo")
    private String transIdo;

    public int getResultCode() {
        return code;
    }

    public boolean isResultSuccess() {
        return code == RESULT_CODE_OK;
    }

    public boolean isResultSuccessTwo() {
        return code == RESULT_CODE_OK_TWO;
    }

    /**
     * This is the same test as code equal to RESULT_CODE_ERROR.
     */
    public boolean isLing() {
        return code == 0;
    }
    public String getResultMsg() {
        return msg;
    }

    public String getTransIdo() {
        return transIdo;
    }

}
