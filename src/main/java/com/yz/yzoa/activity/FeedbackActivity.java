/*
 * Collects free-text feedback in one input, shows a live character count under it, and offers two
 * ways to submit: the toolbar's right text and the keyboard's Done action. Both routes end in
 * submitFeedback. It rejects blank input with a toast. Otherwise it shows a loading dialog and,
 * one second later on mainHandler, shows a success toast and closes the screen. The trimmed text
 * is used here only for the emptiness check. Pausing the screen hides the soft keyboard.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.util.KeyboardUtils;
import com.yz.yzoa.util.ToastUtil;

public class FeedbackActivity extends BaseActivity {
    /**
     * 输入内容
     */
    private EditText contentEdit;

    /**
     * 输入内容的长度
     */
    private TextView countText;

    /**
     * 重写父类方法，配置窗口
     */
    @Override
    protected void configWindow() {

    }

    /**
     * 重写父类方法，获取菜单布局ID
     */
    @Override
    protected int getMenuLayoutId() {
        return 0;
    }

    /**
     * 重写父类方法，是否全屏显示
     *
     * @return 是否全屏显示
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 重写父类方法，是否启用父类的Toolbar
     *
     * @return 是否启用Toolbar
     */
    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * 重写父类方法，获取资源文件布局ID
     *
     * @return 返回布局资源文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * 重写父类方法，用于初始化视图
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        TextView titleText = findViewById(R.id.toolbar_title_tv);

        titleText.setText(R.string.feedback);

        // contentEdit and countText are kept as fields because the text watcher, the editor action
        // and onPause use them after setup.
        contentEdit = findViewById(R.id.et_content);

        countText = findViewById(R.id.tv_et_count);

        TextView rightText = findViewById(R.id.toolbar_right_tv);

        rightText.setVisibility(View.VISIBLE);

        rightText.setText(R.string.submit);

        rightText.setTextColor(getResources().getColor(R.color.toolbar_right_text_color));

    }

    /**
     * 重写方法，用于初始化监听事件
     */
    @Override
    public void initListener() {

        // One try covers all listener wiring, so a view missing from the layout throws here and
        // the listeners after it are not attached.
        try {

            findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> FeedbackActivity.this.onBackClick(v));

            findViewById(R.id.toolbar_right_layout).setOnClickListener(v -> FeedbackActivity.this.onSubmitClick(v));

            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        // The count starts at zero so an emptied field shows zero; for "abc" it
                        // becomes 3 and is formatted into the feedback_content_length string.
                        int textCount = 0;

                        if (!TextUtils.isEmpty(s)) {

                            textCount = s.length();

                        }

                        String str = getString(R.string.feedback_content_length);

                        String length = String.format(str, textCount);

                        countText.setText(length);


                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            contentEdit.setOnEditorActionListener((v, actionId, event) -> FeedbackActivity.this.onEditorAction(v, actionId, event));

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 重写方法，用于初始化数据内容
     */
    @Override
    public void initData() {

    }

    private void onBackClick(View v) {

        finish();

    }

    private void onSubmitClick(View v) {

        submitFeedback();

    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only IME_ACTION_DONE submits and returns true to consume the action; any other action
        // returns false so the default editor handling still runs.
        boolean rc = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            submitFeedback();

            rc = true;

        }

        return rc;

    }

    private void submitFeedback() {

        // trim means whitespace-only input such as "   " counts as empty and gets the
        // please_input_feedback toast instead of the loading dialog.
        String content = contentEdit != null ? contentEdit.getText().toString().trim() : "";

        if (TextUtils.isEmpty(content)) {

            ToastUtil.showToast(getString(R.string.please_input_feedback));

            return;

        }

        showLoadingDialog(getResources().getString(R.string.loading_submit));

        // The 1000 ms delay runs on mainHandler, so onSubmitDone shows its toast and finishes only
        // after the loading dialog has appeared.
        mainHandler.postDelayed(() -> FeedbackActivity.this.onSubmitDone(), 1000);

    }

    private void onSubmitDone() {

        ToastUtil.showToast(getString(R.string.submit_feedback_success));

        finish();

    }

    /**
     * 重写方法，用户暂停时，隐藏输入键盘
     */
    @Override
    protected void onPause() {

        super.onPause();

        try {

            // The null check covers a pause when contentEdit was never set.
            if (contentEdit != null) {

                KeyboardUtils.hideKeyboard(this, contentEdit);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
