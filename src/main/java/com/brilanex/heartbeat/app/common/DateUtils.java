/*
 * Formats and compares millisecond times for display: fixed-pattern date strings, relative "time
 * ago" labels, readable durations, and parsing of JDBC-style timestamp strings. Both
 * getTimestampString overloads pass their input to getTimestampString2, which picks a label by how
 * many seconds lie between the given time and now. The getTimestampLong overloads turn a count of
 * seconds into hours, minutes and seconds text. Every method is static and keeps no shared state,
 * and each formatting call builds its own SimpleDateFormat.
 */
package com.brilanex.heartbeat.app.common;

import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <b>类说明：</b>：日期工具类<br>
 */
public class DateUtils {
    public static final int DATEFORMAT_DEFAULT = 0;
    public static final int DATEFORMAT_YYYYMMDDHHMM = 1;
    public static final int DATEFORMAT_MMDDHHMM = 2;
    public static final int DATEFORMAT_YYYYMMDDHHMM1 = 3;
    public static final int DATEFORMAT_MMDDHHMM1 = 4;

    /**
     * <b>功能描述：</b>：获得默认时间格式的字符串<br>
     *
     * @param timeStamp
     * @return
     */
    public static String getTimeFullString(Timestamp timeStamp) {
        // Uses the month-day pattern with dashes, formatted in the device's default zone and
        // locale.
        return getTimeFullString(timeStamp, DATEFORMAT_MMDDHHMM1);
    }

    /**
     * <b>功能描述：</b>：获得指定时间格式的字符串<br>
     *
     * @param timeStamp
     * @return
     */
    public static String getTimeFullString(Timestamp timeStamp, int dateFormatType) {
        DateFormat sdf;
        if (dateFormatType == DATEFORMAT_YYYYMMDDHHMM) {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else if (dateFormatType == DATEFORMAT_YYYYMMDDHHMM1) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (dateFormatType == DATEFORMAT_MMDDHHMM) {
            sdf = new SimpleDateFormat("MM/dd HH:mm");
        } else if (dateFormatType == DATEFORMAT_MMDDHHMM1) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
        } else // 默认
        {
            // Any type not matched above, including DATEFORMAT_DEFAULT (0), gets this pattern with
            // Chinese month and day markers.
            sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        }

        // No time zone is set, so formatting uses the device's default zone, unlike
        // getTimestampString2.
        return sdf.format(timeStamp);
    }

    /**
     * <b>功能描述：</b>：获得时间戳的字符串表示<br>
     *
     * @param timeStamp
     * @return
     */
    public static String getTimestampString(Timestamp timeStamp) {
        return getTimestampString(timeStamp.getTime());
    }

    /**
     * <b>功能描述：</b>：获得时间戳的字符串表示<br>
     *
     * @param refTime
     * @return
     */
    public static String getTimestampString(long refTime) {
        return getTimestampString2(refTime);
    }

    public static String getTimestampString2(long refTime) {
        String curTime = "";
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        StringBuffer sinceTxt = new StringBuffer();
        // Whole seconds elapsed since refTime. A refTime in the future gives a negative count,
        // which falls into the first branch and reads "刚刚".
        long secs = (date.getTime() - refTime) / 1000; // 距现在多久（秒）
        if (secs < 60)
            sinceTxt.append("刚刚");
        else if (secs < 3600)// 一小时内
        {
            // For secs under 3600 this equals secs / 60; for example, 150 seconds gives 2 and the
            // text "2分钟前".
            int minutes = ((int) secs) % 3600 / 60;
            sinceTxt.append(minutes);
            sinceTxt.append("分钟前");
        } else if (secs < 3600 * 24) {// 一天以内
            // Within 24 hours the label is a clock time when isOneDay matches the two days,
            // otherwise a month-day. These branches return directly, so sinceTxt is only used for
            // the first two cases.
            if (isOneDay(refTime, date.getTime())) {
                Timestamp stamp = new Timestamp(refTime);
                DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                // Formatting is pinned to the Asia/Shanghai zone, while isOneDay compares days in
                // the device's default zone.
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                curTime = sdf.format(stamp);
            } else {
                Timestamp stamp = new Timestamp(refTime);
                DateFormat sdf = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                curTime = sdf.format(stamp);
            }
            return curTime;

        } else// 一天以上
        {
            Timestamp stamp = new Timestamp(refTime);
            DateFormat sdf = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            curTime = sdf.format(stamp);
            return curTime;
        }

        return sinceTxt.toString();
    }

