/*
 * An abstract activity base that hosts a WebView and serves requests from its pages. Bridge URLs
 * caught in webViewClientListener.goToJump are parsed into a parameter map, and switchFunction
 * routes that map by its "host" value to handlers for recording, image and file upload, scanning,
 * location, downloads, navigation, tokens, nav-bar styling and editing documents in an external
 * office app. Each handler stores its parsed request bean in a field, asks for permissions, then
 * starts a picker, the recorder or a blocking network call on the thread pool or an io scheduler.
 * Results come back through onActivityResult, download listeners or broadcast receivers, and are
 * sent to the page as JavaScript through sendToWebView. Subclasses must set webView and the nav
 * views, then call initWebView.
 */
package com.yz.yzoa.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.martian.fileselector.util.FileProviderUtil;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yz.audiorecoder.model.AudioFunctionBean;
import com.yz.audiorecoder.recorder.AudioRecorder;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.popup.RightMenuPopupWindow;
import com.yz.yzoa.web.WebPageClient;
import com.yz.yzoa.web.WorkJsBridge;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.listener.DownLoadFileListener;
import com.yz.yzoa.listener.GetCurrentLocalVersionListener;
import com.yz.yzoa.listener.RequestLocationListener;
import com.yz.yzoa.listener.RxPermissionsResultListener;
import com.yz.yzoa.listener.WebViewClientListener;
import com.yz.yzoa.listener.WorkJSInterfaceListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.BackToPageBean;
import com.yz.yzoa.model.DownLoadFileByWPSFunctionBean;
import com.yz.yzoa.model.DownLoadFileFunctionBean;
import com.yz.yzoa.model.FileInfo;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.LocationFunctionBean;
import com.yz.yzoa.model.RequestLocationBean;
import com.yz.yzoa.model.SelectImgFunctionBean;
import com.yz.yzoa.model.UpdateNavBarStyleBean;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UploadFileForBlockBean;
import com.yz.yzoa.model.UploadFileFromWpsBean;
import com.yz.yzoa.model.UploadFileFunction;
import com.yz.yzoa.model.UploadFileFunctionBean;
import com.yz.yzoa.model.UserBeanStorage;
import com.yz.yzoa.model.WebViewScalableFunctionBean;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.DrawableUtil;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.NetworkUtils;
import com.yz.yzoa.util.PermissionUtil;
import com.yz.yzoa.util.ToastUtil;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.engine.GlideImageEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 封装访问网络和js交互基本的调用方法
 * */
public abstract class WebViewCommonBaseActivity extends BaseActivity {
    /**音频参数*/
    private AudioFunctionBean audioFunctionBean;
    /**选择图片功能参数*/
    private SelectImgFunctionBean selectImgFunctionBean;
    /**上传文件*/
    private UploadFileFunctionBean uploadFileFunctionBean;

    /**保存wps文档传递过来的json参数*/
    private DownLoadFileByWPSFunctionBean downLoadFileByWPSFunctionBean;

    /**web-nav*/
    protected View navBar;
    /**
     * The nav views are supplied by subclasses and may stay null. Each use in this class checks
     * for null first, so a layout without a nav bar still works.
     */
    protected LinearLayout navBarLayout;
    protected AppCompatImageView backIcon;
    protected TextView titleText;
    protected TextView backText;
    protected LinearLayout rightMenuLayout;
    protected AppCompatImageView rightMenuIcon;
    protected TextView rightMenuText;

    /**
     * Must be assigned before initWebView runs. sendToWebView drops any script while it is null.
     */
    protected MyWebview webView;
    protected String url;
    protected UserBeanStorage userBeanStorage;
    /**消息实体*/
    protected GetMessageInfoBean messageInfoBean;

    /**保存右键对象*/
    protected UpdateNavBarStyleBean.RightMenusBean rightMenusBean;

    /**
     * Non-null only while a right-menu popup is showing. showRightMenuPopup uses it as a toggle,
     * and the popup's dismiss listener sets it back to null.
     */
    protected RightMenuPopupWindow popupWindow = null;

