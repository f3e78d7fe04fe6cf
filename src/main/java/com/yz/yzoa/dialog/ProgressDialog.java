/*
 * Shows a waiting dialog with an animated image and an optional message. The content view is
 * inflated in the constructor, so setMessage works before the dialog is shown. onCreate applies
 * ImmersionBar status and navigation bar styling bound to the host activity, and sizes the window.
 * onDetachedFromWindow destroys that ImmersionBar instance. The loading animation is attached at
 * construction and again on each show.
 */
package com.yz.yzoa.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.yz.yzoa.R;

/**
 * 显示等待的对话框
 */

public class ProgressDialog extends Dialog {
    // 加载动画
    private ImageView imageView;

    private TextView messageText;

    /**
     * The host activity is kept for ImmersionBar.with/destroy and for loading the animation
     * resource.
     */
    private Activity activity;

    public ProgressDialog(Activity activity) {
        super(activity, R.style.progress_dialog);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 得到加载view
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.progress_dialog, null, false);
        imageView = v.findViewById(R.id.progress_dialog_img);
        messageText = v.findViewById(R.id.progress_dialog_txt);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_dialog_progressbar_anim);
        imageView.setAnimation(hyperspaceJumpAnimation);
        // 设置加载view
        setContentView(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Binding to both the activity and this dialog gives the dialog's window its own bar
            // settings, which onDetachedFromWindow later releases with the same pair.
            ImmersionBar.with(activity, this).transparentStatusBar()  //透明状态栏，不写默认透明色
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                    .fullScreen(false)      //有导航栏的情况下，activity全屏显示，也就是activity最下面被导航栏覆盖，不写默认非全屏
                    .navigationBarDarkIcon(true)   //导航栏图标是深色，不写默认为亮色
                    .init();
            setupWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 销毁ImmersionBar
     */
    @Override
    public void onDetachedFromWindow() {
        try {
            ImmersionBar.destroy(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // super.show() runs first so the window exists (onCreate runs on the first show). A fresh
        // animation is then attached, so it plays again on each show.
        super.show();
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_dialog_progressbar_anim);
        // 使用ImageView显示动画
        imageView.setAnimation(hyperspaceJumpAnimation);
    }

    /**
     * The window wraps the layout on a transparent background. The back key cancels it, but a
     * touch outside does not.
     */
    private void setupWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /**
     * The view is set up in the constructor, so this can be called before or after show.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

}
