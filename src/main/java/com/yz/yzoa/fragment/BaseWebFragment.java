/*
 * Bridges a web page shown in a MyWebview to native features of the hosting activity. initWebView
 * installs a WebPageClient whose goToJump callback routes bridge URLs by their host, tel or smsto
 * key and opens any other URL as a new page. handleHostAction then sends each host name to the
 * scan, download, location, navigation, token or version handlers. Results for the page are turned
 * into JavaScript by the app's web view manager and run through handler.post, so results from pool
 * threads and callbacks reach the web view on the handler's thread. Subclasses must assign webView
 * and url before calling initWebView, and they supply onTitleChanged.
 */
package com.yz.yzoa.fragment;

import android.app.Dialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebView;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.listener.DownLoadFileListener;
import com.yz.yzoa.listener.GetCurrentLocalVersionListener;
import com.yz.yzoa.listener.RequestLocationListener;
import com.yz.yzoa.listener.WebViewClientListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.BackToPageBean;
import com.yz.yzoa.model.DownLoadFileFunctionBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.LocationFunctionBean;
import com.yz.yzoa.model.RequestLocationBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.ToastUtil;
import com.yz.yzoa.web.WebPageClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 描述：
 * 基础webFragment
 */
public abstract class BaseWebFragment extends BaseFragment {

    /**
     * Page loaded by initWebView and given to WebPageClient, so it must be set before that call,
     * as WorkWebFragment does in initData.
     */
    protected String url;
    /**
     * Assigned by the subclass from its layout; every bridge handler here writes its JavaScript
     * results into this view.
     */
    protected MyWebview webView;


