/*
 * Helpers for views: loadHead loads an avatar with Glide and switches a name label by the load's
 * outcome, and expandTouchArea grows a child's touch area. A parent keeps one MultiTouchDelegate
 * that holds the grown areas of all its children, and each gesture goes to the first area that
 * takes its down event.
 */
package com.yz.yzoa.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yz.yzoa.glide.RoundCornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * View工具
 */
public class ViewUtils {

    /**
     * 加载人员头像（圆角），加载失败时显示姓名首字 headName
     */
    public static void loadHead(Context context, ImageView head, TextView headName, String url, int radius) {
        // Both callbacks return false, so Glide still updates the ImageView itself; the label's
        // visibility only follows the outcome, and it is hidden again once a later load succeeds.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().fitCenter().transform(new RoundCornerTransform(radius)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        headName.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        headName.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(head);
    }

    /**
     * 扩大View的点击区域：四周各扩大 extraPx 像素（通过父布局的 TouchDelegate，同一父布局可扩大多个子View）
     */
    public static void expandTouchArea(View view, int extraPx) {
        // Without a ViewGroup parent the call does nothing.
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // Posted so getHitRect runs after the parent's next layout; the bounds are captured once
        // and are not updated if the view later moves.
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            // Negative insets grow every side, e.g. a hit rect of (10, 10, 50, 50) with extraPx 8
            // becomes (2, 2, 58, 58) in parent coordinates.
            bounds.inset(-extraPx, -extraPx);
            // Reuses an existing MultiTouchDelegate so earlier grown children keep working; any
            // other kind of delegate on the parent is replaced.
            MultiTouchDelegate delegate = parent.getTouchDelegate() instanceof MultiTouchDelegate
                    ? (MultiTouchDelegate) parent.getTouchDelegate() : new MultiTouchDelegate(parent);
            delegate.add(new TouchDelegate(bounds, view));
            parent.setTouchDelegate(delegate);
        });
    }

    /**
     * 一个父布局上的多个 TouchDelegate
     */
    private static class MultiTouchDelegate extends TouchDelegate {
        private final List<TouchDelegate> delegates = new ArrayList<>();
        private TouchDelegate current;

        MultiTouchDelegate(View parent) {
            super(new Rect(), parent);
        }

        void add(TouchDelegate delegate) {
            delegates.add(delegate);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event picks the target: delegates are asked in the order they were added, so
            // where grown areas overlap the earliest-added view wins.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                current = null;
                for (TouchDelegate delegate : delegates) {
                    if (delegate.onTouchEvent(event)) {
                        current = delegate;
                        return true;
                    }
                }
                return false;
            }
            // Later events of the gesture go only to the chosen delegate; without one they return
            // false.
            return current != null && current.onTouchEvent(event);
        }
    }
}
