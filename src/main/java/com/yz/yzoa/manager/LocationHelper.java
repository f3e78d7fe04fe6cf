/*
 * Wraps a lazily created Baidu location client bound to the application context. startLocation
 * creates the client if needed, registers the caller's listener, applies fixed options and starts
 * it. stopLocation unregisters that same listener and stops the client. Creating, starting and
 * stopping the client are serialized on one lock. Separate helpers read converted coordinates from
 * a BDLocation through CoordinateConverter and pack given coordinates, plus the fix's speed,
 * altitude and address, into an Android Location.
 */
package com.yz.yzoa.manager;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yz.yzoa.util.CoordinateConverter;

import java.util.List;

/**
 * 定位
 */
public class LocationHelper {

    public Application application;

    public LocationClient locationClient = null;

    /**
     * Guards creation, start and stop so concurrent callers build only one client and start it
     * only when it is not already running.
     */
    private final Object lock = new Object();

    /**
     * Kept so stopLocation can unregister the same listener; reset to null once unregistered.
     */
    public BDAbstractLocationListener locationListener = null;

    public LocationHelper(Application application) {
        this.application = application;
    }

    public void initLocationClient() {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(this.application);
            }
        }
    }

    /**
     * Must run after initLocationClient, because it writes straight to locationClient;
     * startLocation keeps that order.
     */
    private void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 高精确模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 发起定位请求的时间间隔，单位ms
        option.setScanSpan(0);
        // 返回百度经纬度坐标
        option.setCoorType("bd09ll");
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 使用gps
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // WiFi缓存有效期，单位ms
        option.setWifiCacheTimeOut(5 * 60 * 1000);

        locationClient.setLocOption(option);
    }

    /**
     * The client must exist before the listener is registered and the options are set, and the
     * options go in before start so the first request uses them; the running client is returned to
     * the caller.
     */
    public LocationClient startLocation(BDAbstractLocationListener locationListener) {
        initLocationClient();
        this.locationListener = locationListener;
        //注册监听函数
        locationClient.registerLocationListener(locationListener);

        configureLocationOption();

        startLocationClient();
        return locationClient;
    }

    public void startLocationClient() {
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            try {
                // 先注销监听，再停止定位
                if (locationClient != null) {
                    if (locationListener != null) {
                        locationClient.unRegisterLocationListener(locationListener);
                        locationListener = null;
                    }
                    // Stop runs even when no listener was stored; any failure is logged and
                    // swallowed.
                    locationClient.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only speed, altitude and address come from the fix; latitude and longitude come from the
     * arguments, so callers pass the values from the two conversion helpers below. The address
     * goes into the extras under the key loation_address, and the provider name is empty.
     */
    public Location toLocation(BDLocation bdLocation, double longitude, double latitude) {
        Bundle bundle = new Bundle();
        bundle.putString("loation_address", bdLocation.getAddrStr());
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(bdLocation.getSpeed());
        location.setAltitude(bdLocation.getAltitude());
        location.setExtras(bundle);
        return location;
    }

    /**
     * 获取转换后的经度
     */
    public double getConvertedLongitude(BDLocation bdLocation) {
        double longitude = 0.0;
        // Only GPS, network and offline fixes are accepted; a null fix or any other type returns
        // 0.0.
        if (bdLocation != null
                && (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
            // A longitude of 0.0 or Double.MIN_VALUE is treated as no value and also returns 0.0.
            if (bdLocation.getLongitude() != 0.0 && bdLocation.getLongitude() != Double.MIN_VALUE) {
                List<Double> convertedLatLng = CoordinateConverter.convert(Double.valueOf(bdLocation.getLatitude()), Double.valueOf(bdLocation.getLongitude()));
                // convert takes latitude then longitude, and its result is read as latitude at
                // index 0 and longitude at index 1.
                longitude = convertedLatLng.get(1).doubleValue();
            }
        }
        return longitude;
    }

    /**
     * 获取转换后的纬度
     */
    public double getConvertedLatitude(BDLocation bdLocation) {
        double latitude = 0.0;
        if (bdLocation != null
                && (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
            // This helper checks the latitude, not the longitude, for the no-value markers before
            // converting.
            if (bdLocation.getLatitude() != 0.0 && bdLocation.getLatitude() != Double.MIN_VALUE) {
                List<Double> convertedLatLng = CoordinateConverter.convert(Double.valueOf(bdLocation.getLatitude()), Double.valueOf(bdLocation.getLongitude()));
                latitude = convertedLatLng.get(0).doubleValue();
            }
        }
        return latitude;
    }
}
