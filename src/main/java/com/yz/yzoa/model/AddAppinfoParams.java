/*
 * Request body that pairs a user ID with a push target key; both fields are set once in the
 * constructor, and no getter exposes them.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 上报推送的应用信息
 */
public class AddAppinfoParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String targetKey;

    public AddAppinfoParams(String userId, String targetKey) {
        this.userId = userId;
        this.targetKey = targetKey;
    }
}
