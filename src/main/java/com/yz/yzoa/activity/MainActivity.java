package com.yz.yzoa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.fragment.BaseFragment;
import com.yz.yzoa.fragment.ContactsFragment;
import com.yz.yzoa.fragment.DrawerFragment;
import com.yz.yzoa.fragment.MenuBadgeFragment;
import com.yz.yzoa.fragment.MessageFragment;
import com.yz.yzoa.fragment.MessageFragment2;
import com.yz.yzoa.fragment.MineFragment2;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.receiver.NetWorkConnectionChangeReceiver;
import com.yz.yzoa.ui.TabView;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.ScreenUtils;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

    /**
     * Positions in this list are the tab indexes; UpdateReceiver refers to them by number: 0 is
     * MessageFragment, 2 is MessageFragment2 and 3 is MineFragment2. After a restore, an entry is
     * null wherever no fragment was saved, which is why every loop here skips nulls.
     */
    private int currentIndex;
    private List<MenuBadgeFragment> fragments = new ArrayList<>();
    private Fragment currentFragment;

    private TabView tabView;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerContent;

    private UpdateReceiver updateReceiver;
    private NetWorkConnectionChangeReceiver networkReceiver;
    private DrawerFragment drawerFragment;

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
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        try {
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerContent = findViewById(R.id.drawer_content);
            ViewGroup.LayoutParams layoutParams = drawerContent.getLayoutParams();
            // The drawer takes 80% of the screen width, so a 1080 px wide screen gives an 864 px
            // drawer.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8f);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            drawerContent.setLayoutParams(layoutParams);

            tabView = findViewById(R.id.tab_view);

            fragments.clear();
            // On a restore, the FragmentManager has already re-attached the old fragments. They
            // are looked up by their saved keys rather than created again, so no duplicates are
            // stacked in the container.
            if (savedInstanceState != null) {
                LogManager.logTaggedDebug("MainActivity", "initView-savedInstanceState");
                if (savedInstanceState.containsKey("currentIndex")) {
                    currentIndex = savedInstanceState.getInt("currentIndex");
                } else {
                    currentIndex = 0;
                }
                // fragmentSize keeps the original list length, so each fragment returns to its old
                // index even when some slots come back null.
                int fragmentSize = savedInstanceState.getInt("fragmentSize");
                for (int i = 0; i < fragmentSize; i++) {
                    MenuBadgeFragment fragment = (MenuBadgeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "baseMainFragment" + i);
                    fragments.add(fragment);
                }
                tabView.setCurrentIndex(currentIndex);
                // currentFragment is still null here, so showFragment only shows the restored tab
                // and hides nothing.
                showFragment(currentIndex);
                if (savedInstanceState.containsKey("drawerFragment")) {
                    drawerFragment = (DrawerFragment) getSupportFragmentManager().getFragment(savedInstanceState, "drawerFragment");
                }
            } else {
                // The stored default tab must lie between 0 and 3. Any other value makes the get
                // in initFragments throw, and the catch then skips the whole transaction, so no
                // tab is added.
                currentIndex = Hawk.get("defaultMainFragmentIndex", 0);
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
     * Every tab is added and hidden in one transaction, and only the current one is shown.
     * Switching tabs later just toggles visibility, so each fragment keeps its state.
     */
    private void initFragments() {
        try {
            fragments.add(new MessageFragment());
            fragments.add(new ContactsFragment());
            fragments.add(new MessageFragment2());
            fragments.add(new MineFragment2());

            tabView.setCurrentIndex(currentIndex);

            currentFragment = fragments.get(currentIndex);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (MenuBadgeFragment fragment : fragments) {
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
            intentFilter.addAction("com.yz.yzoa.action.updateweb");
            intentFilter.addAction("com.yz.yzoa.action.refreshweb");
            intentFilter.addAction("com.yz.yzoa.action.refreshwebwork");
            intentFilter.addAction("com.yz.yzoa.action.refreshmessage");
            intentFilter.addAction("com.yz.yzoa.action.refreunreadstate");
            intentFilter.addAction("com.yz.yzoa.action.startmqttservice");
            intentFilter.addAction("com.yz.yzoa.action.pushedOffTheLine");
            intentFilter.addAction("com.yz.yzoa.action.openDrawer");
            intentFilter.addAction("com.yz.yzoa.action.closeDrawer");
            intentFilter.addAction("com.yz.yzoa.action.refreshunreadmain");
            // RECEIVER_NOT_EXPORTED limits these actions to broadcasts sent from inside this app.
            registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            networkReceiver = new NetWorkConnectionChangeReceiver();
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // This receiver is registered on the application context, so onDestroy must unregister
            // it there as well.
            MyApplicationLike.instance.getApplication().registerReceiver(networkReceiver, networkIntentFilter);

            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("com.yz.yzoa.action.installnativepackagepermission");
            localIntentFilter.addAction("com.yz.yzoa.action.downloadfile");
            // The same receiver also listens on the local broadcast channel. Senders of these two
            // actions must use LocalBroadcastManager, not a normal broadcast. onDestroy undoes
            // both registrations.
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, localIntentFilter);

            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    showDrawerFragment(true);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Closing the drawer sends the unread refresh with false. Opening it sends
                    // true through showDrawerFragment.
                    MyApplicationLike.instance.getNotifyManager().sendRefreshUnreadBroadcast(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Out-of-range indexes are ignored, so currentIndex always names an existing list slot.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        showFragment(index);
        currentIndex = index;
    }

    @Override
    public void initData() {
        MyApplicationLike.instance.getPushMessageManager().initPushService();

        //处理Push通知数据
        MyApplicationLike.instance.getPushMessageManager().executiveJumpMessage(1);

        startNativeUpdateCheck();

        MyApplicationLike.instance.getNotificationManager().updateNotification(true, false, false);

        // The first call adds the drawer fragment. Passing false means no unread refresh is sent
        // at startup.
        showDrawerFragment(false);

        // Deleting the WebView cache directory is file I/O, so it runs on the thread pool.
        MyApplicationLike.instance.getThreadPool().execute(MainActivity::clearWebViewCache);
    }

    private static void clearWebViewCache() {
        FileUtil.deleteFile(new File(MyApplicationLike.instance.getWebViewManager().getCacheDirPath()));
    }

    private void startNativeUpdateCheck() {
        MyApplicationLike.instance.getThreadPool().execute(this::doNativeUpdateCheck);
    }

    /**
     * A pending native download request skips the update check completely.
     */
    private void doNativeUpdateCheck() {
        boolean isNativeDownloadRequest = MyApplicationLike.instance.getHawkManager().isNativeDownloadRequest();
        if (isNativeDownloadRequest) {
            return;
        }

        MyApplicationLike.instance.getNativeUpdateManager().checkUpdate(result -> onUpdateResult(result));
    }

    /**
     * A native update takes precedence. The web version check and the patch request run only when
     * checkUpdate reports no update (null).
     */
    private void onUpdateResult(GetMobileTypeVersionBean result) {
        if (result != null) {
            // The dialog is posted to mainHandler so it is shown on the main thread, whichever
            // thread delivers the result.
            mainHandler.post(() -> showUpdateDialog(result));
        } else {
            startWebVersionCheck();
            TinkerManager.requestPatchUpdate();
        }
    }

    private static void showUpdateDialog(GetMobileTypeVersionBean result) {
        MyApplicationLike.instance.getNativeUpdateManager().showUpdate(result);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isDrawerOpen()) {
            MyApplicationLike.instance.getNotifyManager().sendRefreshUnreadBroadcast(true);
        }
    }

    private void startWebVersionCheck() {
        MyApplicationLike.instance.getThreadPool().execute(this::checkWebVersion);
    }

    /**
     * A webLoadModel of 1 turns off the web update check. So does an isGetWebVersion flag that is
     * already set.
     */
    private void checkWebVersion() {
        int webModel = Hawk.get("webLoadModel", 0);
        if (webModel == 1) {
            return;
        }

        boolean isGetWebVersion = Hawk.get("isGetWebVersion", false);
        if (!isGetWebVersion) {
            checkWebUpdate();
        }
    }

    /**
     * 显示Fragment
     */
    public void showFragment(int index) {
        try {
            MenuBadgeFragment fragment = fragments.get(index);
            if (fragment == null) {
                return;
            }

            // When the fragment is already the current one, no transaction is committed. The add
            // branch covers a fragment that was never added to the container.
            if (currentFragment != fragment) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (currentFragment != null && currentFragment.isAdded()) {
                    fragmentTransaction.hide(currentFragment);
                }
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
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("currentIndex", currentIndex);
            // The keys and the count written here must match what initView reads. Fragments that
            // are not added are skipped and come back as null.
            outState.putInt("fragmentSize", fragments.size());
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment fragment = fragments.get(i);
                if (fragment != null && fragment.isAdded()) {
                    getSupportFragmentManager().putFragment(outState, "baseMainFragment" + i, fragment);
                }
            }
            if (drawerFragment != null) {
                getSupportFragmentManager().putFragment(outState, "drawerFragment", drawerFragment);
            }
            LogManager.logTaggedDebug("MainActivity", "onSaveInstanceState");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer. Otherwise the task goes to the background instead of
        // finishing this activity, so the tabs stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerLayout != null && drawerContent != null && drawerLayout.isDrawerOpen(drawerContent)) {
                drawerLayout.closeDrawer(drawerContent);
                return true;
            }

            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10008 is the request code used when the install-permission action starts the settings
        // screen.
        if (requestCode == 10008) {
            //此为设置界面回来后的逻辑
            MyApplicationLike.instance.getNativeUpdateManager().onInstallPermissionResult();
        }
    }

    private void openDrawer() {
        try {
            if (drawerLayout != null && drawerContent != null && !drawerLayout.isDrawerOpen(drawerContent)) {
                drawerLayout.openDrawer(drawerContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer() {
        try {
            if (drawerLayout != null && drawerContent != null && drawerLayout.isDrawerOpen(drawerContent)) {
                drawerLayout.closeDrawer(drawerContent);
                MyApplicationLike.instance.getNotifyManager().sendRefreshUnreadBroadcast(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDrawerOpen() {
        try {
            if (drawerLayout != null && drawerContent != null && drawerLayout.isDrawerOpen(drawerContent)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The unread refresh is sent only when the fragment was already added and the drawer is
     * opening. The first add sends nothing.
     */
    private void showDrawerFragment(boolean isOpending) {
        try {
            if (drawerFragment == null) {
                drawerFragment = DrawerFragment.newInstance();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!drawerFragment.isAdded()) {
                fragmentTransaction.add(R.id.drawer_content, drawerFragment).show(drawerFragment).commit();
            } else {
                fragmentTransaction.show(drawerFragment).commit();

                if (isOpending) {
                    MyApplicationLike.instance.getNotifyManager().sendRefreshUnreadBroadcast(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUnreadCount(int unread) {
        try {
            for (MenuBadgeFragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                // Every tab fragment gets the same unread count.
                fragment.setBadgeCount(unread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFragment(int index, Object data) {
        try {
            if (index < 0 || index >= fragments.size()) {
                return;
            }

            MenuBadgeFragment fragment = fragments.get(index);
            if (fragment == null) {
                return;
            }
            // Tab 2 is refreshed only while it is visible. Every other index is always refreshed.
            if ((index == 2 ? (index == 2 && !fragment.isHidden()) : true)) {
                fragment.onDataLoaded(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the activity closes the drawer. That also sends the unread refresh with false.
        closeDrawer();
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

            MyApplicationLike.instance.getPushMessageManager().destroyPushService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                LogManager.logTaggedDebug("MainActivity", "UpdateReceiver-Action:" + intent.getAction());
                switch (intent.getAction()) {
                    case "com.yz.yzoa.action.updateweb":
                        //更新工作
                        refreshFragment(3, null);
                        break;
                    case "com.yz.yzoa.action.refreshweb":
                        //刷新工作
                        refreshFragment(2, null);
                        refreshFragment(3, null);
                        break;
                    case "com.yz.yzoa.action.refreshwebwork":
                        refreshFragment(2, null);
                        break;
                    case "com.yz.yzoa.action.refreshmessage":
                        MessageListBean message = null;
                        // A message is built only when both IDs are present. Otherwise
                        // refreshFragment gets null.
                        if (intent.hasExtra("msgId") && intent.hasExtra("msgReceiveId")) {
                            String msgId = intent.getStringExtra("msgId");
                            String msgReceiveId = intent.getStringExtra("msgReceiveId");

                            message = new MessageListBean();
                            message.setMsgId(msgId);
                            message.setMsgReceiveId(msgReceiveId);
                        }
                        refreshFragment(0, message);
                        break;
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
                    case "com.yz.yzoa.action.openDrawer":
                        openDrawer();
                        break;
                    case "com.yz.yzoa.action.closeDrawer":
                        closeDrawer();
                        break;
                    case "com.yz.yzoa.action.refreshunreadmain":
                        int refreshUnreadCount = intent.getIntExtra("refreshUnreadCount", 0);
                        updateUnreadCount(refreshUnreadCount);
                        break;
                    case "com.yz.yzoa.action.installnativepackagepermission":
                        Intent installPackagePermissionIntent = MyApplicationLike.instance.getNativeUpdateManager().getInstallPermissionIntent();
                        startActivityForResult(installPackagePermissionIntent, 10008);
                        break;
                    case "com.yz.yzoa.action.downloadfile":
                        intent.getIntExtra("code", -1);
                        String toastMessage = intent.getStringExtra("message");
                        if (!TextUtils.isEmpty(toastMessage)) {
                            ToastUtil.showToast(toastMessage);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
