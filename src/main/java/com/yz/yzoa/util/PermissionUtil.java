/*
 * Requests a single runtime permission through RxPermissions and maps the result onto the
 * listener's callbacks.
 */
package com.yz.yzoa.util;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yz.yzoa.listener.RxPermissionsResultListener;

/**
 * 权限申请
 */
public class PermissionUtil {

    /**
     * 申请单个权限：已授权或用户同意 → isGranted；用户拒绝但还可再次申请 → showToast；
     * 用户拒绝且不再询问 → isDenied（需到设置中开启）；申请出错 → nothing
     */
    public static void requestPermission(FragmentActivity activity, String permission, RxPermissionsResultListener listener) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // An already granted permission calls isGranted at once, without showing a dialog or
        // subscribing.
        if (rxPermissions.isGranted(permission)) {
            listener.isGranted();
            return;
        }
        rxPermissions.request(permission).subscribe(granted -> {
            if (granted) {
                listener.isGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                listener.showToast();
            } else {
                listener.isDenied();
            }
        }, throwable -> {
            throwable.printStackTrace();
            listener.nothing();
        });
    }
}
