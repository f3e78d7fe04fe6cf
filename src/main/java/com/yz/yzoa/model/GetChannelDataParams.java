/*
 * Carries the channel id and ds id sent when the home page asks for its module data, with no logic
 * beyond accessors and a debug string.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：首页获取所有模块参数
 */
public class GetChannelDataParams implements Serializable {

    private static final long serialVersionUID = 2186752169137245117L;

    /**
     * channelId : 首页所有模块的
     * dsId : 首页所有模块的传
     */

    private String channelId;
    private String dsId;

    public GetChannelDataParams(String channelId, String dsId) {
        this.channelId = channelId;
        this.dsId = dsId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    @Override
    public String toString() {
        // Each value is quoted, so a null one prints as 'null'.
        return "GetChannelDataParams{" +
                "channelId='" + channelId + '\'' +
                ", dsId='" + dsId + '\'' +
                '}';
    }
}
