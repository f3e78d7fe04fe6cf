/*
 * Sends app-wide notifications as Android broadcasts. Each method builds an Intent with a fixed
 * action string and, for some, extras. Most go out through the Application's sendBroadcast with no
 * target package. The two message-refresh methods restrict delivery to this app's own package. The
 * three native-package methods use LocalBroadcastManager, so only receivers registered with that
 * manager in this process get them. Every method reads MyApplicationLike.instance at call time and
 * swallows any exception by printing its stack trace, so a failed send never reaches the caller.
 */
package com.yz.yzoa.manager;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.PushMessageJcContentBean;

/**
 * Holds no state; any instance sends the same broadcasts, and callers learn nothing about whether
 * a receiver got one.
 */
public class BroadcastSender {

    /**
     * 更新用户信息广播
     */
    public void sendUpdateUserInfoBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.updateuserinfo");
            // Sends through the Application context, so no Activity is needed; if
            // MyApplicationLike.instance is not yet set, the call throws and the catch below hides
            // it.
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新未读消息个数广播
     */
    public void sendUnreadCountBroadcast(int unreadCount) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.refreshunreadmain");
            //未读消息个数
            intent.putExtra("refreshUnreadCount", unreadCount);
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制抽屉状态广播
     */
    public void sendDrawerBroadcast(boolean isOpen) {
        try {
            Intent intent = new Intent();
            // No extra is sent; the open or close request is carried only by which of the two
            // actions is chosen, so true gives the openDrawer action.
            intent.setAction(isOpen ? "com.yz.yzoa.action.openDrawer" : "com.yz.yzoa.action.closeDrawer");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新Web广播
     */
    public void sendRefreshWebBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.refreshweb");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新web
     */
    public void sendUpdateWebBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.updateweb");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新未读消息状态广播
     */
    public void sendRefreshUnreadStateBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.refreunreadstate");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新未读消息广播
     */
    public void sendRefreshUnreadBroadcast(boolean refreshUnread) {
        try {
            Intent intent = new Intent();
            // The flag is stored as a boolean extra under refreshUnread; the action is the same
            // for true and false, so receivers must read the extra to tell them apart.
            intent.setAction("com.yz.yzoa.action.refreshunread");
            //是否需要刷新
            intent.putExtra("refreshUnread", refreshUnread);
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新web工作台广播
     */
    public void sendRefreshWebWorkBroadcast() {
        try {
            Intent intent = new Intent();
            // This action is also used by sendNotReadWebWorkBroadcast; this variant carries no
            // extras and no package restriction, so receivers of the action must cope with the
            // count and message extras being absent.
            intent.setAction("com.yz.yzoa.action.refreshwebwork");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 被踢下线
     */
    public void sendPushedOffBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.pushedOffTheLine");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新通知页面
     */
    public void sendRefreshMessageBroadcast(String msgId, String receiveId) {
        try {
            Intent intent = new Intent();
            // The two ids are attached only when both are non-empty; if either is missing, neither
            // is sent and the broadcast carries just the action.
            if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(receiveId)) {
                intent.putExtra("msgId", msgId);
                intent.putExtra("msgReceiveId", receiveId);
            }
            intent.setAction("com.yz.yzoa.action.refreshmessage");
            //仅本应用接收
            intent.setPackage(MyApplicationLike.instance.getApplication().getPackageName());
            // The setPackage call above limits delivery to components of this app's package,
            // unlike the unrestricted sends earlier in this class.
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新消息通知
     */
    public void sendNotReadWebWorkBroadcast(int notReadCount, PushMessageJcContentBean msgBean) {
        try {
            Intent intent = new Intent();
            //未读消息数
            intent.putExtra("notReadCount", notReadCount);
            //业务消息
            if (msgBean != null) {
                // The message bean is optional; when it is null the extra is left out rather than
                // stored as null, so receivers see it as absent.
                intent.putExtra("businissMessageBean", msgBean);
            }
            // Same action as sendRefreshWebWorkBroadcast, but here the count is always present and
            // delivery is limited to this app's package.
            intent.setAction("com.yz.yzoa.action.refreshwebwork");
            //仅本应用接收
            intent.setPackage(MyApplicationLike.instance.getApplication().getPackageName());
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 热更新修复结果广播
     */
    public void sendPatchResultBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.patchresult");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 原生应用更新结果广播
     */
    public void sendNativeUpdateResultBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.nativeupdateresult");
            MyApplicationLike.instance.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载安装包结果广播
     */
    public void sendDownloadNativePackageResultBroadcast(int result) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.downloadnativepackageresult");
            intent.putExtra("downloadNativePackageResult", result);
            // LocalBroadcastManager delivers only inside this process; receivers registered
            // through Context.registerReceiver will not see this action.
            LocalBroadcastManager.getInstance(MyApplicationLike.instance.getApplication()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载安装包进度广播
     */
    public void sendDownloadNativePackageProgressBroadcast(long progress) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.downloadnativepackageprogress");
            // The progress is put as a long, so receivers must read it with getLongExtra; reading
            // it as an int returns the default value.
            intent.putExtra("downloadNativePackageProgress", progress);
            LocalBroadcastManager.getInstance(MyApplicationLike.instance.getApplication()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装原生应用包权限广播
     */
    public void sendInstallNativePackagePermissionBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.yz.yzoa.action.installnativepackagepermission");
            // Carries no extra; the action alone tells the listener about the install permission.
            LocalBroadcastManager.getInstance(MyApplicationLike.instance.getApplication()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