    /**
     * Compares only the Date.getDay values (day of the week, 0 to 6) of both times in the default
     * zone; month and year play no part.
     */
    public static boolean isOneDay(long timestamp1, long timestamp2) {
        Date date1 = new Date(timestamp1);
        Date date2 = new Date(timestamp2);

        return date1.getDay() == date2.getDay();
    }

    /**
     * <b>功能描述：</b>：指定时间与现在时间的比较
     *
     * @param t
     * @return
     */
    public static boolean isPassTime(Timestamp t) {
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // The comparison is strict, so a t equal to the current millisecond returns false.
        return (t.before(now));
    }

    /**
     * <b>方法说明：</b>是否近似时间(前后30秒)<br>
     *
     * @param tims1
     * @param tims2
     * @return
     */
    public static boolean isCloseEnough(long tims1, long tims2) {
        long mistake = 30 * 1000;// 30s

        // The comparison is strict, so times exactly 30000 ms apart are not close. The order of
        // the two arguments does not matter.
        return (Math.abs(tims1 - tims2) < mistake);
    }

    public static Timestamp getTimeStamp(String tims) {
        // The current time is the fallback. Timestamp.valueOf needs the yyyy-[m]m-[d]d
        // hh:mm:ss[.f...] form, and any string it rejects, or null, is logged and leaves this
        // value in place.
        Timestamp ts = new Timestamp(System.currentTimeMillis());

        try {
            ts = Timestamp.valueOf(tims);
        } catch (Exception e) {
            Log.e("DateUtils", tims + ":" + e.getMessage());
        }

        return ts;
    }

    /**
     * 获得秒数对应的时间长度的字符串描述 -->1小时23分钟 <br>
     */
    public static String getTimestampLong(long timel) {
        StringBuffer sinceTxt = new StringBuffer();
        int count = 0;
        int miniute;
        int second;
        int hour;

        // timel is in seconds; for example, 5000 gives hour 1, minute 23 and second 20.
        second = (int) (timel % 60);
        miniute = (int) (timel % (3600) / 60);
        hour = (int) (timel / 3600);

        if (hour > 0) {
            sinceTxt.append(hour);
            sinceTxt.append("小时");
            count++;
        }

        if (miniute > 0) {
            sinceTxt.append(miniute);
            sinceTxt.append("分钟");
            count++;
        }

        // Seconds show only when fewer than two larger units were written, so 5000 reads "1小时23分钟"
        // while 65 reads "1分钟5秒". An input of 0 returns an empty string.
        if (second > 0 && count < 2) {
            sinceTxt.append(second);
            sinceTxt.append("秒");
        }

        return sinceTxt.toString();
    }

    /**
     * 获得 time1 - time2 之间相差的时间的字符串描述 <br>
     */
    public static String getTimestampLong(Timestamp time1, Timestamp time2) {
        // A time1 earlier than time2 gives negative seconds. For example, -5000 yields hour -1,
        // minute -23 and second -20, none of which pass the > 0 checks, so the result is "".
        long secs = (time1.getTime() - time2.getTime()) / 1000;// 秒；

        return getTimestampLong(secs);
    }

    // 解析日期字符串的函数
    public static Timestamp ParseDate(String str) {
        // Uses the same fallback as getTimeStamp, but the parsed value goes to standard output and
        // failures print a stack trace instead of logging.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        try {
            ts = Timestamp.valueOf(str);
            System.out.println(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

}
