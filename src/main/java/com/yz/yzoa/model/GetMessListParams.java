/*
 * Holds the paging request for the message list: the user, the timestamp at the page boundary, the
 * direction flag and the page size. Nothing is validated here. A setload other than 0 or 1, or a
 * page size of zero or less, passes through unchanged.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class GetMessListParams implements Serializable {
    private static final long serialVersionUID = -7803345341925697465L;

    /**
     * user_id : 用户ID号
     * endTime : 页底时间搓
     * setload :0：向下翻页，1：向上翻页
     * pageSize : 每页数据个数
     */

    private String user_id;
    private long endTime;
    private int setload;
    private int pageSize;


    /**
     * Leaves user_id null and the numeric fields at 0 until the setters fill them.
     */
    public GetMessListParams() {
    }

    public GetMessListParams(String user_id, long endTime, int setload, int pageSize) {
        this.user_id = user_id;
        this.endTime = endTime;
        this.setload = setload;
        this.pageSize = pageSize;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSetload() {
        return setload;
    }

    public void setSetload(int setload) {
        this.setload = setload;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        // Numbers print unquoted while the user id is quoted.
        return "GetMessListParams{" +
                "user_id='" + user_id + '\'' +
                ", endTime=" + endTime +
                ", setload=" + setload +
                ", pageSize=" + pageSize +
                '}';
    }
}
