package com.calraria.yndj.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calraria.yndj.json.BaseResult;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、控件显示状态、号码校验、网络与前台界面判断。
 */
public class Utils {
    /** 服务器回复异常时的默认提示 */
    private static final String MSG_RESPONSE_BAD = "请求失败,请稍后重试";
    /** 网络请求失败时的提示 */
    private static final String MSG_REQUEST_BAD = "网络请求失败,请检查网络后重试";

    /** 手机号：1 开头的 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** 固话：区号-号码，如 010-12345678、0755-1234567 */
    private static final Pattern LANDLINE = Pattern.compile("^0\\d{2,3}-\\d{7,8}$");

    private Utils() {
    }

    public static void toast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's msg, or a generic text when there is no reply or its msg is empty.
     * Callers also use it on success to echo the server's msg.
     */
    public static void toastResponseBad(Context ctx, BaseResult result) {
        String msg = result == null ? null : result.getResultMsg();
        toast(ctx, TextUtils.isEmpty(msg) ? MSG_RESPONSE_BAD : msg);
    }

    /**
     * 网络请求失败（无回复）时的提示
     */
    public static void toastReqeustBad(Context ctx) {
        toast(ctx, MSG_REQUEST_BAD);
    }

    /**
     * Sets visibility only when it differs. v may be null (nothing happens).
     */
    public static void checkVisibility(View v, int visibility) {
        if (v != null && v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * 是否为大陆手机号（1 开头的 11 位数字）
     */
    public static boolean isPhoneNumberValid(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /**
     * 是否为固话号码，格式为 区号-号码
     */
    public static boolean checkPhone(String s) {
        return s != null && LANDLINE.matcher(s).matches();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Simple class name of the activity on top of the current task (e.g. "OrderDetailsActivity"),
     * or "" when it cannot be told.
     */
    public static String getTopActivityName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return "";
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top == null) {
            return "";
        }
        String name = top.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
