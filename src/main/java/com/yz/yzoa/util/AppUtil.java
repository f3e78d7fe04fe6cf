/*
 * Collects application and device details as strings, mainly to build the log lines returned by
 * getDeviceInfo and getAppInfo. Lookups that can fail print the exception and yield an empty
 * string rather than throwing, so a failed lookup leaves an empty part in the log line instead of
 * aborting it.
 */
package com.yz.yzoa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 应用及设备信息工具
 */
public class AppUtil {

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备标识
     */
    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing ANDROID_ID value becomes an empty string, the same as the failure result.
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备名称，如 Xiaomi MI 9
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 设备信息，用于日志
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The line lists the device name, the OS release with its API level, the screen as width x
        // height @ dpi, and then the device id.
        return "设备信息：" + getDeviceName()
                + "，Android " + Build.VERSION.RELEASE + "(API " + Build.VERSION.SDK_INT + ")"
                + "，屏幕 " + metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi + "dpi"
                + "，设备标识 " + getDeviceId(context);
    }

    /**
     * 应用信息，用于日志
     */
    public static String getAppInfo(Context context) {
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number shown in parentheses after the version name;
            // it stays empty if the package lookup fails.
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "应用信息：" + getAppName(context) + "，包名 " + context.getPackageName()
                + "，版本 " + getVersionName(context) + "(" + versionCode + ")";
    }
}
