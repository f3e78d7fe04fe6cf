/*
 * Extends the base file record with data for sorting and pinyin search in a file list. Three
 * shared comparators order items: two by the sort key under Chinese collation, one by search-match
 * position and length. Each instance carries a pinyin search unit for its label plus the state of
 * its latest match: search type, matched keywords, start index and length. The search comparator
 * reads those match fields, so they must be filled before search results are sorted.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileLocalInfo extends BaseFileLocalInfo implements Serializable {

    /**
     * Chinese-locale collation shared by both sort-key comparators, so ascending and descending
     * orders follow the same rules.
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);
    /**
     * Descending order comes from swapping the arguments passed to the collator, so a key that
     * collates later comes first.
     */
    public static Comparator<FileLocalInfo> mDesComparator = new Comparator<FileLocalInfo>() {
        @Override
        public int compare(FileLocalInfo o1, FileLocalInfo o2) {
            return mChineseComparator.compare(o2.getSortKey(), o1.getSortKey());
        }
    };
    public static Comparator<FileLocalInfo> mAscComparator = new Comparator<FileLocalInfo>() {
        @Override
        public int compare(FileLocalInfo o1, FileLocalInfo o2) {
            return mChineseComparator.compare(o1.getSortKey(), o2.getSortKey());
        }
    };


    /**
     * Orders search hits by earlier match start first, then longer match, then shorter file name.
     * Example: starts 0 and 2 give 0 - 2 = -2, so o1 leads; both starting at 0 with lengths 3 and
     * 5 give 5 - 3 = 2, so o2 leads.
     */
    public static Comparator<FileLocalInfo> mSearchComparator = new Comparator<FileLocalInfo>() {
        @Override
        public int compare(FileLocalInfo o1, FileLocalInfo o2) {
            int i1 = o1.getMatchStartIndex() - o2.getMatchStartIndex();
            int i2 = o2.getMatchLength() - o1.getMatchLength();
            int i = i1;

            if (i1 == 0) {
                if (i2 != 0) {
                    i = i2;
                } else {
                    i = o1.getFileName().length() - o2.getFileName().length();
                }
            }
            return i;
        }
    };


    private MyPinyinSearchUnit mLabelPinyinSearchUnit;

    private String mSortKey;

    private SearchByType mSearchByType;
    private StringBuffer mMatchKeywords;
    private int mMatchStartIndex;
    private int mMatchLength;

    public enum SearchByType {
        SearchByNull, SearchByLabel
    }

    /**
     * A new item starts with no match: search type SearchByNull, empty keywords, start index -1
     * and length 0.
     */
    public FileLocalInfo(String fileNameWithExt, String filePathWithName) {
        super(fileNameWithExt, filePathWithName);
        this.setLabelPinyinSearchUnit(new MyPinyinSearchUnit());
        this.setSearchByType(SearchByType.SearchByNull);
        this.setMatchKeywords(new StringBuffer());
        this.getMatchKeywords().delete(0, this.getMatchKeywords().length());
        this.setMatchStartIndex(-1);
        this.setMatchLength(0);
    }

    public MyPinyinSearchUnit getLabelPinyinSearchUnit() {
        return mLabelPinyinSearchUnit;
    }

    public void setLabelPinyinSearchUnit(MyPinyinSearchUnit labelPinyinSearchUnit) {
        this.mLabelPinyinSearchUnit = labelPinyinSearchUnit;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String sortKey) {
        this.mSortKey = sortKey;
    }

    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    public void setSearchByType(SearchByType searchByType) {
        this.mSearchByType = searchByType;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.mMatchKeywords = matchKeywords;
    }
    /**
     * Reuses the existing buffer rather than replacing it, so any reference obtained earlier from
     * getMatchKeywords sees the new text.
     */
    public void setMatchKeywords(String matchKeywords) {
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
        this.mMatchKeywords.append(matchKeywords);
    }
    public void clearMatchKeywords(){
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int matchStartIndex) {
        this.mMatchStartIndex = matchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int matchLength) {
        this.mMatchLength = matchLength;
    }


}
