/*
 * A node in the contacts tree that wraps either a department or a person, with flags for leaf and
 * for selection. The shared mAscComparator orders nodes by a sort key taken from the wrapped
 * person, else from the wrapped department, else from the node name, using a Chinese-locale
 * Collator. Callers set mId, mPid and mName themselves; nothing here keeps them in step with uBean
 * or dBean.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 通讯录树的节点数据：部门（dBean）或人员（uBean，叶子节点）
 * mId 节点ID，mPid 上级部门ID，mName 显示名称
 */
public class ContactsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Collator is a Comparator<Object>, so it can compare the two sort-key strings directly by
     * Chinese-locale rules; the instance is static and shared by every comparison.
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

    /* 按SortKey升序排序 */
    public static Comparator<ContactsBean> mAscComparator = new Comparator<ContactsBean>() {
        @Override
        public int compare(ContactsBean obj1, ContactsBean obj2) {
            // getSortKey never returns null, so the Collator is never handed a null, even for a
            // node with no beans and no name.
            return mChineseComparator.compare(obj1.getSortKey(), obj2.getSortKey());
        }
    };

    private String mId;
    private String mPid;
    private String mName;
    /**
     * When both uBean and dBean are set, uBean decides the sort key.
     */
    private UserBean uBean;
    private DepartmentBean dBean;
    /**
     * leaf is an independent flag and is not derived from uBean; callers must set it.
     */
    private boolean leaf;
    private boolean selected;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmPid() {
        return mPid;
    }

    public void setmPid(String mPid) {
        this.mPid = mPid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public UserBean getuBean() {
        return uBean;
    }

    public void setuBean(UserBean uBean) {
        this.uBean = uBean;
    }

    public DepartmentBean getdBean() {
        return dBean;
    }

    public void setdBean(DepartmentBean dBean) {
        this.dBean = dBean;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 排序Key：人员或部门的拼音排序Key，没有时用名称
     */
    private String getSortKey() {
        String sortKey = null;
        // The person's key takes precedence: if uBean is set, dBean is ignored here even when it
        // is also set.
        if (uBean != null) {
            sortKey = uBean.getSortKey();
        } else if (dBean != null) {
            sortKey = dBean.getSortKey();
        }
        // This covers both a missing bean and a bean whose own key is null, e.g. a department with
        // a null mSortKey and mName "HR" sorts by "HR".
        if (sortKey == null) {
            // A null name becomes "", so the comparator never receives null.
            sortKey = mName == null ? "" : mName;
        }
        return sortKey;
    }
}
