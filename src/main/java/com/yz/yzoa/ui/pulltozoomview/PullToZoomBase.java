/*
 * Lets a vertical container enlarge its header when the user drags down while the scrollable root
 * view is at its top. onInterceptTouchEvent watches each gesture and takes it over once the finger
 * moves down past the touch slop more than sideways. onTouchEvent then turns the distance from the
 * down point into a non-positive value and hands it to pullHeaderToZoom and the listener. On
 * release it calls smoothScrollToTop and onPullZoomEnd. Subclasses supply the root view, decide
 * readiness and do the resizing, while the drag flags and touch coordinates are shared between the
 * two touch methods.
 */
package com.yz.yzoa.ui.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉放大头部的容器：内部放一个可滚动的根View（T），根View滚到顶部时继续下拉，头部随手指变高（放大），
 * 松手后头部缩回原高度；下拉过程回调 onPullZooming（下拉距离，负值），松手回调 onPullZoomEnd
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    /** 下拉放大回调 */
    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }

    /**
     * The finger travel is divided by this value, so the header grows by half the distance
     * dragged.
     */
    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mHeaderView;
    protected View mContentView;
    private OnPullZoomListener onPullZoomListener;
    private final int touchSlop;
    /**
     * Set only by onInterceptTouchEvent once a downward drag is recognised; onTouchEvent zooms
     * only while it is true.
     */
    private boolean isBeingDragged = false;
    /**
     * Becomes true once a MOVE has resized the header, so release restores the header and notifies
     * the listener only after real zooming.
     */
    private boolean isZooming = false;
    private float initialY, lastY, lastX;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createRootView runs here, inside the superclass constructor and before any subclass
        // field initializers; the root view becomes child 0 ahead of any inflated children.
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 创建可滚动的根View */
    protected abstract T createRootView(Context context, AttributeSet attrs);

    /** 按下拉距离（负值）放大头部 */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /** 根View是否已滚到顶部，可以开始下拉放大 */
    protected abstract boolean isReadyForPullStart();

    /** 松手后头部缩回原高度 */
    protected abstract void smoothScrollToTop();

    public T getPullRootView() {
        return mRootView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Release or cancel ends any drag and leaves the event to the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag is recognised, every further event of the gesture is intercepted.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    // The down position is the reference for both the slop test and the zoom
                    // distance.
                    lastY = initialY = event.getY();
                    lastX = event.getX();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    float dy = event.getY() - lastY;
                    float dx = event.getX() - lastX;
                    // A drag starts only for downward motion larger than the slop and steeper than
                    // 45 degrees. For example, with a slop of 24, dy 30 and dx 10 qualifies, while
                    // dy 30 and dx 40 stays with the child.
                    if (dy > touchSlop && dy > Math.abs(dx)) {
                        lastY = event.getY();
                        lastX = event.getX();
                        isBeingDragged = true;
                    }
                }
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    lastY = initialY = event.getY();
                    lastX = event.getX();
                    // Consuming DOWN keeps the later events of the gesture coming to this view.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastY = event.getY();
                    lastX = event.getX();
                    // Upward travel past the start is clamped to 0, so the value is never
                    // positive. Example: initialY 200 and a finger at 300 give min(-100, 0) / 2 =
                    // -50.
                    int newScrollValue = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                    pullHeaderToZoom(newScrollValue);
                    isZooming = true;
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(newScrollValue);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // If no MOVE reached this method after the drag was recognised, the header was
                    // never resized, so neither the restore nor onPullZoomEnd runs.
                    if (isZooming) {
                        smoothScrollToTop();
                        isZooming = false;
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZoomEnd();
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
