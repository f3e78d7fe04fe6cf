/*
 * Serializable settings bean for an image selection: a maximum count, an upload URL, a delete
 * flag, an int image type and a tag string, with plain accessors and a toString that lists all
 * five values.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class SelectImgFunctionBean implements Serializable {
    private static final long serialVersionUID = 730921848406961906L;

    /**
     * Primitive int, so it reads 0 until set rather than null.
     */
    private int maxSelectNum;
    private String picUploadUrl;
    private boolean isSuppoerDelete;
    private int imgType;
    private String tag;

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public String getPicUploadUrl() {
        return picUploadUrl;
    }

    public void setPicUploadUrl(String picUploadUrl) {
        this.picUploadUrl = picUploadUrl;
    }

    /**
     * Accessors are named isIsSuppoerDelete and setIsSuppoerDelete, so bean-style introspection
     * derives the property name isSuppoerDelete, matching the field.
     */
    public boolean isIsSuppoerDelete() {
        return isSuppoerDelete;
    }

    public void setIsSuppoerDelete(boolean isSuppoerDelete) {
        this.isSuppoerDelete = isSuppoerDelete;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    @Override
    public String toString() {
        return "SelectImgFunctionBean{" +
                "maxSelectNum=" + maxSelectNum +
                ", picUploadUrl='" + picUploadUrl + '\'' +
                ", isSuppoerDelete=" + isSuppoerDelete +
                ", imgType=" + imgType +
                ", tag='" + tag + '\'' +
                '}';
    }
}
