/*
 * Stand-in for the pinyin search library the app was built with (com.pinyin.search / com.pinyin.util),
 * which is not served. Written from the app's callers: a unit holds
 * one text (setBaseData) and, once PinyinSearchUtil.parse() has run, the pinyin of each of its characters.
 */
package com.pinyin.search;

import java.util.ArrayList;
import java.util.List;

public class PinyinSearchUnit {

    private String baseData;
    private List<String> pinyinUnits = new ArrayList<>();

    public PinyinSearchUnit() {
    }

    public String getBaseData() {
        return baseData;
    }

    /**
     * Sets the text to search by; the pinyin of the previous text is dropped until parse() runs again.
     */
    public void setBaseData(String baseData) {
        this.baseData = baseData;
        this.pinyinUnits.clear();
    }

    /**
     * One entry per character of the text: its pinyin (lower case, no tone), or the character itself.
     */
    public List<String> getPinyinUnits() {
        return pinyinUnits;
    }
}
