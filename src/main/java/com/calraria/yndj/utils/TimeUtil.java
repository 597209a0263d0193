package com.calraria.yndj.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * The instant time (epoch ms) as local "yyyy-MM-dd HH:mm:ss", the format of order createTime.
     */
    public static String currentLocalTimeString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 今天、明天、后天，格式 yyyy-MM-dd（预约时间的日期部分）
     */
    public static List<String> getDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
