/*
 * Location result for the page, filled through setters with a longitude, a latitude and an
 * address, all stored as strings; there are no getters, so it is read back by serializing it.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 返回给网页的定位信息
 */
public class RequestLocationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String longitude;
    private String latitude;
    private String addresses;

    /**
     * Coordinates are stored as text, so the caller chooses the number format when it converts
     * them.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }
}
