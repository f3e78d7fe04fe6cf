/*
 * Serializable module entry that also serves as a multi-type list item. The item type is a
 * separate field set by the caller, not derived from the module data. Modules nest through
 * sonModule, forming a tree of the same type. Unread count, child list and item type are mutable,
 * while id, name, picture and URL have no setters.
 */
package com.yz.yzoa.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 应用模块（菜单）
 * moduPic：“#颜色,图标.png”
 * moduUrl：应用key或网页地址
 * sonModule：子模块
 */
public class WebItemBean implements Serializable, MultiItemEntity {

    private static final long serialVersionUID = 1L;

    private String moduId;
    private String moduName;
    private String moduPic;
    private String moduUrl;
    /**
     * Stays null until set, so leaf modules may hold null rather than an empty list.
     */
    private List<WebItemBean> sonModule;
    private int unReadCount;
    private boolean checked;
    /**
     * Defaults to 0 until setItemType is called; getItemType returns it to choose the layout.
     */
    private int itemType;

    public WebItemBean() {
    }

    public WebItemBean(String moduId, String moduName, String moduPic, String moduUrl) {
        this.moduId = moduId;
        this.moduName = moduName;
        this.moduPic = moduPic;
        this.moduUrl = moduUrl;
    }

    public String getModuId() {
        return moduId;
    }

    public String getModuName() {
        return moduName;
    }

    public String getModuPic() {
        return moduPic;
    }

    public String getModuUrl() {
        return moduUrl;
    }

    public List<WebItemBean> getSonModule() {
        return sonModule;
    }

    public void setSonModule(List<WebItemBean> sonModule) {
        this.sonModule = sonModule;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
