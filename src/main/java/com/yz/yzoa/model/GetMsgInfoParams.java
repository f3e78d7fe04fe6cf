/*
 * Bundles the request values for loading one pushed message; all three are set in the constructor
 * and may be replaced later through the setters.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class GetMsgInfoParams implements Serializable{

    private static final long serialVersionUID = 8583587785253617400L;

    /**
     * msgUrl : msgUrl?CallID=CallID&Type=Type
     * CallID : 消息推送的第一个接口传过来的数据中的msgId
     * Type ： 消息推送的第一个接口传过来的数据中的messagetype
     */

    private String msgUrl;
    private String CallID;
    private String Type;

    public GetMsgInfoParams(String msgUrl, String callId, String type) {
        this.msgUrl = msgUrl;
        // CallID and Type differ in case from the parameters callId and type, so these assignments
        // need no this qualifier.
        CallID = callId;
        Type = type;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getCallID() {
        return CallID;
    }

    public void setCallID(String callId) {
        CallID = callId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public String toString() {
        return "GetMsgInfoParams{" +
                "msgUrl='" + msgUrl + '\'' +
                ", CallID='" + CallID + '\'' +
                ", Type='" + Type + '\'' +
                '}';
    }
}
