/*
 * Supplies the concrete login screen, switching layout and drawables between a test look and a
 * normal look. The choice comes from the Hawk entry testModel: test mode is on only when that
 * entry exists and its showModel is 1. isTestMode stores the result in testMode, and the resource
 * getters read that field, so they reflect the last isTestMode call made by getLayoutId or
 * initView. After login, a separate application check picks the test or the normal main screen.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.util.ScreenUtils;

public class LoginZhxtActivity extends LoginBaseActivity {

    /**
     * 是否进入测试模式
     */
    private boolean testMode = false;

    @Override
    public int getLayoutId() {
        return isTestMode() ? R.layout.activity_login_test : R.layout.activity_login;
    }

    private boolean isTestMode() {
        final TestModelUIBean testModel = Hawk.get("testModel", null);
        // 测试界面显示
        testMode = !(testModel == null || testModel.getShowModel() != 1);
        return testMode;
    }

    /**
     * 测试模式与正常模式使用不同的颜色
     */
    @Override
    protected int getAgreementLinkColorRes() {
        return testMode ? R.color.blue : R.color.green;
    }

    @Override
    protected int getAccountBackgroundRes(boolean hasFocus) {
        // In test mode the input rows keep one background whatever the focus.
        if (testMode) {
            return R.drawable.bg_white_round_6;
        } else {
            return hasFocus ? R.drawable.login_input_1 : R.drawable.login_input_2;
        }
    }

    @Override
    protected int getAccountIconRes(boolean hasFocus) {
        if (testMode) {
            return hasFocus ? R.drawable.login_account_3 : R.drawable.login_account_4;
        } else {
            return hasFocus ? R.drawable.login_account_1 : R.drawable.login_account_2;
        }
    }

    @Override
    protected int getPasswordIconRes(boolean hasFocus) {
        if (testMode) {
            return hasFocus ? R.drawable.login_password_3 : R.drawable.login_password_4;
        } else {
            return hasFocus ? R.drawable.login_password_1 : R.drawable.login_password_2;
        }
    }


    @Override
    public void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        try {
            // Only the normal layout gets the bottom image resized; in test mode that view is not
            // looked up.
            if (!isTestMode()) {
                final ImageView iv_login_bottom = findViewById(R.id.iv_login_bottom);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_login_bottom.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth(LoginZhxtActivity.this);
                // Height keeps the 1528:904 width-to-height ratio using integer division; for
                // example, a 1080-pixel screen gives 1080*904/1528 = 638.
                layoutParams.height = layoutParams.width * 904 / 1528;
                iv_login_bottom.setLayoutParams(layoutParams);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openMainScreen() {
        // showTestMode is the application's own check, separate from the testModel entry behind
        // the layout choice.
        if (MyApplicationLike.instance.showTestMode()) {
            startActivity(new Intent(LoginZhxtActivity.this, MainTestActivity.class));
        } else {
            startActivity(new Intent(LoginZhxtActivity.this, MainActivity.class));
        }
    }

    @Override
    protected int getLogoRes() {
        return R.mipmap.ic_launcher;
    }
}
