/*
 * One option on the settings page: a title, two drawable resource IDs for the normal and selected
 * looks, and a mutable selected flag. Only selector changes after construction, so a view can
 * toggle it and then choose getImageSelector or getImageNormal to match.
 */
package com.yz.yzoa.model;

import androidx.annotation.DrawableRes;

/**
 * 设置页的选项：标题、未选中和选中时的图片、是否选中
 */
public class SettingFunctionManagerInfo {

    private String title;
    private int imageNormal;
    private int imageSelector;
    private boolean selector;

    public SettingFunctionManagerInfo(String title, @DrawableRes int imageNormal, @DrawableRes int imageSelector, boolean selector) {
        this.title = title;
        this.imageNormal = imageNormal;
        this.imageSelector = imageSelector;
        this.selector = selector;
    }

    public String getTitle() {
        return title;
    }

    public int getImageNormal() {
        return imageNormal;
    }

    public int getImageSelector() {
        return imageSelector;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
