/*
 * Server-check response with a string status, a message and an MQTT host; only getters exist, so
 * the values come from deserialization.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 服务器验证结果：status 为1时成功，mqttHost 为消息推送地址
 */
public class CheckServerSettingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as text, so success means the string "1", not the int 1.
     */
    private String status;
    private String message;
    private String mqttHost;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMqttHost() {
        return mqttHost;
    }
}
