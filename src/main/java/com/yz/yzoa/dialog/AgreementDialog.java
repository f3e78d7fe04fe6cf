/*
 * Shows a consent dialog that cannot be cancelled. Its text holds two clickable, blue,
 * un-underlined link labels that report user-agreement and privacy taps to an AgreementListener.
 * The disagree and agree buttons each notify the listener and then dismiss the dialog. Every
 * callback checks the listener for null, so the dialog also works without one.
 */
package com.yz.yzoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yz.yzoa.R;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null, either from the constructor or from setListener. Every call site checks it
     * first.
     */
    private AgreementListener listener;

    public AgreementDialog(Context context, AgreementListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        initViews();
        initWindow();
    }

    private void initViews() {
        try {
            TextView no = findViewById(R.id.dialog_no);
            TextView yes = findViewById(R.id.dialog_yes);
            TextView title = findViewById(R.id.dialog_title);
            TextView content = findViewById(R.id.dialog_content);
            String agreement1 = getContext().getString(R.string.agreement_1);
            String agreement2 = getContext().getString(R.string.agreement_2);
            // The agreement_content template receives the two link labels in order. The span
            // offsets below refer to positions in this formatted string.
            String contentStr = String.format(getContext().getString(R.string.agreement_content), agreement1, agreement2);

            SpannableString spannableString = new SpannableString(contentStr);
            // Spans are placed at the fixed character offsets 130 and 137. This only lines up if
            // the formatted text puts agreement1 and agreement2 at those indices. If the text is
            // shorter than offset plus length, setSpan throws, and the catch below skips the rest
            // of this setup, including the button listeners.
            spannableString.setSpan(new NoUnderlineSpan() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserAgreementClick();
                    }
                }
            }, 130, 130 + agreement1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new NoUnderlineSpan() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPrivacyClick();
                    }
                }
            }, 137, 137 + agreement2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            //显示颜色
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue)), 130, 130 + agreement1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour spans cover the same ranges as the click spans, so only the link words
            // turn blue.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue)), 137, 137 + agreement2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            //显示
            content.setText(spannableString);
            // A transparent highlight stops the tapped link from showing a coloured background.
            content.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent)); //设置点击后背景颜色为透明
            // ClickableSpan.onClick only fires when the TextView has a LinkMovementMethod.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            no.setOnClickListener(this);
            yes.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWindow() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog can only be closed through the two buttons, so the user must choose one.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener before dismissing, so the callback runs while the
        // dialog is still showing.
        switch (v.getId()) {
            case R.id.dialog_no:
                if (listener != null) {
                    listener.onDisagree();
                }
                dismiss();
                break;
            case R.id.dialog_yes:
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the listener. The span callbacks read the field when they are tapped, so they pick
     * up the change.
     */
    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    //取消链接下划线
    public static class NoUnderlineSpan extends ClickableSpan {

        /**
         * super keeps the link colour and click state of ClickableSpan, and only the underline is
         * turned off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        /**
         * Left empty on purpose. The anonymous subclasses in initViews supply the real click
         * handling.
         */
        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * onAgree and onDisagree are followed by dismiss(). The two link callbacks leave the dialog
     * open.
     */
    public interface AgreementListener {

        void onAgree();

        void onDisagree();

        void onUserAgreementClick();

        void onPrivacyClick();
    }
}
