/*
 * Shows a download-progress dialog driven by local broadcasts. It registers a receiver when shown
 * and unregisters it when dismissed. A progress broadcast updates the bar and percentage and hides
 * the yes button. A result broadcast either shows 100% with a completion label and auto-dismisses
 * after 2 seconds, or relabels the yes button to retry and shows a failure toast. The chained
 * setters only take effect if called before the first show, because initViews reads them in
 * onCreate. Button taps go to a PromptCallback.
 */
package com.yz.yzoa.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yz.yzoa.R;
import com.yz.yzoa.util.ToastUtil;

public class PromptProgressDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * Called without a null check, so it must be non-null before either button is tapped.
     */
    private PromptCallback callback;

    private TextView noButton;

    private TextView yesButton;

    private TextView progressText;

    private ProgressBar progressBar;

    private ColorStateList noTextColor;

    /**
     * 0 means unset and keeps the layout's colour.
     */
    private int yesTextColor;

    private String dialogTitle = "";

    private String yesText = "";

    private String noText = "";

    /**
     * Hides only the yes button and its divider line; the no button always stays.
     */
    private boolean hideButtons = false;

    /**
     * Passed to onNo. It is true while progress arrives and false once a result has arrived.
     */
    private boolean dismissOnNo = true;

    /**
     * 为true时不能通过返回键取消
     */
    private boolean persistent = true;

    /**
     * Created on the first show and reused for later shows.
     */
    private UpdateReceiver updateReceiver;

    /**
     * Carries the delayed auto-dismiss. onDismiss clears it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public PromptProgressDialog(Context context, boolean hideButtons, boolean persistent, PromptCallback callback) {
        super(context, R.style.dialog);
        this.hideButtons = hideButtons;
        this.persistent = persistent;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt_progress);
        initViews();
        initWindow();
    }

    private void initViews() {
        noButton = findViewById(R.id.dialog_no);
        View line = findViewById(R.id.line_button);
        yesButton = findViewById(R.id.dialog_yes);
        TextView title = findViewById(R.id.dialog_title);
        progressBar = findViewById(R.id.update_progress);
        progressText = findViewById(R.id.tv_progress);

        // Empty strings and an unset colour keep the texts and colours defined in the layout.
        if (!TextUtils.isEmpty(dialogTitle)) {
            title.setText(dialogTitle);
        }
        if (!TextUtils.isEmpty(yesText)) {
            yesButton.setText(yesText);
        }
        if (yesTextColor != 0) {
            yesButton.setTextColor(yesTextColor);
        }
        if (!TextUtils.isEmpty(noText)) {
            noButton.setText(noText);
        }
        if (noTextColor != null) {
            noButton.setTextColor(noTextColor);
        }

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        progressBar.setProgress(0);
        progressText.setText(0 + "%");
        if (hideButtons) {
            yesButton.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            yesButton.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // With persistent true, the back key cannot close the dialog. A touch outside never can.
        setCancelable(!persistent);

        // These listeners tie the receiver's registration to the time the dialog is visible.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    /**
     * Returns this for chaining. The value is only read in onCreate, so it must be set before the
     * first show.
     */
    public PromptProgressDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public PromptProgressDialog setNoText(String noText) {
        this.noText = noText;
        return this;
    }

    public PromptProgressDialog setNoTextColor(ColorStateList noTextColor) {
        this.noTextColor = noTextColor;
        return this;
    }

    /**
     * The value is a percent and is cast to int for the bar. Before onCreate the views are null,
     * and the update is skipped.
     */
    private void setProgress(long progress) {
        try {
            if (progressText != null) {
                progressText.setText(progress + "%");
                progressBar.setProgress((int) progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // No always dismisses after the callback. Yes leaves the dialog open and passes it to the
        // callback, which decides what to do.
        switch (v.getId()) {
            case R.id.dialog_no:
                callback.onNo(dismissOnNo);
                dismiss();
                break;
            case R.id.dialog_yes:
                callback.onYes(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            if (updateReceiver == null) {
                updateReceiver = new UpdateReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yz.yzoa.action.downloadnativepackageprogress");
            intentFilter.addAction("com.yz.yzoa.action.downloadnativepackageresult");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
            }
            // Drops any pending auto-dismiss so it cannot fire after the dialog has already
            // closed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收广播的Receiver
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                // A null action makes the string switch throw, and the catch below absorbs it.
                switch (intent.getAction()) {
                    case "com.yz.yzoa.action.downloadnativepackageprogress":
                        if (intent.hasExtra("downloadNativePackageProgress")) {
                            dismissOnNo = true;
                            long progress = intent.getLongExtra("downloadNativePackageProgress", 0);
                            setProgress(progress);
                            //更新进度期间，不允许点击确定重试，隐藏确定按钮
                            setTextOrHide(yesButton, false, "");
                        }
                        break;
                    case "com.yz.yzoa.action.downloadnativepackageresult":
                        if (intent.hasExtra("downloadNativePackageResult")) {
                            dismissOnNo = false;
                            // The default -1000 only applies when the extra is missing. Any value
                            // other than 0 counts as failure.
                            int result = intent.getIntExtra("downloadNativePackageResult", -1000);
                            if (result == 0) {
                                setProgress(100);
                                setTextOrHide(noButton, true, getContext().getResources().getString(R.string.text_download_complete_and_install));

                                // Closes two seconds after success, which also unregisters the
                                // receiver through onDismiss.
                                handler.postDelayed(this::dismissDialog, 2000);
                            } else {
                                // On failure the yes button comes back as a retry and the no
                                // button keeps its current text.
                                setTextOrHide(yesButton, true, getContext().getResources().getString(R.string.retry_download));
                                ToastUtil.showToast(getContext().getResources().getString(R.string.text_download_fail));
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void dismissDialog() {
            PromptProgressDialog.this.dismiss();
        }

    }

    /**
     * Hiding clears the text and sets GONE, so a later show needs a new message, as in
     * setTextOrHide(yesButton, true, retryText).
     */
    private void setTextOrHide(TextView textView, boolean show, String message) {
        if (textView != null) {
            try {
                textView.setText(show ? message : "");
                textView.setVisibility(show ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onNo receives dismissOnNo and is followed by dismiss(). onYes receives the dialog, which
     * stays open.
     */
    public interface PromptCallback {
        void onYes(Dialog dialog);

        void onNo(boolean dismiss);
    }
}
