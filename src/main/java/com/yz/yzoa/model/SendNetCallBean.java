/*
 * Serializable holder for five String values, including success and list, which are kept as raw
 * text with no parsing or type conversion; toString prints each one quoted.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class SendNetCallBean implements Serializable {
    private static final long serialVersionUID = 1262469908583395432L;

    private String deleteNoReadCall;
    private String deleteReplyCall;
    private String list;
    private String mes;
    /**
     * Stored as a String rather than a boolean, so callers must compare its text to test the
     * outcome, and it is null when never set.
     */
    private String success;

    public String getDeleteNoReadCall() {
        return deleteNoReadCall;
    }

    public void setDeleteNoReadCall(String deleteNoReadCall) {
        this.deleteNoReadCall = deleteNoReadCall;
    }

    public String getDeleteReplyCall() {
        return deleteReplyCall;
    }

    public void setDeleteReplyCall(String deleteReplyCall) {
        this.deleteReplyCall = deleteReplyCall;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "SendNetCallBean{" +
                "deleteNoReadCall='" + deleteNoReadCall + '\'' +
                ", deleteReplyCall='" + deleteReplyCall + '\'' +
                ", list='" + list + '\'' +
                ", mes='" + mes + '\'' +
                ", success='" + success + '\'' +
                '}';
    }
}
