/*
 * Serializable read-only pair of user id and user name, with getters only and no setters or
 * constructor arguments.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 写入网页sessionStorage的用户信息
 */
public class UserBeanStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private String userName;

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }
}
