/*
 * Dropdown of web-page menu items attached to a title-bar anchor. The items and an optional
 * background colour come from a RightMenusBean and are shown in a RecyclerView through
 * WebMenuListAdapter. A tap dismisses the popup and, when the item has a non-empty clickAction,
 * passes that string to the listener. The static calculatePopupShowInfo measures the content and
 * the anchor and decides the placement; FileActionPopup uses it too.
 */
package com.yz.yzoa.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yz.yzoa.R;
import com.yz.yzoa.adapter.WebMenuListAdapter;
import com.yz.yzoa.model.PopupShowInfo;
import com.yz.yzoa.model.UpdateNavBarStyleBean;
import com.yz.yzoa.util.CommonUtil;

/**
 * 网页标题栏右键的多个菜单，点击菜单后把菜单的js（clickAction）交给网页执行
 */
public class RightMenuPopupWindow extends PopupWindow {

    /**点击菜单回调*/
    public interface OnMenuClickListener {
        void onMenuClick(String clickAction);
    }

    private final View anchor;
    private final OnMenuClickListener onMenuClickListener;

    public RightMenuPopupWindow(Context context, View anchor, UpdateNavBarStyleBean.RightMenusBean rightMenusBean, OnMenuClickListener onMenuClickListener) {
        super(context);
        this.anchor = anchor;
        this.onMenuClickListener = onMenuClickListener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_right_menu, null, false);
        RecyclerView menuRecyclerView = contentView.findViewById(R.id.rv_menu);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        WebMenuListAdapter webMenuListAdapter = new WebMenuListAdapter(context);
        menuRecyclerView.setAdapter(webMenuListAdapter);
        // With a null bean, no data or colour is given to the adapter.
        if (rightMenusBean != null) {
            if (!TextUtils.isEmpty(rightMenusBean.getBackgroundColor())) {
                // White is passed as the fallback colour for parseColorOr.
                menuRecyclerView.setBackgroundColor(CommonUtil.parseColorOr(rightMenusBean.getBackgroundColor(), Color.WHITE));
            }
            webMenuListAdapter.setNewData(rightMenusBean.getMenus());
        }
        webMenuListAdapter.setOnItemClickListener((adapter, view, position) -> onMenuItemClick(webMenuListAdapter, position));

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void onMenuItemClick(WebMenuListAdapter adapter, int position) {
        // Read the item before dismissing; items that are null or have an empty clickAction only
        // close the popup.
        UpdateNavBarStyleBean.MenusBean menusBean = adapter.getData().get(position);
        dismiss();
        if (menusBean != null && !TextUtils.isEmpty(menusBean.getClickAction()) && onMenuClickListener != null) {
            onMenuClickListener.onMenuClick(menusBean.getClickAction());
        }
    }

    /**在右键下方（空间不够时在上方）显示*/
    public void show() {
        PopupShowInfo popupShowInfo = calculatePopupShowInfo(anchor, getContentView());
        showAtLocation(anchor, Gravity.TOP | Gravity.START, popupShowInfo.getWindowPos()[0], popupShowInfo.getWindowPos()[1]);
    }

    /**
     * 计算弹窗的显示位置：锚点下方空间不够时显示在上方，右侧空间不够时向左对齐锚点右边
     */
    static PopupShowInfo calculatePopupShowInfo(View anchor, View contentView) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        DisplayMetrics displayMetrics = anchor.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Measure with UNSPECIFIED in both directions because the popup is not laid out yet; this
        // gives the content's natural size, which the placement checks below rely on.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();

        // Room below is the screen height minus the anchor's bottom edge. Example: a 1920 screen
        // with an anchor at top 1700 and 100 high leaves 120 px, so a 300 px menu flips above to y
        // = 1700 - 300 = 1400.
        boolean isNeedShowTop = screenHeight - anchorLoc[1] - anchorHeight < contentViewHeight;
        // Room to the right is measured from the anchor's left edge. Example: an anchor at x 1000
        // and 80 wide with a 200 px menu on a 1080 screen has only 80 px, so x = 1000 + 80 - 200 =
        // 880, aligning the menu's right edge with the anchor's right edge.
        boolean isNeedShowLeft = screenWidth - anchorLoc[0] < contentViewWidth;

        int[] windowPos = new int[2];
        windowPos[0] = isNeedShowLeft ? anchorLoc[0] + anchorWidth - contentViewWidth : anchorLoc[0];
        windowPos[1] = isNeedShowTop ? anchorLoc[1] - contentViewHeight : anchorLoc[1] + anchorHeight;
        // The raw anchor and content sizes are returned as well, so callers such as
        // FileActionPopup can compute their own position.
        return new PopupShowInfo(isNeedShowTop, isNeedShowLeft, anchorWidth, anchorHeight,
                contentViewWidth, contentViewHeight, windowPos, anchorLoc);
    }
}
