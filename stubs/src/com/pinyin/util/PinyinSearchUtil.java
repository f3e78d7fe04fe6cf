/*
 * Stand-in for the pinyin search library the app was built with (com.pinyin.util.PinyinSearchUtil:
 * parse, getFirstLetter, getPinyin), which is not served. Written from the app's
 * callers; the character-to-pinyin work is handed on to pinyin4j (net.sourceforge.pinyin4j).
 */
package com.pinyin.util;

import com.pinyin.search.PinyinSearchUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;

public class PinyinSearchUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Fills the unit with the pinyin of each character of its text (the first reading of a polyphone).
     */
    public static void parse(PinyinSearchUnit unit) {
        if (unit == null) {
            return;
        }
        List<String> units = unit.getPinyinUnits();
        units.clear();
        String text = unit.getBaseData();
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = null;
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (readings != null && readings.length > 0) {
                    pinyin = readings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            units.add(pinyin != null ? pinyin : String.valueOf(c));
        }
    }

    /**
     * @return the first letter of the pinyin of the text (e.g. "z" for 张三), or "" for an empty text
     */
    public static String getFirstLetter(PinyinSearchUnit unit) {
        if (unit == null || unit.getPinyinUnits().isEmpty()) {
            return "";
        }
        String first = unit.getPinyinUnits().get(0);
        return first.isEmpty() ? "" : first.substring(0, 1);
    }

    /**
     * @return the pinyin of the whole text (e.g. "zhangsan" for 张三), used as the sort key
     */
    public static String getPinyin(PinyinSearchUnit unit) {
        StringBuilder builder = new StringBuilder();
        if (unit != null) {
            for (String pinyin : unit.getPinyinUnits()) {
                builder.append(pinyin);
            }
        }
        return builder.toString();
    }
}
