/*
 * Result envelope sent back to a page: a string code, a businessJson string and a message, all set
 * through setters and none with a getter. businessJson stays a string inside the envelope, so the
 * page has to parse it a second time.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 返回给网页的结果：code 10000 成功
 */
public class ResultJsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String businessJson;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public void setBusinessJson(String businessJson) {
        this.businessJson = businessJson;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
