/*
 * Splash screen using the shared splash layout; startup, agreement and login come from
 * SplashBaseActivity.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;

import com.yz.yzoa.R;

public class SplashActivity extends SplashBaseActivity {

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
