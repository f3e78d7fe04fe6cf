/*
 * Mutable meeting entry with setters for every field and getters for only some of them. id and
 * fileId can be set but have no getter, so reading them back requires serializing the object.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 会议
 */
public class MeetingItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String content;
    private String fileId;
    private String fileUrl;
    private String readState;
    /**
     * A long time value, left at 0 until it is set or deserialized.
     */
    private long sendTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
