package com.yz.yzoa.manager;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.yz.audiorecoder.model.AudioFunctionBean;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.BackToPageBean;
import com.yz.yzoa.model.BaseFunctionBean;
import com.yz.yzoa.model.DownLoadFileByWPSFunctionBean;
import com.yz.yzoa.model.DownLoadFileFunctionBean;
import com.yz.yzoa.model.FunctionBaseBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.LocationFunctionBean;
import com.yz.yzoa.model.ResultJsBean;
import com.yz.yzoa.model.SelectImgFunctionBean;
import com.yz.yzoa.model.ShowImageFunctionBean;
import com.yz.yzoa.model.UpdateNavBarStyleBean;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UploadFileFunctionBean;
import com.yz.yzoa.model.UploadWebFileBean;
import com.yz.yzoa.util.ArgsCodec;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WEB层细节工具
 */
public class OaWebHelper {

    public String getBaseUrl() {
        int webLoadModel = Hawk.get("webLoadModel", 0);
        if (webLoadModel != 0) {
            //在线加载
            return Hawk.get("baseUrl", "");
        }
        String loadWebViewFilePath = Hawk.get("loadWebViewFilePath", "");
        if (!TextUtils.isEmpty(loadWebViewFilePath)) {
            File file = new File(loadWebViewFilePath);
            if (file.exists()) {
                return "file://" + loadWebViewFilePath;
            }
            Hawk.put("loadWebViewFilePath", "");
        }
        String wwwDirBase = getLoadFilePath("/android_asset");
        return "file://" + wwwDirBase;
    }

    public String getErrorPageUrl(String indexUrl) {
        return indexUrl + "OAPlus/error.html";
    }

    public String getUserStorageKeyPrefix(String indexUrl) {
        return indexUrl + "OAPlus/initStore.html?access_token=";
    }

    public boolean hasLocalWebFile() {
        String loadWebViewFilePath = Hawk.get("loadWebViewFilePath", "");
        if (TextUtils.isEmpty(loadWebViewFilePath)) {
            return false;
        }
        return new File(loadWebViewFilePath).exists();
    }

    public String getDownloadFilePath() {
        return getUnzipDirPath() + "/OAPlus.zip";
    }

    public String getUnzipDirPath() {
        try {
            return MyApplicationLike.instance.getApplication().getFilesDir().getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            return MyApplicationLike.instance.getApplication().getFilesDir().getAbsolutePath();
        }
    }

    public String getDownloadDir() {
        return MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/download";
    }

    public String getCacheDirPath() {
        return MyApplicationLike.instance.getApplication().getExternalCacheDir().getAbsolutePath() + "/download";
    }

    public String getAppDownloadDir(String str2) {
        return Environment.getExternalStorageDirectory().getPath() + "/download/com.yz.zhxt/" + str2;
    }

    public String getDocumentDir() {
        return getAppDownloadDir("document");
    }

    public String getDownloadDirPath() {
        return MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/meeting";
    }

    public String getImageSaveDir() {
        return getZhxtDir("image");
    }

    public String getZhxtDir(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/zhxt/");
        String stringBuilder = sb.toString();
        if (!TextUtils.isEmpty(str)) {
            stringBuilder = stringBuilder + str + "/";
        }
        return stringBuilder;
    }

    public String getLoadFilePath(String str2) {
        return str2 + "/www/";
    }

    public String getStylesImageUrl() {
        return getBaseUrl() + "OAPlus/styles/images/";
    }

