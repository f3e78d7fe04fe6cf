/*
 * Request body for the device-binding check, built in one constructor call from a type, a device
 * name, an account and a device ID.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 设备绑定验证参数
 */
public class CheckBindStatusParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String deviceName;
    private String account;
    private String deviceId;

    /**
     * The argument order matters: all four arguments are Strings, so swapping two of them still
     * compiles.
     */
    public CheckBindStatusParams(String type, String deviceName, String account, String deviceId) {
        this.type = type;
        this.deviceName = deviceName;
        this.account = account;
        this.deviceId = deviceId;
    }
}
