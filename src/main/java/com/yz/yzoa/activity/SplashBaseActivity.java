/*
 * Shared splash flow. loadData checks whether the user agreement was accepted, a flag kept in Hawk
 * and mirrored into the application's data map. If it was accepted, the application's SDK setup
 * runs and the login screen opens after one second. Otherwise the agreement dialog is shown and
 * the user's answer saves the flag. Agreeing runs the same setup and opens login at once, while
 * disagreeing closes the splash.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AgreementDialog;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.util.ScreenUtils;

public abstract class SplashBaseActivity extends BaseActivity {

    /**
     * Kept so a repeated call does not stack a second dialog, and so onDestroy can detach and
     * dismiss it.
     */
    private AgreementDialog agreementDialog;

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void loadData() {
        try {
            boolean agree = Hawk.get("agreementAgree", false);
            MyApplicationLike.instance.putData("agreementAgree", agree);
            LogManager.logTaggedDebug("SplashBaseActivity", "agree:"+agree);
            // installTinker and initOtherSdk run only once agreement is recorded, either here or
            // in onAgree.
            if (agree) {
                MyApplicationLike.instance.installTinker();
                MyApplicationLike.instance.initOtherSdk();
                // The one-second delay keeps the splash visible before the login screen replaces
                // it.
                mainHandler.postDelayed(this::onSplashDone, 1000);
            } else {
                showAgreementDialog();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onSplashDone() {
        openLoginScreen();
    }

    @Override
    protected void initAppData() {
        try {
            // Sets the application status to 1, logs the smallest screen width in dp and starts
            // the application's data setup. Any exception is only printed.
            MyApplicationLike.instance.mAppStatus = 1;
            LogManager.logTaggedDebug("SplashBaseActivity", "getSmallestWidthDP:"+ScreenUtils.getSmallestWidthDp(this));
            MyApplicationLike.instance.initData();
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    // Shows the user agreement dialog unless it is already showing
    private void showAgreementDialog() {
        try {
            if (agreementDialog != null && agreementDialog.isShowing()) {
                return;
            }
            agreementDialog = new AgreementDialog(this, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree() {
                    Hawk.put("agreementAgree", true);
                    MyApplicationLike.instance.putData("agreementAgree", true);
                    MyApplicationLike.instance.installTinker();
                    MyApplicationLike.instance.initOtherSdk();
                    openLoginScreen();
                }

                @Override
                public void onDisagree() {
                    Hawk.put("agreementAgree", false);
                    MyApplicationLike.instance.putData("agreementAgree", false);
                    finish();
                }

                @Override
                public void onUserAgreementClick() {
                    // Both links append a fixed page path to the base URL stored in Hawk, and pass
                    // the text_url_fail string to openUrl.
                    String baseUrl = Hawk.get("baseUrl", "");
                    openUrl(baseUrl + "OAPlus/view/agreement/servicesYozoZhxt.html",
                            getString(R.string.text_url_fail));
                }

                @Override
                public void onPrivacyClick() {
                    String baseUrl = Hawk.get("baseUrl", "");
                    openUrl(baseUrl + "OAPlus/view/agreement/privacyYozoZhxt.html",
                            getString(R.string.text_url_fail));
                }
            });
            agreementDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Opens the login screen and closes the splash
    private void openLoginScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(SplashBaseActivity.this,
                    MyApplicationLike.instance.getActivityClassByType("LOGIN_ACTIVITY", LoginActivity.class));
            startActivity(intent);
            // finish removes the splash from the back stack, so pressing back from login does not
            // return to it.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (agreementDialog != null) {
                // The listener is removed before dismissing, so the dialog cannot call back into
                // the destroyed activity.
                agreementDialog.setListener(null);
                agreementDialog.dismiss();
                agreementDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }
}
