/*
 * Holds the details of one message: the two message links, a business-type marker that picks
 * ordinary or special handling, and ids passed on to the meeting, calendar and approval targets.
 * Every field is a String that stays null until set, since the class has only the implicit
 * no-argument constructor and plain accessors. Which of the per-type fields are meaningful depends
 * on busType, as the field notes describe.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class GetMessageInfoBean implements Serializable {


    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape, so adding fields does not by itself make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 6482961984389494945L;
    /**
     * haveRead : 消息链接中是否拼接userId用于处理跳转浏览器是识别登录
     * phoneMsgUrl : 普通消息链接（电脑端打开的链接）
     * wxMsgUrl : 普通消息链接（手机端打开的链接）
     * busType : 特殊业务处理标识，
     * 有值时，
     * 表示该消息为特殊消息，
     * 按特殊消息类型处理，
     * 为空时按普通消息处理
     * <p>
     * taskId : 传给会议APP，
     * 前提busType为ICOA8
     * parentTaskId : 传给会议APP，
     * 前提busType为ICOA8
     * parentTaskName : 传给会议APP，
     * 前提busType为ICOA8
     * parentTaskStratTime : 传给会议APP，
     * 前提busType为ICOA8
     * <p>
     * calendarId : 传给日程APP，
     * 前提busType为ICOA81
     * busId : 传给审批系统，
     * 前提busType为ICOAP1
     * title : 传给审批系统，
     * 前提busType为ICOAP1
     */

    private String haveRead;
    private String phoneMsgUrl;
    private String wxMsgUrl;
    private String busType;
    private String taskId;
    private String parentTaskId;
    private String parentTaskName;
    /**
     * The start time is kept as text exactly as supplied; no parsing or format check happens here.
     */
    private String parentTaskStratTime;
    private String calendarId;
    private String busId;
    private String title;
    private String callId;
    private String listType;
    private String callRefer;

    public String getHaveRead() {
        return haveRead;
    }

    /**
     * haveRead is text rather than a boolean, so any test of it is a string comparison.
     */
    public void setHaveRead(String haveRead) {
        this.haveRead = haveRead;
    }

    public String getPhoneMsgUrl() {
        return phoneMsgUrl;
    }

    public void setPhoneMsgUrl(String phoneMsgUrl) {
        this.phoneMsgUrl = phoneMsgUrl;
    }

    public String getWxMsgUrl() {
        return wxMsgUrl;
    }

    public void setWxMsgUrl(String wxMsgUrl) {
        this.wxMsgUrl = wxMsgUrl;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(String parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public String getParentTaskName() {
        return parentTaskName;
    }

    public void setParentTaskName(String parentTaskName) {
        this.parentTaskName = parentTaskName;
    }

    public String getParentTaskStratTime() {
        return parentTaskStratTime;
    }

    public void setParentTaskStratTime(String parentTaskStratTime) {
        this.parentTaskStratTime = parentTaskStratTime;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getCallRefer() {
        return callRefer;
    }

    public void setCallRefer(String callRefer) {
        this.callRefer = callRefer;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields, each quoted, so a missing value prints as 'null'.
        return "GetMessageInfoBean{" +
                "haveRead='" + haveRead + '\'' +
                ", phoneMsgUrl='" + phoneMsgUrl + '\'' +
                ", wxMsgUrl='" + wxMsgUrl + '\'' +
                ", busType='" + busType + '\'' +
                ", taskId='" + taskId + '\'' +
                ", parentTaskId='" + parentTaskId + '\'' +
                ", parentTaskName='" + parentTaskName + '\'' +
                ", parentTaskStratTime='" + parentTaskStratTime + '\'' +
                ", calendarId='" + calendarId + '\'' +
                ", busId='" + busId + '\'' +
                ", title='" + title + '\'' +
                ", callId='" + callId + '\'' +
                ", listType='" + listType + '\'' +
                ", callRefer='" + callRefer + '\'' +
                '}';
    }
}
