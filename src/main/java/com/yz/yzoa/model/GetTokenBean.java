/*
 * Only access_token has a getter; the other four fields can be reached only by serializing the
 * whole object.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 登录令牌
 */
public class GetTokenBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /* OAuth2 令牌返回的字段，整体缓存并传给网页（ar） */
    private String access_token;
    private String token_type;
    private String refresh_token;
    /**
     * A count sent by the server as a long; its unit is not stated here.
     */
    private long expires_in;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }
}
