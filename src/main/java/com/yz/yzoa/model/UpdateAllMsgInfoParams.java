/*
 * Serializable pair of a user id String and a long sendTimeLong. It has no no-argument
 * constructor, so it must be built with both values.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class UpdateAllMsgInfoParams implements Serializable {
    private static final long serialVersionUID = -6346059404560567915L;

    private String userId;
    /**
     * Primitive long, so it can never be null.
     */
    private long sendTimeLong;

    public UpdateAllMsgInfoParams(String userId, long sendTimeLong) {
        this.userId = userId;
        this.sendTimeLong = sendTimeLong;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getSendTimeLong() {
        return sendTimeLong;
    }

    public void setSendTimeLong(long sendTimeLong) {
        this.sendTimeLong = sendTimeLong;
    }

    @Override
    public String toString() {
        return "UpdateAllMsgInfoParams{" +
                "userId='" + userId + '\'' +
                ", sendTimeLong=" + sendTimeLong +
                '}';
    }
}
