/*
 * Serializable wrapper around a single String msgReceiveId, supplied through its only constructor
 * and changeable through its setter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class UpdateMsgInfoParams implements Serializable {
    private static final long serialVersionUID = -6346059404560567915L;
    private String msgReceiveId;

    public UpdateMsgInfoParams(String msgReceiveId) {
        this.msgReceiveId = msgReceiveId;

    }

    public String getMsgReceiveId() {
        return msgReceiveId;
    }

    public void setMsgReceiveId(String msgReceiveId) {
        this.msgReceiveId = msgReceiveId;
    }

    @Override
    public String toString() {
        return "UpdateMsgInfoParams{" +
                "msgReceiveId='" + msgReceiveId + '\'' +
                '}';
    }
}
