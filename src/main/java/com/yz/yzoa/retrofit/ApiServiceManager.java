/*
 * Turns each server operation of the app into a static call that reports its outcome to a listener
 * as an integer code, a message and, where there is one, a result object. Most calls build a
 * Retrofit ApiService proxy from RetrofitManager and subscribe on an RxJava IO thread. A small
 * handler then picks a success or failure code, and a notify helper forwards it. File transfers
 * use OkHttp or HttpURLConnection directly. State shared between calls lives in Hawk: the public
 * key stored by fetchPublicKey or checkServerSetting must exist before login encrypts the
 * password, and getAuthorization reads the token stored under "getToken".
 */
package com.yz.yzoa.retrofit;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.listener.ApiSerivceGetDepartAndUserDatasListener;
import com.yz.yzoa.listener.ApiSerivceListDataListener;
import com.yz.yzoa.listener.ApiSerivceString2Listener;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.listener.ApiSerivceUploadFileForBlockListener;
import com.yz.yzoa.listener.ApiSerivceUploadFileListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.RetrofitManager;
import com.yz.yzoa.model.AddAppinfoParams;
import com.yz.yzoa.model.BaseResult;
import com.yz.yzoa.model.BaseResult2;
import com.yz.yzoa.model.CheckBindStatusBean;
import com.yz.yzoa.model.CheckBindStatusParams;
import com.yz.yzoa.model.CheckServerSettingBean;
import com.yz.yzoa.model.CheckServerSettingParams;
import com.yz.yzoa.model.ClientInfo;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.model.GetChannelDataParams;
import com.yz.yzoa.model.GetDepartAndUserDatasBean;
import com.yz.yzoa.model.GetDepartAndUserDatasParams;
import com.yz.yzoa.model.GetMessListParams;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.GetMobileTypeVersionParams;
import com.yz.yzoa.model.GetModulesBean;
import com.yz.yzoa.model.GetModulesUnReadCountItemBean;
import com.yz.yzoa.model.GetMsgInfoParams;
import com.yz.yzoa.model.GetMyPortalBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.model.MessageReminderBean;
import com.yz.yzoa.model.NewsDetail;
import com.yz.yzoa.model.NewsSummary;
import com.yz.yzoa.model.PublicKeyBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.SendNetCallBean;
import com.yz.yzoa.model.SendNetCallParams;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.model.UpdateAllMsgInfoParams;
import com.yz.yzoa.model.UpdateAttachmentStyleParams;
import com.yz.yzoa.model.UpdateMsgInfoParams;
import com.yz.yzoa.model.UpdateMsgReminderParams;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UploadFileForBlockBean;
import com.yz.yzoa.model.UploadPatchFileBean;
import com.yz.yzoa.model.UploadWebFileBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.progress.ProgressHelper;
import com.yz.yzoa.progress.ProgressListener;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.HashUtil;
import com.yz.yzoa.util.RsaUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Has no fields. Every method is static, and anything one call leaves for another is kept in Hawk,
 * in the hawk manager of MyApplicationLike or in RetrofitManager. The success code differs between
 * methods (0, 200 or the server's own code), so callers must check each method's handler to know
 * what counts as success.
 */
public class ApiServiceManager {

    /**
     * 获取公钥
     */
    public static void fetchPublicKey(String httpAdress, boolean isSave, final ApiSerivceString2Listener listener) {
        // Fetches the server's public key. The endpoint path is appended to httpAdress with no
        // separator, so httpAdress must already end in a slash. The listener receives code 0 with
        // the key, -1 when the reply holds no usable key, the error's code when the request fails,
        // and 1 when building or subscribing the request throws on the calling thread.
        try {
            Observable<List<PublicKeyBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).fetchPublicKey(httpAdress + "OASoft/findPublicKey");
            // Both the request and the handling of its result run on RxJava's IO scheduler, so
            // handleKeys and the listener are called on a background thread. A listener that
            // touches views has to switch to the main thread itself. Every Retrofit call in this
            // class uses the same pair of schedulers.
            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<List<PublicKeyBean>>() {

                        @Override
                        public void onNext(List<PublicKeyBean> resultBean) {
                            handleKeys(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // The base subscriber's onSubscribe runs first, then the Disposable
                            // goes to the listener, which gives the caller a handle to cancel the
                            // request while it is in flight.
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleKeys(List<PublicKeyBean> resultBean) {
                            // A null or empty list is a failure. Only the first element is read;
                            // for example, a reply of two entries whose first has an empty key
                            // fails even if the second entry has a key.
                            if (resultBean == null || resultBean.isEmpty()) {
                                notifyString2Result(-1, "获取公钥失败", "", listener);
                                return;
                            }
                            String key = "";
                            if (!TextUtils.isEmpty(resultBean.get(0).getPublicKey())) {
                                key = resultBean.get(0).getPublicKey();
                            }
                            if (TextUtils.isEmpty(key)) {
                                notifyString2Result(-1, "获取公钥失败", "", listener);
                                return;
                            }
                            // With isSave true the key is stored under "publicKey", the entry that
                            // requestToken later encrypts with. With isSave false the key is only
                            // handed to the listener; checkServerSetting is the other place that
                            // stores it.
                            if (isSave) {
                                Hawk.put("publicKey", key);
                            }
                            notifyString2Result(0, "获取公钥成功", key, listener);

                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            // Request errors arrive already converted to
                            // ExceptionHandle.ResponeThrowable; its code and message are forwarded
                            // unchanged and the key is empty.
                            notifyString2Result(throwable.code, throwable.message, "", listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            // This path reports 1, not the -1 that handleKeys uses for an unusable reply, so
            // callers can tell a local exception from a bad reply.
            notifyString2Result(1, "获取公钥失败", "", listener);
        }
    }

    /**
     * 设备有效验证
     */
    public static void checkBindStatus(CheckBindStatusParams bean, final ApiSerivceStringListener listener) {
        // Asks the server whether this device may be used. The params object is sent as given; the
        // decision is made locally from two string flags in the reply, and only code 0 means the
        // device is accepted.
        try {
            Observable<CheckBindStatusBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).checkBindStatus(bean);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<CheckBindStatusBean>() {

                        @Override
                        public void onNext(CheckBindStatusBean resultBean) {
                            handleBindStatus(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleBindStatus(CheckBindStatusBean resultBean) {
                            // A null reply fails with the fixed message, since there is no server
                            // text to show.
                            if (null == resultBean) {
                                notifyStringResult(-1,
                                        "验证设备失败",
                                        listener);
                                return;
                            }
                            // The server message replaces the default text so a rejection can show
                            // the server's reason; if that message is empty, the default is
                            // restored when notifying.
                            String errorMes = "验证设备失败";
                            if (null != resultBean) {
                                errorMes = resultBean.getMessage();
                            }
                            // Accepted when device validation is off ("0"), or when it is on ("1")
                            // and this device is verified ("1"). For example, "0" with "0" passes,
                            // "1" with "1" passes, "1" with "0" fails, and any other or null
                            // validation value fails.
                            if (TextUtils.equals(resultBean.getEquipmentValidation(), "0") ||
                                    (TextUtils.equals(resultBean.getEquipmentValidation(), "1")
                                            && TextUtils.equals(resultBean.getHaveVerifiedEquipment(), "1"))) {
                                notifyStringResult(0,
                                        "验证设备成功",
                                        listener);
                            } else {
                                notifyStringResult(-1,
                                        TextUtils.isEmpty(errorMes) ? "验证设备失败" : errorMes,
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            // Network and conversion errors keep the code and message that
                            // ExceptionHandle produced.
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "验证设备失败",
                    listener);
        }
    }


    /**
     * 登录
     */
    public static void login(final String account, final String pwd, final ApiSerivceStringListener listener) {
        // Runs the token request on the application's thread pool and returns at once, so the RSA
        // encryption and SHA-1 hashing in requestToken never run on the caller's thread; the
        // result arrives only through the listener.
        MyApplicationLike.instance.getThreadPool().execute(() -> {
            ApiServiceManager.requestToken(account, pwd, listener);
        });

    }

    /**
     * 获取token
     */
    private static void requestToken(final String account, final String pwd, final ApiSerivceStringListener listener) {
        // Builds an OAuth2 password-grant form and exchanges it for a token. It reads the public
        // key from Hawk, so fetchPublicKey with isSave or a successful checkServerSetting has to
        // run first. Code 0 means a token was received and stored; -1 covers both an empty token
        // and a local exception.
        try {
            // The current time in milliseconds is appended to the password before encryption, so
            // the ciphertext changes with each attempt. For example, password "abc" at time 1234
            // is encrypted as "abc1234".
            String timeStamp = System.currentTimeMillis() + "";
            StringBuffer stringBuffer = new StringBuffer();
            // The username field carries the account and the encrypted password joined by "$", as
            // in "user01$" followed by the ciphertext. The key is the Hawk entry "publicKey", or
            // an empty string when none was stored.
            stringBuffer.append(account).append("$").append(RsaUtil.rsaEncrypt(pwd + timeStamp, Hawk.get("publicKey", "")));
            Map<String, String> params = new HashMap<>();
            params.put("username", stringBuffer.toString());
            // The password field separately holds the HashUtil SHA-1 result in upper case, so the
            // server receives the hashed password here and the encrypted one inside username.
            params.put("password", HashUtil.sha1(pwd).toUpperCase());
            // grant_type, client_id and client_secret are fixed form fields that identify this
            // client to the token endpoint under the OAuth2 password grant.
            params.put("grant_type", "password");
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("client_secret", "YOUR_CLIENT_SECRET");

            Observable<GetTokenBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getToken(params);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<GetTokenBean>() {

                        @Override
                        public void onNext(GetTokenBean resultBean) {
                            handleToken(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleToken(GetTokenBean resultBean) {
                            // A missing reply or an empty access_token is reported as a wrong
                            // account or password, whatever the server's actual reason was.
                            if (null == resultBean || TextUtils.isEmpty(resultBean.getAccess_token())) {
                                notifyStringResult(-1,
                                        "账号或者密码错误",
                                        listener);
                                return;
                            }
                            // The token is saved together with the account and password before the
                            // listener hears code 0, so a listener reacting to success finds the
                            // token already stored.
                            MyApplicationLike.instance.getHawkManager().saveTokenInfo(resultBean, account, pwd);
                            notifyStringResult(0,
                                    "获取Token成功",
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "账号或者密码错误",
                    listener);
        }
    }

    /**
     * 验证服务器设置信息
     */
    public static void checkServerSetting(String httpAdress,
                                          String username, String pwd, final String publicKey,
                                          final ApiSerivceStringListener listener) {
        // Checks a server address and account before the app switches to that server. Nothing is
        // saved unless the reply's status is "1". The publicKey argument, not the stored key,
        // encrypts the password, so this works with a key fetched by fetchPublicKey with isSave
        // false.
        try {
            // As in fetchPublicKey, the path is appended directly to httpAdress, so the address
            // needs its trailing slash.
            Observable<CheckServerSettingBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).checkServerSetting(httpAdress + "OASoft/login/getAppinfo", createServerSettingParams(username, pwd, publicKey));

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<CheckServerSettingBean>() {

                        @Override
                        public void onNext(CheckServerSettingBean resultBean) {
                            handleSetting(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleSetting(CheckServerSettingBean resultBean) {
                            // Status "1" is the only value treated as success; any other value,
                            // null included, reports the server message or a default text.
                            if (TextUtils.equals(resultBean.getStatus(), "1")) {
                                // These stores happen before initRetrofit(true) and before the
                                // listener is told. By the time the listener sees code 0, the new
                                // key, the settings bean and the server info are all in place, and
                                // Retrofit has been rebuilt.
                                Hawk.put("publicKey", publicKey);
                                Hawk.put("checkServerSetting", resultBean);
                                MyApplicationLike.instance.getHawkManager().saveServerInfo(httpAdress, username, pwd);
                                RetrofitManager.getInstance().initRetrofit(true);
                                notifyStringResult(0, "服务器验证成功", listener);
                            } else {
                                notifyStringResult(-1,
                                        TextUtils.isEmpty(resultBean.getMessage()) ? "服务器验证失败" : resultBean.getMessage(),
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "服务器验证失败",
                    listener);
        }
    }

    /**
     * 加密服务器验证参数
     */
    private static CheckServerSettingParams createServerSettingParams(String strAccount,
                                                                      String strPwd, final String publicKey) {
        // Builds the body for checkServerSetting. The account goes in plain text. The password is
        // RSA-encrypted with the given key after the millisecond timestamp is appended. The client
        // info holds the device id, the app version name and the platform string "android".
        CheckServerSettingParams checkServerSettingParams = new CheckServerSettingParams();
        String timeStamp = String.valueOf(System.currentTimeMillis());

        checkServerSettingParams.setAccount(strAccount);
        // Uses the same scheme as requestToken: password "abc" at time 1234 becomes "abc1234"
        // before encryption, so calls made at different times send different ciphertexts.
        checkServerSettingParams.setPassword(RsaUtil.rsaEncrypt(strPwd + timeStamp, publicKey));
        checkServerSettingParams.setClientInfo(new ClientInfo(
                AppUtil.getDeviceId(MyApplicationLike.instance.getApplication()),
                AppUtil.getVersionName(MyApplicationLike.instance.getApplication()),
                "android"));
        return checkServerSettingParams;
    }

    /**
     * 获取登录用户信息
     */
    public static void queryUserInfo(final ApiSerivceDataListener<QueryByUser> listener) {
        // Loads the profile of the logged-in user with the Bearer header and caches it. Success is
        // judged by a non-empty AppUID rather than by a status code, and is reported as 0 with the
        // bean.
        try {
            Observable<QueryByUser> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).queryByUser(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<QueryByUser>() {

                        @Override
                        public void onNext(QueryByUser resultBean) {
                            handleUser(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleUser(QueryByUser resultBean) {
                            if (TextUtils.isEmpty(resultBean.getAppUID())) {
                                notifyDataResult(-1,
                                        "获取用户信息失败",
                                        null,
                                        listener);
                            } else {
                                // An empty attachment style is replaced with "0" before caching,
                                // so both the bean cached under "queryByUser" and the one given to
                                // the listener carry a non-empty style.
                                if (TextUtils.isEmpty(resultBean.getAttachmentStyle())) {
                                    resultBean.setAttachmentStyle("0");
                                }
                                Hawk.put("queryByUser", resultBean);
                                notifyDataResult(0,
                                        "获取用户信息成功",
                                        resultBean,
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1,
                    "获取用户信息失败",
                    null,
                    listener);
        }
    }

    /**
     * 文件上传
     */
    public static void uploadFile(final int requestId, final String url,
                                  final String filePath,
                                  final ApiSerivceUploadFileListener listener) {
        // Uploads one file asynchronously as a raw body, with its name, offset and size carried in
        // headers. A missing file is reported on the calling thread before any request is made.
        // Network outcomes reach the listener on an OkHttp worker thread, tagged with requestId so
        // several uploads can share one listener.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                notifyUploadResult(requestId, -1, "文件不存在",
                        null, listener);
                return;
            }
            // The request body is the file's bytes as application/octet-stream. OkHttp reads the
            // file when it writes the body, not at this line.
            RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), file);
            // StartPosition is fixed at "0", so the whole file is sent from its first byte.
            // FileSize is the byte length as text, for example "2048" for a 2 KB file. The file
            // name goes through ContactBuilder.encode before it is set as a header value.
            Request request = new Request.Builder().url(url).post(body)
                    .addHeader("Content-Type",
                            "multipart/from-data;charset=utf-8")
                    .addHeader("UploadFileName",
                            ContactBuilder.encode(ContactBuilder.getFileName(filePath)))
                    .addHeader("StartPosition", "0")
                    .addHeader("FileSize", file.length() + "")
                    .addHeader("Authorization", getAuthorization()).build();
            // A new client is built for each upload, with a RequestInterceptor and 30-second
            // connect and write timeouts; the read timeout stays at the OkHttp default.
            new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor(1))
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .build()
                    .newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures, timeouts and cancellation all end here with -1 and a
                    // fixed message; the IOException is not passed on.
                    notifyUploadResult(requestId, -1, "上传失败",
                            null, listener);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any status outside 200 to 299, or a missing body, counts as a failure.
                    if (!response.isSuccessful() || response.body() == null) {
                        notifyUploadResult(requestId, -1, "上传失败",
                                null, listener);
                        return;
                    }
                    // A response body can be read only once, so its text is kept in result.
                    // Success depends only on that text being non-empty; the bean that Gson parsed
                    // from it is passed on as it is.
                    String result = response.body().string();
                    Gson gson = new Gson();
                    UploadFileBean uploadFileBean = gson.fromJson(result, UploadFileBean.class);
                    if (!TextUtils.isEmpty(result)) {
                        notifyUploadResult(requestId, 0, "上传成功",
                                uploadFileBean, listener);
                    } else {
                        notifyUploadResult(requestId, -1, "上传失败",
                                null, listener);
                    }
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyUploadResult(requestId, -1, "上传失败",
                    null, listener);
        }
    }

    /**
     * Forwards an upload outcome and echoes requestId. A null listener is ignored, so uploads can
     * run with no callback.
     */
    private static void notifyUploadResult(int requestId, int code, String result, UploadFileBean uploadFileBean, ApiSerivceUploadFileListener listener) {
        if (listener != null) {
            listener.onResult(requestId, code, result, uploadFileBean);
        }
    }

    /**
     * 文件上传(同步)
     */
    public static UploadFileBean uploadFileSync(final int requestId, final String url,
                                                final String filePath) {
        // Blocking form of uploadFile with the same headers, so it must run off Android's main
        // thread, where network calls are refused. Returns the parsed bean, or null when the file
        // is missing, the status is not 2xx, the body is empty or anything throws; callers cannot
        // tell these cases apart.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), file);
            Request request = new Request.Builder().url(url).post(body)
                    .addHeader("Content-Type",
                            "multipart/from-data;charset=utf-8")
                    .addHeader("UploadFileName",
                            ContactBuilder.encode(ContactBuilder.getFileName(filePath)))
                    .addHeader("StartPosition", "0")
                    .addHeader("FileSize", file.length() + "")
                    .addHeader("Authorization", getAuthorization()).build();
            // These timeouts suit large files: 15 seconds to connect, up to one hour to write the
            // body, and one minute to read the reply.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor(1))
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .writeTimeout(1L, TimeUnit.HOURS)
                    .readTimeout(1L, TimeUnit.MINUTES)
                    .build();
            // execute() sends the request and waits for the response on the current thread.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            String result = response.body().string();
            Gson gson = new Gson();
            UploadFileBean uploadFileBean = gson.fromJson(result, UploadFileBean.class);
            if (!TextUtils.isEmpty(result)) {
                return uploadFileBean;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 发送HTTP请求上传文档，返回服务器响应内容
     */
    public static String uploadDocument(String urlStr, String filePath,
                                        String extString,
                                        String fileName) {
        // Posts a document as hand-built multipart/form-data over HttpURLConnection and returns
        // the trimmed response text, or null if anything throws. The body has two parts: a DocId
        // field holding extString, and a file part named fileName holding the bytes at filePath.
        // The call blocks for the whole upload and response.
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 使用POST方法
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Pieces of the multipart syntax: each part starts with "--", the boundary and a CRLF,
            // and the body ends with "--", the boundary and "--".
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "----WebKitFormBoundaryofuYSW4tN8LvXnbn";
            // The boundary declared here must match, character for character, the one written
            // between the parts below; otherwise the server cannot split the body.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(
                    conn.getOutputStream());

            // First part: the delimiter line, its Content-Disposition header, an empty line, then
            // the DocId value and a CRLF. With extString "7" the part reads: delimiter, CRLF,
            // header, CRLF, CRLF, 7, CRLF.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"DocId\"" + end + end + extString + end);
            // This delimiter closes the DocId part and opens the file part.
            ds.writeBytes(twoHyphens + boundary + end);


            // The file part's header carries fileName in quotes as the filename the server sees,
            // whatever the actual file at filePath is called.
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file\";filename=\"" + fileName + "\"" + end);
            // The file part is labelled with the Word .docx media type.
            ds.writeBytes("Content-Type: application/vnd.openxmlformats-officedocument.wordprocessingml.document" + end);
            // This empty line ends the part headers; the file bytes follow directly.
            ds.writeBytes(end);

            FileInputStream is = new FileInputStream(filePath);


            // 选择每次传输流的大小
            byte[] buffer = new byte[1024];
            // Copies the file in reads of up to 1024 bytes. A 2500-byte file is written as 1024,
            // 1024 and 452 bytes, and read() returns -1 at the end.
            int length = -1;


            // 读取文件
            while ((length = is.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }

            // After the bytes, a CRLF ends the part, and the closing delimiter, with "--" on both
            // sides of the boundary, ends the body.
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            is.close();
            ds.flush();

            // Opening the input stream completes the request. For an error status
            // HttpURLConnection throws here, which lands in the catch and yields null.
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuffer response = new StringBuffer();
            int ch;
            // The reply is decoded as UTF-8 and read one character at a time into the buffer.
            while ((ch = in.read()) != -1) {
                response.append((char) ch);
            }
            // 关闭数据流
            ds.close();
            in.close();
            conn.disconnect();
            return response.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 分块文件上传
     */
    public static void uploadFileForBlock(final int id,
                                          final String baseUrl,
                                          final String filePath,
                                          final ApiSerivceUploadFileForBlockListener listener) {
        // Uploads one file asynchronously as a multipart form, with the file under "data" and its
        // name under "name". The listener gets id, a code, a message, the parsed bean and, on
        // success, the raw JSON text as well.
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                notifyBlockUploadResult(id, -1, "文件不存在",
                        null, "", listener);
                return;
            }

            RequestBody fileBody = RequestBody.create(MediaType.get("application/octet-stream"), file);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", file.getName(), fileBody)
                    .addFormDataPart("name", file.getName())
                    .build();
            // The Bearer token from getAuthorization is attached as the Authorization header.
            Request request = new Request.Builder().url(baseUrl).post(requestBody)
                    .addHeader("Content-Type",
                            "multipart/from-data;charset=utf-8")
                    .addHeader("Authorization", getAuthorization()).build();
            new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor(1))
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .build()
                    .newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call,
                                      IOException e) {
                    notifyBlockUploadResult(id, -1, "上传失败",
                            null, "", listener);
                }

                @Override
                public void onResponse(Call call,
                                       Response response) throws IOException {
                    if (!response.isSuccessful() || response.body() == null) {
                        notifyBlockUploadResult(id, -1, "上传失败",
                                null, "", listener);
                        return;
                    }
                    String result = response.body().string();

                    Gson gson = new Gson();
                    UploadFileForBlockBean data = gson.fromJson(result, UploadFileForBlockBean.class);

                    // A non-empty body counts as success and is passed twice: parsed into
                    // UploadFileForBlockBean and as the raw JSON string, so the listener can use
                    // either form.
                    if (!TextUtils.isEmpty(result)) {
                        notifyBlockUploadResult(id, 0, "上传成功",
                                data, result, listener);
                    } else {
                        notifyBlockUploadResult(id, -1, "上传失败",
                                null, "", listener);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyBlockUploadResult(id, -1, "上传失败",
                    null, "", listener);
        }
    }

    /**
     * Forwards a block upload outcome when a listener is set; failures pass a null bean and an
     * empty JSON string.
     */
    private static void notifyBlockUploadResult(final int id,
                                                final int code,
                                                final String result,
                                                final UploadFileForBlockBean uploadFileForBlockBean,
                                                final String jsonResult,
                                                final ApiSerivceUploadFileForBlockListener listener) {
        if (listener != null) {
            listener.onResult(id, code, result, uploadFileForBlockBean, jsonResult);
        }
    }

    /**
     * 分块文件上传(同步)
     */
    public static UploadFileForBlockBean uploadFileForBlockSync(final int id,
                                                                final String baseUrl,
                                                                final String filePath) {
        // Blocking form of uploadFileForBlock with the longer timeouts of uploadFileSync. Returns
        // the parsed bean, or null for a missing file, a non-2xx status, an empty body or any
        // exception.
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }

            RequestBody fileBody = RequestBody.create(MediaType.get("application/octet-stream"), file);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", file.getName(), fileBody)
                    .addFormDataPart("name", file.getName())
                    .build();
            Request request = new Request.Builder().url(baseUrl).post(requestBody)
                    .addHeader("Content-Type",
                            "multipart/from-data;charset=utf-8")
                    .addHeader("Authorization", getAuthorization()).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor(1))
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .writeTimeout(1L, TimeUnit.HOURS)
                    .readTimeout(1L, TimeUnit.MINUTES)
                    .build();

            Response response = client.newCall(request).execute();

            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            String result = response.body().string();

            Gson gson = new Gson();
            UploadFileForBlockBean data = gson.fromJson(result, UploadFileForBlockBean.class);

            if (!TextUtils.isEmpty(result)) {
                return data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取离线包更新信息
     */
    public static void getOfflinePackageInfo(final ApiSerivceDataListener<UploadWebFileBean> listener) {
        // Asks for offline web package info at the URL held by the hawk manager. It reports the
        // package only when the server offers a newer version with a download path. Code 0 carries
        // the bean; every other outcome passes null data.
        try {
            Observable<UploadWebFileBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getOfflinePackageInfo(MyApplicationLike.instance.getHawkManager().getOfflinePackageUrl());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<UploadWebFileBean>() {

                        @Override
                        public void onNext(UploadWebFileBean resultBean) {
                            handleOfflinePackage(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleOfflinePackage(UploadWebFileBean resultBean) {

                            // 标记已经获取过离线包版本信息
                            Hawk.put("isGetWebVersion", true);

                            // The "isGetWebVersion" flag is set before any check, so it records
                            // that the version was fetched even when no update follows.
                            // CommonUtil.parseLongSafe turns the stored and the offered version
                            // into numbers for the comparison below.
                            long version = CommonUtil.parseLongSafe(Hawk.get("webVersionCode", ""));

                            long versionNew = CommonUtil.parseLongSafe(resultBean.getVersion());

                            // An update needs a positive offered version strictly above the stored
                            // one. Read as numbers, stored 5 and offered 6 continue, while offered
                            // 5 or offered 0 fail.
                            if (!(versionNew > 0 && versionNew > version)) {
                                notifyDataResult(-1,
                                        "获取离线包信息失败",
                                        null,
                                        listener);
                                return;
                            }
                            // Even a newer version is rejected when it has no download path.
                            if (!TextUtils.isEmpty(resultBean.getPath())) {
                                notifyDataResult(0,
                                        "获取离线包信息成功",
                                        resultBean,
                                        listener);
                            } else {
                                notifyDataResult(-1,
                                        "获取离线包信息失败",
                                        null,
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1,
                    "获取离线包信息失败",
                    null,
                    listener);
        }
    }

    /**
     * 获取Patch包更新信息
     */
    public static void getPatchInfo(final ApiSerivceDataListener<UploadPatchFileBean> listener) {
        // Asks for patch info at the URL held by the hawk manager. Success needs only a path and a
        // version. Unlike getOfflinePackageInfo, nothing here is compared with an installed
        // version, so the caller decides whether the patch is new.
        try {
            Observable<UploadPatchFileBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getPatchInfo(MyApplicationLike.instance.getHawkManager().getPatchUrl());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<UploadPatchFileBean>() {

                        @Override
                        public void onNext(UploadPatchFileBean resultBean) {
                            handlePatch(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handlePatch(UploadPatchFileBean resultBean) {
                            if (null == resultBean
                                    || TextUtils.isEmpty(resultBean.getPath())
                                    || TextUtils.isEmpty(resultBean.getVersion())
                                    ) {
                                notifyDataResult(-1,
                                        "获取patch包信息失败",
                                        null,
                                        listener);
                                return;
                            }
                            notifyDataResult(0,
                                    "获取patch包信息成功",
                                    resultBean,
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1,
                    "获取patch包信息失败",
                    null,
                    listener);
        }
    }

    /**
     * 获取安卓包更新信息
     */
    public static void getMobileTypeVersion(final GetMobileTypeVersionParams params,
                                            final ApiSerivceDataListener<GetMobileTypeVersionBean> listener) {
        // Asks for the Android app version info with the caller's params. Success needs nativePath
        // and nativeVersion; as with patches, no version comparison happens here.
        try {
            Observable<GetMobileTypeVersionBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getMobileTypeVersion(params);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<GetMobileTypeVersionBean>() {

                        @Override
                        public void onNext(GetMobileTypeVersionBean resultBean) {
                            handleVersion(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleVersion(GetMobileTypeVersionBean resultBean) {
                            if (null == resultBean
                                    || TextUtils.isEmpty(resultBean.getNativePath())
                                    || TextUtils.isEmpty(resultBean.getNativeVersion())
                                    ) {
                                notifyDataResult(-1,
                                        "获取更新信息失败",
                                        null,
                                        listener);
                                return;
                            }
                            notifyDataResult(0,
                                    "获取更新信息成功",
                                    resultBean,
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1,
                    "获取更新信息失败",
                    null,
                    listener);
        }
    }

    /**
     * 下载离线包
     */
    public static void downloadWebFile(final String url,
                                       final String localPath,
                                       final ApiSerivceDownLoadWebFileListener listener) {
        // Downloads a file to localPath. The request is built on the app thread pool and enqueued
        // with OkHttp. The listener receives the Call for cancelling, progress values while the
        // body is copied, and a single onDownStatus at the end, 0 on success or -1 on failure.
        MyApplicationLike.instance.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogManager.logTaggedDebug("ApiServiceManager--", "downLoadWebFile-url:" + url + "-localPath:" + localPath);
                    Request request = new Request.Builder().url(url).get().build();
                    // Uses a new client from createHttpClient, with 30-second connect, read and
                    // write timeouts.
                    final Call call = createHttpClient().newCall(request);
                    // The Call is handed out before enqueue, so the caller can cancel the download
                    // even before it starts; a cancelled call ends in onFailure.
                    if (listener != null) {
                        listener.call(call);
                    }
                    call.enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (listener != null) {
                                listener.onDownStatus(-1, "下载失败");
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                int code = response.code();
                                LogManager.logTaggedDebug("ApiServiceManager--", "downLoadWebFile-code:" + code);
                                // Any status whose text does not start with "2" fails: 200 and 206
                                // pass, while 304 or 404 fail. The response is closed so its
                                // connection is released.
                                if (!String.valueOf(code).startsWith("2")) {
                                    response.close();
                                    if (listener != null) {
                                        listener.onDownStatus(-1, "下载失败");
                                    }
                                    return;
                                }
                                // The body is wrapped so that each read reports progress. Only
                                // onProgressChanged reaches the listener, passing on the power
                                // value that ProgressHelper computes.
                                BufferedSource resource = ProgressHelper.wrapResponseBody(response.body(), new ProgressListener() {
                                    @Override
                                    public void onProgressStart(long power) {
                                        super.onProgressStart(power);
                                    }

                                    @Override
                                    public void onProgressChanged(long bytesRead, long contentLength, float kbsRead, float power) {
                                        if (listener != null) {
                                            listener.onProgress(power);
                                        }
                                    }

                                    @Override
                                    public void onProgressFinish() {
                                        super.onProgressFinish();
                                    }
                                }).source();

                                // readAll pulls the whole body through the progress wrapper into
                                // the file created by FileUtil.createFile. The sink is flushed and
                                // closed before success is reported, so the file is complete by
                                // the time the listener hears 0.
                                BufferedSink sink = Okio.buffer(Okio.sink(FileUtil.createFile(localPath)));
                                resource.readAll(sink);
                                sink.flush();
                                sink.close();

                                resource.close();
                                if (listener != null) {
                                    listener.onDownStatus(0, "下载成功");
                                }
                            } catch (Exception ex) {
                                // Errors while reading the body or writing the file are logged and
                                // end as -1.
                                ex.printStackTrace();
                                LogManager.logTaggedDebug("ApiServiceManager--", "downLoadWebFile-Exception:" + ex.toString());
                                if (listener != null) {
                                    listener.onDownStatus(-1, "下载失败");
                                }
                            }

                        }
                    });
                } catch (Exception ex) {
                    // Errors raised before the call is enqueued, such as an invalid URL rejected
                    // by Request.Builder, are reported here on the pool thread.
                    ex.printStackTrace();
                    LogManager.logTaggedDebug("ApiServiceManager--", "downLoadWebFile-Exception:" + ex.toString());
                    if (listener != null) {
                        listener.onDownStatus(-1, "下载失败");
                    }
                }
            }

        });
    }

    /**
     * 获取通讯录
     */
    public static void getDepartAndUserDatas(final ApiSerivceGetDepartAndUserDatasListener listener) {
        // Loads the whole address book, starting from the department id "root". Users and
        // departments arrive as JSON strings inside the bean. Both are parsed here, given pinyin
        // search data and sort keys, cached through the hawk manager, and passed to the listener
        // with code 0.
        try {
            Observable<GetDepartAndUserDatasBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getDepartAndUserDatas(getAuthorization(), new GetDepartAndUserDatasParams("root"));

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<GetDepartAndUserDatasBean>() {

                        // There is no onSubscribe override here, so the listener is not given a
                        // Disposable for this request.
                        @Override
                        public void onNext(GetDepartAndUserDatasBean resultBean) {
                            handleDepartAndUsers(resultBean);
                        }

                        private void handleDepartAndUsers(GetDepartAndUserDatasBean resultBean) {
                            Gson gsonUser  = new Gson();
                            List<UserBean>  userBeans = null;
                            if (!TextUtils.isEmpty(resultBean.getUsers())) {
                                // The TypeToken keeps the list's element type, which a plain class
                                // literal would lose to erasure, so Gson builds UserBean objects
                                // rather than maps.
                                Type collectionType = new TypeToken<ArrayList<UserBean>>() {
                                }.getType();
                                userBeans = gsonUser.fromJson(resultBean.getUsers(), collectionType);
                            }

                            if (null != userBeans && !userBeans.isEmpty()) {
                                // For each user, the name becomes the base of its pinyin search
                                // unit, and PinyinSearchUtil parses that unit. The upper-cased
                                // pinyin, passed through CommonUtil.ensureLetterPrefix, becomes
                                // the sort key.
                                for (UserBean userBean : userBeans) {
                                    userBean.getLabelPinyinSearchUnit().setBaseData(userBean.getUserName());
                                    com.pinyin.util.PinyinSearchUtil.parse(userBean.getLabelPinyinSearchUnit());
                                    userBean.setSortKey(CommonUtil
                                            .ensureLetterPrefix(
                                                    com.pinyin.util.PinyinSearchUtil.getPinyin(userBean.getLabelPinyinSearchUnit()).toUpperCase()));
                                }
                            }


                            List<DepartmentBean>  departmentBeans = null;
                            Gson gsonDepartment  = new Gson();
                            if (!TextUtils.isEmpty(resultBean.getDepartments())) {
                                // Departments get the same treatment, based on the department
                                // name.
                                Type collectionType = new TypeToken<ArrayList<DepartmentBean>>() {
                                }.getType();
                                departmentBeans = gsonDepartment.fromJson(resultBean.getDepartments(), collectionType);
                            }
                            if (null != departmentBeans && !departmentBeans.isEmpty()) {
                                for (DepartmentBean departmentBean : departmentBeans) {
                                    departmentBean.getLabelPinyinSearchUnit().setBaseData(departmentBean.getDeptName());
                                    com.pinyin.util.PinyinSearchUtil.parse(departmentBean.getLabelPinyinSearchUnit());
                                    departmentBean.setSortKey(CommonUtil
                                            .ensureLetterPrefix(
                                                    com.pinyin.util.PinyinSearchUtil.getPinyin(departmentBean.getLabelPinyinSearchUnit()).toUpperCase()));
                                }
                            }

                            // Both lists are saved before notifying, even when one is null because
                            // its JSON string was empty. In that case too the listener gets 0 with
                            // an empty message.
                            MyApplicationLike.instance.getHawkManager().saveData("searchUserBeans", userBeans);
                            MyApplicationLike.instance.getHawkManager().saveData("searchDepartmentBeans", departmentBeans);
                            notifyDepartAndUserResult(0,
                                    "",
                                    userBeans,
                                    departmentBeans,
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDepartAndUserResult(throwable.code,
                                    throwable.message,
                                    null, null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDepartAndUserResult(-1, "获取通讯录失败", null, null,
                    listener);
        }
    }

    /**
     * Forwards the address book result; on failure both lists are null.
     */
    private static void notifyDepartAndUserResult(int code, String result,
                                                  List<UserBean> userBeans,
                                                  List<DepartmentBean> departmentBeans,
                                                  ApiSerivceGetDepartAndUserDatasListener listener) {
        if (listener != null) {
            listener.onResult(code, result, userBeans, departmentBeans);
        }
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(final GetMessListParams getMessListParams,
                                      final ApiSerivceListDataListener<MessageListBean> listener) {
        // Fetches a list of messages, with the params object serialized to a JSON body. Unlike
        // getMessageInfo, this call passes no Authorization argument.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(getMessListParams));
            Observable<BaseResult<List<MessageListBean>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getMessageList(requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<MessageListBean>>>() {

                        @Override
                        public void onNext(BaseResult<List<MessageListBean>> resultBean) {
                            handleMessageList(resultBean);
                        }

                        private void handleMessageList(BaseResult<List<MessageListBean>> resultBean) {
                            // The success flag is compared as the string "true". Both branches
                            // forward the server's code and data unchanged and differ only in the
                            // fallback message, so the listener has to judge the outcome by the
                            // code.
                            if (TextUtils.equals("true", resultBean.getSuccess())) {
                                notifyListResult(resultBean.getCode(),
                                        TextUtils.isEmpty(resultBean.getMessage())
                                                ? "获取消息列表成功"
                                                : resultBean.getMessage(),
                                        resultBean.getData(),
                                        listener);
                            } else {
                                notifyListResult(resultBean.getCode(),
                                        TextUtils.isEmpty(resultBean.getMessage())
                                                ? "获取消息列表失败"
                                                : resultBean.getMessage(),
                                        resultBean.getData(),
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1,
                    "获取消息列表失败",
                    null,
                    listener);
        }
    }

    /**
     * 获取消息详情
     */
    public static void getMessageInfo(final GetMsgInfoParams getMsgInfoParams,
                                      final ApiSerivceDataListener<GetMessageInfoBean> listener) {
        // Fetches one message's details with the Bearer header. Success is reported as 200, not 0,
        // and any non-null reply counts as success.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(getMsgInfoParams));
            Observable<GetMessageInfoBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getMessageInfo(getAuthorization(), requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<GetMessageInfoBean>() {

                        @Override
                        public void onNext(GetMessageInfoBean resultBean) {
                            handleMessageInfo(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleMessageInfo(GetMessageInfoBean resultBean) {
                            if (resultBean != null) {
                                notifyDataResult(200,
                                        "获取消息详情成功",
                                        resultBean,
                                        listener);
                            } else {
                                notifyDataResult(-1,
                                        "获取消息详情失败",
                                        resultBean,
                                        listener);
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1,
                    "获取消息详情失败",
                    null,
                    listener);
        }
    }

    /**
     * 更新消息状态
     */
    public static void updateMessageStatus(final String messageID, final ApiSerivceStringListener listener) {
        // Marks one message by id; the id is wrapped in UpdateMsgInfoParams and sent as JSON.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(new UpdateMsgInfoParams(messageID)));
            Observable<BaseResult<String>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).updateMsgInfo(requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<String>>() {

                        @Override
                        public void onNext(BaseResult<String> resultBean) {
                            handleStatus(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleStatus(BaseResult<String> resultBean) {
                            // The server's code is forwarded, and the text follows it: 200 gives
                            // the success text and anything else the failure text. The server
                            // message is not used here.
                            notifyStringResult(resultBean.getCode(),
                                    resultBean.getCode() == 200 ? "更新消息状态成功" : "更新消息状态失败",
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "更新消息状态失败",
                    listener);
        }
    }

    /**
     * 全部更新消息状态
     */
    public static void updateAllMessageStatus(final long curTime, final ApiSerivceStringListener listener) {
        // Marks all messages of the stored user up to curTime. The user id and the time are sent
        // as JSON with the Bearer header.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(new UpdateAllMsgInfoParams(MyApplicationLike.instance.getHawkManager().getUserId(), curTime)));
            Observable<BaseResult<String>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).updateAllMsgInfo(getAuthorization(), requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<String>>() {

                        @Override
                        public void onNext(BaseResult<String> resultBean) {
                            handleStatus(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleStatus(BaseResult<String> resultBean) {
                            // Here the server's message wins when present; only an empty message
                            // falls back to text chosen by whether the code is 200.
                            notifyStringResult(resultBean.getCode(),
                                    TextUtils.isEmpty(resultBean.getMessage()) ?
                                            (resultBean.getCode() == 200 ? "更新消息状态成功" : "更新消息状态失败")
                                            : resultBean.getMessage(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "更新消息状态失败",
                    listener);
        }
    }

    /**
     * 获取模块列表
     */
    public static void getModuleList(final ApiSerivceListDataListener<WebItemBean> listener) {
        // Lists the user's modules with the Bearer header. All four module methods use the same
        // handler: 0 with the moduleInfo list when the reply has code 200 and data holding a
        // module list, otherwise -1 and null.
        try {
            Observable<BaseResult<GetModulesBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getModuleList(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<GetModulesBean>>() {

                        @Override
                        public void onNext(BaseResult<GetModulesBean> resultBean) {
                            handleModules(resultBean);
                        }

                        private void handleModules(BaseResult<GetModulesBean> resultBean) {
                            // Each check guards the next dereference, so a reply with code 200 but
                            // no data fails instead of throwing.
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    || resultBean.getData().getModuleInfo() == null
                                    ) {
                                notifyListResult(-1, "获取列表失败", null,
                                        listener);
                                return;
                            }
                            notifyListResult(0, "获取列表成功",
                                    resultBean.getData().getModuleInfo(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取列表失败", null, listener);
        }
    }

    /**
     * 按id获取模块列表
     */
    public static void getModuleListById(final String id,
                                         final ApiSerivceListDataListener<WebItemBean> listener) {
        try {
            // Works like getModuleList, but the server selects modules by id, and no Authorization
            // argument is passed.
            Observable<BaseResult<GetModulesBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getModuleListById(id);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<GetModulesBean>>() {

                        @Override
                        public void onNext(BaseResult<GetModulesBean> resultBean) {
                            handleModules(resultBean);
                        }

                        private void handleModules(BaseResult<GetModulesBean> resultBean) {
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    || resultBean.getData().getModuleInfo() == null
                                    ) {
                                notifyListResult(-1, "获取列表失败", null,
                                        listener);
                                return;
                            }
                            notifyListResult(0, "获取列表成功",
                                    resultBean.getData().getModuleInfo(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取列表失败", null, listener);
        }
    }

    /**
     * 按分组获取模块列表
     */
    public static void getModuleListByGroup(final ApiSerivceListDataListener<WebItemBean> listener) {
        try {
            // Uses the same handling as getModuleList for the grouped module list, with the Bearer
            // header.
            Observable<BaseResult<GetModulesBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getModuleListByGroup(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<GetModulesBean>>() {

                        @Override
                        public void onNext(BaseResult<GetModulesBean> resultBean) {
                            handleModules(resultBean);
                        }

                        private void handleModules(BaseResult<GetModulesBean> resultBean) {
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    || resultBean.getData().getModuleInfo() == null
                                    ) {
                                notifyListResult(-1, "获取列表失败", null,
                                        listener);
                                return;
                            }
                            notifyListResult(0, "获取列表成功",
                                    resultBean.getData().getModuleInfo(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取列表失败", null, listener);
        }
    }

    /**
     * 按类型获取模块列表
     */
    public static void getModuleListByType(final String type,
                                           final ApiSerivceListDataListener<WebItemBean> listener) {
        try {
            // Uses the same handling as getModuleList, selecting modules by type; no Authorization
            // argument is passed.
            Observable<BaseResult<GetModulesBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getModuleListByType(type);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<GetModulesBean>>() {

                        @Override
                        public void onNext(BaseResult<GetModulesBean> resultBean) {
                            handleModules(resultBean);
                        }

                        private void handleModules(BaseResult<GetModulesBean> resultBean) {
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    || resultBean.getData().getModuleInfo() == null
                                    ) {
                                notifyListResult(-1, "获取列表失败", null,
                                        listener);
                                return;
                            }
                            notifyListResult(0, "获取列表成功",
                                    resultBean.getData().getModuleInfo(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取列表失败", null, listener);
        }
    }

    /**
     * 获取未读信息
     */
    public static void getUnreadCounts(final ApiSerivceListDataListener<GetModulesUnReadCountItemBean> listener) {
        // Loads unread counts with the Bearer header. On success the listener receives the
        // server's code, which is 200 at that point, together with the list.
        try {
            Observable<BaseResult<List<GetModulesUnReadCountItemBean>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getUnreadCounts(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<GetModulesUnReadCountItemBean>>>() {

                        @Override
                        public void onNext(BaseResult<List<GetModulesUnReadCountItemBean>> resultBean) {
                            handleCounts(resultBean);
                        }

                        private void handleCounts(BaseResult<List<GetModulesUnReadCountItemBean>> resultBean) {
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    ) {
                                notifyListResult(-1, "获取未读信息失败", null,
                                        listener);
                                return;
                            }
                            notifyListResult(resultBean.getCode(), "获取未读信息成功",
                                    resultBean.getData(), listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取未读信息失败", null, listener);
        }
    }

    /**
     * 添加应用标记信息
     */
    public static void addAppInfo(final String targetkey) {
        // Sends the stored user id with targetkey as a JSON body; this method takes no listener
        // and returns nothing to its caller.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(new AddAppinfoParams(MyApplicationLike.instance.getHawkManager().getUserId(), targetkey)));
            Observable<BaseResult<String>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).addAppInfo(requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<String>>() {

                        @Override
                        public void onNext(BaseResult<String> resultBean) {
                            handleResult(resultBean);
                        }

                        private void handleResult(BaseResult<String> resultBean) {

                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * 获取门户列表
     */
    public static void getPortalInfo(final ApiSerivceListDataListener<GetMyPortalBean> listener) {
        // Loads the user's portal entries with the Bearer header; the reply uses BaseResult2.
        // Success forwards 200 with an empty message; failure forwards the server's code with
        // whatever data came back.
        try {
            Observable<BaseResult2<List<GetMyPortalBean>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getPortalInfo(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult2<List<GetMyPortalBean>>>() {

                        @Override
                        public void onNext(BaseResult2<List<GetMyPortalBean>> resultBean) {
                            handlePortal(resultBean);
                        }

                        private void handlePortal(BaseResult2<List<GetMyPortalBean>> resultBean) {
                            if (resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    ) {
                                notifyListResult(resultBean.getCode(), "获取办公信息失败", resultBean.getData(),
                                        listener);
                                return;
                            }
                            notifyListResult(resultBean.getCode(), "",
                                    resultBean.getData(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取办公信息失败", null, listener);
        }
    }

    /**
     * 获取channel数据
     */
    public static void getChannelData(final String dataName,
                                      final String channelName,
                                      final ApiSerivceListDataListener<GetChannelDataBean> listener) {
        // Fetches channel data for a data name and a channel name, sent as a JSON body with the
        // Bearer header. The server's code is forwarded in both branches; failure passes null data
        // and prefers the server's message.
        try {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"),
                    new Gson().toJson(new GetChannelDataParams(dataName, channelName)));
            Observable<BaseResult2<List<GetChannelDataBean>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getChannelData(getAuthorization(), requestBody);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult2<List<GetChannelDataBean>>>() {

                        @Override
                        public void onNext(BaseResult2<List<GetChannelDataBean>> resultBean) {
                            handleChannel(resultBean);
                        }


                        private void handleChannel(BaseResult2<List<GetChannelDataBean>> resultBean) {
                            if (resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    ) {
                                notifyListResult(resultBean.getCode(), TextUtils.isEmpty(resultBean.getMessage())
                                                ? "更新数据失败"
                                                : resultBean.getMessage(),
                                        null,
                                        listener);
                                return;
                            }
                            notifyListResult(resultBean.getCode(), TextUtils.isEmpty(resultBean.getMessage())
                                            ? "获取数据成功"
                                            : resultBean.getMessage(),
                                    resultBean.getData(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "更新数据失败",
                    null,
                    listener);
        }
    }

    /**
     * 协同(走流程)
     */
    public static void sendNetCall(final SendNetCallParams sendNetCallParams,
                                   final ApiSerivceStringListener listener) {
        // Sends a workflow request with the Bearer header. Success means the reply's success field
        // is "1" and is reported as 0; otherwise the listener gets -1 with the server's mes text
        // or a default.
        try {
            Observable<SendNetCallBean> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).sendNetCall(getAuthorization(), sendNetCallParams);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<SendNetCallBean>() {

                        @Override
                        public void onNext(SendNetCallBean resultBean) {
                            handleSendNetCall(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleSendNetCall(SendNetCallBean resultBean) {
                            if (null == resultBean) {
                                notifyStringResult(-1,
                                        "协同发送失败",
                                        listener);
                                return;
                            }

                            String errorMes = "协同发送失败";
                            if (!TextUtils.isEmpty(resultBean.getSuccess()) && TextUtils.equals(resultBean.getSuccess(), "1")) {
                                notifyStringResult(0,
                                        "协同发送成功",
                                        listener);
                            } else {
                                notifyStringResult(-1, TextUtils.isEmpty(resultBean.getMes()) ? errorMes : resultBean.getMes(),
                                        listener);
                            }

                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            // Unlike most methods here, request errors are reported as -1 with the
                            // fixed failure text; the throwable's code and message are not passed
                            // on.
                            notifyStringResult(-1,
                                    "协同发送失败",
                                    listener);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "协同发送失败",
                    listener);
        }
    }

    /**
     * 获取消息提醒列表
     */
    public static void getMessageReminders(final ApiSerivceListDataListener<MessageReminderBean> listener) {
        // Loads the message reminder list with the Bearer header. The server's code is forwarded
        // either way, and failure also forwards whatever data came back.
        try {
            Observable<BaseResult<List<MessageReminderBean>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getMessageReminders(getAuthorization());

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<MessageReminderBean>>>() {

                        @Override
                        public void onNext(BaseResult<List<MessageReminderBean>> resultBean) {
                            handleReminders(resultBean);
                        }

                        private void handleReminders(BaseResult<List<MessageReminderBean>> resultBean) {
                            if (200 != resultBean.getCode()
                                    || resultBean.getData() == null
                                    ) {
                                notifyListResult(resultBean.getCode(), TextUtils.isEmpty(resultBean.getMessage())
                                                ? "获取消息提醒列表失败"
                                                : resultBean.getMessage(),
                                        resultBean.getData(),
                                        listener);
                                return;
                            }
                            notifyListResult(resultBean.getCode(), TextUtils.isEmpty(resultBean.getMessage())
                                            ? "获取消息提醒列表成功"
                                            : resultBean.getMessage(),
                                    resultBean.getData(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取消息提醒列表失败",
                    null,
                    listener);
        }
    }

    /**
     * 更新消息提醒
     */
    public static void updateMessageReminder(final UpdateMsgReminderParams params,
                                             final ApiSerivceStringListener listener) {
        // A null params object returns with no callback at all, so the listener is never called in
        // that case.
        if (null == params) {
            return;
        }
        try {
            // The stored user id is written into the caller's params object before sending,
            // replacing any id it already held.
            params.setUserId(MyApplicationLike.instance.getHawkManager().getUserId());
            Observable<BaseResult<String>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).updateMessageReminder(getAuthorization(), params);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<String>>() {

                        @Override
                        public void onNext(BaseResult<String> resultBean) {
                            handleReminderUpdate(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleReminderUpdate(BaseResult<String> resultBean) {
                            if (200 != resultBean.getCode()) {
                                notifyStringResult(resultBean.getCode(),
                                        TextUtils.isEmpty(resultBean.getMessage())
                                                ? "更新消息提醒失败"
                                                : resultBean.getMessage(),
                                        listener);
                                return;
                            }
                            notifyStringResult(resultBean.getCode(),
                                    TextUtils.isEmpty(resultBean.getMessage())
                                            ? "更新消息提醒成功"
                                            : resultBean.getMessage(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "更新消息提醒失败",
                    listener);
        }
    }


    /**
     * 更新附件样式
     */
    public static void updateAttachmentStyle(final String attachmentStyle,
                                             final ApiSerivceStringListener listener) {
        try {
            // An empty style returns before any request is made and without a callback.
            if (TextUtils.isEmpty(attachmentStyle)) {
                return;
            }
            Observable<BaseResult<String>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).updateAttachmentStyle(getAuthorization(), new UpdateAttachmentStyleParams(attachmentStyle));

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<String>>() {

                        @Override
                        public void onNext(BaseResult<String> resultBean) {
                            handleStyle(resultBean);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            if (listener != null) {
                                listener.onSubscribe(d);
                            }
                        }

                        private void handleStyle(BaseResult<String> resultBean) {
                            // The code alone decides the branch: 200 succeeds, anything else
                            // fails. The server message, when present, replaces the default text
                            // in both branches.
                            if (200 != resultBean.getCode()) {
                                notifyStringResult(resultBean.getCode(),
                                        TextUtils.isEmpty(resultBean.getMessage())
                                                ? "更新附件样式失败"
                                                : resultBean.getMessage(),
                                        listener);
                                return;
                            }
                            notifyStringResult(resultBean.getCode(),
                                    TextUtils.isEmpty(resultBean.getMessage())
                                            ? "更新附件样式成功"
                                            : resultBean.getMessage(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyStringResult(throwable.code,
                                    throwable.message,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyStringResult(-1,
                    "更新附件样式失败",
                    listener);
        }
    }

    /**
     * 获取新闻概要
     */
    public static void getNewsSummary(final String newsId, final int size,
                                      final ApiSerivceListDataListener<NewsSummary> listener) {
        // Fetches news summaries. The reply is a map keyed by the requested newsId; for id "42",
        // the list is read under key "42". Success gives 0 with that list; a missing key or a null
        // list fails.
        try {
            Observable<Map<String, List<NewsSummary>>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getNewsSummary(newsId, size);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<Map<String, List<NewsSummary>>>() {

                        @Override
                        public void onNext(Map<String, List<NewsSummary>> resultBean) {
                            handleSummary(resultBean);
                        }


                        private void handleSummary(Map<String, List<NewsSummary>> resultBean) {
                            if (null == resultBean
                                    || !resultBean.containsKey(newsId)
                                    || resultBean.get(newsId) == null
                                    ) {
                                notifyListResult(-1,
                                        "获取失败",
                                        null,
                                        listener);
                                return;
                            }
                            notifyListResult(0,
                                    "获取成功",
                                    resultBean.get(newsId),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyListResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyListResult(-1, "获取失败", null, listener);
        }
    }

    /**
     * 获取新闻详情
     */
    public static void getNewsDetail(final String newsId,
                                     final ApiSerivceDataListener<NewsDetail> listener) {
        // Uses the same map lookup as getNewsSummary, keyed by newsId, but success reports 200
        // with the single detail object.
        try {
            Observable<Map<String, NewsDetail>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getNewsDetail(newsId);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<Map<String, NewsDetail>>() {

                        @Override
                        public void onNext(Map<String, NewsDetail> resultBean) {
                            handleDetail(resultBean);
                        }


                        private void handleDetail(Map<String, NewsDetail> resultBean) {
                            if (null == resultBean
                                    || !resultBean.containsKey(newsId)
                                    || resultBean.get(newsId) == null
                                    ) {
                                notifyDataResult(-1,
                                        "获取失败",
                                        null,
                                        listener);
                                return;
                            }
                            notifyDataResult(200,
                                    "获取成功",
                                    resultBean.get(newsId),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1, "获取失败", null, listener);
        }
    }

    /**
     * 获取测试UI测试Model
     */
    public static void getTestModel(final String url, final ApiSerivceDataListener<TestModelUIBean> listener) {
        // Loads a test UI model from the given URL. Success requires a reply with code 200 and
        // data, and is reported as 200.
        try {
            Observable<BaseResult<TestModelUIBean>> resultObservable = RetrofitManager.getInstance().getRetrofit().create(ApiService.class).getTestModel(url);

            resultObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<TestModelUIBean>>() {

                        @Override
                        public void onNext(BaseResult<TestModelUIBean> resultBean) {
                            handleTestModel(resultBean);
                        }

                        private void handleTestModel(BaseResult<TestModelUIBean> resultBean) {
                            if (null == resultBean
                                    || resultBean.getCode() != 200
                                    || resultBean.getData() == null
                                    ) {
                                notifyDataResult(-1,
                                        "获取失败",
                                        null,
                                        listener);
                                return;
                            }
                            notifyDataResult(200,
                                    "获取成功",
                                    resultBean.getData(),
                                    listener);
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable throwable) {
                            notifyDataResult(throwable.code,
                                    throwable.message,
                                    null,
                                    listener);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDataResult(-1, "获取失败", null, listener);
        }
    }

    /**
     * The notify helpers skip a null listener, so callers may pass null and the request still runs
     * with its side effects, such as Hawk writes.
     */
    private static void notifyStringResult(int code, String result,
                                           ApiSerivceStringListener listener) {
        if (listener != null) {
            listener.onResult(code, result);
        }
    }

    private static void notifyString2Result(int code, String result, String key,
                                            ApiSerivceString2Listener listener) {
        if (listener != null) {
            listener.onResult(code, result, key);
        }
    }

    /**
     * Generic, so the type of data stays tied to the listener's type parameter.
     */
    private static <T> void notifyDataResult(int code, String result,
                                             T data,
                                             ApiSerivceDataListener<T> listener) {
        if (listener != null) {
            listener.onResult(code, result, data);
        }
    }

    private static <T> void notifyListResult(int code, String result,
                                             List<T> listData,
                                             ApiSerivceListDataListener<T> listener) {
        if (listener != null) {
            listener.onResult(code, result, listData);
        }
    }

    /**
     * 获取Authorization请求头
     */
    private static String getAuthorization() {
        // Builds the Authorization header from the token stored in Hawk under "getToken". With no
        // token, or when reading it throws, the value is just "Bearer " with nothing after the
        // space, and requests are still sent with it.
        String authorization = "Bearer ";
        try {
            GetTokenBean iTokenBean = Hawk.get("getToken", null);
            if (null != iTokenBean) {
                authorization = "Bearer " + iTokenBean.getAccess_token();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return authorization;
    }

    /**
     * Creates a new client on each call, with 30-second connect, read and write timeouts and no
     * interceptors; downloadWebFile is its caller.
     */
    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        return clientBuilder.build();
    }
}
