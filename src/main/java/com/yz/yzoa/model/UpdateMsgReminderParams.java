/*
 * Serializable reminder-setting parameter: module id and state are fixed at construction, while
 * the user id is filled in afterwards through its setter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 消息提醒设置参数：state 1 开启，0 关闭
 */
public class UpdateMsgReminderParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String moduId;
    private String state;
    private String userId;

    public UpdateMsgReminderParams(String moduId, String state) {
        this.moduId = moduId;
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