    /**页面开始加载时重置nav样式，拦截js调用的链接*/
    public WebViewClientListener webViewClientListener = new WebViewClientListener() {
        @Override
        public void onPageStarted(String url) {
            // The styling set by the previous page is reset unless the new URL opts out.
            // Boolean.valueOf returns true only for "true" in any case, so
            // "?isResetNavbarStyle=false" keeps the current style, and so does any other non-empty
            // value such as "1". A missing parameter or a parse failure keeps the default reset.
            boolean shouldReset = true;
            try {
                String queryParameter = Uri.parse(url).getQueryParameter("isResetNavbarStyle");
                if(!TextUtils.isEmpty(queryParameter)){
                    shouldReset = Boolean.valueOf(queryParameter);
                }
                LogManager.logTaggedDebug("WebViewCommonBaseActivity","onPageStarted-isResetNavbarStyle："+queryParameter);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(shouldReset){
                resetNavBarStyle();
            }
        }

        @Override
        public void goToJump(boolean isRedirect, String url) {
            // Only bridge URLs are handled here. The keys are checked in a fixed order, so a map
            // with both "host" and "tel" goes only to switchFunction. An empty or null map is
            // ignored.
            if(MyApplicationLike.instance.getWebViewManager().isJsBridgeUrl(url)){
                Map<String,String> params = MyApplicationLike.instance.getWebViewManager().parseJsBridgeUrl(url);
                if(params != null && !params.isEmpty()){
                    if(params.containsKey("host")){
                        switchFunction(params);
                    }else if(params.containsKey("tel")){
                        callPhone(params);
                    }else if(params.containsKey("smsto")){
                        sendSms(params);
                    }
                }
            }
        }
    };

    /**收到更新web的广播后关闭当前页面*/
    public BroadcastReceiver updateWebReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity when the update-web action arrives. finish is wrapped in a try
            // so that a failure inside the receiver cannot crash the app.
            if(intent == null){
                return;
            }
            if(TextUtils.equals(intent.getAction(),"com.yz.yzoa.action.updateweb")){
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**注册更新web的广播*/
    protected void registerUpdateWebReceiver(){
        // The receiver is registered on this activity's context, while the office-app receiver
        // below is registered on the application context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yz.yzoa.action.updateweb");
        //注册广播
        registerReceiver(updateWebReceiver, filter);
    }

    /**注册wps保存及关闭的广播*/
    protected void registerWpsStateReceiver(){
        // Registered on the application context so that save and close broadcasts still arrive
        // while the external app is in front. handleWpsDownloadResult calls this each time a
        // document has downloaded, and the close branch of wpsStateReceiver unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.wps.moffice.file.save");//保存后
        filter.addAction("cn.wps.moffice.file.close");//关闭
        //注册广播
        MyApplicationLike.instance.getApplication().registerReceiver(wpsStateReceiver, filter);
    }

    /**初始化webView并添加jsbridge*/
    protected void initWebView(WebPageClient myWebClient, TextView load_progress) {
        // initWeb runs before the client and listeners are attached. The bridge is exposed to page
        // scripts under the name "android". The anonymous listener overrides nothing, so
        // WorkJsBridge works with the interface's default behaviour.
        try {
            webView.initWeb();
            webView.setMyWebViewClient(myWebClient);
            // Messages posted by the page are passed to the abstract onWebMessage, which each
            // subclass implements.
            webView.setMyWebViewListener(webMessage -> onWebMessage(webMessage));
            webView.addJavascriptInterface(new WorkJsBridge(new WorkJSInterfaceListener() {}), "android");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**注销wps状态广播*/
    protected void unregisterWpsStateReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android. The catch makes a second close broadcast, or a call made before any
        // registration, harmless.
        try {
            if(wpsStateReceiver != null){
                MyApplicationLike.instance.getApplication().unregisterReceiver(wpsStateReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives every message the page sends through MyWebview's listener. How it is handled is up
     * to the subclass.
     */
    public abstract void onWebMessage(String message);

    /**根据host分发js调用的功能*/
    private void switchFunction(Map<String,String> params){
        // Every handler for a page request starts here. A switch on a null String throws
        // NullPointerException, so a "host" key mapped to null is swallowed by the catch, like any
        // handler failure. Unknown hosts hit default and the page gets no reply.
        try {
            LogManager.logTaggedDebug("WebViewCommonBaseActivity","-switchFunction--map:"+params);
            String hostCode = params.get("host");
            switch (hostCode){
                case "audioFunction"://开启录音
                    handleAudio(params);
                    break;
                case "selectImgFuction"://拍照上传
                    handleSelectImg(params);
                    break;
                case "uploadFileForJC"://上传文件
                case "uploadFileForBlock":
                    // Both upload hosts share one handler, and hostCode is passed on so that
                    // handleFilePicked can later choose a normal or block upload.
                    handleUploadFile(params,hostCode);
                    break;
                case "QRCodeLoginForPC"://扫描pc二维码
                    // Both scan hosts share startCodeScan and differ only in the callback that
                    // turns the scanned text into a script for the page.
                    startCodeScan(code -> handleQRCodeLogin(code));
                    break;
                case "scanCodeForOA"://扫码
                    startCodeScan(code -> handleScanCode(code));
                    break;
                case "PicViewerForH5"://显示图片
                    showImageViewer(MyApplicationLike.instance.getWebViewManager()
                            .parseShowImageFunction(params.get("args"),params.get("tag")));
                    break;
                case "downloadSingleFunction"://下载文件
                case "simpleDownload":
                    // Both download hosts run on the thread pool. handleDownload branches on
                    // hostCode to pick how the file URL is obtained.
                    downloadInBackground(params,hostCode);
                    break;
                case "showAttachmentManagerFunction"://列表显示文件
                    openFileList();
                    break;
                case "loadHomePage"://首页刷新
                case "refreshParentPage":
                    // These hosts do not touch this page directly. They only send the refresh
                    // broadcast for other web pages to react to.
                    MyApplicationLike.instance.getNotifyManager().sendRefreshWebBroadcast();
                    break;
                case "locationFuction"://定位
                    handleLocation(params);
                    break;
                case "closeCurrentPagetFuction"://返回
                    // Passes the hosted webView, so closing walks back through its history before
                    // finishing the activity.
                    goBack(webView);
                    break;
                case "getCurrentLocalVersion"://获取版本
                    getCurrentLocalVersion(code -> handleGetLocalVersion(code));
                    break;
                case "oaPlusOrJCPlusLoginOutFuction"://退出登录
                    logout(true);
                    break;
                case "tokenExpiredFunction"://token过期
                    showReloginPrompt();
                    break;
                case "refreshedToken":
                    refreshToken(params);
                    break;
                case "backToPage":
                    backToPage(webView,params);
                    break;
                case "updateNavBarStyle":
                    updateNavBarStyle(params);
                    break;
                case "C6OfficeSign":
                    handleWpsDownload(params);
                    break;
                case "webViewScalable":
                    setWebViewScalable(params);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**处理扫码登录*/
    private void handleQRCodeLogin(String code){
        // An empty scan result, for example after a cancelled scan, sends nothing to the page.
        // Otherwise the script is posted to the main thread because WebView calls must run on the
        // UI thread.
        if(!TextUtils.isEmpty(code)){
            mainHandler.post(() -> loginForPc(code));
        }
    }

    /**
     * Builds a script from scanningLocationHref-style JS around the scanned code and runs it in
     * this page.
     */
    private void loginForPc(String code){
        MyApplicationLike.instance.getWebViewManager().runJs(webView,
                MyApplicationLike.instance.getWebViewManager().scanLocationHrefJs(code));
    }

    /**处理扫码*/
    private void handleScanCode(String code){
        // Same guard as the PC login path: only non-empty codes reach the page, and only through
        // the main handler.
        if(!TextUtils.isEmpty(code)){
            mainHandler.post(() -> scanCodeForOA(code));
        }
    }

    /**处理扫码结果*/
    private void scanCodeForOA(String code){
        // Passes the scanned text with two fixed "0" arguments to the script builder.
        MyApplicationLike.instance.getWebViewManager().
                runJs(webView, MyApplicationLike.instance.getWebViewManager().scanningInfoJs(code,"0","0"));
    }

    /**处理版本号*/
    private void handleGetLocalVersion(String version){
        // getCurrentLocalVersion calls back synchronously, so posting here mainly defers the
        // script until the current bridge call has returned.
        if(!TextUtils.isEmpty(version)){
            mainHandler.post(() -> sendLocalVersion(version));
        }
    }

    /**发送到js获取本地版本号*/
    private void sendLocalVersion(String version){
        // Hands the version string to the page through the script built by the web view manager.
        MyApplicationLike.instance.getWebViewManager().runJs(webView, MyApplicationLike.instance.getWebViewManager().setCurrentLocalVersionJs(version));
    }

    /**后台下载*/
    private void downloadInBackground(Map<String,String> params,String hostCode){
        // Runs the download off the UI thread. If the pool rejects the task, the exception is
        // caught and the page gets no answer.
        try {
            MyApplicationLike.instance.getThreadPool().execute(()->handleDownload(hostCode,params));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**处理下载*/
    private void handleDownload(String hostCode,Map<String, String> params){
        // Both branches share this listener, so every download outcome ends in onDownloadFinished.
        DownLoadFileListener downLoadFileListener = (code, msg, downloadPath) -> onDownloadFinished(code, msg, downloadPath);
        // Any hostCode other than these two does nothing. For "simpleDownload" the raw "args"
        // value is used as the URL, stored in the download directory with no timestamp.
        if(TextUtils.equals(hostCode,"downloadSingleFunction")){//附件下载
            DownLoadFileFunctionBean downLoadFileFunctionBean = MyApplicationLike.instance.getWebViewManager().parseDownLoadFileFunction(params.get("args"),params.get("tag"));
            downloadFile(downLoadFileFunctionBean,downLoadFileListener);
        }else if(TextUtils.equals(hostCode,"simpleDownload")){//简单下载
            downloadFileByUrl(params.get("args"),true,false,downLoadFileListener);
        }
    }

    /**
     * Code 0 opens the file at downloadPath, and any other code shows msg as a toast. This also
     * runs when the file already existed and no loading dialog was shown.
     */
    private void onDownloadFinished(int result, String msg, String downloadPath) {
        hideLoadingDialog();
        if(result == 0){
            openFile(downloadPath);
        }else {
            ToastUtil.showToast(msg);
        }
    }

    /**保存录音参数*/
    private void handleAudio(Map<String,String> params){
        // The bean is stored before asking for permission because startAudioRecord reads its
        // length limits, and uploadVoice and handleAudioUploadResult later read its upload URL and
        // tag. If parsing yields null, no permission request is made and the page gets no reply.
        try {
            AudioFunctionBean audioFunctionBean = MyApplicationLike.instance.getWebViewManager().parseAudioFunction(params.get("args"),params.get("tag"));
            if(audioFunctionBean != null){
                this.audioFunctionBean = audioFunctionBean;
                requestAudioPermission();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**保存选择图片数据*/
    private void handleSelectImg(Map<String,String> params){
        // Stored for openImagePicker, which reads the maximum count, and for the later upload,
        // which reads the URL and tag. A null bean stops the flow silently.
        try {
            SelectImgFunctionBean selectImgFunctionBean = MyApplicationLike.instance.getWebViewManager().parseSelectImgFunction(params.get("args"),params.get("tag"));
            if(selectImgFunctionBean != null){
                this.selectImgFunctionBean = selectImgFunctionBean;
                requestCameraPermission();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**保存上传文件数据*/
    private void handleUploadFile(Map<String,String> params,String hostCode){
        try {
            // The host name is stored as the bean's type so that handleFilePicked can choose
            // NOMRAL for "uploadFileForJC" or BLOCK for "uploadFileForBlock".
            UploadFileFunctionBean uploadFileFunctionBean = MyApplicationLike.instance.getWebViewManager().parseUploadFileFunction(params.get("args"),params.get("tag"));
            if(uploadFileFunctionBean != null){
                uploadFileFunctionBean.setType(hostCode);
                this.uploadFileFunctionBean = uploadFileFunctionBean;
                requestFilePermission();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**位置上传*/
    private void handleLocation(Map<String,String> params){
        // The tag is taken from the bean when the callback is created, and the result is later
        // passed back with that tag. A null bean means no location request and no reply.
        try {
            LocationFunctionBean locationFunctionBean = MyApplicationLike.instance.getWebViewManager().parseLocationFunction(params.get("args"),params.get("tag"));
            if(locationFunctionBean != null){
                requestLocation(locationFunctionBean,location -> handleLocationReport(location,locationFunctionBean.getTag()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**录音权限申请*/
    public void requestAudioPermission(){
        // blockingSubscribe handles the rationale check on the calling thread before the method
        // returns. If it emits true and both permissions are already granted, recording starts at
        // once. Otherwise a toast explains the denial and the permissions are requested again.
        // Every request path ends in onAudioPermission.
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
          .blockingSubscribe((Boolean aBoolean) -> {
            if (aBoolean) {
                if(rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startAudioRecord();
                }else {
                    ToastUtil.showToast(getResources().getString(R.string.permission_deny_record_audio_write_external_storage));
                    //之前被拒绝：再次申请
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Boolean aBoolean2) -> onAudioPermission(aBoolean2));
                }
            } else {
                // RxPermissions.request emits a single Boolean that is true only when every listed
                // permission is granted.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Boolean aBoolean2) -> onAudioPermission(aBoolean2));
            }
        });
    }catch (Exception e){
        e.printStackTrace();
      }
    }

    /**
     * A denial shows the permission dialog for both permissions that were requested.
     */
    private void onAudioPermission(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            startAudioRecord();
        }else {
            showPermissionDeniedDialog(false,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**开启录音*/
    private void startAudioRecord(){
        // Reads the limits from the audioFunctionBean stored by handleAudio. If that field is
        // null, the NullPointerException is caught and no recorder opens. Request code 10004 must
        // match the recording branch of onActivityResult.
        try {
            int mainColor = getResources().getColor(R.color.colorPrimaryDark);
            AudioRecorder.with(this)
                    .setCacheDirectory(MyApplicationLike.instance.getWebViewManager().getAudioRecordDir())//录音保存目录
                    .setThemeColor(mainColor)
                    .setRequestCode(10004)
                    .setCancelable(false)
                    .setAutoPlay(false)
                    .setMinLength(audioFunctionBean.getMinLength())
                    .setMaxLength(audioFunctionBean.getMaxLength())
                    .start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**选择图片权限申请*/
    public void requestCameraPermission(){
        // Same pattern as the audio request, with camera and both storage permissions, ending in
        // openImagePicker.
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .blockingSubscribe((Boolean aBoolean) -> {
          if (aBoolean) {
              if(rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  openImagePicker();
              }else {
                  ToastUtil.showToast(getResources().getString(R.string.permission_deny_camera_read_external_storage));
                  //之前被拒绝：再次申请
                  rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Boolean aBoolean2) -> onCameraPermission(aBoolean2));
              }
          } else {
              rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Boolean aBoolean2) -> onCameraPermission(aBoolean2));
          }
      });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A denial shows the permission dialog for the three permissions that were requested.
     */
    private void onCameraPermission(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            openImagePicker();
        }else {
            showPermissionDeniedDialog(false, Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The maximum selection comes from the stored selectImgFunctionBean. Camera capture is
     * allowed, and photos are shared through this app's FileProvider authority. Request code 10002
     * must match the image branch of onActivityResult.
     */
    private void openImagePicker(){
        try {
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(selectImgFunctionBean.getMaxSelectNum())//最大选择数量
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, FileProviderUtil.getAuthority(this)))
                    .imageEngine(new GlideImageEngine())
                    .forResult(10002);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**上传文件权限申请*/
    public void requestFilePermission()  {
        // Only read access is requested. PermissionUtil reports one of four outcomes, and only
        // isGranted opens a screen.
        try {
            PermissionUtil.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new RxPermissionsResultListener() {

                @Override
                public void isGranted() {
                    if(uploadFileFunctionBean != null){
                        // The string limits from the page are converted here. The extra keys and
                        // request code 10003 must match what FileSelectorActivity reads and what
                        // onActivityResult expects.
                        int maxSelectNum = CommonUtil.parseInt(uploadFileFunctionBean.getAllowUploadFileNumber());
                        long singleFileSize = CommonUtil.parseLong(uploadFileFunctionBean.getSingleFileSize());
                        Intent fileIntent = new Intent(WebViewCommonBaseActivity.this, FileSelectorActivity.class);
                        fileIntent.putExtra("selectorFileMaxSize", maxSelectNum);
                        fileIntent.putExtra("selectorFileSingleFileSize", singleFileSize);
                        startActivityForResult(fileIntent,10003);
                    }
                }

                @Override
                public void isDenied() {
                    showPermissionDeniedDialog(false,Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                @Override
                public void showToast() {
                    ToastUtil.showToast(getResources().getString(R.string.permission_deny_read_external_storage));
                }

                @Override
                public void nothing() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**开启定位权限申请*/
    public void requestLocation(LocationFunctionBean locationFunctionBean,RequestLocationListener requestLocationListener){
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                    .blockingSubscribe((Boolean aBoolean) -> {
                        if (aBoolean) {
                            if(rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                requestLocationReal(locationFunctionBean,requestLocationListener);
                            }else {
                                ToastUtil.showToast(getResources().getString(R.string.permission_deny_location));
                                //之前被拒绝：再次申请
                                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).subscribe((Boolean aBoolean2) -> onLocationPermission(locationFunctionBean,requestLocationListener,aBoolean2));
                            }
                        } else {
                            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).subscribe((Boolean aBoolean2) -> onLocationPermission(locationFunctionBean,requestLocationListener,aBoolean2));
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A denial shows the dialog. In that case requestLocationListener is never called, so the page
     * gets no location reply.
     */
    private void onLocationPermission(LocationFunctionBean locationFunctionBean,RequestLocationListener requestLocationListener,Boolean aBoolean) throws Exception {
        if (aBoolean) {
            requestLocationReal(locationFunctionBean,requestLocationListener);
        }else {
            showPermissionDeniedDialog(false,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**定位*/
    private void requestLocationReal(LocationFunctionBean locationFunctionBean,RequestLocationListener requestLocationListener){
        // The timeout Runnable is created before the request so that the location callback can
        // cancel it with removeCallbacks. Whichever comes first reports to the listener and stops
        // location updates.
        try {
            /**定位超时*/
            Runnable timeout = () -> finishLocation(requestLocationListener);

            MyApplicationLike.instance.getBDLocationManager().startLocation(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    LogManager.logTaggedDebug("WebViewCommonBaseActivity","requestLocationReal-location:"+location);
                    try {
                        mainHandler.removeCallbacks(timeout);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(location != null){
                        // The converted coordinates are passed to toLocation as longitude first,
                        // then latitude, which is the reverse of the order in which they were
                        // obtained.
                        double gcjLat = MyApplicationLike.instance.getBDLocationManager().getConvertedLatitude(location);
                        double gcjLng = MyApplicationLike.instance.getBDLocationManager().getConvertedLongitude(location);
                        Location location1 = MyApplicationLike.instance.getBDLocationManager().toLocation(location, gcjLng, gcjLat);//设置定位结果
                        if(requestLocationListener != null){
                            requestLocationListener.onResult(location1);
                        }
                    }else {
                        // A null fix is still reported to the listener, so the page receives the
                        // failure JSON built in handleLocationReport.
                        if(requestLocationListener != null){
                            requestLocationListener.onResult(null);
                        }
                    }
                    MyApplicationLike.instance.getBDLocationManager().stopLocation();
                }
            });

            // The wait defaults to 10000 ms. A positive getTimeoutTime replaces it, so 3000 waits
            // three seconds, while 0 or a negative value keeps ten seconds.
            long delayMillis = 10000;
            if(locationFunctionBean != null && locationFunctionBean.getTimeoutTime() > 0){
                delayMillis = locationFunctionBean.getTimeoutTime();
            }

            mainHandler.postDelayed(timeout,delayMillis);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the timeout fires. It stops location and reports null, which handleLocationReport
     * turns into the failure result for the page.
     */
    private static void finishLocation(RequestLocationListener requestLocationListener){
        MyApplicationLike.instance.getBDLocationManager().stopLocation();
        if(requestLocationListener != null){
            requestLocationListener.onResult(null);
        }
    }
    /**
     * 处理选择图片、选择文件及录音的返回结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image (10002) and file (10003) results are used only on RESULT_OK and only while the
        // matching bean stored by the request handler is non-null. The uploads are blocking
        // network calls, so they run on the thread pool.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            // 返回选择的图片
            if(selectImgFunctionBean == null){
                return;
            }
            MyApplicationLike.instance.getThreadPool().execute(()->handleImagePicked(data));
        }else if(requestCode == 10003 && resultCode == RESULT_OK){
            // 返回选择的文件
            if(uploadFileFunctionBean == null){
                return;
            }
            MyApplicationLike.instance.getThreadPool().execute(()->handleFilePicked(data));
        }else if(requestCode == 10004){//录音
            if(resultCode == RESULT_OK){
                // 返回录音
                String audioPath = data.getStringExtra("path");
                if(!TextUtils.isEmpty(audioPath)){
                    MyApplicationLike.instance.getThreadPool().execute(()->uploadVoice(audioPath));
                }
            }
        }else if(requestCode == REQUEST_CODE_OFFICE && data != null){//关闭文档
            // For the office request code, the status extra is only logged, with 3 when it is
            // absent.
            int status = data.getIntExtra("FileStatus",3);
            LogManager.logTaggedDebug("WebViewCommonBaseActivity","通过永中office打开文档后的关闭--status:"+status);
        }
        // super runs last, for every request code, including those this class does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**上传选择的图片*/
    private void handleImagePicked(Intent data){
        // Picked images are uploaded with the normal method under code 20000, which
        // handleUploadResult routes to handleImageUploadResult.
        try {
            String url = selectImgFunctionBean.getPicUploadUrl();
            List<String> paths = Matisse.obtainPathResult(data);
            if(paths != null && !paths.isEmpty()){
                uploadFiles(UploadFileFunction.NOMRAL,20000,url,paths);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**普通上传和分段上传文件*/
    private void handleFilePicked(Intent data){
        // Files are uploaded under code 20002, which both result routers accept. If the stored
        // type is neither upload host, uploadFileFunction stays null, uploadFiles matches neither
        // branch and nothing is reported to the page.
        String url = uploadFileFunctionBean.getUploadURL();
        List<String> paths = data.getStringArrayListExtra("selectorFileResult");
        if(paths != null && !paths.isEmpty()){
            UploadFileFunction uploadFileFunction = null;
            if(TextUtils.equals(uploadFileFunctionBean.getType(),"uploadFileForJC")){
                uploadFileFunction = UploadFileFunction.NOMRAL;
            }else if(TextUtils.equals(uploadFileFunctionBean.getType(),"uploadFileForBlock")){
                uploadFileFunction = UploadFileFunction.BLOCK;
            }
            uploadFiles(uploadFileFunction,20002,url,paths);
        }
    }

    /**上传录音*/
    private void uploadVoice(String path){
        // The recording is uploaded as a one-element list under code 20001, which routes to
        // handleAudioUploadResult.
        String url = audioFunctionBean.getVoiceUploadUrl();
        uploadFiles(UploadFileFunction.NOMRAL,20001,url,Arrays.asList(path));
    }

    /**上传文件*/
    private void uploadFiles(final UploadFileFunction function, final int requestCode, final String url, List<String> paths){
        // Without a network connection a toast is shown and the page gets no reply. Otherwise each
        // path is uploaded in turn on an io thread, and handleUploadResult or
        // handleBlockUploadResult is called inside map as soon as that file finishes, so the page
        // gets one reply per file. map returns an empty string because the onNext consumer ignores
        // it.
        try {
            if(!NetworkUtils.isConnected(this)){
                ToastUtil.showToast(getResources().getString(R.string.text_network_is_disconnect));
                return;
            }
            showLoadingDialog(getString(R.string.loading_submit));
            disposable = Observable.fromIterable(paths).map(new Function<String, String>() {
                @Override
                public String apply(String path) throws Exception {
                    if(function == UploadFileFunction.NOMRAL){
                        // A null response counts as failure (-1) and anything else as success (0).
                        // The same bean is passed on for building the reply.
                        UploadFileBean uploadFileBean = ApiServiceManager.uploadFileSync(requestCode,url,path);
                        handleUploadResult(requestCode,path,uploadFileBean == null ? -1 : 0,uploadFileBean);

                    }else if(function == UploadFileFunction.BLOCK){
                        UploadFileForBlockBean uploadFileForBlockBean = ApiServiceManager.uploadFileForBlockSync(requestCode,url,path);
                        // The whole block response is serialized with Gson and passed on, so the
                        // page reply can carry it through setBlockBean.
                        handleBlockUploadResult(requestCode,path,uploadFileForBlockBean != null ? 0 : -1,uploadFileForBlockBean,new Gson().toJson(uploadFileForBlockBean));
                    }
                    return "";
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
              @Override
              public void accept(String s) throws Exception {
              }
          }, new Consumer<Throwable>() {
              // An exception thrown by one upload ends the stream, so later paths in the list are
              // not uploaded. Both error and completion close the loading dialog.
              @Override
              public void accept(Throwable throwable) throws Exception {
                  hideLoadingDialog();
              }
          }, new Action() {
              @Override
              public void run() throws Exception {
                  hideLoadingDialog();
              }
          });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**后台上传wps编辑过文件*/
    private void uploadFileFromWps(final int requestCode, final String url, final String path, final String tag,final String fileName){
        // Uploads the edited document in one blocking call on an io thread. The emitter sends the
        // raw response string to the consumer, which handles success and failure and closes the
        // dialog.
        try {
            if(!NetworkUtils.isConnected(this)){
                ToastUtil.showToast(getResources().getString(R.string.text_network_is_disconnect));
                return;
            }
            showLoadingDialog(getString(R.string.loading_submit));

            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String uploadFileFromWpsBeans = ApiServiceManager.uploadDocument(url,path,tag,fileName);
                    LogManager.logTagged("uploadFileSync2","result:"+uploadFileFromWpsBeans);
                    emitter.onNext(uploadFileFromWpsBeans);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            try {
                                UploadFileFromWpsBean uploadFileFromWpsBean = new Gson().fromJson(result,UploadFileFromWpsBean.class);
                                // Success requires the parsed response to have the status string
                                // "200". Only then is the raw JSON passed to the page through
                                // handleFileUploadFromWps. Any other status, a null parse or a
                                // parse exception shows the failure toast.
                                if(uploadFileFromWpsBean != null && TextUtils.equals("200",uploadFileFromWpsBean.getStatus())){
                                    handleFileUploadFromWps(result);
                                    ToastUtil.showToast(getString(R.string.text_modify_file_upload_success));
                                }else {
                                    ToastUtil.showToast(getString(R.string.text_modify_file_upload_fail));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            hideLoadingDialog();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoadingDialog();
                            ToastUtil.showToast(getString(R.string.text_modify_file_upload_fail));
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoadingDialog();
                            ToastUtil.showToast(getString(R.string.text_modify_file_upload_fail));
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**处理上传文件结果*/
    private void handleUploadResult(int requestCode,String path,int result,UploadFileBean uploadFileBean){
        // The request code chosen by the caller decides which reply the page gets: 20000 from
        // handleImagePicked, 20001 from uploadVoice, 20002 from handleFilePicked. Other codes
        // produce no reply.
        switch (requestCode){
            case 20000://拍照上传
                handleImageUploadResult(result,uploadFileBean);
                break;
            case 20001://上传语音文件
                handleAudioUploadResult(result,uploadFileBean,path);
                break;
            case 20002://普通上传文件
                handleFileUploadResult(result,uploadFileBean,path);
                break;
            default:
                break;
        }
    }

    /**处理分段上传结果*/
    private void handleBlockUploadResult(int requestCode,String path,int result,UploadFileForBlockBean uploadFileForBlockBean,String action){
        // Block uploads only come from handleFilePicked, so 20002 is the only code handled here.
        switch (requestCode){
            case 20002://上传文件
                handleBlockFileUploadResult(result,uploadFileForBlockBean,action,path);
                break;
        }
    }

    /**下载对外接口*/
    public void downloadFile(DownLoadFileFunctionBean downLoadFileFunctionBean, DownLoadFileListener downLoadFileListener){
        // A null bean returns without calling the listener. The URL combines the "baseUrl" stored
        // in Hawk with the attachment id and the encoded file name.
        if(downLoadFileFunctionBean == null){
            return;
        }
        try {
             String baseUrl = Hawk.get("baseUrl", "");
             String url = baseUrl + "download/download.action?attachmentId=" + downLoadFileFunctionBean.getFileID() + "&fileName=" + ContactBuilder.encode(downLoadFileFunctionBean.getFileName());
             // mkdir creates only the last directory level, so the parent of the download
             // directory must already exist.
             String downloadDir = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
             File downloadFile = new File(downloadDir);
            if (!downloadFile.exists()) {
                downloadFile.mkdir();
            }
             // The local name is built from the attachment id and the file name, so the same
             // attachment maps to the same path. If a file is already there, the listener gets
             // success at once with no prompt and no network call.
             String downloadPath = downloadDir + "/" + CommonUtil.appendBeforeExtension(downLoadFileFunctionBean.getFileID(),downLoadFileFunctionBean.getFileName()) ;
             File file = new File(downloadPath);
            if (file.exists()) {
                if(downLoadFileListener != null){
                    downLoadFileListener.onResult(0,"下载成功",downloadPath);
                }
                return;
            }
             //显示弹窗
            String fileName = downLoadFileFunctionBean.getFileName();
             String content = TextUtils.isEmpty(fileName) ? getString(R.string.download_prompt_content_no_name) : String.format(getString(R.string.download_prompt_content),fileName );
             showDownloadPrompt(url,downloadPath,downLoadFileListener,content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**直接根据链接下载*/
    public void downloadFileByUrl(String url, boolean isDownDownloadDir,boolean needSave,DownLoadFileListener downLoadFileListener){
        try {
            // An empty URL does nothing and never calls the listener. The first flag chooses
            // between the download and document directories, and mkdirs creates any missing
            // parents.
            if(!TextUtils.isEmpty(url)){
                String downloadDir;
                if(isDownDownloadDir){
                    downloadDir = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
                }else {
                    downloadDir = MyApplicationLike.instance.getWebViewManager().getDocumentDir();
                }
                File downloadFile = new File(downloadDir);
                if (!downloadFile.exists()) {
                    downloadFile.mkdirs();
                }

                Uri uri = Uri.parse(url);
                String attachmentId = uri.getQueryParameter("attachmentId");
                String fileName = uri.getQueryParameter("fileName");
                // The local name comes from the URL's "attachmentId" and "fileName" query
                // parameters. When needSave is set, a 14-digit yyyyMMddHHmmss timestamp is added
                // as well, so each save download gets its own file and rarely hits the
                // already-exists shortcut below.
                String fileRealName = CommonUtil.appendBeforeExtension(attachmentId,fileName);
                if(needSave){
                    fileRealName = CommonUtil.appendBeforeExtension(CommonUtil.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss"), fileRealName);
                }

                String downloadPath = downloadDir + "/" + fileRealName;
                File file = new File(downloadPath);
                // An existing file counts as a finished download: code 0 with its path, and no
                // prompt is shown.
                if (file.exists()) {
                    if(downLoadFileListener != null){
                        downLoadFileListener.onResult(0,"下载成功",downloadPath);
                    }
                    return;
                }
                //显示弹窗
               String content = TextUtils.isEmpty(fileName) ? getString(R.string.download_prompt_content_no_name) : String.format(getString(R.string.download_prompt_content),fileName );
                showDownloadPrompt(url,downloadPath,downLoadFileListener,content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***显示下载对话框*/
    private void showDownloadPrompt(String url,String downloadPath,DownLoadFileListener downLoadFileListener,String content){
        // Download requests arrive here from thread-pool threads, and a dialog has to be built on
        // the UI thread, so the prompt is posted to the main handler.
        mainHandler.post(() -> showDownloadDialog(url,downloadPath,downLoadFileListener,content));
    }

    /**显示下载提示*/
    private void showDownloadDialog(String url,String downloadPath,DownLoadFileListener downLoadFileListener,String content){
        try {
            // Only the positive button starts the transfer. Dismissing the dialog calls nothing,
            // so the listener never fires for a declined download.
            PromptDialog fileChosenDialog = new PromptDialog(this, new PromptDialog.OnButtonClickListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    startDownload(url,downloadPath,downLoadFileListener);
                }

                @Override
                public void onNegative() {

                }
            });
            fileChosenDialog.setTitle(getString(R.string.download_prompt))
                    .setMessage(content)
                    .show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**开始下载*/
    private void startDownload(String url,String downloadPath,DownLoadFileListener downLoadFileListener){
        // The loading dialog shown here is closed by the listener (onDownloadFinished or
        // handleWpsDownloadResult). onDownStatus passes the status and message on with the path
        // the file was written to, while progress and the raw call are ignored.
        try {
            showLoadingDialog(getString(R.string.loading_download));
            ApiServiceManager.downloadWebFile(url, downloadPath
            , new ApiSerivceDownLoadWebFileListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onDownStatus(int result,String msg) {
                    if(downLoadFileListener != null){
                        downLoadFileListener.onResult(result,msg,downloadPath);
                    }
                }

                @Override
                public void call(okhttp3.Call call) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**调用拨打电话*/
    public void callPhone(Map<String,String> params){
        // The "tel" value is parsed as a Uri and passed to dialNumber. A missing value makes
        // Uri.parse throw, and the catch swallows it.
        try {
            dialNumber(Uri.parse(params.get("tel")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**调用发送短信*/
    public void sendSms(Map<String,String> params){
        try {
            // Same as callPhone, for the "smsto" value passed to openSmsTo.
            openSmsTo(Uri.parse(params.get("smsto")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**打开文件列表*/
    public void openFileList(){
        try {
            Intent fileListIntent = new Intent(this, FileListActivity.class);
            startActivity(fileListIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The parsed token replaces whatever is stored under "getToken" in Hawk. A null parse leaves
     * the stored token unchanged.
     */
    public void refreshToken(Map<String,String> params){
        try {
            GetTokenBean getTokenBean = MyApplicationLike.instance.getWebViewManager().parseGetToken(params.get("args"));
            if(getTokenBean != null){
                LogManager.logTaggedDebug("WebViewCommonBaseActivity","refreshToken:"+getTokenBean);
                Hawk.put("getToken",getTokenBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**获取当前的版本信息*/
    public void getCurrentLocalVersion(GetCurrentLocalVersionListener getCurrentLocalVersionListener){
        // Calls the listener synchronously on the calling thread with the web version from the web
        // view manager. A null listener means nothing happens.
        if(getCurrentLocalVersionListener != null){
            getCurrentLocalVersionListener.onResult(MyApplicationLike.instance.getWebViewManager().getWebVersion());
        }
    }
    /**跳转上个页面或关闭当前页面*/
    public void goBack(WebView webView){
        // Uses the WebView's own history first and closes the activity only when there is no page
        // to go back to.
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            }else {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**退回某一个页面*/
    public void backToPage(WebView webView,Map<String,String> params){
        try {
            LogManager.logTaggedDebug("WebViewCommonBaseActivity","backToPage:"+params);
            // A null parse returns before any refresh broadcast is sent.
            BackToPageBean backToPageBean = MyApplicationLike.instance.getWebViewManager().parseBackToPage(params.get("args"));
            if(backToPageBean == null){
                return;
            }

            // The refresh broadcast goes out before the back count is checked, so refresh=1
            // notifies other pages even when no navigation follows.
            if(backToPageBean.getRefresh() == 1){//通知刷新
                MyApplicationLike.instance.getNotifyManager().sendRefreshWebBroadcast();
            }

            int backCount = CommonUtil.parseInt(backToPageBean.getBackCount());
            LogManager.logTaggedDebug("WebViewCommonBaseActivity","backToPage-backCount:"+backCount);
            // Only negative counts navigate. For example, "-2" goes back two history entries when
            // the WebView allows it and otherwise finishes the activity, while "0" or a positive
            // count does nothing more.
            if(backCount >= 0){
                return;
            }

          if(webView == null){
              return;
          }

            if(webView.canGoBackOrForward(backCount)){
                webView.goBackOrForward(backCount);
            }else {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**更新nav样式*/
    private void updateNavBarStyle(Map<String,String> params){
        try {
            LogManager.logTaggedDebug("WebViewCommonBaseActivity","updateNavBarStyle:"+params);
            // A null parse leaves the nav bar as it is.
            UpdateNavBarStyleBean updateNavBarStyleBean = MyApplicationLike.instance.getWebViewManager().parseUpdateNavBarStyle(params.get("args"));
            if(updateNavBarStyleBean == null){
                return;
            }
            /**根据barVisible判断显示和隐藏navBar*/
            if(navBar != null){
                navBar.setVisibility(updateNavBarStyleBean.isBarVisible() ? View.VISIBLE : View.GONE);
            }

            /**判断基本样式*/
            boolean isLightBaseStyle = true;
            // An empty baseStyle counts as light. Any value other than "light", for example
            // "dark", selects the dark defaults.
            if(!TextUtils.isEmpty(updateNavBarStyleBean.getBaseStyle())){//设置了值
                isLightBaseStyle = TextUtils.equals(updateNavBarStyleBean.getBaseStyle(),"light");
            }

            int bgColor;//背景颜色
            int contentColor;//内容颜色

            // Custom colors apply only when both background and tint are given. If only one is
            // set, both fall back to the defaults for the base style. Color.parseColor throws on
            // an invalid string after the status bar has already changed, and the catch then
            // leaves the nav colors and right menus untouched.
            if(!TextUtils.isEmpty(updateNavBarStyleBean.getBackgroundColor()) && !TextUtils.isEmpty(updateNavBarStyleBean.getTinColor())){
                setStatusBarColor(updateNavBarStyleBean.getBackgroundColor(),isLightBaseStyle);//顶部状态栏
                bgColor = Color.parseColor(updateNavBarStyleBean.getBackgroundColor());
                contentColor = Color.parseColor(updateNavBarStyleBean.getTinColor());
            }else {
                // With no custom colors, a light style gives a white bar with black content and a
                // dark style gives the reverse, and the status bar follows the same choice.
                if(isLightBaseStyle){//若是亮色
                    setStatusBarColor("#ffffff",true);//顶部状态栏
                    bgColor = Color.parseColor("#ffffff");
                    contentColor = Color.parseColor("#000000");
                }else {
                    setStatusBarColor("#000000",false);//顶部状态栏
                    bgColor = Color.parseColor("#000000");
                    contentColor = Color.parseColor("#ffffff");
                }
            }
            /**设置颜色*/
            applyNavBarColors(bgColor,contentColor,updateNavBarStyleBean.getRightMenus());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**wps函数*/
    private void handleWpsDownload(Map<String,String> map){
        try {
            // The bean goes into a field because the save broadcast later reads its upload URL,
            // tag, file name and local path.
            DownLoadFileByWPSFunctionBean downLoadFileByWPSFunctionBean = MyApplicationLike.instance.getWebViewManager().parseDownLoadFileByWpsFunction(map.get("args"),map.get("tag"));
            if(downLoadFileByWPSFunctionBean == null){
                return;
            }

            this.downLoadFileByWPSFunctionBean = downLoadFileByWPSFunctionBean;
            // A file name found in the document URL's parameters replaces the name sent by the
            // page, so the upload after saving uses the server-side name.
            String realFileName = CommonUtil.getFileNameParam(downLoadFileByWPSFunctionBean.getFileUrl());
            if(!TextUtils.isEmpty(realFileName)){
                this.downLoadFileByWPSFunctionBean.setFileName(realFileName);
            }

            // If checkOfficeAppInstalled returns false, the flow stops before any permission
            // request or download.
            if(!checkOfficeAppInstalled(downLoadFileByWPSFunctionBean.getApkUrl())){
                return;
            }

            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Boolean aBoolean) -> onWpsPermission(downLoadFileByWPSFunctionBean,aBoolean));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On grant the download runs on the thread pool. On denial the permission dialog is shown and
     * no document is fetched.
     */
    private void onWpsPermission(DownLoadFileByWPSFunctionBean downLoadFileByWPSFunctionBean,Boolean aBoolean) throws Exception {
        if (aBoolean) {
            // 写文件权限已经开启
            MyApplicationLike.instance.getThreadPool().execute(()->downloadWpsFile(downLoadFileByWPSFunctionBean));
        }else {
            showPermissionDeniedDialog(false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**下载文档*/
    private void downloadWpsFile(DownLoadFileByWPSFunctionBean downLoadFileByWPSFunctionBean){
        // The whole document directory is deleted first, so only the newly fetched copy remains
        // there. The file is then saved with a timestamp in its name, which avoids reusing an
        // older copy.
        try {
            DownLoadFileListener downLoadFileListener = (code, msg, downloadPath) -> handleWpsDownloadResult(downLoadFileByWPSFunctionBean,code,msg,downloadPath);
            File file = new File(MyApplicationLike.instance.getWebViewManager().getDocumentDir());
            FileUtil.deleteFile(file);
            downloadFileByUrl(downLoadFileByWPSFunctionBean.getFileUrl(),false,true,downLoadFileListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On success the local path is recorded on the stored bean for uploadAfterSave. The receiver
     * is registered before the document opens so that save and close broadcasts from the office
     * app are not missed.
     */
    private void handleWpsDownloadResult(DownLoadFileByWPSFunctionBean downLoadFileByWPSFunctionBean,int code,String msg,String downloadPath){
        hideLoadingDialog();
        if(code == 0){
            if(this.downLoadFileByWPSFunctionBean != null){
                this.downLoadFileByWPSFunctionBean.setLocalFileUrl(downloadPath);
            }
            registerWpsStateReceiver();
            openDocument(downloadPath, downLoadFileByWPSFunctionBean);
        }else {
            ToastUtil.showToast(msg);
        }
    }

    private void setWebViewScalable(Map<String,String> map){
        try {
            WebViewScalableFunctionBean webViewScalableFunctionBean = MyApplicationLike.instance.getWebViewManager().parseFunction(map.get("args"),map.get("tag"),WebViewScalableFunctionBean.class);
            if(webViewScalableFunctionBean == null){
                return;
            }

            if(webView == null){
                return;
            }

            // The page sends these values as strings. One scalable value switches pinch zoom, the
            // built-in zoom controls and wide viewport together, while the on-screen zoom buttons
            // are controlled on their own.
            boolean scalable = CommonUtil.parseBoolean(webViewScalableFunctionBean.getScalable());
            boolean displayZoomControls = CommonUtil.parseBoolean(webViewScalableFunctionBean.getDisplayZoomControls());

            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(scalable);
            webSettings.setBuiltInZoomControls(scalable);
            webSettings.setUseWideViewPort(scalable);
            webSettings.setDisplayZoomControls(displayZoomControls);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**重置nav样式*/
    protected void resetNavBarStyle(){
        // Restores the default light style: white bar and status bar with black content. Passing
        // null menus makes applyRightMenus clear the stored rightMenusBean.
        try {
            int bgColor = Color.parseColor("#ffffff");
            int contentColor = Color.parseColor("#000000");
            setStatusBarColor("#ffffff",true);
            applyNavBarColors(bgColor,contentColor,null);

            // A page that hid the nav bar would otherwise leave it hidden for the next page, since
            // only updateNavBarStyle changes its visibility.
            if(navBar != null){//如果nav隐藏了，进入新的web页面后，需要显示nav
                navBar.setVisibility(View.VISIBLE);
            }

            if(rightMenuLayout != null){//隐藏右键样式
                rightMenuLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**更新navbar样式*/
    private void applyNavBarColors( int bgColor,int contentColor,  UpdateNavBarStyleBean.RightMenusBean rightMenusBean){
        // Each view is tinted only if the subclass supplied it. backIcon's current drawable is
        // tinted, so the icon must be set before this runs.
        try {
            if(navBarLayout != null){//navbar背景色
                navBarLayout.setBackgroundColor(bgColor);
            }
            if(backIcon != null){//back图标色
                DrawableUtil.setTint(backIcon.getDrawable(),contentColor);
            }
            if(titleText != null){//标题色
                titleText.setTextColor(contentColor);
            }
            if(backText != null){//back字体色
                backText.setTextColor(contentColor);
            }
            /**右键配置*/
            applyRightMenus(contentColor,rightMenusBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**更新右键*/
    private void applyRightMenus(int contentColor,UpdateNavBarStyleBean.RightMenusBean rightMenusBean){
        // With more than one menu a tinted "more" icon replaces the text, and the stored
        // rightMenusBean is what showRightMenuPopup lists. With exactly one menu its title and
        // icon are shown directly.
        try{
            // The bean is kept only when it has at least one menu. The no-menu branch below clears
            // it, so stale menus from an earlier page do not stay behind.
            if(hasMenus(rightMenusBean)){//有右键&&右键数据
                this.rightMenusBean = rightMenusBean;
                if(rightMenuLayout != null){
                    rightMenuLayout.setVisibility(View.VISIBLE);
                }
                if(rightMenusBean.getMenus().size() > 1){//多个右键
                    if(rightMenuIcon != null){
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_more);
                        DrawableUtil.setTint(drawable,contentColor);
                        rightMenuIcon.setImageDrawable(drawable);
                        rightMenuIcon.setVisibility(View.VISIBLE);
                    }

                    if(rightMenuText != null){
                        rightMenuText.setVisibility(View.GONE);
                    }

                }else {
                    UpdateNavBarStyleBean.MenusBean menusBean = rightMenusBean.getMenus().get(0);
                    if(menusBean != null){

                        if(rightMenuText != null){
                            rightMenuText.setVisibility(TextUtils.isEmpty(menusBean.getTitle()) ? View.GONE : View.VISIBLE);
                            rightMenuText.setText(menusBean.getTitle());
                            // The menu's own tint is used when it parses, otherwise the nav
                            // content color.
                            int targetColor = CommonUtil.parseColorOr(menusBean.getTinColor(),contentColor);
                            rightMenuText.setTextColor(targetColor);
                        }

                       if(rightMenuIcon != null){
                          rightMenuIcon.setVisibility(TextUtils.isEmpty(menusBean.getIcon()) ? View.GONE : View.VISIBLE);
                          if(!TextUtils.isEmpty(menusBean.getIcon())){
                              String url = menusBean.getIcon().contains("http://") || menusBean.getIcon().contains("https://") ?
                                      menusBean.getIcon() : MyApplicationLike.instance.getWebViewManager().getStylesImageUrl() + menusBean.getIcon() ;
                              // The Glide signature comes from the stored image signature, so
                              // changing that value makes Glide fetch the icon again instead of
                              // reusing its cached copy.
                              Glide.with(this).load(url)
                                      .signature(new com.bumptech.glide.signature.ObjectKey(MyApplicationLike.instance.getHawkManager().getImageSignature()))
                                      .into(rightMenuIcon);
                          }
                        }
                    }else {
                        // A null first menu hides the layout, but the bean stays stored, so
                        // hasMenus still returns true for it.
                        if(rightMenuLayout != null){
                            rightMenuLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                if(rightMenuLayout != null){
                    rightMenuLayout.setVisibility(View.GONE);
                }
                this.rightMenusBean = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**是否有右键数据*/
    protected boolean hasMenus(UpdateNavBarStyleBean.RightMenusBean rightMenusBean){
        // True only when the bean, its menu list and at least one entry are all present.
        return rightMenusBean != null && rightMenusBean.getMenus() != null && !rightMenusBean.getMenus().isEmpty();
    }

    /**处理录音返回结果*/
    private void handleAudioUploadResult(int result, UploadFileBean uploadFileBean,String lastPath){
        // The reply starts as the failure JSON with code 500 and an empty tag. It becomes the
        // success JSON (10000) only when the upload succeeded, both beans exist and the WebView is
        // set. Either result is always passed to sendToWebView.
        String audioJson = MyApplicationLike.instance.getWebViewManager().buildResultJson(500, "", "音频");
        String tag = "";
        if(result == 0){//上传录音成功
            try {
                if(audioFunctionBean != null && uploadFileBean != null){
                    if(webView != null){
                        // The file name is taken from the local recording path, while the URL and
                        // attachment id come from the server response.
                        uploadFileBean.setFileInfo(new FileInfo(ContactBuilder.getFileName(lastPath),uploadFileBean.getLocalUrl(),uploadFileBean.getAttachmentId()));
                        audioJson = MyApplicationLike.instance.getWebViewManager().buildResultJson(10000,new Gson().toJson(uploadFileBean),"音频");
                        tag = audioFunctionBean.getTag();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        sendToWebView(MyApplicationLike.instance.getWebViewManager().setAudioInfoJs(audioJson,tag));
    }

    /**处理拍照返回结果*/
    private void handleImageUploadResult(int result,UploadFileBean uploadFileBean){
        // Same fallback pattern as the audio reply. On success the server's local URL is copied
        // into webUrl before the bean is serialized into the success result.
        String imageJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(500, null, "图片");
        String tag = "";
        if(result == 0){//上传图片成功
            try {
                if(selectImgFunctionBean != null && uploadFileBean != null){
                    if(webView != null){
                        uploadFileBean.setWebUrl(uploadFileBean.getLocalUrl());
                        imageJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(10000, uploadFileBean,"图片");
                        tag = selectImgFunctionBean.getTag();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        sendToWebView(MyApplicationLike.instance.getWebViewManager().setLocalImgInfoJs(imageJson,tag));
    }

    /**
     * One reply is sent per uploaded file. On success the name, real name and extension are all
     * derived from the local path, not from the server.
     */
    private void handleFileUploadResult(int result,UploadFileBean uploadFileBean,String lastPath){
        String fileJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(500, null, "文件");
        String tag = "";
        if(result == 0){//上传文件成功
            try {
                if(uploadFileFunctionBean != null && uploadFileBean != null){
                    if(webView != null){
                        uploadFileBean.setWebUrl(uploadFileBean.getLocalUrl());
                        uploadFileBean.setFileName(ContactBuilder.getFileName(lastPath));
                        uploadFileBean.setFileRealName(ContactBuilder.getFileNameWithoutExtension(lastPath));
                        uploadFileBean.setFileExtension(ContactBuilder.getFileExtension(lastPath));
                        fileJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(10000, uploadFileBean, "文件");
                        tag = uploadFileFunctionBean.getTag();
                        // After a successful upload, the local file is copied to the download path
                        // built from its attachment id, so the uploaded file is also kept locally
                        // under that path.
                        FileUtil.copyFile(lastPath,MyApplicationLike.instance.getWebViewManager().buildDownloadFilePath(lastPath,uploadFileBean.getAttachmentId()));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        sendToWebView(MyApplicationLike.instance.getWebViewManager().uploadFilesInfoJs(fileJson,tag));
    }

    /**
     * Only the first entry of the block response's file list is used. An empty or null list keeps
     * the failure reply.
     */
    private void handleBlockFileUploadResult(int result,UploadFileForBlockBean uploadFileForBlockBean,String json,String lastPath){
        String fileJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(500, null, "文件");
        String tag = "";
        if(result == 0){//上传文件成功
            try {
                if(uploadFileFunctionBean != null && uploadFileForBlockBean != null && uploadFileForBlockBean.getFiles() != null && !uploadFileForBlockBean.getFiles().isEmpty()){
                    if(webView != null){

                        UploadFileForBlockBean.FilesBean files = uploadFileForBlockBean.getFiles().get(0);

                        UploadFileBean uploadFileBean = new UploadFileBean();
                        uploadFileBean.setAttachmentId(files.getAttachmentId());
                        uploadFileBean.setFileName(files.getName());
                        uploadFileBean.setWebUrl(files.getUrl());
                        uploadFileBean.setRealUrl(files.getUrl());
                        uploadFileBean.setPreviewDocPath(files.getPreviewDocPath());
                        uploadFileBean.setDocType(files.getDocType());
                        // The raw block response JSON is attached to the reply so the page
                        // receives the full server data.
                        uploadFileBean.setBlockBean(json);

                        fileJson = MyApplicationLike.instance.getWebViewManager().buildUploadResultJs(10000, uploadFileBean, "文件");
                        tag = uploadFileFunctionBean.getTag();
                        FileUtil.copyFile(lastPath,MyApplicationLike.instance.getWebViewManager().buildDownloadFilePath(lastPath,files.getAttachmentId()));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        sendToWebView(MyApplicationLike.instance.getWebViewManager().uploadFilesInfoJs(fileJson,tag));
    }
    /**处理服务文档上传结果*/
    private void handleFileUploadFromWps(String json){
        // The server's raw response is handed to the page unchanged, inside the edit-status
        // script.
        try {
            sendToWebView(MyApplicationLike.instance.getWebViewManager().getFileEditStatusJs(json));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /***
     * 获取位置并回调处理结果
     */
    private void handleLocationReport(Location location, String tag){
        // A fix counts only when longitude and latitude are both greater than zero. For example,
        // 116.4 and 39.9 produce a success reply, while a longitude of -0.1 or a null location
        // sends the 500 failure reply with the original tag.
        String address = "";
        String loactionJson = MyApplicationLike.instance.getWebViewManager().buildResultJson(500, null, "定位");
        if(location != null){
        try {
              if(location.getLongitude() > 0 && location.getLatitude() > 0) {
                  RequestLocationBean requestLocationBean = new RequestLocationBean();
                  requestLocationBean.setLongitude("" + location.getLongitude());
                  requestLocationBean.setLatitude("" + location.getLatitude());
                  Bundle bundle = location.getExtras();
                  if(bundle != null){
                      // The address is read from the extras key exactly as spelled,
                      // "loation_address". If it is missing, an empty address is sent.
                      if(bundle.containsKey("loation_address")){
                          address = bundle.getString("loation_address");
                      }
                  }
                  requestLocationBean.setAddresses(address);
                  loactionJson = MyApplicationLike.instance.getWebViewManager().buildResultJson(10000, new Gson().toJson(requestLocationBean), "定位");
              }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        sendToWebView(MyApplicationLike.instance.getWebViewManager().setLocationInfoJs(loactionJson,tag));
    }
    
    /**把数据交给webview*/
    protected void sendToWebView(String js){
        // Scripts are dropped while webView is null or when js is empty. Otherwise they are posted
        // to the main handler, because many callers run on thread-pool or io threads and WebView
        // calls must run on the UI thread.
        try {
            if(this.webView == null){
                return;
            }
            if(!TextUtils.isEmpty(js)){
                mainHandler.post(() -> evaluateJs(js));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only through the main handler post in sendToWebView.
     */
    private void evaluateJs(String js){
        MyApplicationLike.instance.getWebViewManager().runJs(webView,js);
    }

    protected void showRightMenuPopup(UpdateNavBarStyleBean.RightMenusBean rightMenusBean, View anchor){
        // Nothing opens without both a bean and an anchor view.
        if(rightMenusBean == null || anchor == null){
            return;
        }
        try {
            /*有下拉框正在显示时，关闭下拉框*/
            if(popupWindow != null){
                popupWindow.dismiss();
                return;
            }

            // A tapped item's script goes through onMenuClick to sendToWebView, so it runs on the
            // UI thread.
            popupWindow = new RightMenuPopupWindow(this,anchor,rightMenusBean, js -> onMenuClick(js));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
            popupWindow.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**右键菜单点击后把js交给webview*/
    private void onMenuClick(String js){
        sendToWebView(js);
    }

    /**wps文档保存结束 and file关闭退出*/
    public BroadcastReceiver wpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            try {
                String currentPath = "";
                // A broadcast with a null action makes the String switch throw, which the catch
                // swallows. Actions other than the two below are ignored.
                switch (intent.getAction()){
                    //保存后，extras含SaveAs
                    case "cn.wps.moffice.file.save":
                        // The SaveAs flag is only logged and does not change whether the upload
                        // happens.
                        boolean saveAs = false;
                        if(intent.hasExtra("SaveAs")){
                            saveAs = intent.getBooleanExtra("SaveAs", false);
                        }

                        // The upload is delayed by 1500 ms. uploadAfterSave reads the stored bean
                        // when it runs, not when the broadcast arrived.
                        if(downLoadFileByWPSFunctionBean == null){
                            return;
                        }
                        LogManager.logTagged("wpsStateReceiver","WPS_AFTER_SAVEED_ACTION-currentPath:"+downLoadFileByWPSFunctionBean.getLocalFileUrl()+"-saveAs:"+saveAs);
                        /**延迟后再上传*/
                        mainHandler.postDelayed(()->uploadAfterSave(),1500);
                        break;
                    //关闭，extras含CurrentPath
                    case "cn.wps.moffice.file.close":
                        // The close path reads CurrentPath only for logging. The receiver then
                        // unregisters itself, so later saves are ignored until another document
                        // download registers it again.
                        if(intent.hasExtra("CurrentPath")){
                            currentPath = intent.getStringExtra("CurrentPath");
                        }
                        unregisterWpsStateReceiver();
                        LogManager.logTagged("wpsStateReceiver","WPS_AFTER_CLOSED_ACTION-currentPath:"+currentPath);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Skips the upload if no document request is stored. Otherwise it sends the bean's local
        // path, upload URL, tag and file name to uploadFileFromWps under code 20003. The
        // file-existence log runs after the upload has been started.
        private void uploadAfterSave(){
            if(downLoadFileByWPSFunctionBean == null){
                return;
            }
            /**wps保存成功，上传到服务器*/
            uploadFileFromWps(20003,downLoadFileByWPSFunctionBean.getUploadUrl(),downLoadFileByWPSFunctionBean.getLocalFileUrl(),downLoadFileByWPSFunctionBean.getTag(),downLoadFileByWPSFunctionBean.getFileName());
            LogManager.logTagged("wpsStateReceiver","WPS_AFTER_SAVEED_ACTION-isExists:"+FileUtil.isFileExists(downLoadFileByWPSFunctionBean.getLocalFileUrl()) );
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
