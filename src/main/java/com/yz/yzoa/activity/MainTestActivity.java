/*
 * Hosts the app's main screen: a tab bar that switches between fragments kept in one container,
 * where hiding and showing fragments keeps their state. initView either builds fresh fragments or
 * reuses the ones restored from a saved bundle, and onSaveInstanceState writes the keys that
 * restore reads back. registerListeners connects tab taps to selectTab and registers one
 * UpdateReceiver for both system and local broadcasts. That receiver restarts or stops the push
 * service, shows a prompt, or opens the install permission screen, whose result comes back through
 * onActivityResult. onDestroy undoes each registration and stops the push service.
 */
package com.yz.yzoa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.fragment.BaseFragment;
import com.yz.yzoa.fragment.MenuBadgeFragment;
import com.yz.yzoa.fragment.MineFragment;
import com.yz.yzoa.fragment.WorkFragment;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.receiver.NetWorkConnectionChangeReceiver;
import com.yz.yzoa.ui.TabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainTestActivity extends BaseActivity {

    /**
     * Position in fragments of the visible tab; it is saved under "currentIndex" and read back in
     * initView.
     */
    private int currentIndex;
    /**
     * List order matches tab indexes; a fresh start holds WorkFragment at 0 and MineFragment at 1.
     * A restored list can hold null entries, which is why later loops skip nulls.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Visible fragment, compared by identity in showFragment so that tapping the current tab
     * starts no transaction.
     */
    private Fragment currentFragment;

    private TabView tabView;

    /**
     * One instance is registered with the activity and with LocalBroadcastManager, so onDestroy
     * unregisters it from both.
     */
    private UpdateReceiver updateReceiver;
    /**
     * Registered on the application context, so it must be unregistered there, not on the
     * activity.
     */
    private NetWorkConnectionChangeReceiver networkReceiver;

    @Override
    protected int getOptionsMenuId() {
        return 0;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean isNeedLogin() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_test;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        try {
            tabView = findViewById(R.id.tab_view);
            // Clearing first stops a repeated initView from appending duplicate fragments.
            fragments.clear();
            // On recreation the fragment manager has already re-created the fragments, so their
            // instances are looked up by key instead of creating new ones that would stack in the
            // same container.
            if (savedInstanceState != null) {
                LogManager.logTaggedDebug("MainTestActivity", "initView-savedInstanceState");
                if (savedInstanceState.containsKey("currentIndex")) {
                    currentIndex = savedInstanceState.getInt("currentIndex");
                } else {
                    currentIndex = 0;
                }
                // getInt returns 0 when the key is absent, so the loop then adds nothing.
                int fragmentSize = savedInstanceState.getInt("fragmentSize");
                for (int i = 0; i < fragmentSize; i++) {
                    // getFragment returns null for an index that onSaveInstanceState skipped
                    // because its fragment was not added.
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "baseMainFragment" + i);
                    fragments.add(fragment);
                }
                tabView.setCurrentIndex(currentIndex);
                // currentFragment is still null here, so showFragment hides nothing and only shows
                // the restored tab.
                showFragment(currentIndex);
            } else {
                currentIndex = 0;
                initFragments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initOthers() {

    }

    /**
     * Adds every fragment in a single transaction, each hidden, then shows only the current one.
     * Later tab switches only hide and show, so no fragment is recreated.
     */
    private void initFragments() {
        try {
            fragments.add(new WorkFragment());
            fragments.add(new MineFragment());

            tabView.setCurrentIndex(currentIndex);

            // Must be set before any showFragment call so that the correct fragment gets hidden on
            // the first switch.
            currentFragment = fragments.get(currentIndex);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (BaseFragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                fragmentTransaction.add(R.id.ll_fragment, fragment).hide(fragment);
            }
            fragmentTransaction.show(currentFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerListeners() {
        try {
            tabView.setTabItemListener(index -> selectTab(index));

            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yz.yzoa.action.refreunreadstate");
            intentFilter.addAction("com.yz.yzoa.action.startmqttservice");
            intentFilter.addAction("com.yz.yzoa.action.pushedOffTheLine");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            networkReceiver = new NetWorkConnectionChangeReceiver();
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            MyApplicationLike.instance.getApplication().registerReceiver(networkReceiver, networkIntentFilter);

            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("com.yz.yzoa.action.installnativepackagepermission");
            // The install-permission action is only listened for on local broadcasts, through the
            // same receiver instance.
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, localIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(int index) {
        // Ignores taps outside the list. With two fragments, index 2 or -1 returns without
        // changing anything.
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        showFragment(index);
        currentIndex = index;
    }

    @Override
    public void initData() {
        // Started here and stopped in onDestroy, so its lifetime follows this activity.
        MyApplicationLike.instance.getPushMessageManager().initPushService();

        //处理Push通知数据
        MyApplicationLike.instance.getPushMessageManager().executiveJumpMessage(1);

        MyApplicationLike.instance.getNotificationManager().updateNotification(true, false, false);
    }

    /**
     * 显示Fragment
     */
    public void showFragment(int index) {
        try {
            BaseFragment fragment = fragments.get(index);
            if (fragment == null) {
                return;
            }

            if (currentFragment != fragment) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Hiding a fragment the manager does not hold would fail, so only an added
                // fragment is hidden.
                if (currentFragment != null && currentFragment.isAdded()) {
                    fragmentTransaction.hide(currentFragment);
                }
                // A restored fragment that was null at save time never arrives here, but any
                // fragment not yet attached is added on first show.
                if (!fragment.isAdded()) {
                    fragmentTransaction.add(R.id.ll_fragment, fragment).show(fragment).commit();
                } else {
                    fragmentTransaction.show(fragment).commit();
                }
            }

            currentFragment = fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the fragment manager's own state is in outState before the
        // putFragment references are written.
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("currentIndex", currentIndex);
            outState.putInt("fragmentSize", fragments.size());
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment fragment = fragments.get(i);
                if (fragment != null && fragment.isAdded()) {
                    getSupportFragmentManager().putFragment(outState, "baseMainFragment" + i, fragment);
                }
            }
            LogManager.logTaggedDebug("MainTestActivity", "onSaveInstanceState");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its push service stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10008 is the same request code passed to startActivityForResult in UpdateReceiver.
        if (requestCode == 10008) {
            //此为设置界面回来后的逻辑
            MyApplicationLike.instance.getNativeUpdateManager().onInstallPermissionResult();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            }

            if (networkReceiver != null) {
                MyApplicationLike.instance.getApplication().unregisterReceiver(networkReceiver);
            }

            // Matches initPushService in initData and in the startmqttservice case.
            MyApplicationLike.instance.getPushMessageManager().destroyPushService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Non-static so it can call the activity's getString, showPromptDialog and
     * startActivityForResult.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                LogManager.logTaggedDebug("MainTestActivity", "UpdateReceiver-Action:" + intent.getAction());
                // Actions without a case here are received and logged but do nothing.
                switch (intent.getAction()) {
                    case "com.yz.yzoa.action.startmqttservice":
                        MyApplicationLike.instance.getPushMessageManager().initPushService();
                        break;
                    case "com.yz.yzoa.action.pushedOffTheLine": {
                        //消息推送在另一台设备登录
                        Activity activity = MyApplicationLike.instance.getActivityLifecycleManager().getCurrentActivity();
                        if (activity != null && !activity.isFinishing()) {
                            MyApplicationLike.instance.getPushMessageManager().destroyPushService();
                            showPromptDialog(activity, getString(R.string.prompt_pushed_off_the_line), true, true, false);
                        }
                    }
                    break;
                    case "com.yz.yzoa.action.installnativepackagepermission":
                        Intent installPackagePermissionIntent = MyApplicationLike.instance.getNativeUpdateManager().getInstallPermissionIntent();
                        // The result returns to onActivityResult, which passes it on to the native
                        // update manager.
                        startActivityForResult(installPackagePermissionIntent, 10008);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
