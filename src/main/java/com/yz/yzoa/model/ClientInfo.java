/*
 * Device description nested in CheckServerSettingParams: a device ID, an app version name and a
 * platform, fixed at construction, with no getters.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 客户端信息
 */
public class ClientInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String versionName;
    private String platform;

    /**
     * All three arguments are Strings, so the compiler does not check their order.
     */
    public ClientInfo(String deviceId, String versionName, String platform) {
        this.deviceId = deviceId;
        this.versionName = versionName;
        this.platform = platform;
    }
}
