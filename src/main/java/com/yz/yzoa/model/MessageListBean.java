/*
 * One message in a list. Only msgId, msgReceiveId and readState have setters; title, sendTime,
 * callID, callType and msgUrl are filled only by deserialization.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 消息列表项：readState 为1时已读
 */
public class MessageListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;
    private String title;
    private String msgReceiveId;
    private String readState;
    /**
     * sendTime is a long, unlike the string fields, and stays 0 if the response omits it.
     */
    private long sendTime;
    private String callID;
    private String callType;
    private String msgUrl;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgReceiveId() {
        return msgReceiveId;
    }

    public void setMsgReceiveId(String msgReceiveId) {
        this.msgReceiveId = msgReceiveId;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getCallID() {
        return callID;
    }

    public String getCallType() {
        return callType;
    }

    public String getMsgUrl() {
        return msgUrl;
    }
}
