/*
 * Person record for the contacts views. It implements the adapter library's MultiItemEntity, so
 * one list can mix person rows with other kinds of rows. getItemType returns showType, which
 * starts at 11 and changes only through setShowType.
 */
package com.yz.yzoa.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 人员
 * showType：11 人员，21 查看全部，31 添加
 */
public class BaseUserBean implements Serializable, MultiItemEntity {

    private static final long serialVersionUID = 1L;

    private String userID;
    private String userName;
    private String deptId;
    private String midPicUrl;
    private String picUrl;
    private String posiName;
    /**
     * isParttime is a String flag, not a boolean.
     */
    private String isParttime;
    /**
     * The default of 11 makes every new or deserialized bean a person row unless setShowType
     * overrides it.
     */
    private int showType = 11;

    public BaseUserBean() {
    }

    public String getUserName() {
        return userName;
    }

    public String getUserID() {
        return userID;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getMidPicUrl() {
        return midPicUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPosiName() {
        return posiName;
    }

    public String getIsParttime() {
        return isParttime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * The multi-item adapter picks the row layout from this value, e.g. 21 for a view-all row.
     */
    @Override
    public int getItemType() {
        return showType;
    }
}
