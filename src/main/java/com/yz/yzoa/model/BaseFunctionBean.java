/*
 * Holds one string, businessJson, which stays raw JSON here and needs a second parse into the
 * concrete parameter type.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * JS调用原生方法的参数外层：businessJson 为具体方法的参数
 */
public class BaseFunctionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String businessJson;

    public String getBusinessJson() {
        return businessJson;
    }
}
