/*
 * Decides where this launch should go and then finishes. If an activity named in the
 * SPLASH_ACTIVITY or LOGIN_ACTIVITY meta-data, or MainActivity, is running, the existing task is
 * brought to the front. Otherwise SplashActivity is started.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.yz.yzoa.util.TaskUtil;

public class JumpFromSchemeActivity extends AppCompatActivity {

    /**
     * activity生命周期方法，创建时被调用
     * @param savedInstanceState Bundle (实例)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        handleIntent();

    }

    private void handleIntent() {

        try {

            resolveTarget();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // finish in finally runs on every path, so this activity never stays on screen or in
            // the back stack.
            finish();

        }

    }

    private void resolveTarget() {

        try {

            String splashActClass = TaskUtil.getMetaDataString(this, "SPLASH_ACTIVITY");

            if (!TextUtils.isEmpty(splashActClass)) {

                // Class.forName throws for a class name that cannot be loaded; resolveTarget
                // catches it, so the remaining checks are skipped and no splash screen is opened.
                Class<?> cls = Class.forName(splashActClass);

                boolean isRunning = TaskUtil.isActivityRunning(this, cls);

                if (isRunning) {

                    TaskUtil.bringAppToFront(this);

                    return;

                }

            }

            String loginActClass = TaskUtil.getMetaDataString(this, "LOGIN_ACTIVITY");

            if (!TextUtils.isEmpty(loginActClass)) {

                Class<?> cls = Class.forName(loginActClass);

                boolean isRunning = TaskUtil.isActivityRunning(this, cls);

                if (isRunning) {

                    TaskUtil.bringAppToFront(this);

                    return;

                }

            }

            // The checks run in the order splash, login, main, and the first running one wins; a
            // blank meta-data value just skips its check.
            boolean isRunning = TaskUtil.isActivityRunning(this, MainActivity.class);

            if (isRunning) {

                TaskUtil.bringAppToFront(this);

                return;

            }

            openSplashActivity();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public void openSplashActivity() {

        try {

            Intent intent = new Intent(JumpFromSchemeActivity.this, SplashActivity.class);

            startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}
