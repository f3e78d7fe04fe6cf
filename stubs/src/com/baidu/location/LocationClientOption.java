// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK, which is not served. Written
// from the app's caller manager/LocationHelper.configureLocationOption. The stand-in's LocationClient reads the
// mode, scan span, coordinate type, address flag, GPS flag, GPS notify flag and cache time-out. There is no Baidu
// service process and no Baidu cache, so the kill-process and cache-exception flags are only kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Satellite (when GPS is allowed) and network. */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** Satellite only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan = 0;
    String coorType = "gcj02";
    boolean isNeedAddress = false;
    boolean openGps = false;
    boolean locationNotify = false;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    int wifiCacheTimeOut = 0;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Milliseconds between locations; below 1000 = locate once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** "bd09ll" (Baidu), "gcj02" (China national) or "wgs84" (GPS). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** When true, satellite fixes keep coming once a second even when locating once. */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    /** How old (ms) a cached location may be and still be reported at once; 0 = never use the cache. */
    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
        this.wifiCacheTimeOut = wifiCacheTimeOut;
    }
}