    public String buildDownloadFilePath(String str2, String str3) {
        try {
            String str4 = getDownloadDir();
            File file = new File(str4);
            if (!file.exists()) {
                file.mkdir();
            }
            if (TextUtils.isEmpty(str3)) {
                str3 = "";
            }
            return str4 + "/" + ContactBuilder.getFileNameWithoutExtension(str2) + str3 + "." + ContactBuilder.getFileExtension(str2);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getWebVersion() {
        String version;
        boolean z = hasLocalWebFile();
        UploadWebFileBean uploadWebFileBean = Hawk.get("UploadWebFileBean", null);
        if (z && uploadWebFileBean != null && !TextUtils.isEmpty(uploadWebFileBean.getVersion())) {
            version = uploadWebFileBean.getVersion();
        } else {
            version = "1.0.4";
        }
        return version;
    }


    public boolean isJsBridgeUrl(String str) {
        try {
            Uri uri = Uri.parse(str);
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                return false;
            }
            if (!TextUtils.equals(uri.getScheme(), "jhoabrowser") &&
                    !TextUtils.equals(uri.getScheme(), "tel")) {
                return TextUtils.equals(uri.getScheme(), "smsto");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public Map<String, String> parseJsBridgeUrl(String str) {
        try {
            Uri uri = Uri.parse(str);
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                return null;
            }
            if (TextUtils.equals(uri.getScheme(), "jhoabrowser")) {
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    return null;
                }
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("host", host);
                Map<String, String> b = parseArgsAndTag(uri.getQuery());
                if (!(b == null || b.isEmpty())) {
                    hashMap.putAll(b);
                }
                return hashMap;
            } else if (TextUtils.equals(uri.getScheme(), "tel")) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("tel", str);
                return hashMap;
            } else if (TextUtils.equals(uri.getScheme(), "smsto")) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("smsto", str);
                return hashMap;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public AudioFunctionBean parseAudioFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            AudioFunctionBean audioFunctionBean = new Gson().fromJson(a, AudioFunctionBean.class);
            if (audioFunctionBean != null) {
                audioFunctionBean.setTag(str2);
            }
            return audioFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SelectImgFunctionBean parseSelectImgFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            SelectImgFunctionBean audioFunctionBean = new Gson().fromJson(a, SelectImgFunctionBean.class);
            if (audioFunctionBean != null) {
                audioFunctionBean.setTag(str2);
            }
            return audioFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UploadFileFunctionBean parseUploadFileFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            UploadFileFunctionBean audioFunctionBean = new Gson().fromJson(a, UploadFileFunctionBean.class);
            if (audioFunctionBean != null) {
                audioFunctionBean.setTag(str2);
            }
            return audioFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LocationFunctionBean parseLocationFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            LocationFunctionBean audioFunctionBean = new Gson().fromJson(a, LocationFunctionBean.class);
            if (audioFunctionBean != null) {
                audioFunctionBean.setTag(str2);
            }
            return audioFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ShowImageFunctionBean parseShowImageFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            ShowImageFunctionBean audioFunctionBean = new Gson().fromJson(a, ShowImageFunctionBean.class);
            if (audioFunctionBean != null
                    && !TextUtils.isEmpty(audioFunctionBean.getPicUrlList())) {
                ArrayList<String> b = CommonUtil.splitByDoubleBar(audioFunctionBean.getPicUrlList());
                if (!b.isEmpty()) {
                    audioFunctionBean.setList(b);
                }
            }
            return audioFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DownLoadFileFunctionBean parseDownLoadFileFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            DownLoadFileFunctionBean downLoadFileFunctionBean = new Gson().fromJson(a, DownLoadFileFunctionBean.class);
            if (downLoadFileFunctionBean != null) {
                downLoadFileFunctionBean.setTag(str2);
            }
            return downLoadFileFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DownLoadFileByWPSFunctionBean parseDownLoadFileByWpsFunction(String str, String str2) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            DownLoadFileByWPSFunctionBean downLoadFileFunctionBean = new Gson().fromJson(a, DownLoadFileByWPSFunctionBean.class);
            if (downLoadFileFunctionBean != null) {
                downLoadFileFunctionBean.setTag(str2);
            }
            return downLoadFileFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T parseFunction(String str, String str2, Class<T> cls) {
        try {
            String a = extractBusinessJson(str, str2);
            if (TextUtils.isEmpty(a)) {
                return null;
            }
            T t = new Gson().fromJson(a, cls);
            if (t instanceof FunctionBaseBean) {
                FunctionBaseBean b = (FunctionBaseBean) t;
                if (b != null) {
                    b.setTag(str2);
                }
            }
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String extractBusinessJson(String str, String str2) {
        try {
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
                return null;
            }
            BaseFunctionBean baseFunctionBean = new Gson().fromJson(str, BaseFunctionBean.class);
            return JSON.parseObject(baseFunctionBean.getBusinessJson(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public GetTokenBean parseGetToken(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return new Gson().fromJson(str, GetTokenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public BackToPageBean parseBackToPage(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return new Gson().fromJson(str, BackToPageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UpdateNavBarStyleBean parseUpdateNavBarStyle(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return new Gson().fromJson(str, UpdateNavBarStyleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Map<String, String> parseArgsAndTag(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                boolean contains = str.contains("args=");
                int indexOf = contains ? str.indexOf("args=") : -1;
                int indexOf2 = str.contains("tag=") ? str.indexOf("tag=") : -1;
                if (indexOf >= 0 && indexOf2 >= 0) {
                    String args;
                    String tag;
                    if (indexOf < indexOf2) {
                        args = str.substring(indexOf + 5, indexOf2 - 1);
                        tag = str.substring(indexOf2 + 4);
                    } else {
                        tag = str.substring(indexOf2 + 4, indexOf - 1);
                        args = str.substring(indexOf + 5);
                    }
                    if (!TextUtils.isEmpty(args)
                            && !TextUtils.isEmpty(tag)) {
                        String decodedArgs = new String(ArgsCodec.decode(args));
                        String decodedTag = new String(ArgsCodec.decode(tag));
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put("args", decodedArgs);
                        hashMap.put("tag", decodedTag);
                        return hashMap;
                    }
                    return null;
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public String buildUploadResultJs(int i, UploadFileBean uploadFileBean, String str) {
        try {
            List arrayList = new ArrayList();
            arrayList.add(uploadFileBean);
            return buildResultJson(i, new Gson().toJson(arrayList).toString(), str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public String buildResultJson(int i, String str, String str2) {
        try {
            ResultJsBean resultJsBean = new ResultJsBean();
            resultJsBean.setCode(i + "");
            resultJsBean.setBusinessJson(str);
            StringBuilder stringBuilder = new StringBuilder();
            if (i == 10000) {
                stringBuilder.append(str2).append("获取成功");
            } else {
                stringBuilder.append(str2).append("获取失败");
            }
            resultJsBean.setMessage(stringBuilder.toString());
            return new Gson().toJson(resultJsBean);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String setAudioInfoJs(String str, String str2) {
        return "window.setAudioInfo(" + str + "," + str2 + ");";
    }

    public String setLocalImgInfoJs(String str, String str2) {
        return "window.setLocalImgInfo(" + str + "," + str2 + ");";
    }

    public String uploadFilesInfoJs(String str, String str2) {
        return "window.uploadFilesInfoForJC(" + str + "," + str2 + ");";
    }

    public String getFileEditStatusJs(String str) {
        return "window.getFileEditStatus(" + toJsStringLiteral(str) + ");";
    }

    public String scanLocationHrefJs(String str) {
        return "window.scanLocationHref(" + toJsStringLiteral(str) + ");";
    }

    public String scanningInfoJs(String str, String str2, String str3) {
        return "window.ScanningInfo(" + toJsStringLiteral(str) + "," + str2 + "," + str3 + ");";
    }

    public String setLocationInfoJs(String str, String str2) {
        return "window.setLocationInfo(" + str + "," + str2 + ");";
    }

    public String setCurrentLocalVersionJs(String str) {
        return "window.setCurrentLocalVersion(" + toJsStringLiteral(str) + ");";
    }

    private String toJsStringLiteral(String str) {
        return new Gson().toJson(String.valueOf(str));
    }

    public void runJs(WebView webView, String str) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                LogManager.logTaggedDebug("WebViewManager", "optionJs-" + str);
                webView.evaluateJavascript(str, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String str) {
                    }
                });
                return;
            }
            webView.loadUrl(wrapJavascript(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String wrapJavascript(String str) {
        return new StringBuffer().append("javascript:(function(){ ").append(str).append(";")
                .append("})()").toString();
    }

    public boolean isLocalPage(String filesUrl) {
        try {
            return !TextUtils.isEmpty(filesUrl) && filesUrl.toLowerCase().contains(".html");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWebPage(String filesUrl) {
        try {
            return !TextUtils.isEmpty(filesUrl)
                    && (filesUrl.toLowerCase().contains("http://") || filesUrl.toLowerCase()
                    .contains("https://"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAppKey(String str) {
        try {
            return !TextUtils.isEmpty(str) && str.toLowerCase().contains("appkey-");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getLocalPageUrl(String str) {
        try {
            if (!TextUtils.isEmpty(str) && str.toLowerCase().contains("../")) {
                return str.replace("../", getBaseUrl() + "OAPlus/view/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLuceneListUrl() {
        try {
            return "../lucene/luceneList.html?title=%E5%85%A8%E6%96%87%E6%A3%80%E7%B4%A2&newpage=1&newWebView=1&hideShare=1".replace("../", getBaseUrl() + "OAPlus/view/");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getRedirectUrl(String str) {
        try {
            String replace = "../login/scanCode.html".replace("../", getBaseUrl() + "OAPlus/view/");
            GetTokenBean getTokenBean = Hawk.get("getToken", null);
            String access_token = getTokenBean != null ? getTokenBean.getAccess_token() : "";
            StringBuffer stringBuffer = new StringBuffer();
            Uri.Builder buildUpon = Uri.parse(replace).buildUpon();
            buildUpon.appendQueryParameter("access_token", access_token);
            buildUpon.appendQueryParameter("appType", "undefined");
            if (str.contains("code=")) {
                return buildUpon.build().toString() + "&" + str;
            }
            buildUpon.appendQueryParameter("code", str);
            return buildUpon.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getAudioRecordDir() {
        String str = "";
        try {
            str = MyApplicationLike.instance.getApplication().getCacheDir() + "/audioRecoder/";
            File file = new File(str);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void clearCache() {
        try {
            CookieSyncManager.createInstance(MyApplicationLike.instance.getApplication().getApplicationContext());
            CookieManager instance = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                instance.removeSessionCookies(null);
                instance.removeAllCookie();
                instance.flush();
            } else {
                instance.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The init-store page of the web root, with the access token: loading it registers the web localStorage there. */
    public String getStorageKey(String indexUrl) {
        return getUserStorageKeyPrefix(indexUrl) + MyApplicationLike.instance.getHawkManager().getAccessToken();
    }

    /** The storage key of the web root the web view shows, or of the current root when there is none. */
    public String getLocalStorage(WebView webView) {
        String url = webView != null ? webView.getUrl() : null;
        if (!TextUtils.isEmpty(url) && url.contains("OAPlus/")) {
            return getStorageKey(url.substring(0, url.indexOf("OAPlus/")));
        }
        return getStorageKey(getBaseUrl());
    }

    /** The app's web view that holds the web localStorage. */
    public WebView getWebView() {
        return MyApplicationLike.instance.getMyWebview();
    }

    /** The app's web view when it shows a page under the given web root. */
    public WebView getWebView(String indexUrl) {
        WebView webView = getWebView();
        return webView != null && String.valueOf(webView.getUrl()).startsWith(indexUrl) ? webView : null;
    }

    /** Drops the web views' cached pages (cookies stay), so that pages load again from the current root. */
    public void reset() {
        QbSdk.clearAllWebViewCache(MyApplicationLike.instance.getApplication(), false);
    }
}
