/*
 * Records where a popup window goes relative to its anchor view: the chosen vertical and
 * horizontal direction, the final window position, the anchor's location, and the sizes of the
 * anchor and the content. It only stores values computed elsewhere and has no placement logic of
 * its own.
 */
package com.yz.yzoa.model;

import java.util.Arrays;

public class PopupShowInfo {
    /**
     * popupwindow 显示方向 是否向上（true：向上，false：向下）
     */
    private boolean isNeedShowTop;
    /**
     * popupwindow 显示方向 是否向左（true：向左，false：向右）
     */
    private boolean isNeedShowLeft;
    /**
     * popupwindow 显示坐标
     */
    private int[] windowPos;
    /**
     * 锚点view 左上顶部坐标
     */
    private int[] anchorLoc;
    /**
     * 锚点宽
     */
    private int anchorWidth;
    /**
     * 锚点高
     */
    private int anchorHeight;

    /**
     * popupwindow 宽
     */
    private int contentViewWidth;
    /**
     * popupwindow 高
     */
    private int contentViewHeight;

    /**
     * Short form for when only positions and directions matter; the anchor and content sizes stay
     * 0.
     */
    public PopupShowInfo(int[] windowPos, int[] anchorLoc, boolean isNeedShowTop, boolean isNeedShowLeft) {
        this.isNeedShowTop = isNeedShowTop;
        this.isNeedShowLeft = isNeedShowLeft;
        // The arrays are kept as passed, not copied, so later changes the caller makes to them
        // show here and through the getters.
        this.windowPos = windowPos;
        this.anchorLoc = anchorLoc;
    }

    /**
     * Full form that also takes the sizes. Its argument order differs from the short constructor:
     * the booleans come first and the arrays last.
     */
    public PopupShowInfo(boolean isNeedShowTop, boolean isNeedShowLeft, int anchorWidth, int anchorHeight, int contentViewWidth, int contentViewHeight, int[] windowPos, int[] anchorLoc) {
        this.isNeedShowTop = isNeedShowTop;
        this.isNeedShowLeft = isNeedShowLeft;
        this.anchorWidth = anchorWidth;
        this.anchorHeight = anchorHeight;
        this.contentViewWidth = contentViewWidth;
        this.contentViewHeight = contentViewHeight;
        this.windowPos = windowPos;
        this.anchorLoc = anchorLoc;
    }

    public boolean isNeedShowTop() {
        return isNeedShowTop;
    }

    public void setNeedShowTop(boolean needShowTop) {
        isNeedShowTop = needShowTop;
    }

    public boolean isNeedShowLeft() {
        return isNeedShowLeft;
    }

    public void setNeedShowLeft(boolean needShowLeft) {
        isNeedShowLeft = needShowLeft;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's position.
     */
    public int[] getWindowPos() {
        return windowPos;
    }

    public void setWindowPos(int[] windowPos) {
        this.windowPos = windowPos;
    }

    public int[] getAnchorLoc() {
        return anchorLoc;
    }

    public void setAnchorLoc(int[] anchorLoc) {
        this.anchorLoc = anchorLoc;
    }

    public int getAnchorWidth() {
        return anchorWidth;
    }

    public void setAnchorWidth(int anchorWidth) {
        this.anchorWidth = anchorWidth;
    }

    public int getAnchorHeight() {
        return anchorHeight;
    }

    public void setAnchorHeight(int anchorHeight) {
        this.anchorHeight = anchorHeight;
    }

    public int getContentViewWidth() {
        return contentViewWidth;
    }

    public void setContentViewWidth(int contentViewWidth) {
        this.contentViewWidth = contentViewWidth;
    }

    public int getContentViewHeight() {
        return contentViewHeight;
    }

    public void setContentViewHeight(int contentViewHeight) {
        this.contentViewHeight = contentViewHeight;
    }

    @Override
    public String toString() {
        // Prints the directions and arrays only and leaves out all four sizes; Arrays.toString
        // prints null for a missing array.
        return "PopupShowInfo{" +
                "isNeedShowTop=" + isNeedShowTop +
                ", isNeedShowLeft=" + isNeedShowLeft +
                ", windowPos=" + Arrays.toString(windowPos) +
                ", anchorLoc=" + Arrays.toString(anchorLoc) +
                '}';
    }
}
