/*
 * Login record holding a server URL, an account and a password, set in the constructor and read
 * through getters.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 登录信息：服务器地址、账号、密码
 */
public class LoginUserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String account;
    private String password;

    /**
     * The order is URL, account, password; all three are Strings, so a swap is not caught at
     * compile time.
     */
    public LoginUserInfoBean(String url, String account, String password) {
        this.url = url;
        this.account = account;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
