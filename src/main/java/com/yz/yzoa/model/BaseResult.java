/*
 * Generic response envelope: a numeric code, a message, a success flag stored as a String, and a
 * typed data payload. The class has no setters and no constructor, so these fields are filled
 * reflectively.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 接口返回的通用结构
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    /**
     * success is a String and not a boolean, so checks must compare its text.
     */
    private String success;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