    public void initWebView() {
        webView.initWeb();
        WebPageClient webPageClient = new WebPageClient(true, url, new WebViewClientListener() {

            @Override
            public void goToJump(boolean isReload, String url) {
                // Jumps with isReload false are ignored here.
                if (isReload) {
                    try {
                        // Bridge URLs are parsed into a key map, and the keys are checked in the
                        // order host, tel, smsto, so a map holding both host and tel is handled
                        // only as a host action.
                        if (MyApplicationLike.instance.getWebViewManager().isJsBridgeUrl(url)) {
                            Map<String, String> map = MyApplicationLike.instance.getWebViewManager().parseJsBridgeUrl(url);
                            if (map != null && !map.isEmpty()) {
                                if (map.containsKey("host")) {//方法处理
                                    handleHostAction(webView, map);
                                } else if (map.containsKey("tel")) {
                                    callPhone(map);
                                } else if (map.containsKey("smsto")) {
                                    sendSms(map);
                                }
                            }
                        } else {
                            //新开页面
                            openWebView(url);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or dispatching is printed and dropped, so the
                        // page gets no reply.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageStarted(String url) {
            }
        });
        webView.setMyWebViewClient(webPageClient);
        // Titles reported by the web view are forwarded to the subclass through onTitleChanged.
        webView.setMyWebViewListener(this::onTitleReceived);
        // Loading starts only after the client and title listener are set, so bridge calls and
        // titles from the first page are already handled.
        webView.loadUrl(url);
    }

    /**
     * 页面加载中的标题
     *
     * @param title
     */
    private void onTitleReceived(String title) {
        this.onTitleChanged(title);
    }


    /**
     * 标题回调
     *
     * @param result
     */
    public abstract void onTitleChanged(String title);

    /**
     * 缓存清除刷新
     */
    public void reloadWebView() {
        try {
            // Does nothing until the subclass has assigned the web view.
            if (webView != null) {
                webView.reload();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对指定地址处理
     * WebViewFragment or MainActivity
     *
     * @param webView
     * @param map
     */
    protected void handleHostAction(MyWebview webView, Map<String, String> map) {
        try {
            String host = map.get("host");
            // A map without a host makes this switch throw on null, and the catch prints it, so
            // nothing runs; host names not listed fall to default and are ignored.
            switch (host) {
                case "QRCodeLoginForPC":
                    //启动扫码
                    activity.startCodeScan(code -> handleQrCodeLogin(webView, code));
                    break;
                case "scanCodeForOA":
                    //启动扫码
                    activity.startCodeScan(code -> handleScanCode(webView, code));
                    break;
                case "PicViewerForH5":
                    //查看大图
                    activity.showImageViewer(MyApplicationLike.instance.getWebViewManager().parseShowImageFunction(map.get("args"), map.get("tag")));
                    break;
                case "simpleDownload":
                case "downloadSingleFunction":
                    //下载文件
                    startDownloadAsync(map, host);
                    break;
                case "showAttachmentManagerFunction":
                    openFileList();//fileList 文件列表
                    break;
                case "locationFuction":
                    handleLocation(webView, map);
                    break;
                case "loadHomePage":
                    notifyHomePage();
                    break;
                case "refreshParentPage":
                    refreshMainPage();
                    break;
                case "closeCurrentPagetFuction":
                    closeCurrentPage(webView);
                    break;
                case "getCurrentLocalVersion":
                    //getVersion
                    fetchLocalVersion(localVersionJson -> postWebResult(webView, localVersionJson));
                    break;
                case "oaPlusOrJCPlusLoginOutFuction":
                    //跳转清除到登录页面数据
                    activity.logout(true);
                    break;
                case "tokenExpiredFunction":
                    //token过期弹窗重新登录
                    activity.showReloginPrompt();
                    break;
                case "refreshedToken":
                    saveRefreshToken(map);
                    break;
                case "backToPage":
                    backToPage(webView, map);
                    break;
                //文件上传
                case "uploadFileForBlock":
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理扫码登录接口
     *
     * @param webView
     * @param code
     */
    private void handleQrCodeLogin(MyWebview webView, String code) {
        // An empty or null scan result is ignored, so the page gets no callback when a scan yields
        // nothing.
        if (!TextUtils.isEmpty(code)) {
            handler.post(() -> sendQrCodeLoginResult(webView, code));
        }
    }

    private static void sendQrCodeLoginResult(MyWebview webView, String code) {
        MyApplicationLike.instance.getWebViewManager().runJs(webView, MyApplicationLike.instance.getWebViewManager().scanLocationHrefJs(code));
    }

    /**
     * 处理扫码接口
     *
     * @param webView
     * @param code
     */
    private void handleScanCode(MyWebview webView, String code) {
        if (!TextUtils.isEmpty(code)) {
            handler.post(() -> sendScanCodeResult(webView, code));
        }
    }

    private static void sendScanCodeResult(MyWebview webView, String code) {
        // Both extra arguments are sent as the fixed text "0" together with the scanned code.
        String postCode = "0";
        String postDes = "0";
        MyApplicationLike.instance.getWebViewManager().runJs(webView, MyApplicationLike.instance.getWebViewManager().scanningInfoJs(code, postCode, postDes));
    }

    /**
     * 获取版本
     */
    private void postWebResult(MyWebview webView, String code) {
        if (!TextUtils.isEmpty(code)) {
            handler.post(() -> sendWebResult(webView, code));
        }
    }

    private static void sendWebResult(MyWebview webView, String code) {
        MyApplicationLike.instance.getWebViewManager().runJs(webView, MyApplicationLike.instance.getWebViewManager().setCurrentLocalVersionJs(code));
    }

    /**
     * 线程池异步下载
     *
     * @param map
     */
    private void startDownloadAsync(Map<String, String> map, String host) {
        try {
            // File checks and parsing run on the app thread pool; only the dialog and the file
            // opening are posted back through the handler.
            MyApplicationLike.instance.getThreadPool().execute(() -> startDownload(host, map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownload(String host, Map<String, String> map) {
        // One listener serves both hosts, so every outcome, including a file already on disk, ends
        // in onDownloadResult.
        DownLoadFileListener downLoadFileListener = (code, errorMsg, filePath) -> onDownloadResult(code, errorMsg, filePath);
        if (TextUtils.equals(host, "downloadSingleFunction")) {
            //下载单个文件
            downloadFunctionFile(MyApplicationLike.instance.getWebViewManager().parseDownLoadFileFunction(map.get("args"), map.get("tag")), downLoadFileListener);
        } else if (TextUtils.equals(host, "simpleDownload")) {
            downloadFileFromUrl(map.get("args"), downLoadFileListener);
        }
    }

    private void onDownloadResult(int code, String errorMsg, String filePath) {
        // Loading is hidden for every result, also when no download ran because the file already
        // existed.
        hideLoading();
        // Code 0 is also what the existing-file path reports; it opens the file via the handler,
        // while any other code shows errorMsg as a toast.
        if (code == 0) {
            //打开选择
            handler.post(() -> {
                openDownloadedFile(filePath);
            });
        } else {
            ToastUtil.showToast(errorMsg);
        }
    }

    private void openDownloadedFile(String filePath) {
        activity.openFile(filePath);
    }


    /**
     * 定位功能
     *
     * @param webView
     * @param map
     */
    protected void handleLocation(MyWebview webView, Map<String, String> map) {
        try {
            // A null bean from parsing ends the request silently; otherwise permission is checked
            // first, and the fix is later sent back with the bean's tag.
            LocationFunctionBean locationFunctionBean = MyApplicationLike.instance.getWebViewManager().parseLocationFunction(map.get("args"), map.get("tag"));
            if (locationFunctionBean != null) {
                requestLocationPermission(locationFunctionBean, location -> {
                    onLocationFetched(webView, locationFunctionBean, location);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the tag from the request bean is passed on with the location.
     */
    private void onLocationFetched(MyWebview webView, LocationFunctionBean locationFunctionBean, Location location) {
        sendLocationToWeb(webView, location, locationFunctionBean.getTag());
    }


    /**
     * 获取当前本地版本号
     */
    public void fetchLocalVersion(GetCurrentLocalVersionListener getCurrentLocalVersionListener) {
        if (getCurrentLocalVersionListener != null) {
            // Calls the listener synchronously on the caller's thread with the web version from
            // the web view manager; with a null listener nothing is read.
            getCurrentLocalVersionListener.onResult(MyApplicationLike.instance.getWebViewManager().getWebVersion());
        }
    }

    /**
     * 返回首页通知
     */
    public void notifyHomePage() {
        try {
            //返回首页通知
            if (!(activity instanceof MainActivity)) {
                MyApplicationLike.instance.getNotifyManager().sendRefreshWebWorkBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     *
     * @param bean
     */
    public void downloadFunctionFile(DownLoadFileFunctionBean bean, DownLoadFileListener downLoadFileListener) {
        if (bean != null) {
            try {
                // Download URL is the baseUrl stored in Hawk, plus the download action, the file
                // ID and the encoded file name.
                String finalUrl = com.orhanobut.hawk.Hawk.get("baseUrl", "") + "download/download.action?attachmentId=" + bean.getFileID() + "&fileName=" + ContactBuilder.encode(bean.getFileName());
                //查看是否存在
                String path = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
                File file = new File(path);
                if (!file.exists()) {
                    // mkdir creates only the last directory level, and its result is not checked.
                    file.mkdir();
                }
                //检查文件下载中，下载完成
                String filePath = new StringBuilder().append(path).append("/").append(CommonUtil.appendBeforeExtension(bean.getFileID(), bean.getFileName())).toString();
                // A path that resolves outside the download directory stops here with no callback
                // and no dialog.
                if (!isInDirectory(path, filePath)) {
                    return;
                }
                File localFile = new File(filePath);
                // A file already present is reported as success at once and is not fetched again.
                if (localFile.exists()) {
                    if (downLoadFileListener != null) {
                        //本地存在文件
                        downLoadFileListener.onResult(0, "下载成功", filePath);
                    }
                    return;
                }
                //点击下载后，弹框提示是否进行下载
                confirmDownload(finalUrl, filePath, downLoadFileListener, TextUtils.isEmpty(bean.getFileName()) ? getString(R.string.download_prompt_content_no_name) : String.format(getString(R.string.download_prompt_content), bean.getFileName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义下载文件
     *
     * @param url
     */
    public void downloadFileFromUrl(String url, DownLoadFileListener downLoadFileListener) {
        try {
            // An empty URL does nothing and reports nothing to the listener.
            if (!TextUtils.isEmpty(url)) {
                //查看是否存在
                String path = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
                //检查文件下载中，下载完成
                Uri uri = Uri.parse(url);
                // A URL lacking these query parameters yields null for them, and that null is
                // passed on to appendBeforeExtension as it is.
                String attachmentId = uri.getQueryParameter("attachmentId");
                String fileName = uri.getQueryParameter("fileName");
                String filePath = new StringBuilder().append(path).append("/").append(CommonUtil.appendBeforeExtension(attachmentId, fileName)).toString();
                if (!isInDirectory(path, filePath)) {
                    return;
                }
                File localFile = new File(filePath);
                if (localFile.exists()) {
                    if (downLoadFileListener != null) {
                        //本地存在文件
                        downLoadFileListener.onResult(0, "下载成功", filePath);
                    }
                    return;
                }
                //点击下载后，弹框提示是否进行下载
                confirmDownload(url, filePath, downLoadFileListener, TextUtils.isEmpty(fileName) ? getString(R.string.download_prompt_content_no_name) : String.format(getString(R.string.download_prompt_content), fileName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is added to the base so a sibling folder with a shared prefix fails: with dir
     * /d/dl, /d/dl/a.pdf passes, while /d/dl2/a.pdf and /d/dl/../x.pdf (canonical /d/x.pdf) do
     * not. getCanonicalPath may throw IOException, which the callers' catch blocks handle.
     */
    private static boolean isInDirectory(String dir, String filePath) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void confirmDownload(String finalUrl, String filePath, DownLoadFileListener downLoadFileListener, String content) {
        handler.post(() -> {
            showDownloadDialog(finalUrl, filePath, downLoadFileListener, content);
        });
    }

    /**
     * 弹框确认下载
     *
     * @param finalUrl
     * @param filePath
     */
    private void showDownloadDialog(String finalUrl, String filePath, DownLoadFileListener downLoadFileListener, String content) {
        try {
            // Only the positive button starts the download; the negative button calls no listener,
            // so onDownloadResult is not reached.
            new PromptDialog(getContext(), new PromptDialog.OnButtonClickListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    downloadWebFile(finalUrl, filePath, downLoadFileListener);
                }

                @Override
                public void onNegative() {

                }
            }).setTitle(getString(R.string.download_prompt)).setMessage(content).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadWebFile(String finalUrl, String filePath, DownLoadFileListener downLoadFileListener) {
        try {
            //开启下载动画
            showLoading(getString(R.string.loading_download));
            // Every status, success or failure, is passed to the listener with the target
            // filePath; progress and call notifications are ignored.
            ApiServiceManager.downloadWebFile(finalUrl, filePath, new ApiSerivceDownLoadWebFileListener() {
                @Override
                public void onDownStatus(int code, String msg) {
                    if (downLoadFileListener != null) {
                        //下载状态
                        downLoadFileListener.onResult(code, msg, filePath);
                    }
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void call(okhttp3.Call call) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打电话
     *
     * @param map
     */
    public void callPhone(Map<String, String> map) {
        try {
            String tel = map.get("tel");
            // The whole tel value is parsed as a URI and handed to the activity to dial.
            Uri dataUri = Uri.parse(tel);
            activity.dialNumber(dataUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发短信
     *
     * @param map
     */
    public void sendSms(Map<String, String> map) {
        try {
            String smssto = map.get("smsto");
            // The smsto value is parsed as a URI and passed to the activity to open the message
            // screen.
            Uri smsToUri = Uri.parse(smssto);
            activity.openSmsTo(smsToUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求刷新token
     *
     * @param map
     */
    public void saveRefreshToken(Map<String, String> map) {
        try {
            // Parses args into a token bean and stores it in Hawk under getToken; a null result
            // leaves the stored token unchanged.
            GetTokenBean refreshTokenBean = MyApplicationLike.instance.getWebViewManager().parseGetToken(map.get("args"));
            if (refreshTokenBean != null) {
                LogManager.logMessage("refreshToken");
                com.orhanobut.hawk.Hawk.put("getToken", refreshTokenBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新父页面
     */
    public void refreshMainPage() {
        try {
            //返回首页通知
            if (!(activity instanceof MainActivity)) {
                MyApplicationLike.instance.getNotifyManager().sendRefreshWebWorkBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前页面
     */
    public void closeCurrentPage(WebView webView) {
        try {
            // Inside MainActivity the page is kept; elsewhere the web history steps back one
            // entry, and the activity is finished only when there is no history.
            if (!(activity instanceof MainActivity)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回退到某页面
     */
    public void backToPage(WebView webView, Map<String, String> map) {
        try {
            LogManager.logMessage("backToPage:" + map);
            //自定义跳转
            BackToPageBean backToPageBean = MyApplicationLike.instance.getWebViewManager().parseBackToPage(map.get("args"));
            if (backToPageBean == null) {
                return;
            }
            // A refresh flag of 1 refreshes the parent page before any navigation.
            if (backToPageBean.getRefresh() == 1) {
                //刷新父页面
                refreshMainPage();
            }
            // CommonUtil.parseInt turns the page's backCount text into a step count; only negative
            // values navigate.
            int backCount = CommonUtil.parseInt(backToPageBean.getBackCount());
            LogManager.logMessage("backToPage-backCount:" + backCount);
            if (backCount >= 0) {

            } else {
                // MainActivity ignores the back request; other activities need a web view to go
                // on.
                if (activity instanceof MainActivity) {
                } else {
                    if (webView == null) {
                        return;
                    }
                    // With backCount -2 the view goes back two history entries if it has them;
                    // with fewer, the activity is finished instead.
                    if (webView.canGoBackOrForward(backCount)) {
                        webView.goBackOrForward(backCount);
                    } else {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传递位置信息给前端
     *
     * @param webView
     * @param location
     * @param tag
     */
    private void sendLocationToWeb(MyWebview webView, Location location, String tag) {
        // The reply starts as code 500 with no data, so a null location or a failure below still
        // sends a result to the page.
        String locationInfo = MyApplicationLike.instance.getWebViewManager().buildResultJson(500, null, "定位");
        try {
            // Both coordinates must be above zero; a zero or negative longitude or latitude keeps
            // the code-500 reply.
            if (location != null && location.getLongitude() > 0 && location.getLatitude() > 0) {
                RequestLocationBean requestLocationBean = new RequestLocationBean();
                requestLocationBean.setLongitude(location.getLongitude() + "");
                requestLocationBean.setLatitude(location.getLatitude() + "");
                // The address is read from the location extras under the key loation_address and
                // stays empty when the extras or the key are missing.
                Bundle bundle = location.getExtras();
                String address = "";
                if (bundle != null) {
                    if (bundle.containsKey("loation_address")) {
                        address = bundle.getString("loation_address");
                    }
                }
                requestLocationBean.setAddresses(address);
                Gson gson = new Gson();
                String data = gson.toJson(requestLocationBean);
                // On success the bean's JSON becomes the data of a code-10000 reply.
                locationInfo = MyApplicationLike.instance.getWebViewManager().buildResultJson(10000, data, "定位");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local so the posted lambda can capture it.
        String finalLocationInfo = locationInfo;
        try {
            handler.post(() -> {
                sendLocationResult(webView, finalLocationInfo, tag);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendLocationResult(MyWebview webView, String finalLocationInfo, String tag) {
        // Runs the JavaScript built from the reply and the request tag in the page.
        MyApplicationLike.instance.getWebViewManager().runJs(webView, MyApplicationLike.instance.getWebViewManager().setLocationInfoJs(finalLocationInfo, tag));
    }


    /**
     * 默认超时时间10s
     * 请求定位权限
     *
     * @param locationFunctionBean
     */
    public void requestLocationPermission(LocationFunctionBean locationFunctionBean, RequestLocationListener requestLocationListener) {
        try {
            RxPermissions rxPermissions = new RxPermissions(activity);
            // Emits true when the user refused before; blockingSubscribe waits for that value on
            // the calling thread.
            rxPermissions.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    .blockingSubscribe(aBoolean -> {
                        // Rationale true with both permissions granted goes straight to locating.
                        if (aBoolean && rxPermissions.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)
                                && rxPermissions.isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            requestLocation(locationFunctionBean, requestLocationListener);
                        } else {
                            if (aBoolean) { // refused before: why it is needed, then the request again
                                ToastUtil.showToast(getResources().getString(R.string.permission_deny_location));
                            }
                            // Every other case asks for both permissions; the request emits true
                            // only if both are granted, and a refusal opens the activity's
                            // permission-denied dialog.
                            rxPermissions.request(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                    .subscribe(aBoolean1 -> {
                                        if (aBoolean1) {
                                            requestLocation(locationFunctionBean, requestLocationListener);
                                        } else {
                                            activity.showPermissionDeniedDialog(false, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLocation(LocationFunctionBean locationFunctionBean, RequestLocationListener requestLocationListener) {
        try {
            // Timeout task that stops locating and reports null.
            Runnable mRunnable = () -> {
                onLocationTimeout(requestLocationListener);
            };
            // Each received location cancels the pending timeout, converts the coordinates through
            // the location manager, reports the Location or null, then stops location updates.
            MyApplicationLike.instance.getBDLocationManager().startLocation(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    //移除超时回调
                    handler.removeCallbacks(mRunnable);
                    if (bdLocation != null) {
                        double longitude = MyApplicationLike.instance.getBDLocationManager().getConvertedLongitude(bdLocation);
                        double latitude = MyApplicationLike.instance.getBDLocationManager().getConvertedLatitude(bdLocation);
                        Location location = MyApplicationLike.instance.getBDLocationManager().toLocation(bdLocation, longitude, latitude);
                        if (requestLocationListener != null) {
                            //定位
                            requestLocationListener.onResult(location);
                        }
                    } else {
                        if (requestLocationListener != null) {
                            //定位
                            requestLocationListener.onResult(null);
                        }
                    }
                    MyApplicationLike.instance.getBDLocationManager().stopLocation();
                }
            });
            // Timeout falls back to 10000 ms when the bean is null or its timeout is zero or less:
            // a timeout of 3000 waits 3000 ms, while 0 waits 10000 ms.
            handler.postDelayed(mRunnable, locationFunctionBean != null && locationFunctionBean.getTimeoutTime() > 0 ? locationFunctionBean.getTimeoutTime() : 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 超时取消定位
     *
     * @param requestLocationListener
     */
    private static void onLocationTimeout(RequestLocationListener requestLocationListener) {
        // Stops locating before reporting null, so the page gets the code-500 reply from
        // sendLocationToWeb.
        MyApplicationLike.instance.getBDLocationManager().stopLocation();
        if (requestLocationListener != null) {
            requestLocationListener.onResult(null);
        }
    }
}
