/*
 * Shows a modal prompt with an optional title, an HTML message and yes/no buttons, and reports
 * button taps to a caller-supplied listener. The chained setters only store values in fields.
 * Those fields are read once, when onCreate builds the views, so the setters must be called before
 * the dialog is first shown. The persistent flag decides whether the back key or an outside tap
 * can close the prompt.
 */
package com.yz.yzoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yz.yzoa.R;

/**
 * 提示弹窗
 */
public class PromptDialog extends Dialog implements View.OnClickListener {

    /**
     * An empty string means the layout's own text is kept, because initViews only overrides a view
     * when the value is non-empty.
     */
    private String content = "";
    private String title = "";

    private String yesText = "";
    private String noText = "";
    /**
     * When true, the negative button and its divider are hidden and only the positive button
     * remains.
     */
    private boolean hideButtons = false;

    /**
     * Defaults to true, which blocks both back-key cancel and outside-touch cancel. Only the
     * five-argument constructor can change it.
     */
    private boolean persistent = true;
    private OnButtonClickListener listener;
    /**
     * Zero counts as unset, and initViews then keeps the layout's colour for the positive button.
     */
    private int yesTextColor;
    private ColorStateList noTextColor;
    /**
     * Set it to false when the listener must check something and close the dialog itself.
     * onPositive receives the dialog so it can do that.
     */
    private boolean dismissOnYes = true;

    public PromptDialog(Context context, OnButtonClickListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    public PromptDialog(Context context, String content, boolean hideButtons, OnButtonClickListener listener) {
        super(context, R.style.dialog);
        this.content = content;
        this.hideButtons = hideButtons;
        this.listener = listener;
    }

    public PromptDialog(Context context, String content, boolean hideButtons, boolean persistent, OnButtonClickListener listener) {
        super(context, R.style.dialog);
        this.content = content;
        this.hideButtons = hideButtons;
        this.persistent = persistent;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up its children, and the window is
        // sized only after the content exists.
        setContentView(R.layout.dialog_prompt);
        initViews();
        initWindow();
    }

    private void initViews() {
        TextView btnNo = findViewById(R.id.dialog_no);
        View viewButtonLine = findViewById(R.id.line_button);
        TextView btnYes = findViewById(R.id.dialog_yes);
        TextView textTitle = findViewById(R.id.dialog_title);
        TextView textContent = findViewById(R.id.dialog_content);

        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // The content is parsed as HTML, so tags such as b or br render as formatting.
            textContent.setText(Html.fromHtml(content));
        }
        if (!TextUtils.isEmpty(yesText)) {
            btnYes.setText(yesText);
        }
        if (yesTextColor != 0) {
            btnYes.setTextColor(yesTextColor);
        }
        if (!TextUtils.isEmpty(noText)) {
            btnNo.setText(noText);
        }
        if (noTextColor != null) {
            btnNo.setTextColor(noTextColor);
        }

        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        // Only the negative button and its divider are toggled. The positive button stays visible
        // in both branches.
        if (hideButtons) {
            btnNo.setVisibility(View.GONE);
            viewButtonLine.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            viewButtonLine.setVisibility(View.VISIBLE);
        }
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        //设置Dialog的宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is a dimension resource converted to pixels and truncated to int. The height
        // wraps the content.
        lp.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dialogWindow.setAttributes(lp);
        // Both cancel paths follow persistent, so a persistent prompt closes only through its
        // buttons or a dismiss call from code.
        setCanceledOnTouchOutside(!persistent);
        setCancelable(!persistent);
    }

    public PromptDialog setMessage(String content) {
        this.content = content;
        return this;
    }

    public PromptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog setYesText(String yesText) {
        this.yesText = yesText;
        return this;
    }

    public PromptDialog setNoText(String noText) {
        this.noText = noText;
        return this;
    }

    public PromptDialog setNoTextColor(ColorStateList noTextColor) {
        this.noTextColor = noTextColor;
        return this;
    }

    public PromptDialog setDismissOnYes(boolean dismissOnYes) {
        this.dismissOnYes = dismissOnYes;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_no:
                // The listener is called without a null check, so both tap paths need a non-null
                // listener.
                listener.onNegative();
                dismiss();
                break;
            case R.id.dialog_yes:
                // The listener runs before any dismiss, so it can still read or change the dialog.
                // Whether the dialog closes afterwards depends on dismissOnYes.
                listener.onPositive(this);
                if (dismissOnYes) {
                    dismiss();
                }
                break;
            default:
        }
    }


    /**
     * Callback contract. Negative taps always close the dialog; positive taps close it only when
     * dismissOnYes is set.
     */
    public interface OnButtonClickListener {
        void onNegative();

        void onPositive(Dialog dialog);
    }
}
