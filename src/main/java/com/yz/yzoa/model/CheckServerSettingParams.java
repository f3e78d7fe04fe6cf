/*
 * Request body for the server check, filled through setters with the account, the password and a
 * nested ClientInfo. There are no getters, and any field that is not set stays null.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 服务器验证参数
 */
public class CheckServerSettingParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String password;
    private ClientInfo clientInfo;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
