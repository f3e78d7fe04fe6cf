/*
 * Request body for a version query: an int type plus a package name and a version name, all fixed
 * at construction, with no getters.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 原生版本查询参数
 */
public class GetMobileTypeVersionParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String packageName;
    private String versionName;

    public GetMobileTypeVersionParams(int type, String packageName, String versionName) {
        this.type = type;
        this.packageName = packageName;
        this.versionName = versionName;
    }
}
