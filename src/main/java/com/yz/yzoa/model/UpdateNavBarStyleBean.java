/*
 * Serializable description of a navigation bar style: a base style, tint and background color
 * strings, a visibility flag and an optional right-hand menu group. RightMenusBean holds its own
 * background color plus a list of MenusBean entries, each with an icon, title, tint color and
 * clickAction string. All colors and actions are plain strings with no validation, and nested
 * objects and lists are kept by reference. toString nests the right menu group and its entries so
 * one call prints the whole structure.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

public class UpdateNavBarStyleBean implements Serializable {
    private static final long serialVersionUID = -8498876635513808417L;

    private String baseStyle;
    /**
     * tinColor stays spelled as in the field name, so the accessors are getTinColor and
     * setTinColor.
     */
    private String tinColor;
    private String backgroundColor;
    /**
     * Null unless set, in which case no right menu group is described.
     */
    private RightMenusBean rightMenus;
    /**
     * Defaults to true, so an instance hides the bar only after setBarVisible(false) is called.
     */
    private boolean barVisible = true;

    public String getBaseStyle() {
        return baseStyle;
    }

    public void setBaseStyle(String baseStyle) {
        this.baseStyle = baseStyle;
    }

    public String getTinColor() {
        return tinColor;
    }

    public void setTinColor(String tinColor) {
        this.tinColor = tinColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isBarVisible() {
        return barVisible;
    }

    public void setBarVisible(boolean barVisible) {
        this.barVisible = barVisible;
    }


    public RightMenusBean getRightMenus() {
        return rightMenus;
    }

    public void setRightMenus(RightMenusBean rightMenus) {
        this.rightMenus = rightMenus;
    }

    /**
     * Calls rightMenus.toString through string concatenation, which prints "null" when no menu
     * group is set.
     */
    @Override
    public String toString() {
        return "UpdateNavBarStyleBean{" +
                "baseStyle='" + baseStyle + '\'' +
                ", tinColor='" + tinColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", barVisible=" + barVisible +
                ", rightMenus=" + rightMenus +
                '}';
    }

    /**
     * Groups the right-hand menu entries with their own background color, separate from the bar's
     * backgroundColor; the list is stored by reference.
     */
    public static class RightMenusBean implements Serializable {

        private String backgroundColor;
        private List<MenusBean> menus;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public List<MenusBean> getMenus() {
            return menus;
        }

        public void setMenus(List<MenusBean> menus) {
            this.menus = menus;
        }

        @Override
        public String toString() {
            return "RightMenusBean{" +
                    "backgroundColor='" + backgroundColor + '\'' +
                    ", menus=" + menus +
                    '}';
        }
    }

    /**
     * One menu entry; clickAction is kept as an opaque string for whoever handles the tap.
     */
    public static class MenusBean implements Serializable {
        private static final long serialVersionUID = -7723517890465415550L;

        private String icon;
        private String title;
        private String tinColor;
        private String clickAction;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTinColor() {
            return tinColor;
        }

        public void setTinColor(String tinColor) {
            this.tinColor = tinColor;
        }

        public String getClickAction() {
            return clickAction;
        }

        public void setClickAction(String clickAction) {
            this.clickAction = clickAction;
        }

        @Override
        public String toString() {
            return "RightMenusBean{" +
                    "icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", tinColor='" + tinColor + '\'' +
                    ", clickAction='" + clickAction + '\'' +
                    '}';
        }
    }
}
