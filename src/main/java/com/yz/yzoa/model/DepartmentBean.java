/*
 * Department record read from the contacts data, with pinyin search state and a sort key attached
 * on the client. The constructor always creates an empty MyPinyinSearchUnit. mAscComparator orders
 * departments by mSortKey using a Chinese-locale Collator.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 部门
 */
public class DepartmentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

    /* 按SortKey升序排序 */
    public static Comparator<DepartmentBean> mAscComparator = new Comparator<DepartmentBean>() {
        @Override
        public int compare(DepartmentBean obj1, DepartmentBean obj2) {
            // Reads mSortKey directly, with no fallback to the name such as ContactsBean has, so
            // the key must be set on every department before a list is sorted.
            String contact1 = obj1.mSortKey;
            String contact2 = obj2.mSortKey;
            return mChineseComparator.compare(contact1, contact2);
        }
    };

    private String deptID;
    private String deptName;
    private String deptParentID;

    // 标签(全拼音)
    private MyPinyinSearchUnit mLabelPinyinSearchUnit;

    // 标签排序Key
    public String mSortKey;

    public DepartmentBean() {
        super();
        // Created here rather than on first use, so getLabelPinyinSearchUnit returns non-null
        // unless a caller later sets null.
        setLabelPinyinSearchUnit(new MyPinyinSearchUnit());
    }

    public String getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptParentID() {
        return deptParentID;
    }

    public MyPinyinSearchUnit getLabelPinyinSearchUnit() {
        return mLabelPinyinSearchUnit;
    }

    /**
     * Replaces the search unit; passing null undoes what the constructor set up.
     */
    public void setLabelPinyinSearchUnit(MyPinyinSearchUnit mLabelPinyinSearchUnit) {
        this.mLabelPinyinSearchUnit = mLabelPinyinSearchUnit;
    }

    public String getSortKey() {
        return mSortKey;
    }

    /**
     * Sets the same field the comparator reads, so call it before sorting a list of departments.
     */
    public void setSortKey(String mSortKey) {
        this.mSortKey = mSortKey;
    }
}
