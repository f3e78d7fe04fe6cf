/*
 * Extends BaseUserBean with sorting and search-match state for user lists. Three shared
 * comparators order users: ascending or descending by mSortKey using Chinese-locale collation, or
 * by search match quality. Search code is expected to fill mMatchStartIndex, mMatchLength and
 * mMatchKeywords before sorting with mSearchComparator. The constructor resets all match state so
 * a fresh instance sorts as unmatched.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class UserBean extends BaseUserBean implements Serializable {
    private static final long serialVersionUID = -3350041031476962324L;

    /**
     * Collator for Locale.CHINA, shared by both sort-key comparators; it receives the mSortKey
     * Strings directly.
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

    /* 按SortKey升序、降序排序 */
    public static Comparator<UserBean> mDesComparator = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean obj1, UserBean obj2) {
            // Arguments are swapped relative to mAscComparator, which reverses the collation order
            // to give descending results.
            String contact1 = obj2.mSortKey;
            String contact2 = obj1.mSortKey;
            return mChineseComparator.compare(contact1, contact2);
        }
    };

    public static Comparator<UserBean> mAscComparator = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean obj1, UserBean obj2) {
            String contact1 = obj1.mSortKey;
            String contact2 = obj2.mSortKey;
            return mChineseComparator.compare(contact1, contact2);
        }
    };

    /* 搜索时排序 */
    public static Comparator<UserBean> mSearchComparator = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean obj1, UserBean obj2) {
            // Earlier match start wins; for example starts 0 and 2 give -2, so the first user
            // sorts ahead. An unmatched user (start -1) sorts ahead of any user matched at 0 or
            // later.
            int ret1 = obj1.mMatchStartIndex - obj2.mMatchStartIndex;
            // Reversed operands so a longer match sorts first: lengths 3 and 2 give -1, putting
            // the length-3 user ahead.
            int ret2 = obj2.mMatchLength - obj1.mMatchLength;
            int ret3;
            if (ret1 == 0) {
                if (ret2 != 0) {
                    ret3 = ret2;
                } else {
                    // Final tie-break on equal start and length puts the shorter user name first.
                    ret3 = obj1.getUserName().length() - obj2.getUserName().length();
                }
            } else {
                ret3 = ret1;
            }
            return ret3;
        }
    };

    public enum SearchByType implements java.io.Serializable {

        SearchByNull, SearchByLabel
    }

    // 标签(全拼音)
    private MyPinyinSearchUnit mLabelPinyinSearchUnit;

    // 标签排序Key
    public String mSortKey;
    // 搜索类型
    private SearchByType mSearchByType;
    // 当前匹配内容
    private StringBuffer mMatchKeywords;
    // 匹配开始索引
    private int mMatchStartIndex;
    // 匹配长度
    private int mMatchLength;

    public UserBean() {
        super();
        // Every instance gets its own pinyin search unit and match buffer, so no search state is
        // shared between users.
        setLabelPinyinSearchUnit(new MyPinyinSearchUnit());
        setSearchByType(SearchByType.SearchByNull);
        setMatchKeywords(new StringBuffer());
        getMatchKeywords().delete(0, getMatchKeywords().length());
        // -1 marks no match yet, paired with a match length of 0.
        setMatchStartIndex(-1);
        setMatchLength(0);
    }

    public MyPinyinSearchUnit getLabelPinyinSearchUnit() {
        return mLabelPinyinSearchUnit;
    }

    public void setLabelPinyinSearchUnit(MyPinyinSearchUnit mLabelPinyinSearchUnit) {
        this.mLabelPinyinSearchUnit = mLabelPinyinSearchUnit;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String mSortKey) {
        this.mSortKey = mSortKey;
    }

    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    public void setSearchByType(SearchByType mSearchByType) {
        this.mSearchByType = mSearchByType;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    public void setMatchKeywords(StringBuffer mMatchKeywords) {
        this.mMatchKeywords = mMatchKeywords;
    }

    /**
     * Reuses the existing buffer instead of replacing it, so references obtained earlier from
     * getMatchKeywords() see the new text; it requires a non-null buffer, which the constructor
     * supplies.
     */
    public void setMatchKeywords(String keywords) {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(keywords);
    }

    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int mMatchStartIndex) {
        this.mMatchStartIndex = mMatchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int mMatchLength) {
        this.mMatchLength = mMatchLength;
    }

}
