package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.R;

import java.text.SimpleDateFormat;

public class TimeUtils {
    // 每天时间的分割 随着该数组的变化而变化 一半 上午 中午 下午 晚上
    private static final int[][] TIME_SPACE = {{0, 1}, {1, 6}, {6, 12}, {12, 13}, {13, 18}, {18, 19}, {19, 24}};

    /**
     * 格式化 时间
     * 24小时制 如 13:00
     * 12小时制 如 下午 1:00
     *
     * @param context Context
     * @param date    日期  为0 返回""
     * @return 日期
     */
    public static String formatTimeNoDays(Context context, long date) {
        if (0 == date) {
            return "";
        }
        // The hour is read back out of the full formatted date, so the prefix depends on that
        // format keeping the hour at a fixed distance from the end.
        String prefix = get12HourPrefix(context, getHourFromTimeString(getFormatDate(context.getString(R.string.ms_year_month_day_all_format_en)
                , date)));
        String formatTime = getFormatDate(context.getString(R.string.ms_hour24_format_en), date);
        if (!is24Hour(context)) {
            formatTime = getFormatDate(context.getString(R.string.ms_hour12_format_en), date);

            if (!TextUtils.isEmpty(prefix)) {
                formatTime = StringUtil.stringConnect(prefix, " ", formatTime);
            }
        }
        return formatTime;
    }


    /**
     * 12小时制前缀
     *
     * @param context Context
     * @param hour    时
     * @return 前缀
     */
    public static String get12HourPrefix(Context context, int hour) {
        String prefix = "";
        String[] daySpaceStr = context.getResources().getStringArray(R.array.ms_day_time_space);
        for (int i = 0, size = TIME_SPACE.length; i < size; i++) {
            // An hour outside 0 to 23, such as the 25 error value, matches no range and yields an
            // empty prefix.
            if (hour >= TIME_SPACE[i][0] && hour < TIME_SPACE[i][1]) {
                prefix = daySpaceStr[i];
                break;
            }
        }
        return prefix;
    }

    /**
     * 获取 format 格式 日期
     *
     * @param format 日期格式
     * @param time   时间
     * @return 格式化后的日期
     */
    public static String getFormatDate(String format, long time) {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call lets this run on any
        // thread. It uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern(format);
        return formatter.format(time);
    }

    /**
     * 时间 为 时
     *
     * @param timeString 时间 字符串
     * @return 时间 为时
     */
    public static int getHourFromTimeString(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            // 错误 时间
            return 25;
        }
        // 提取时间
        return Integer.parseInt(timeString.substring(timeString.length() - 8, timeString.length() - 6));
    }

    /**
     * 系统 是否是 24 小时制
     *
     * @param context Context
     * @return true 表示 24小时制
     */
    public static boolean is24Hour(Context context) {
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // True only when the setting is missing or is exactly "24".
        return TextUtils.isEmpty(value) || value.equals("24");
    }
}
