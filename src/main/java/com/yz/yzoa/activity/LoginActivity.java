/*
 * Supplies the layout, images, colours and main-screen target for the login flow that
 * LoginBaseActivity runs, and sizes the bottom image to the screen width.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yz.yzoa.R;
import com.yz.yzoa.util.ScreenUtils;

public class LoginActivity extends LoginBaseActivity {
    /**
     * 获取布局资源文件ID
     *
     * @return 资源文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 初始化视图，按屏幕宽度调整底部图片大小
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        super.initView(savedInstanceState);

        try {

            ImageView image = findViewById(R.id.iv_login_bottom);

            // The cast assumes the image sits in a RelativeLayout; any other parent throws
            // ClassCastException, which the catch turns into a skipped resize.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

            int screenWidth = ScreenUtils.getScreenWidth(this);

            layoutParams.width = screenWidth;

            // Keeps the image's 1528:904 width-to-height ratio using integer division: a
            // 1080-pixel-wide screen gives 1080 * 904 / 1528 = 638.
            layoutParams.height = (layoutParams.width * 904) / 1528;

            image.setLayoutParams(layoutParams);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 跳转至主页面
     */
    @Override
    protected void openMainScreen() {

        try {

            // Only starts MainActivity; this activity is not finished here.
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);

            startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * @return 颜色资源ID
     */
    @Override
    protected int getAgreementLinkColorRes() {
        return R.color.green;
    }

    /**
     * @return 图标资源ID
     */
    @Override
    protected int getLogoRes() {
        return R.mipmap.ic_launcher;
    }

    /**
     * 获取输入框背景资源文件ID，根据状态返回不同的资源
     *
     * @return 背景资源文件ID
     */
    @Override
    protected int getAccountBackgroundRes(boolean hasFocus) {

        // Each icon and background getter picks variant 1 when the field has focus and variant 2
        // otherwise.
        return hasFocus ? R.drawable.login_input_1 : R.drawable.login_input_2;

    }

    /**
     * 获取账号图标资源文件ID，根据状态返回不同的资源
     *
     * @return 图标资源文件ID
     */
    @Override
    protected int getAccountIconRes(boolean hasFocus) {

        return hasFocus ? R.drawable.login_account_1 : R.drawable.login_account_2;

    }

    /**
     * 获取密码图标资源文件ID，根据状态返回不同的资源
     *
     * @return 图标资源文件ID
     */
    @Override
    protected int getPasswordIconRes(boolean hasFocus) {

        return hasFocus ? R.drawable.login_password_1 : R.drawable.login_password_2;

    }

}
