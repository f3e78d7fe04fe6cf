/*
 * Back-navigation instruction parsed from a page; only getters exist, so the values come from
 * deserialization. backCount is a String, so a caller must parse it before using it as a number.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 网页返回：refresh 为1时通知刷新，backCount 为返回的页数
 */
public class BackToPageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int refresh;
    private String backCount;

    public int getRefresh() {
        return refresh;
    }

    public String getBackCount() {
        return backCount;
    }
}
