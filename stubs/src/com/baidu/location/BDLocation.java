// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK, which is not served. Written from the
// app's callers (manager/LocationHelper, WebViewCommonBaseActivity, fragment/BaseWebFragment): one located position
// with its kind (getLocType against TypeGpsLocation / TypeNetWorkLocation / TypeOffLineLocation), latitude and
// longitude in the coordinate system the client was asked for, address, speed (km/h) and altitude (m).
package com.baidu.location;

public class BDLocation {

    /** Located by satellite. */
    public static final int TypeGpsLocation = 61;
    /** No usable location source (no provider on, or no permission). */
    public static final int TypeCriteriaException = 62;
    /** A cached location that is still fresh enough. */
    public static final int TypeOffLineLocation = 66;
    /** Located by the network (cell towers, Wi-Fi). */
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String coorType;
    private String addrStr;
    private float speed;
    private double altitude;
    private float radius;
    private String time;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Altitude in metres. */
    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", coorType=" + coorType + ", radius=" + radius + ", addrStr=" + addrStr
                + ", speed=" + speed + ", altitude=" + altitude + ", time=" + time + '}';
    }
}
