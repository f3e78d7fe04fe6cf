// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (tbruyelle RxPermissions for RxJava 2), which is not
// served. Written from the app's callers (LoginBaseActivity, ImagePreviewActivity, SettingDeveloperDebugActivity,
// WebViewCommonBaseActivity, web/BaseWebNativeActivity, fragment/BaseWebFragment, util/PermissionUtil):
// new RxPermissions(activity); isGranted(permission); request(permissions...) emits true when every permission is
// granted, asking the user through the Android permission dialog for the ones that are not;
// shouldShowRequestPermissionRationale(activity, permissions...) emits whether every permission is either granted
// or one the system would explain (i.e. not refused with "don't ask again").
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether the permission is granted (always true before Android 6, where permissions are granted at install). */
    public boolean isGranted(String permission) {
        return !isMarshmallow()
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions that are not granted yet. Emits once: true when all of them are granted afterwards.
     * Must be subscribed on the main thread.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean allGranted = true;
            for (String p : permissions) {
                if (!isGranted(p)) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                return Observable.just(true);
            }
            PublishSubject<Boolean> subject = PublishSubject.create();
            getFragment().requestPermissions(permissions, subject);
            return subject;
        });
    }

    /**
     * Emits true when, for every permission, it is granted or the system would show a rationale for it; false as
     * soon as one is refused and the system would not explain it (never asked yet, or "don't ask again").
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (!isMarshmallow()) {
            return Observable.just(false);
        }
        for (String p : permissions) {
            if (!isGranted(p) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
