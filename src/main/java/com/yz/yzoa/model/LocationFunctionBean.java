/*
 * Holds three settings for a location feature: two integers, timeoutTime and locationOutDate, and
 * a string tag. With no constructor or checks, the integers start at 0 and the tag at null. Any
 * range or unit is left to the code that sets and reads them.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class LocationFunctionBean implements Serializable {

    private static final long serialVersionUID = 5734326327649114649L;

    private int timeoutTime;
    private int locationOutDate;
    private String tag;

    public int getTimeoutTime() {
        return timeoutTime;
    }

    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }

    public int getLocationOutDate() {
        return locationOutDate;
    }

    public void setLocationOutDate(int locationOutDate) {
        this.locationOutDate = locationOutDate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "LocationFunctionBean{" +
                "timeoutTime=" + timeoutTime +
                ", locationOutDate=" + locationOutDate +
                ", tag='" + tag + '\'' +
                '}';
    }
}
