/*
 * Filters contacts, users, departments and local files by a keyword, keeping input order and
 * skipping null entries. Each entry is tested by matches against its displayed name and a
 * PinyinSearchUnit. That unit is taken from the entry when it has one and otherwise built from the
 * name by unitOf. A null list gives an empty result, and a null or blank keyword keeps every
 * non-null entry.
 */
package com.yz.yzoa.util;

import android.text.TextUtils;

import com.pinyin.search.PinyinSearchUnit;
import com.pinyin.util.PinyinSearchUtil;
import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.FileLocalInfo;
import com.yz.yzoa.model.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜索过滤：关键字与名称、名称的全拼或拼音首字母（不区分大小写）部分匹配即为命中；关键字为空时返回全部
 */
public class SearchFilterUtil {

    /**
     * 判断拼音单元是否匹配关键字
     */
    private static boolean matches(PinyinSearchUnit unit, String name, String keyword) {
        // Lower-casing with Locale.ROOT keeps the comparison independent of the device language.
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        if (name != null && name.toLowerCase(Locale.ROOT).contains(key)) {
            return true;
        }
        if (unit == null) {
            return false;
        }
        // A unit whose base data is set but whose pinyin units are empty is parsed here before
        // those units are read.
        if (unit.getPinyinUnits().isEmpty() && !TextUtils.isEmpty(unit.getBaseData())) {
            PinyinSearchUtil.parse(unit);
        }
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        // Example: units 'zhang' and 'san' give the full form 'zhangsan' and the initials 'zs', so
        // 'ZS', 'angs' and 'san' all match.
        for (String pinyin : unit.getPinyinUnits()) {
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }
            full.append(pinyin);
            initials.append(pinyin.charAt(0));
        }
        String fullPinyin = full.toString().toLowerCase(Locale.ROOT);
        String initialLetters = initials.toString().toLowerCase(Locale.ROOT);
        return fullPinyin.contains(key) || initialLetters.contains(key);
    }

    /**
     * Builds a fresh unit on every call; the result is not stored on the bean.
     */
    private static PinyinSearchUnit unitOf(String name) {
        PinyinSearchUnit unit = new PinyinSearchUnit();
        unit.setBaseData(name);
        PinyinSearchUtil.parse(unit);
        return unit;
    }

    public static List<ContactsBean> filterContactsByPinyin(String keyword, List<ContactsBean> list) {
        List<ContactsBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (ContactsBean bean : list) {
            if (bean == null) {
                continue;
            }
            // Blank keywords are handled here, before any unit is built.
            if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
                result.add(bean);
                continue;
            }
            PinyinSearchUnit unit;
            // A user's unit takes priority over a department's; beans with neither use their name.
            if (bean.getuBean() != null) {
                unit = bean.getuBean().getLabelPinyinSearchUnit();
            } else if (bean.getdBean() != null) {
                unit = bean.getdBean().getLabelPinyinSearchUnit();
            } else {
                unit = unitOf(bean.getmName());
            }
            // A stored unit with no base data carries no pinyin, so one is built from the node
            // name instead.
            if (unit == null || TextUtils.isEmpty(unit.getBaseData())) {
                unit = unitOf(bean.getmName());
            }
            if (matches(unit, bean.getmName(), keyword)) {
                result.add(bean);
            }
        }
        return result;
    }

    public static List<UserBean> filterUsersByPinyin(String keyword, List<UserBean> list) {
        List<UserBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (UserBean bean : list) {
            if (bean == null) {
                continue;
            }
            // matches trims the keyword, so a null keyword is handled here and keeps the entry.
            if (keyword == null || matches(bean.getLabelPinyinSearchUnit(), bean.getUserName(), keyword)) {
                result.add(bean);
            }
        }
        return result;
    }

    public static List<DepartmentBean> filterDepartmentsByPinyin(String keyword, List<DepartmentBean> list) {
        List<DepartmentBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (DepartmentBean bean : list) {
            if (bean == null) {
                continue;
            }
            if (keyword == null || matches(bean.getLabelPinyinSearchUnit(), bean.getDeptName(), keyword)) {
                result.add(bean);
            }
        }
        return result;
    }

    public static List<FileLocalInfo> filterFilesByPinyin(String keyword, List<FileLocalInfo> list) {
        List<FileLocalInfo> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (FileLocalInfo bean : list) {
            if (bean == null) {
                continue;
            }
            if (keyword == null || matches(bean.getLabelPinyinSearchUnit(), bean.getFileName(), keyword)) {
                result.add(bean);
            }
        }
        return result;
    }
}
