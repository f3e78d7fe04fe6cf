/*
 * Adds a toolbar menu icon and unread badge to BaseFragment. Subclasses assign badgeView, menuIcon
 * and iconStyle, then setBadgeCount keeps the badge text, its visibility and the icon in step with
 * the count.
 */
package com.yz.yzoa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.yzoa.R;

/**
 * 顶栏带菜单按钮
 */
public abstract class MenuBadgeFragment extends BaseFragment {

    protected TextView badgeView;
    protected ImageView menuIcon;
    /**
     * Kept even while the views are null, so a subclass can reapply it once they exist.
     */
    protected int badgeCount = 0;
    /**
     * 0 selects the default menu icons; any other value selects the black ones.
     */
    protected int iconStyle = 0;

    public void setBadgeCount(int count) {
        try {
            this.badgeCount = count;
            if (badgeView != null) {
                // Example: count 150 shows "99+". Count 0 becomes GONE when hideBadgeWhenEmpty is
                // true, or INVISIBLE, keeping its space, when it is false.
                badgeView.setVisibility(count > 0 ? View.VISIBLE : hideBadgeWhenEmpty() ? View.GONE : View.INVISIBLE);
                badgeView.setText(count > 99 ? "99+" : (count + ""));
            }

            if (menuIcon != null) {
                int resId;
                if (badgeCount > 0) {
                    resId = iconStyle == 0 ? R.drawable.icon_menu_count : R.drawable.icon_menu_count_black;
                } else {
                    resId = iconStyle == 0 ? R.drawable.icon_menu : R.drawable.icon_menu_black;
                }
                if (resId > 0) {
                    menuIcon.setImageResource(resId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onDataLoaded(Object object);

    // true: 数量为0时隐藏角标(GONE)，否则仅不可见(INVISIBLE)
    public abstract boolean hideBadgeWhenEmpty();
}
