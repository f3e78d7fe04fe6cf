/*
 * Drives hot-patch updates with the Tinker library. It installs Tinker once, asks the server for
 * patch info, decides whether the offered patch should replace the stored one, then starts a
 * download service and records progress in a stored UploadPatchFileBean. The bean's state runs 0
 * not downloaded, 1 waiting to install, 2 waiting for restart, 3 in effect, as getPatchStateText
 * shows. handlePatchState resumes whichever step that state calls for, and checkTinkerLoadState
 * promotes 2 to 3 once Tinker reports a loaded patch. setApplicationLike must be called before any
 * method that uses tinkerApplicationLike, since installTinker does not set it.
 */
package com.yz.yzoa.manager;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.UploadPatchFileBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.service.TinkerPatchJobIntentService;
import com.yz.yzoa.service.TinkerPatchService;
import com.yz.yzoa.service.TinkerResultService;
import com.yz.yzoa.tinker.LoadReporter;
import com.yz.yzoa.tinker.PatchListener;
import com.yz.yzoa.tinker.PatchReporter;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;

public class TinkerManager {

    /**
     * 基础版本号 用于校验是否需要更新
     */
    public static String baseVersion = "1.0.4";
    /**
     * Start of each patch file name built by getPatchFilePath.
     */
    public static String patchFilePrefix = "patch_signed_7zip";

    private static ApplicationLike tinkerApplicationLike;
    //tinkerPatch本地存放位置 files/tinkerpatch/
    private static String patchDirName = "/tinkerpatch/";
    //是否加载过tinker
    private static boolean tinkerInstalled = false;


    public static void setApplicationLike(ApplicationLike appLike) {
        tinkerApplicationLike = appLike;
    }

    public static void setTinkerEnabled(boolean enable) {
        // Uses tinkerApplicationLike without a guard or try block, so setApplicationLike must come
        // first or this throws.
        UpgradePatchRetry.getInstance(tinkerApplicationLike.getApplication()).setRetryEnable(enable);
    }

