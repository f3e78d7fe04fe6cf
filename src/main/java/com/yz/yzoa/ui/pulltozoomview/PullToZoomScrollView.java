/*
 * Implements the pull-to-zoom container with a NestedScrollView root holding a vertical
 * LinearLayout. The first inflated child becomes the header inside that layout and the second
 * becomes the content. The header's normal height is kept in headerHeight, either set explicitly
 * or captured from the laid-out height on the first pull. Pulling sets the header to that height
 * plus the pull distance, and release animates it back. The scroll view's vertical scroll position
 * decides when a pull may start.
 */
package com.yz.yzoa.ui.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

/**
 * 头部可下拉放大的 NestedScrollView：布局中写在本View里的第一个子View是头部，第二个是内容，
 * 两者依次放进内部的 NestedScrollView 中滚动
 */
public class PullToZoomScrollView extends PullToZoomBase<NestedScrollView> {

    /**
     * Assigned from createRootView during the superclass constructor. It must keep having no
     * initializer, or that initializer would run afterwards and reset it to null.
     */
    private LinearLayout container;
    /**
     * 0 means not yet known; any positive value is the height the header returns to.
     */
    private int headerHeight = 0;
    private ValueAnimator restoreAnimator;

    public PullToZoomScrollView(Context context) {
        this(context, null);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected NestedScrollView createRootView(Context context, AttributeSet attrs) {
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的子View（头部、内容）移到滚动容器中
        View header = null;
        View content = null;
        // Walks the children from last to first, skipping the root, so header ends as the first
        // inflated child and content as the second. Example: [root, A, B] gives header A and
        // content B; with [root, A, B, C], C is removed and dropped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mRootView) {
                continue;
            }
            removeViewAt(i);
            content = header;
            header = child;
        }
        if (header != null) {
            setHeaderView(header);
        }
        if (content != null) {
            setContentView(content);
        }
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            container.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        ViewGroup.LayoutParams old = headerView.getLayoutParams();
        // A height given through setHeaderViewSize wins over the one the view was inflated with.
        int height = headerHeight > 0 ? headerHeight : (old != null ? old.height : LinearLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 keeps the header above the content even when the header is replaced after the
        // content was added.
        container.addView(headerView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    public void setContentView(View contentView) {
        if (mContentView != null) {
            container.removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams old = contentView.getLayoutParams();
        container.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                old != null ? old.height : LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** 设置头部的正常尺寸 */
    public void setHeaderViewSize(int width, int height) {
        // Stored even without a header, so a header set later gets this height and is restored to
        // it.
        headerHeight = height;
        if (mHeaderView != null) {
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mHeaderView.setLayoutParams(lp);
        }
    }

    private void setHeaderHeight(int height) {
        if (mHeaderView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (restoreAnimator != null) {
            // Stops a running restore so it cannot overwrite the height set by the new pull.
            restoreAnimator.cancel();
        }
        if (headerHeight <= 0 && mHeaderView != null) {
            // Captured once from the laid-out height; a header that has not been laid out yet
            // reads 0 here.
            headerHeight = mHeaderView.getHeight();
        }
        // Example: a 300 px header with a value of -50 becomes 350 px tall.
        setHeaderHeight(headerHeight + Math.abs(newScrollValue));
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getScrollY() == 0 && mHeaderView != null;
    }

    @Override
    protected void smoothScrollToTop() {
        if (mHeaderView == null) {
            return;
        }
        // Animates from the current, enlarged height back to headerHeight over 200 ms, slowing
        // toward the end.
        restoreAnimator = ValueAnimator.ofInt(mHeaderView.getHeight(), headerHeight);
        restoreAnimator.setDuration(200);
        restoreAnimator.setInterpolator(new DecelerateInterpolator());
        restoreAnimator.addUpdateListener(a -> setHeaderHeight((int) a.getAnimatedValue()));
        restoreAnimator.start();
    }
}
