/*
 * Long-press menu for an attachment with two actions, save and preview; each tap dismisses the
 * popup and reports 0 or 1 to the listener. Positioning reuses
 * RightMenuPopupWindow.calculatePopupShowInfo to get the anchor's screen location and the measured
 * content size, then centres the menu horizontally over the anchor.
 */
package com.yz.yzoa.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yz.yzoa.R;
import com.yz.yzoa.model.PopupShowInfo;

/**
 * 长按附件弹出的操作菜单：0 下载保存，1 预览
 */
public class FileActionPopup extends PopupWindow {

    /**菜单点击回调，action：0 下载保存，1 预览*/
    public interface OnFileActionListener {
        void onFileAction(int action);
    }

    private final View anchor;
    private final OnFileActionListener onFileActionListener;

    public FileActionPopup(Context context, View anchor, OnFileActionListener onFileActionListener) {
        super(context);
        this.anchor = anchor;
        this.onFileActionListener = onFileActionListener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_file_action, null, false);
        contentView.findViewById(R.id.tv_save).setOnClickListener(v -> onActionClick(0));
        contentView.findViewById(R.id.tv_preview).setOnClickListener(v -> onActionClick(1));

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets taps outside the menu dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void onActionClick(int action) {
        // The popup closes even when no listener is set.
        dismiss();
        if (onFileActionListener != null) {
            onFileActionListener.onFileAction(action);
        }
    }

    /**在附件上方（空间不够时在下方）居中显示*/
    public void show() {
        PopupShowInfo popupShowInfo = RightMenuPopupWindow.calculatePopupShowInfo(anchor, getContentView());
        // Example: an anchor at x=100 that is 200 wide with a menu 120 wide gives x = 100 +
        // (200-120)/2 = 140. A menu wider than the anchor can give a negative x, which is clamped
        // to 0 when shown.
        int x = popupShowInfo.getAnchorLoc()[0] + (popupShowInfo.getAnchorWidth() - popupShowInfo.getContentViewWidth()) / 2;
        int y = popupShowInfo.getAnchorLoc()[1] - popupShowInfo.getContentViewHeight();
        // There is not enough room above the anchor, so place the menu just below the anchor's
        // bottom edge instead.
        if (y < 0) {
            y = popupShowInfo.getAnchorLoc()[1] + popupShowInfo.getAnchorHeight();
        }
        showAtLocation(anchor, Gravity.TOP | Gravity.START, Math.max(x, 0), y);
    }
}