    /**
     * 初始化tinker，只执行一次
     */
    public static void installTinker(ApplicationLike ApplicationLike) {
        try {
            // The flag is set only after install returns, so a failed install leaves it false and
            // a later call tries again.
            if (tinkerInstalled) {
                TinkerLog.w("TinkerManager--", "install tinker, but has installed, ignore");
                return;
            }
            TinkerInstaller.install(ApplicationLike,
                    new LoadReporter(ApplicationLike.getApplication()),
                    new PatchReporter(ApplicationLike.getApplication()),
                    new PatchListener(ApplicationLike.getApplication()),
                    TinkerResultService.class,
                    new UpgradePatch()
            );
            tinkerInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查升级
     */
    public static void requestPatchUpdate() {
        // Runs the server query on the application's thread pool so the caller does not wait for
        // it.
        MyApplicationLike.instance.getThreadPool().execute(() -> TinkerManager.runPatchUpdateRequest());
    }

    private static void runPatchUpdateRequest() {
        //检查是否有更新补丁
        fetchPatchInfo();
    }


    /**
     * 检查版本更新
     */
    protected static void fetchPatchInfo() {
        ApiServiceManager.getPatchInfo(new ApiSerivceDataListener() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onResult(int stateCode, String msg, Object data) {
                handleResult(stateCode, msg, (UploadPatchFileBean) data);
            }

            public void handleResult(int stateCode, String msg, UploadPatchFileBean updatePatch) {
                try {
                    // Only a zero state code with non-null data counts as success; anything else
                    // is logged and ignored.
                    if (stateCode == 0 && updatePatch != null) {

                        LogManager.logMessage("TinkerManager--update patch info:" + updatePatch);
                        //校验升级补丁包
                        if (shouldUpdatePatch(MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean(), updatePatch.getVersion())) {
                            LogManager.logMessage("TinkerManager--ready start download patch");
                            com.orhanobut.hawk.Hawk.put("updatePatchFileBean", updatePatch);
                            notifyPatchReady();
                            TinkerManager.startPatchService();
                        }
                    } else {
                        LogManager.logMessage("TinkerManager--update patch info is not valid ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 启动下载补丁
     */
    protected static void startPatchService() {
        try {
            // From Android O, background services can't be started freely, so newer systems
            // enqueue work on the JobIntentService; the fixed job id must stay the same for every
            // enqueue to that class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TinkerPatchJobIntentService.enqueueWork(tinkerApplicationLike.getApplication(), TinkerPatchJobIntentService.class, 100001, new Intent());
            } else {
                tinkerApplicationLike.getApplication().startService(new Intent(tinkerApplicationLike.getApplication(), TinkerPatchService.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取补丁存放目录，不存在时创建
     */
    public static String getPatchDirectory() {
        String fileCanonicalPath = "";
        try {
            // The canonical path is preferred; if resolving it throws, the absolute path of the
            // same files directory is used instead.
            fileCanonicalPath = MyApplicationLike.instance.getApplication().getFilesDir().getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            fileCanonicalPath = MyApplicationLike.instance.getApplication().getFilesDir().getAbsolutePath();
        }
        try {
            if (!TextUtils.isEmpty(fileCanonicalPath)) {
                File directory = new File(fileCanonicalPath + patchDirName);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Returns the path with a trailing slash, as filesDir/tinkerpatch/, so callers can
                // append a file name directly.
                return fileCanonicalPath + patchDirName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取补丁存放路径
     */
    public static String getPatchFilePath(String version) {
        String path = "";
        try {
            String patchDir = getPatchDirectory();
            if (!TextUtils.isEmpty(patchDir)) {
                // For example, version 1.0.4-2 gives
                // filesDir/tinkerpatch/patch_signed_7zip_1.0.4-2.apk; if the directory can't be
                // resolved, the result stays empty.
                path = patchDir + patchFilePrefix + "_" + version + ".apk";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 发送补丁更新通知
     */
    public static void notifyPatchReady() {
        try {
            // Goes through the application's notify manager to send the patch-result broadcast.
            MyApplicationLike.instance.getNotifyManager().sendPatchResultBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理download结果
     */
    public static void savePatchState(UploadPatchFileBean patchFileBean, int state) {
        try {
            if (patchFileBean != null) {
                // The caller's bean is saved even when null, replacing whatever was stored; the
                // state is only written into a non-null bean.
                patchFileBean.setState(state);
            }
            //存储补丁包信息
            MyApplicationLike.instance.getHawkManager().saveUpdatePatchFileBean(patchFileBean);

            //存储补丁版本
            if (state == 2) {
                if (patchFileBean != null && !TextUtils.isEmpty(patchFileBean.getVersion())) {
                    MyApplicationLike.instance.getHawkManager().saveLastPatchVersion(patchFileBean.getVersion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理修复结果
     */
    public static void updatePatchState(int state) {
        try {
            //读取补丁包信息
            UploadPatchFileBean updatePatch = MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean();
            if (updatePatch != null) {
                if (!TextUtils.isEmpty(updatePatch.getPath()) && !TextUtils.isEmpty(updatePatch.getVersion())) {
                    updatePatch.setState(state);

                }
            }
            //存储补丁包信息
            MyApplicationLike.instance.getHawkManager().saveUpdatePatchFileBean(updatePatch);
            //存储补丁版本
            if (state == 2) {
                if (updatePatch != null && !TextUtils.isEmpty(updatePatch.getVersion())) {
                    MyApplicationLike.instance.getHawkManager().saveLastPatchVersion(updatePatch.getVersion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验补丁生效状态
     */
    public static void checkTinkerLoadState() {
        try {
            Tinker tinker = Tinker.with(MyApplicationLike.instance.getApplication());
            boolean isTinkerLoaded = tinker.isTinkerLoaded();
            LogManager.logMessage("TinkerManager--isTinkerLoaded:" + isTinkerLoaded);
            //当前补丁版本
            TinkerLoadResult patchInfo = tinker.getTinkerLoadResultIfPresent();
            // A non-empty currentVersion means Tinker has a loaded patch to record.
            if (patchInfo != null && !TextUtils.isEmpty(patchInfo.currentVersion)) {
                LogManager.logMessage("TinkerManager---currentVersion:" + patchInfo.currentVersion);
                //本地补丁包信息
                UploadPatchFileBean patchFileBean = MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean();
                if (patchFileBean != null && (!TextUtils.isEmpty(patchFileBean.getPath()) || !TextUtils.isEmpty(patchFileBean.getVersion()))) {
                    // Runs only while the bean has no patchVersion, so recording it and promoting
                    // state 2 (waiting for restart) to 3 (in effect) happen once per stored bean.
                    if (TextUtils.isEmpty(patchFileBean.getPatchVersion())) {
                        patchFileBean.setPatchVersion(patchInfo.currentVersion);
                        if (patchFileBean.getState() == 2) {
                            patchFileBean.setState(3);
                        }
                        //存储补丁包信息
                        MyApplicationLike.instance.getHawkManager().saveUpdatePatchFileBean(patchFileBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理补丁重启状态
     */
    public static void handlePatchState(boolean isForce) {
        try {
            UploadPatchFileBean patchFileBean = MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean();
            // Nothing is resumed unless the stored bean has both a path and a version; states
            // other than 0 to 3 do nothing.
            if (patchFileBean != null && !TextUtils.isEmpty(patchFileBean.getPath()) && !TextUtils.isEmpty(patchFileBean.getVersion())) {
                switch (patchFileBean.getState()) {
                    case 0:
                        //开启下载补丁
                        startPatchService();
                        break;
                    case 1:
                        // State 1 means the file is downloaded: its path is rebuilt from the
                        // version and handed to Tinker to apply.
                        String path = TinkerManager.getPatchFilePath(patchFileBean.getVersion());
                        TinkerInstaller.onReceiveUpgradePatch(tinkerApplicationLike.getApplication(), path);
                        break;
                    case 2:
                        // shouldUpdatePatch passes false, so on that path states 2 and 3 show no
                        // toast; only a true flag shows one.
                        if (isForce == true) {
                            ToastUtil.showToast("请重启应用");
                        }
                        break;
                    case 3:
                        if (isForce == true) {
                            ToastUtil.showToast("已生效");
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 格式  基础版本号-补丁版本号
     */
    private static boolean isVersionValid(String version) {
        boolean isValid = false;
        try {
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            // Only checks that a dash is present; the parts around it are not validated here, so
            // 1.0.4-x passes.
            if (!version.contains("-")) {
                return false;
            }
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /***
     * 判断是否需要更新补丁包
     */
    private static boolean shouldUpdatePatch(UploadPatchFileBean patchFileBean, String newVersion) {
        boolean shouldUpdate = true;
        try {
            if (!isVersionValid(newVersion)) {
                LogManager.logMessage("TinkerManager--version is not valid ");
                return false;
            }
            // Version format is base-patch, so 1.0.4-3 splits into 1.0.4 and 3. A string ending in
            // a dash such as 1.0.4- splits to one element, so reading index 1 below throws and the
            // catch returns false.
            String[] newVersionArray = newVersion.split("-");
            //基础版本号（如1.0.4，按字符串比较）
            String newBaseVersion = newVersionArray[0];

            LogManager.logMessage("TinkerManager--local patch info:" + patchFileBean);
            // With no stored bean, only the built-in baseVersion is accepted; a stored bean with a
            // valid version is compared against its own base instead.
            if (patchFileBean == null && !TextUtils.equals(baseVersion, newBaseVersion)) {
                LogManager.logMessage("TinkerManager--never patched but update version is not from local base version");
                return false;
            } else if (patchFileBean != null && isVersionValid(patchFileBean.getVersion())) {
                // Stored 1.0.4-2 and offer 1.0.4-3 give equal bases and 2 < 3, so the method
                // returns true. Stored 1.0.4-3 equals the offer, so handlePatchState resumes the
                // stored patch and false is returned.
                String[] oldVersionArray = patchFileBean.getVersion().split("-");
                String oldBaseVersion = oldVersionArray[0];
                //基础版本号需一致
                if (!TextUtils.equals(oldBaseVersion, newBaseVersion)) {
                    LogManager.logMessage("TinkerManager--patched but base version is not equal");
                    return false;
                }
                //补丁版本号
                int oldPatchVersion = CommonUtil.parseInt(oldVersionArray[1]);
                //补丁版本号
                int newPatchVersion = CommonUtil.parseInt(newVersionArray[1]);
                //当前版本大于上传版本
                if (oldPatchVersion > newPatchVersion) {
                    LogManager.logMessage("TinkerManager--patched but patch version is not over");
                    return false;
                } else if (oldPatchVersion == newPatchVersion) {
                    // An equal patch version is never downloaded again; handlePatchState continues
                    // whatever step the stored bean had reached.
                    LogManager.logMessage("TinkerManager--patched and patch version is equal option by state ");
                    //处理当前状态
                    handlePatchState(false);
                    return false;
                }
            } else {
                // A stored bean whose version has no dash is replaced by any valid offer, whatever
                // its base version.
                LogManager.logMessage("TinkerManager--patched but local patched version is not valid ,can update");
            }
        } catch (Exception e) {
            e.printStackTrace();
            shouldUpdate = false;
        }
        return shouldUpdate;
    }

    /**
     * 补丁包文本描述
     */
    public static String getPatchStateText(int state) {
        // Unknown states map to an empty string.
        String text = "";
        switch (state) {
            case 0:
                text = "未下载";
                break;
            case 1:
                text = "待安装";
                break;
            case 2:
                text = "待重启";
                break;
            case 3:
                text = "已生效";
                break;
        }
        return text;
    }


}
