/*
 * Holds the web-shell helpers for the app's Tencent X5 web view. It decides where pages load from:
 * an online base URL, an unpacked offline package, or the bundled assets. It also builds the
 * storage folders around them. Pages call native code by opening URLs with the jhoabrowser, tel or
 * smsto scheme; the query is split into args and tag, and the args JSON is parsed into function
 * beans. Replies go back the other way: buildResultJson wraps a code and business JSON, a *Js
 * builder places it in a window.* call, and runJs runs that script in the web view. The class has
 * no fields, so every call reads the values currently stored in Hawk.
 */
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
        // A stored webLoadModel of 0 (also the default when nothing is stored) means local
        // loading; any other value means online loading from the stored baseUrl.
        int webLoadModel = Hawk.get("webLoadModel", 0);
        if (webLoadModel != 0) {
            //在线加载
            return Hawk.get("baseUrl", "");
        }
        // A local package path is used only while its file still exists. A path whose file is gone
        // is cleared in Hawk, so later calls go straight to the bundled assets.
        String loadWebViewFilePath = Hawk.get("loadWebViewFilePath", "");
        if (!TextUtils.isEmpty(loadWebViewFilePath)) {
            File file = new File(loadWebViewFilePath);
            if (file.exists()) {
                return "file://" + loadWebViewFilePath;
            }
            Hawk.put("loadWebViewFilePath", "");
        }
        String wwwDirBase = getWwwDir("/android_asset");
        return "file://" + wwwDirBase;
    }

    public String getErrorPageUrl(String indexUrl) {
        // indexUrl must end with "/", since the page path is appended with no separator.
        return indexUrl + "OAPlus/error.html";
    }

    public String getInitStoreUrl(String indexUrl) {
        // The URL ends at "access_token=", so the caller appends the token itself, as
        // getStorageKey does.
        return indexUrl + "OAPlus/initStore.html?access_token=";
    }

    public boolean hasLocalWebFile() {
        // Unlike getBaseUrl, this check leaves a stale stored path in place.
        String loadWebViewFilePath = Hawk.get("loadWebViewFilePath", "");
        if (TextUtils.isEmpty(loadWebViewFilePath)) {
            return false;
        }
        return new File(loadWebViewFilePath).exists();
    }

    public String getOfflinePackagePath() {
        return getUnzipDirPath() + "/OAPlus.zip";
    }

    public String getUnzipDirPath() {
        try {
            // The canonical path resolves symlinks. If that lookup throws, the absolute path of
            // the same files directory is used instead.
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

    public String getAppDownloadDir(String folder) {
        // Uses the shared external storage root rather than an app-private folder. With folder
        // "document", the result is <external>/download/<app subfolder>/document.
        return Environment.getExternalStorageDirectory().getPath() + "/download/com.yz.zhxt/" + folder;
    }

    public String getDocumentDir() {
        return getAppDownloadDir("document");
    }

    public String getMeetingDir() {
        return MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/meeting";
    }

    public String getImageSaveDir() {
        return getZhxtDir("image");
    }

    public String getZhxtDir(String folder) {
        // With folder "image" the result is <external>/zhxt/image/. With an empty or null folder
        // it stays <external>/zhxt/, and both forms end in a slash.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/zhxt/");
        String dir = sb.toString();
        if (!TextUtils.isEmpty(folder)) {
            dir = dir + folder + "/";
        }
        return dir;
    }

    public String getWwwDir(String rootPath) {
        return rootPath + "/www/";
    }

    public String getStylesImageUrl() {
        return getBaseUrl() + "OAPlus/styles/images/";
    }

    public String buildDownloadFilePath(String fileName, String suffix) {
        try {
            String downloadDir = getDownloadDir();
            File file = new File(downloadDir);
            // mkdir creates only the last directory level.
            if (!file.exists()) {
                file.mkdir();
            }
            // A null suffix is turned into "" so that concatenation does not insert the text
            // "null" into the file name.
            if (TextUtils.isEmpty(suffix)) {
                suffix = "";
            }
            // The result is the download dir, a slash, the base name from ContactBuilder, the
            // suffix, a dot and the extension from ContactBuilder. Any exception gives "" rather
            // than null.
            return downloadDir + "/" + ContactBuilder.getFileNameWithoutExtension(fileName) + suffix + "." + ContactBuilder.getFileExtension(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getWebVersion() {
        String version;
        boolean hasLocalFile = hasLocalWebFile();
        UploadWebFileBean uploadWebFileBean = Hawk.get("UploadWebFileBean", null);
        // The stored version counts only when the local package file exists and the stored bean
        // has a non-empty version; otherwise the fixed fallback "1.0.4" is reported.
        if (hasLocalFile && uploadWebFileBean != null && !TextUtils.isEmpty(uploadWebFileBean.getVersion())) {
            version = uploadWebFileBean.getVersion();
        } else {
            version = "1.0.4";
        }
        return version;
    }


    public boolean isJsBridgeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                return false;
            }
            // A URL with the tel or smsto scheme is treated as a bridge call too, so the caller
            // handles it instead of the web view navigating to it.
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


    public Map<String, String> parseJsBridgeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                return null;
            }
            // For jhoabrowser URLs the host names the requested function. A URL with no host gives
            // null.
            if (TextUtils.equals(uri.getScheme(), "jhoabrowser")) {
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    return null;
                }
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("host", host);
                Map<String, String> argsAndTag = parseArgsAndTag(uri.getQuery());
                // A query without both args and tag still yields a map holding only "host".
                if (!(argsAndTag == null || argsAndTag.isEmpty())) {
                    hashMap.putAll(argsAndTag);
                }
                return hashMap;
            } else if (TextUtils.equals(uri.getScheme(), "tel")) {
                Map<String, String> hashMap = new HashMap<>();
                // tel and smsto map the whole original URL under the scheme name, leaving it to
                // the caller to dial or open messaging.
                hashMap.put("tel", url);
                return hashMap;
            } else if (TextUtils.equals(uri.getScheme(), "smsto")) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("smsto", url);
                return hashMap;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public AudioFunctionBean parseAudioFunction(String json, String tag) {
        try {
            // Every parse*Function method follows the same steps: extract the inner business JSON,
            // let Gson build the bean, then store the tag on it. Empty input or any exception
            // yields null.
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            AudioFunctionBean functionBean = new Gson().fromJson(businessJson, AudioFunctionBean.class);
            if (functionBean != null) {
                functionBean.setTag(tag);
            }
            return functionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SelectImgFunctionBean parseSelectImgFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            SelectImgFunctionBean functionBean = new Gson().fromJson(businessJson, SelectImgFunctionBean.class);
            if (functionBean != null) {
                functionBean.setTag(tag);
            }
            return functionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UploadFileFunctionBean parseUploadFileFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            UploadFileFunctionBean functionBean = new Gson().fromJson(businessJson, UploadFileFunctionBean.class);
            if (functionBean != null) {
                functionBean.setTag(tag);
            }
            return functionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LocationFunctionBean parseLocationFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            LocationFunctionBean functionBean = new Gson().fromJson(businessJson, LocationFunctionBean.class);
            if (functionBean != null) {
                functionBean.setTag(tag);
            }
            return functionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ShowImageFunctionBean parseShowImageFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            ShowImageFunctionBean functionBean = new Gson().fromJson(businessJson, ShowImageFunctionBean.class);
            // picUrlList carries several URLs in one string. CommonUtil.splitByDoubleBar splits
            // it, and the bean's list is replaced only when that yields at least one entry.
            if (functionBean != null
                    && !TextUtils.isEmpty(functionBean.getPicUrlList())) {
                ArrayList<String> picUrls = CommonUtil.splitByDoubleBar(functionBean.getPicUrlList());
                if (!picUrls.isEmpty()) {
                    functionBean.setList(picUrls);
                }
            }
            return functionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DownLoadFileFunctionBean parseDownLoadFileFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            DownLoadFileFunctionBean downLoadFileFunctionBean = new Gson().fromJson(businessJson, DownLoadFileFunctionBean.class);
            if (downLoadFileFunctionBean != null) {
                downLoadFileFunctionBean.setTag(tag);
            }
            return downLoadFileFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DownLoadFileByWPSFunctionBean parseDownLoadFileByWpsFunction(String json, String tag) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            DownLoadFileByWPSFunctionBean downLoadFileFunctionBean = new Gson().fromJson(businessJson, DownLoadFileByWPSFunctionBean.class);
            if (downLoadFileFunctionBean != null) {
                downLoadFileFunctionBean.setTag(tag);
            }
            return downLoadFileFunctionBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic form of the parsers above. The tag is stored only when the class is a
     * FunctionBaseBean; other types come back as Gson built them.
     */
    public <T> T parseFunction(String json, String tag, Class<T> cls) {
        try {
            String businessJson = extractBusinessJson(json, tag);
            if (TextUtils.isEmpty(businessJson)) {
                return null;
            }
            T t = new Gson().fromJson(businessJson, cls);
            if (t instanceof FunctionBaseBean) {
                FunctionBaseBean functionBean = (FunctionBaseBean) t;
                if (functionBean != null) {
                    functionBean.setTag(tag);
                }
            }
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String extractBusinessJson(String json, String tag) {
        try {
            // The tag is only checked for emptiness here; it does not choose which JSON is read.
            if (TextUtils.isEmpty(json) || TextUtils.isEmpty(tag)) {
                return null;
            }
            // The outer JSON is read as a BaseFunctionBean. Its businessJson value is then read by
            // fastjson as a String, which unwraps one level of JSON string encoding to reach the
            // inner JSON text. A JSON "null" input makes baseFunctionBean null, and the catch
            // turns that into a null result.
            BaseFunctionBean baseFunctionBean = new Gson().fromJson(json, BaseFunctionBean.class);
            return JSON.parseObject(baseFunctionBean.getBusinessJson(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public GetTokenBean parseGetToken(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Token, back-to-page and nav-bar requests are read from the JSON as given, with no
            // businessJson unwrapping.
            return new Gson().fromJson(json, GetTokenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public BackToPageBean parseBackToPage(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return new Gson().fromJson(json, BackToPageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UpdateNavBarStyleBean parseUpdateNavBarStyle(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return new Gson().fromJson(json, UpdateNavBarStyleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Map<String, String> parseArgsAndTag(String query) {
        try {
            if (!TextUtils.isEmpty(query)) {
                // Both keys are found by plain substring search and may appear in either order.
                // The value before the later key ends one character before it, which drops the
                // separating "&".
                boolean contains = query.contains("args=");
                int argsIndex = contains ? query.indexOf("args=") : -1;
                int tagIndex = query.contains("tag=") ? query.indexOf("tag=") : -1;
                if (argsIndex >= 0 && tagIndex >= 0) {
                    String args;
                    String tag;
                    if (argsIndex < tagIndex) {
                        // For "args=XXXX&tag=YY", argsIndex is 0 and tagIndex is 10. args =
                        // substring(5, 9) = "XXXX" and tag = substring(14) = "YY".
                        args = query.substring(argsIndex + 5, tagIndex - 1);
                        tag = query.substring(tagIndex + 4);
                    } else {
                        // For "tag=YY&args=XXXX", tagIndex is 0 and argsIndex is 7. tag =
                        // substring(4, 6) = "YY" and args = substring(12) = "XXXX".
                        tag = query.substring(tagIndex + 4, argsIndex - 1);
                        args = query.substring(argsIndex + 5);
                    }
                    if (!TextUtils.isEmpty(args)
                            && !TextUtils.isEmpty(tag)) {
                        // Both values go through ArgsCodec.decode before use. A decoding exception
                        // falls into the catch and gives null.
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


    public String buildUploadResultJs(int code, UploadFileBean uploadFileBean, String name) {
        try {
            List arrayList = new ArrayList();
            // The single bean is wrapped in a list, so businessJson becomes a one-element JSON
            // array.
            arrayList.add(uploadFileBean);
            return buildResultJson(code, new Gson().toJson(arrayList).toString(), name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public String buildResultJson(int code, String businessJson, String name) {
        try {
            ResultJsBean resultJsBean = new ResultJsBean();
            // The code is sent as a string. Only 10000 counts as success and picks the success
            // message; every other code picks the failure message, and both messages begin with
            // name.
            resultJsBean.setCode(code + "");
            resultJsBean.setBusinessJson(businessJson);
            StringBuilder stringBuilder = new StringBuilder();
            if (code == 10000) {
                stringBuilder.append(name).append("获取成功");
            } else {
                stringBuilder.append(name).append("获取失败");
            }
            resultJsBean.setMessage(stringBuilder.toString());
            return new Gson().toJson(resultJsBean);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String setAudioInfoJs(String resultJson, String tag) {
        // resultJson and tag are pasted in as JS expressions, with no quoting. The caller must
        // pass valid JS, such as JSON text and an already quoted or numeric tag.
        return "window.setAudioInfo(" + resultJson + "," + tag + ");";
    }

    public String setLocalImgInfoJs(String resultJson, String tag) {
        return "window.setLocalImgInfo(" + resultJson + "," + tag + ");";
    }

    public String uploadFilesInfoJs(String resultJson, String tag) {
        return "window.uploadFilesInfoForJC(" + resultJson + "," + tag + ");";
    }

    public String getFileEditStatusJs(String status) {
        // Here the value is quoted by toJsStringLiteral, so plain text can be passed in.
        return "window.getFileEditStatus(" + toJsStringLiteral(status) + ");";
    }

    public String scanLocationHrefJs(String href) {
        return "window.scanLocationHref(" + toJsStringLiteral(href) + ");";
    }

    public String scanningInfoJs(String str, String str2, String str3) {
        // Only the first argument is quoted; str2 and str3 are inserted as JS expressions.
        return "window.ScanningInfo(" + toJsStringLiteral(str) + "," + str2 + "," + str3 + ");";
    }

    public String setLocationInfoJs(String resultJson, String tag) {
        return "window.setLocationInfo(" + resultJson + "," + tag + ");";
    }

    public String setCurrentLocalVersionJs(String version) {
        return "window.setCurrentLocalVersion(" + toJsStringLiteral(version) + ");";
    }

    private String toJsStringLiteral(String text) {
        // Gson writes the text as a JSON string literal with quotes and escapes, which is also
        // valid JS. For a"b the result is "a\"b". A null becomes the four-letter string "null"
        // through String.valueOf, not the JS value null.
        return new Gson().toJson(String.valueOf(text));
    }

    public void runJs(WebView webView, String js) {
        try {
            // From API 19 the script is evaluated directly and its return value is ignored by the
            // empty callback. Older versions load it as a javascript: URL instead.
            if (Build.VERSION.SDK_INT >= 19) {
                LogManager.logTaggedDebug("WebViewManager", "optionJs-" + js);
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                return;
            }
            webView.loadUrl(wrapJavascript(js));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String wrapJavascript(String js) {
        // For "foo()" this gives javascript:(function(){ foo();})(). The function wrapper keeps
        // the script's variables out of the page's global scope.
        return new StringBuffer().append("javascript:(function(){ ").append(js).append(";")
                .append("})()").toString();
    }

    public boolean isHtmlUrl(String filesUrl) {
        try {
            // A case-insensitive match anywhere in the string, so "x.HTML?id=1" and a query
            // containing ".html" both count.
            return !TextUtils.isEmpty(filesUrl) && filesUrl.toLowerCase().contains(".html");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isHttpUrl(String filesUrl) {
        try {
            // Also matches when the scheme text appears anywhere, not only at the start.
            return !TextUtils.isEmpty(filesUrl)
                    && (filesUrl.toLowerCase().contains("http://") || filesUrl.toLowerCase()
                    .contains("https://"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAppKey(String url) {
        try {
            return !TextUtils.isEmpty(url) && url.toLowerCase().contains("appkey-");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String resolveRelativePath(String path) {
        try {
            if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("../")) {
                return path.replace("../", getBaseUrl() + "OAPlus/view/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLuceneListUrl() {
        try {
            // The fixed search page is resolved against the same OAPlus/view/ root as
            // resolveRelativePath, keeping its preset query parameters.
            return "../lucene/luceneList.html?title=%E5%85%A8%E6%96%87%E6%A3%80%E7%B4%A2&newpage=1&newWebView=1&hideShare=1".replace("../", getBaseUrl() + "OAPlus/view/");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String buildScanCodeUrl(String code) {
        try {
            String pageUrl = "../login/scanCode.html".replace("../", getBaseUrl() + "OAPlus/view/");
            GetTokenBean getTokenBean = Hawk.get("getToken", null);
            // With no stored token the parameter is still sent, with an empty value.
            String access_token = getTokenBean != null ? getTokenBean.getAccess_token() : "";
            StringBuffer stringBuffer = new StringBuffer();
            Uri.Builder buildUpon = Uri.parse(pageUrl).buildUpon();
            buildUpon.appendQueryParameter("access_token", access_token);
            buildUpon.appendQueryParameter("appType", "undefined");
            // A scanned value that already holds "code=" is appended raw after "&", unencoded. Any
            // other value is added as an encoded code parameter, e.g. "abc" gives
            // ...scanCode.html?access_token=T&appType=undefined&code=abc. A null code throws
            // inside the try and gives "".
            if (code.contains("code=")) {
                return buildUpon.build().toString() + "&" + code;
            }
            buildUpon.appendQueryParameter("code", code);
            return buildUpon.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getAudioRecordDir() {
        String dir = "";
        try {
            // The folder lives in the app's internal cache. Its path is returned even when mkdirs
            // fails; only an exception before assignment leaves it "".
            dir = MyApplicationLike.instance.getApplication().getCacheDir() + "/audioRecoder/";
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    public void clearCache() {
        try {
            // createInstance must run before CookieSyncManager.getInstance in the pre-21 branch,
            // so it is called first on every path.
            CookieSyncManager.createInstance(MyApplicationLike.instance.getApplication().getApplicationContext());
            CookieManager instance = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later, flush writes the cookie removal to storage. The older
                // branch uses CookieSyncManager.sync for the same purpose.
                instance.removeSessionCookies(null);
                instance.removeAllCookie();
                instance.flush();
            } else {
                instance.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            // Clears the web storage data of all origins, including the localStorage that
            // getStorageKey and getLocalStorage refer to.
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The init-store page of the web root, with the access token: loading it registers the web localStorage there. */
    public String getStorageKey(String indexUrl) {
        return getInitStoreUrl(indexUrl) + MyApplicationLike.instance.getHawkManager().getAccessToken();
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
        // String.valueOf turns a null URL into "null", so a view with no page only matches a root
        // that starts with "null".
        return webView != null && String.valueOf(webView.getUrl()).startsWith(indexUrl) ? webView : null;
    }

    /** Drops the web views' cached pages (cookies stay), so that pages load again from the current root. */
    public void reset() {
        QbSdk.clearAllWebViewCache(MyApplicationLike.instance.getApplication(), false);
    }
}
