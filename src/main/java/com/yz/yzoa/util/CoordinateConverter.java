package com.yz.yzoa.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标转换：百度定位返回的 BD-09 经纬度转换为国测局 GCJ-02 经纬度（高德、腾讯等地图使用）
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * BD-09 转 GCJ-02
     *
     * @param latitude  BD-09 纬度
     * @param longitude BD-09 经度
     * @return [GCJ-02 纬度, GCJ-02 经度]
     */
    public static List<Double> convert(Double latitude, Double longitude) {
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        List<Double> result = new ArrayList<>();
        result.add(z * Math.sin(theta));
        result.add(z * Math.cos(theta));
        return result;
    }
}
