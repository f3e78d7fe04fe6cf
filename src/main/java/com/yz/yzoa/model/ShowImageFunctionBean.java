/*
 * Serializable bean for showing images: a position string, a remote URL string and an ArrayList of
 * strings. The two-argument constructor fills only the position and the list and leaves picUrlList
 * null.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowImageFunctionBean implements Serializable {

    private static final long serialVersionUID = 5265220603804476837L;
    /**
     * Held as a String, so it must be parsed before use as an index into list.
     */
    private String picCurrentPosition;//图片当前需要展示的位置
    private String picUrlList;//远程图片地址链接
    private ArrayList<String> list;

    public ShowImageFunctionBean() {
    }

    /**
     * Stores the given list by reference; later changes to it are visible through getList().
     */
    public ShowImageFunctionBean(String picCurrentPosition, ArrayList<String> list) {
        this.picCurrentPosition = picCurrentPosition;
        this.list = list;
    }


    public String getPicCurrentPosition() {
        return picCurrentPosition;
    }

    public void setPicCurrentPosition(String picCurrentPosition) {
        this.picCurrentPosition = picCurrentPosition;
    }

    public String getPicUrlList() {
        return picUrlList;
    }

    public void setPicUrlList(String picUrlList) {
        this.picUrlList = picUrlList;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ShowImageFunctionBean{" +
                "picCurrentPosition='" + picCurrentPosition + '\'' +
                ", picUrlList='" + picUrlList + '\'' +
                ", list=" + list +
                '}';
    }
}
