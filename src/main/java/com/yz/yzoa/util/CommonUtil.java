/*
 * Static helpers used across the app. The lenient parsers turn empty or malformed strings into 0,
 * false or a default value. The date labels choose a Chinese or slash format by comparing a
 * timestamp's year, month and day with the current clock. Other helpers format durations and
 * playback progress, compare version strings with TinkerManager.baseVersion, build strings, URLs
 * and Uris, compute chart bounds, and map an index to a color or resource id. The class keeps no
 * state besides two public static color tables, and most methods catch their own exceptions and
 * return an empty string, null, 0 or false instead of throwing.
 */
package com.yz.yzoa.util;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.github.mikephil.charting.data.Entry;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.model.MinMaxBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供一些字符串处理和时间处理的工具方法
 */
public class CommonUtil {
    /**
     * Empty or null input, or text that Long.valueOf rejects such as "12a" or "1.5", yields 0.
     * Failures are printed, not thrown, so a returned 0 cannot be told apart from a real zero.
     */
    public static long parseLong(String s) {
        long i = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Long.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return i;
    }

    /**
     * 格式化时间，今年的显示月和日，非今年的显示年、月和日
     *
     * @param data_ms
     * @return
     */
    public static String formatSmartDateTime(long data_ms) {
        String sdate = "";
        try {
            // Both calendars use the default time zone, so "same year" is judged in local time. A
            // timestamp on 5 March of the current year gives "3月5日 14:07"; one from another year
            // also gets the yyyy年 prefix.
            Calendar now = Calendar.getInstance();
            Calendar createdTime = Calendar.getInstance();
            createdTime.setTimeInMillis(data_ms);
            int year = createdTime.get(Calendar.YEAR);
            if (now.get(Calendar.YEAR) == year) {
                sdate = formatMillisWithPattern(data_ms, "M月d日 HH:mm");
            } else {
                sdate = formatMillisWithPattern(data_ms, "yyyy年M月d日 HH:mm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdate;
    }

    /**
     * 格式化时间，今天只显示时间和分钟
     *
     * @param data_ms
     * @return
     */
    public static String formatDayLabel(long data_ms) {
        String sdate = "";
        try {
            // Today (same year, month and day) shows only HH:mm, any other day of the current year
            // shows M月d日 without a time, and other years add the year. The year and month must
            // match before the day-of-month is compared, because the same day number in another
            // month must not count as today.
            Calendar now = Calendar.getInstance();
            Calendar createdTime = Calendar.getInstance();
            createdTime.setTimeInMillis(data_ms);
            int createdYear = createdTime.get(Calendar.YEAR);
            int createdMonth = createdTime.get(Calendar.MONTH);
            int createdDay = createdTime.get(Calendar.DAY_OF_MONTH);
            if (now.get(Calendar.YEAR) == createdYear) {
                if (now.get(Calendar.MONTH) == createdMonth) {
                    if (now.get(Calendar.DAY_OF_MONTH) - createdDay == 0) {
                        sdate = formatHourMinute(data_ms);
                    } else {
                        sdate = formatMillisWithPattern(data_ms, "M月d日");
                    }
                } else {
                    sdate = formatMillisWithPattern(data_ms, "M月d日");
                }
            } else {
                sdate = formatMillisWithPattern(data_ms, "yyyy年M月d日");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdate;
    }

    /**
     * 格式化时间，如果是今年的不显示年
     *
     * @param data_ms
     * @return
     */
    public static String formatSlashDate(long data_ms) {
        String sdate = "";
        try {
            // Same ladder as formatDayLabel in slash style: today gives HH:mm, other days this
            // year give M/d HH:mm such as "3/5 14:07", and other years drop the time and give
            // yyyy/M/d.
            Calendar now = Calendar.getInstance();
            Calendar createdTime = Calendar.getInstance();
            createdTime.setTimeInMillis(data_ms);
            int createdYear = createdTime.get(Calendar.YEAR);
            int createdMonth = createdTime.get(Calendar.MONTH);
            int createdDay = createdTime.get(Calendar.DAY_OF_MONTH);
            if (now.get(Calendar.YEAR) == createdYear) {
                if (now.get(Calendar.MONTH) == createdMonth) {
                    if (now.get(Calendar.DAY_OF_MONTH) - createdDay == 0) {
                        sdate = formatHourMinute(data_ms);
                    } else {
                        sdate = formatMillisWithPattern(data_ms, "M/d HH:mm");
                    }
                } else {
                    sdate = formatMillisWithPattern(data_ms, "M/d HH:mm");
                }
            } else {
                sdate = formatMillisWithPattern(data_ms, "yyyy/M/d");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdate;
    }

    /**
     * 格式化时间，传字符串，非标准格式直接返回空字符串
     *
     * @param dateString
     * @return
     */
    public static String formatParsedDateTime(String dateString) {
        try {
            if (!TextUtils.isEmpty(dateString)) {
                // Parsing with a ParsePosition returns null instead of throwing when the text does
                // not match yyyy-MM-dd HH:mm:ss. The getTime call then throws
                // NullPointerException, which the catch turns into the empty string. A new
                // formatter is made on each call because SimpleDateFormat is not thread-safe.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = formatter.parse(dateString, new ParsePosition(0));
                return formatSlashDate(d1.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化时间，传字符串，非标准格式直接返回空字符串，显示相对时间，如7月9号
     *
     * @param dateString
     * @return
     */
    public static String formatParsedRelative(String dateString) {
        try {
            if (!TextUtils.isEmpty(dateString)) {
                // Same parsing path as formatParsedDateTime, so non-matching text also returns "",
                // but the label comes from formatRelativeTime.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = formatter.parse(dateString, new ParsePosition(0));
                return formatRelativeTime(d1.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化时间，显示相对时间，如7月9号
     *
     * @param data_ms
     * @return
     */
    public static String formatRelativeTime(long data_ms) {
        String sdate = "";
        try {
            Calendar now = Calendar.getInstance();
            Calendar createdTime = Calendar.getInstance();
            createdTime.setTimeInMillis(data_ms);
            int createdYear = createdTime.get(Calendar.YEAR);
            int createdMonth = createdTime.get(Calendar.MONTH);
            int createdDay = createdTime.get(Calendar.DAY_OF_MONTH);
            if (now.get(Calendar.YEAR) == createdYear) {
                if (now.get(Calendar.MONTH) == createdMonth) {
                    // The day offset only compares day-of-month within the same month. If now is
                    // the 20th and the timestamp is the 15th, the label is "5天前". A timestamp on
                    // the last day of the previous month takes the M月d日 branch even when it was
                    // yesterday.
                    switch (now.get(Calendar.DAY_OF_MONTH) - createdDay) {
                        case 0: {
                            // Same calendar day: the label is hours or minutes since the
                            // timestamp.
                            sdate = hourDiffLabel(now, createdTime);
                            break;
                        }
                        case 1: {
                            sdate = "昨天";
                            break;
                        }
                        default: {
                            sdate = now.get(Calendar.DAY_OF_MONTH) - createdDay + "天前";
                            break;
                        }
                    }
                } else {
                    sdate = formatMillisWithPattern(data_ms, "M月d日");
                }
            } else {
                sdate = formatMillisWithPattern(data_ms, "yyyy年M月d日");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdate;
    }

    private static String hourDiffLabel(Calendar now, Calendar createdTime) throws Exception {
        String sdate = "";
        // Whole hours elapsed, truncated: 90 minutes gives 1 and "1小时前". Anything under one hour
        // defers to the minute label.
        int hour = (int) ((now.getTimeInMillis() - createdTime.getTimeInMillis()) / (60 * 60 * 1000));
        if (hour > 0) {
            sdate = hour + "小时前";
        } else {
            sdate = minuteDiffLabel(now, createdTime);
        }
        return sdate;
    }

    private static String minuteDiffLabel(Calendar now, Calendar createdTime) throws Exception {
        String sdate = "";
        // Truncated minutes: 59 seconds, or any timestamp later than now, gives 0 or less and
        // "刚刚". 5 min 50 s gives "5分钟前".
        int mins = (int) ((now.getTimeInMillis() - createdTime.getTimeInMillis()) / (60 * 1000));
        if (mins <= 0) {
            sdate = "刚刚";
        } else {
            sdate = mins + "分钟前";
        }
        return sdate;
    }

    /**
     * 格式化小时分钟标签，如12:00
     *
     * @param mills
     * @return
     */
    public static String formatHourMinute(long mills) {
        // A fresh formatter on each call, using the default time zone and a 24-hour clock.
        SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
        return fmt1.format(new Date(mills));
    }

    /**
     * 格式化时间，pattern请自行设置
     *
     * @param mills
     * @return
     */
    public static String formatMillis(long mills, String pattern) {
        // Behaves the same as formatMillisWithPattern. An invalid pattern throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat fmt1 = new SimpleDateFormat(pattern);
        return fmt1.format(new Date(mills));
    }

    /**
     * 格式化时间，传入格式化字符串
     *
     * @param mills
     * @param pattern
     * @return
     */
    public static String formatMillisWithPattern(long mills, String pattern) {
        // The date-label methods above call this inside their try blocks, so a bad pattern there
        // ends up as "".
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(mills));
    }

    /**
     * Unlike parseLong, failures are swallowed silently. "2147483648" does not fit in an int and
     * also returns 0.
     */
    public static int parseInt(String s) {
        int i = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Integer.valueOf(s);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Float.valueOf also accepts forms such as "1e3" and "NaN", so the result can be NaN.
     * Unparsable text gives 0.
     */
    public static float parseFloat(String s) {
        float i = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Float.valueOf(s);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Boolean.valueOf never throws and is true only for "true" in any letter case; "1" and "yes"
     * give false.
     */
    public static boolean parseBoolean(String s) {
        boolean i = false;
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Boolean.valueOf(s);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * 将 时长 按照 1:20'51" 这种形式格式化
     *
     * @param second 时长（单位s）
     * @return 1:20'51"
     */
    public static String formatDuration(int second) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Example 3725 s: h = 1, m = 2, s = 5, giving 1:2'5". Zero parts are left out, so 3605
            // gives 1:5" and 0 gives an empty string. Numbers are not zero-padded.
            int h = second / 3600; // h
            int m = second % 3600 / 60;
            int s = second % 60;
            if (h > 0) {
                stringBuffer.append(h);
                stringBuffer.append(":");
            }
            if (m > 0) {
                stringBuffer.append(m);
                stringBuffer.append("'");
            }
            if (s > 0) {
                stringBuffer.append(s);
                stringBuffer.append("\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * 将 进度 按照 "01:20:51/02:50:21"这种形式格式化
     *
     * @param current  当前进度（单位s）
     * @param duration 总时长（单位s）
     * @return "01:20:51/02:50:21"
     */
    public static String formatProgressTime(int current, int duration) {
        // stringBuffer holds the total and dStringBuffer the current position; the result is
        // position/total.
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer dStringBuffer = new StringBuffer();
        try {
            // 计算总时长
            int h = duration / 3600; // h
            int m = duration % 3600 / 60;
            int s = duration % 60;
            // The total's hour count is kept because h is reused below for the current position.
            int durationHours = h;
            // 添加标识，用于对齐进度
            if (h > 0) {
                // The total always shows mm:ss and gains an hh: part only when it is at least one
                // hour.
                stringBuffer.append(padTwoDigits(h));
                stringBuffer.append(":");
            }
            stringBuffer.append(padTwoDigits(m));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(s));
            // 计算进度时长，只有总时长带小时时进度才显示小时
            h = current / 3600; // h
            // The position shows hours only when both the total and the position reach an hour;
            // otherwise minutes keep counting past 59. With current 75 and duration 3725, the
            // total is "01:02:05", current h is 0, so m = 1 and s = 15, and the result is
            // "01:15/01:02:05". With duration 600 and current 3700 the result is "61:40/10:00".
            m = durationHours > 0 && h > 0 ? current % 3600 / 60 : current / 60;
            s = current % 60;
            if (durationHours > 0 && h > 0) {
                dStringBuffer.append(padTwoDigits(h));
                dStringBuffer.append(":");
            }
            dStringBuffer.append(padTwoDigits(m));
            dStringBuffer.append(":");
            dStringBuffer.append(padTwoDigits(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dStringBuffer.toString() + "/" + stringBuffer.toString();
    }

    /**
     * Pads 0–9 to two digits; negative values and values of 10 or more are returned as they are.
     */
    private static String padTwoDigits(int num) {
        if (num >= 0 && num <= 9) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }

    public static long parseLongSafe(String version) {
        long l = 0l;
        try {
            // Version parts are joined after dropping the dots: "1.2.3" becomes 123 and "1.10.0"
            // becomes 1100. Empty parts vanish, so "1..2" gives 12. A null version throws at
            // contains, is caught, and returns 0.
            if (version.contains(".")) {
                String[] parts = version.split("\\.");
                StringBuffer stringBuilder = new StringBuffer();
                for (String u : parts) {
                    stringBuilder.append(u);
                }
                version = stringBuilder.toString();
                // A string made only of dots splits into nothing, so the empty result skips
                // parsing and 0 is returned.
                if (!TextUtils.isEmpty(version)) {
                    l = CommonUtil.parseLong(version);
                }
            } else {
                l = CommonUtil.parseLong(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public static boolean isVersionNewer(String checkVersion) {
        boolean shouldUpdate = false;
        try {
            if (!TextUtils.isEmpty(checkVersion)) {
                // Compares against TinkerManager.baseVersion. On both sides, everything after the
                // first "-" is dropped, so "1.2.3-beta" reads as 123.
                String mVersion = TinkerManager.baseVersion;
                long version = 0l;
                if (checkVersion.contains("-")) {
                    version = CommonUtil.parseLongSafe(checkVersion.split("-")[0]);
                } else {
                    version = CommonUtil.parseLongSafe(checkVersion);
                }
                long mineVersion = 0l;
                if (mVersion.contains("-")) {
                    mineVersion = CommonUtil.parseLongSafe(mVersion.split("-")[0]);
                } else {
                    mineVersion = CommonUtil.parseLongSafe(mVersion);
                }
                // True only when the base version number is strictly greater than the given one.
                // Equal versions, empty input, or any exception give false.
                if (mineVersion > version) {
                    shouldUpdate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldUpdate;
    }

    /**
     * 根据字符串，按照||进行分割，返回可用arrayList
     *
     * @param string
     * @return
     */
    public static ArrayList<String> splitByDoubleBar(String string) {
        try {
            if (!TextUtils.isEmpty(string)) {
                // The bars are escaped because split takes a regex: "a||b" gives [a, b]. Input
                // made only of separators, such as "||", yields an empty array and falls through
                // to a new empty list. The returned list is always a new, modifiable ArrayList.
                String[] arrays = string.split("\\|\\|");
                if (arrays.length > 0) {
                    return new ArrayList<>(Arrays.asList(arrays));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Ten hex color strings, picked by index in pickColor.
     */
    public static final String[] colorPalette = {"#673AB7", "#E64A19", "#536DFE", "#448AFF", "#388E3C", "#fe943d", "#455A64", "#795548", "#00BCD4", "#009688"};

    /**
     * 根据数字执行相应的颜色返回
     *
     * @param theNumber
     * @return
     */
    public static String pickColor(int theNumber) {
        String result = "#673AB7";
        try {
            // The index wraps by remainder, so 13 gives index 3. A negative number gives a
            // negative index, the array access throws, and the first palette entry set above is
            // kept.
            result = colorPalette[theNumber % colorPalette.length];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取首个字符
     *
     * @param theString
     * @return
     */
    public static String firstChar(String theString) {
        String code = "";
        try {
            if (!TextUtils.isEmpty(theString)) {
                // Takes the first UTF-16 code unit.
                code = theString.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 取尾部两个字符
     *
     * @param theString
     * @return
     */
    public static String lastTwoChars(String theString) {
        String lastTwoChar = "";
        try {
            if (!TextUtils.isEmpty(theString)) {
                // "abcd" gives "cd"; strings of one or two characters are returned whole.
                if (theString.length() > 2) {
                    lastTwoChar = theString.substring(theString.length() - 2);
                } else {
                    lastTwoChar = theString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTwoChar;
    }

    /**
     * 首字符不是字母时在前面加上#
     *
     * @param theString
     * @return
     */
    public static String ensureLetterPrefix(String theString) {
        try {
            if (theString != null && theString.length() > 0) {
                // Only ASCII letters count: "Tom" stays "Tom", while "张三" or "3D" gets a leading
                // "#". Null or empty input returns null, not "".
                if ((theString.charAt(0) >= 'a' && theString.charAt(0) <= 'z') || (theString.charAt(0) >= 'A' && theString.charAt(0) <= 'Z')) {
                    return theString;
                } else {
                    return "#" + theString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在文件名的扩展名前插入字符串
     *
     * @param appendString
     * @param theString
     * @return
     */
    public static String appendBeforeExtension(String appendString, String theString) {
        try {
            if (TextUtils.isEmpty(theString)) {
                return "";
            } else {
                // The last dot separates name from extension. With appendString "_1": ".txt"
                // becomes "_1.txt", "file." becomes "file_1.", "a.txt" becomes "a_1.txt", and
                // "file" becomes "file_1".
                if (theString.contains(".")) {
                    int index = theString.lastIndexOf(".");
                    if (index == 0) {
                        theString = appendString + theString;
                    } else if (index == theString.length() - 1) {
                        theString = theString.substring(0, index) + appendString + ".";
                    } else {
                        // String.replace matches its argument literally, so only the two-character
                        // sequence backslash-dot is removed. Ordinary inner dots stay, so
                        // "a.b.txt" becomes "a.b_1.txt".
                        String subString = theString.substring(0, index).replace("\\.", "");
                        theString = subString + appendString + theString.substring(index);
                    }
                } else {
                    theString = theString + appendString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception makes the result "" rather than a partly changed name.
            theString = "";
        }
        return theString;
    }

    /**
     * 调起拨号界面
     *
     * @param phoneNumber
     * @return
     */
    public static Uri telUri(String phoneNumber) {
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Builds a tel: Uri for a dial intent with the number added as given; empty input
                // gives null.
                return Uri.parse("tel:" + phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 调起短信界面
     *
     * @param phoneNumber
     * @return
     */
    public static Uri smsUri(String phoneNumber) {
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Builds a smsto: Uri for an SMS compose intent; empty input gives null.
                return Uri.parse("smsto:" + phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 相对路径补全
     *
     * @param url
     * @return
     */
    public static String resolveRelativeUrl(String url) {
        try {
            // Every "../", not only a leading one, becomes the WebView base URL plus
            // "OAPlus/view/". For example, "../a/b.html" becomes base + "OAPlus/view/a/b.html". A
            // null url or a missing application instance throws, and "" is returned.
            return url.replace("../", MyApplicationLike.instance.getWebViewManager().getBaseUrl() + "OAPlus/view/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * view界面URL补全
     *
     * @param url
     * @return
     */
    public static String buildViewUrl(String url) {
        try {
            // Base URL, view path and url are joined as plain text, with no check for a leading
            // slash in url.
            return MyApplicationLike.instance.getWebViewManager().getBaseUrl() + "OAPlus/view/" + url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 在地址前拼接缓存的baseUrl
     *
     * @param url
     * @return
     */
    public static String prependBaseUrl(String url) {
        try {
            // Reads the cached "baseUrl" value from Hawk storage with a default of "", so an unset
            // base leaves the url as given.
            return com.orhanobut.hawk.Hawk.get("baseUrl", "") + url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 第一个参数不为空并且第二个参数为"1"
     *
     * @return
     */
    public static boolean isEnabledFlag(String theString, String afterString) {
        try {
            // The second argument must be exactly "1".
            if (!TextUtils.isEmpty(theString) && isTrueFlag(afterString)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断字符串是否为"1"
     *
     * @return
     */
    public static boolean isTrueFlag(String theString) {
        try {
            // Only the exact string "1" is true; "01", " 1" and "true" are false.
            if (!TextUtils.isEmpty(theString) && TextUtils.equals(theString, "1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 计算最大最小值
     *
     * @param datas
     * @return
     */
    public static MinMaxBean computeMinMax(List<Entry> datas) {
        // A null list, an empty list, or a list of only null entries returns null, so callers must
        // handle a missing result.
        if (datas == null || datas.isEmpty()) {
            return null;
        }

        List<Float> temps = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            Entry e = datas.get(i);
            if (e != null) {
                temps.add(e.getY());
            }
        }
        if (temps.isEmpty()) {
            return null;
        }
        Collections.sort(temps);

        float temp = temps.get(0);
        // The bounds always include zero. Y values 3.7, 8.2 and 5 give min 0 and max 8.2; -2.5 and
        // 4 give -2.5 and 4.
        float min = Math.min(0, temp);

        temp = temps.get(temps.size() - 1);
        float max = Math.max(0, temp);

        // Min is at most 0 and max at least 0, so they are equal only when every value is zero.
        // Setting max to 10 then gives the axis a non-empty range.
        if (min == max) {
            max = 10;
        }

        // The int cast truncates toward zero, so 8.2 becomes 8 and -2.5 becomes -2.
        return new MinMaxBean((int) min, (int) max);
    }

    /**
     * url 拼接 url param
     *
     * @param url
     * @param params
     * @return
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        try {
            // An empty url returns "", and null params return the url unchanged.
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (params == null) {
                return url;
            }
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Uri.Builder percent-encodes each key and value and appends them after any query
                // the url already has.
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = uriBuilder.build().toString();
        } catch (Exception e) {
            // On failure url still holds the original input, so that is what is returned.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 提取其中带小数点的部分
     *
     * @param value
     * @return
     */
    public static String extractDecimalValue(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                // With no comma the first field is used; otherwise only the second field is used.
                // The field is returned only if it contains a dot: "3.14" and "12,3.45" give the
                // number, while "3.45,12" gives "" because its second field has no dot.
                String[] datas = value.split(",");
                if (datas != null) {
                    if (datas.length == 1) {
                        if (datas[0].contains(".")) {
                            return datas[0];
                        }
                    } else if (datas.length > 1) {
                        if (datas[1].contains(".")) {
                            return datas[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int parseColorOr(String color, int defaultColor) {
        int result = defaultColor;
        if (TextUtils.isEmpty(color)) {
            result = defaultColor;
        } else {
            try {
                // Color.parseColor throws IllegalArgumentException for an unknown format or color
                // name, so defaultColor is kept.
                result = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getFileNameParam(String url) {
        String result = "";
        try {
            // Returns the decoded fileName query value, or null when the parameter is absent;
            // failures while parsing give "".
            result = Uri.parse(url).getQueryParameter("fileName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int pickColorRes(int theNumber, boolean pressedState) {
        // Indices 0 to 3 map to blue, orange, red and green, and the pressed state picks the _6
        // variant. Any other index keeps the blue pair set here.
        int selectColorId = pressedState ? R.color.blue_6 : R.color.blue;
        switch (theNumber) {
            case 0: {
                selectColorId = pressedState ? R.color.blue_6 : R.color.blue;
                break;
            }
            case 1: {
                selectColorId = pressedState ? R.color.orange_fa_6 : R.color.orange_fa;
                break;
            }
            case 2: {
                selectColorId = pressedState ? R.color.red_ff_6 : R.color.red_ff;
                break;
            }
            case 3: {
                selectColorId = pressedState ? R.color.green_13_6 : R.color.green_13;
                break;
            }
        }
        return selectColorId;
    }

    public static int pickStatisticsIcon(int theNumber, int state) {
        // State 0 picks the plain icon and any other state the _1 variant. An index outside 0 to 3
        // returns the first plain icon whatever the state.
        int id = R.drawable.icon_work_statistics_1;
        switch (theNumber) {
            case 0: {
                id = state == 0 ? R.drawable.icon_work_statistics_1 : R.drawable.icon_work_statistics_1_1;
                break;
            }
            case 1: {
                id = state == 0 ? R.drawable.icon_work_statistics_2 : R.drawable.icon_work_statistics_2_1;
                break;
            }
            case 2: {
                id = state == 0 ? R.drawable.icon_work_statistics_3 : R.drawable.icon_work_statistics_3_1;
                break;
            }
            case 3: {
                id = state == 0 ? R.drawable.icon_work_statistics_4 : R.drawable.icon_work_statistics_4_1;
                break;
            }
        }
        return id;
    }

    public static int pickStatisticsColor(int theNumber) {
        // Indices outside 0 to 3 fall back to the first statistics color.
        int id = R.color.work_statistics_1;
        switch (theNumber) {
            case 0: {
                id = R.color.work_statistics_1;
                break;
            }
            case 1: {
                id = R.color.work_statistics_2;
                break;
            }
            case 2: {
                id = R.color.work_statistics_3;
                break;
            }
            case 3: {
                id = R.color.work_statistics_4;
                break;
            }
        }
        return id;
    }

    /**
     * Double-brace initialization builds an anonymous HashMap subclass with 37 entries, keyed "1"
     * to "32" and "80" to "84"; other keys such as "33" return null from get. final fixes only the
     * reference; the map itself can still be modified.
     */
    public static final Map<String, String> colorCodeMap = new HashMap<String, String>() {
        {
            put("1", "#12717e");
            put("2", "#ddab70");
            put("3", "#2c71a3");
            put("4", "#82052f");
            put("5", "#97222e");
            put("6", "#9b2834");
            put("7", "#8b4249");
            put("8", "#923740");
            put("9", "#164096");
            put("10", "#163f92");
            put("11", "#1b2d3c");
            put("12", "#295071");
            put("13", "#8e1818");
            put("14", "#6839c0");
            put("15", "#4f2997");
            put("16", "#4b1ea0");
            put("17", "#4d2792");
            put("18", "#337446");
            put("19", "#a32a48");
            put("20", "#b6415e");
            put("21", "#1b42c2");
            put("22", "#676836");
            put("23", "#238d9b");
            put("24", "#1b5057");
            put("25", "#3e1fb1");
            put("26", "#257785");
            put("27", "#318897");
            put("28", "#1a5a5a");
            put("29", "#257f85");
            put("30", "#32839c");
            put("31", "#5b6926");
            put("32", "#207451");
            put("80", "#003399");
            put("81", "#174bb3");
            put("82", "#163b85");
            put("83", "#194cb3");
            put("84", "#204796");
        }
    };
}
