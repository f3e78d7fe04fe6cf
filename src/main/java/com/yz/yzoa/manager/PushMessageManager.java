/*
 * Bridges an MQTT push service to the app's screens. initPushService starts and binds MQTTService
 * and registers this object as the binder callback. receiveMessage then parses each JSON push,
 * shows a notification and sends refresh broadcasts. When a push is acted on, executiveBusiness
 * picks a path from checkAppStatus: launch the splash screen, park the message in Hawk under
 * mqttPushMessageBean for executiveJumpMessage to consume later, or open it at once. Opening
 * parses the jcContent JSON and, for call or undo messages, builds a WebViewCommonActivity URL
 * from the pushed link, the stored base URL and user data.
 */
package com.yz.yzoa.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orhanobut.hawk.Hawk;
import com.google.gson.Gson;
import com.martian.fileselector.util.AppStatusChecker;
import com.yz.yzoa.IMQTTMessageCallBack;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.CheckServerSettingBean;
import com.yz.yzoa.model.PushMessageBean;
import com.yz.yzoa.model.PushMessageJcContentBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.mqtt.MessageServiceConnection;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.service.MQTTService;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageManager extends IMQTTMessageCallBack.Stub {

    private static final String TAG = "PushMessageManager";

    private static final String KEY = "key";

    /**
     * Only these two jcContent message types lead to a refresh or a page; every other type is
     * ignored.
     */
    private static final String MSG_TYPE_CALL = "call";
    private static final String MSG_TYPE_UNDO = "undo";

    /**
     * Pieces used to split the pushed link and to build its query string; URL_SPLIT separates the
     * link's prefix from the page address that is opened.
     */
    private static final String URL_SPLIT = "@";
    private static final String URL_SPLIT_ = "&";
    private static final String URL_EQUAL = "=";
    private static final String URL_QUERY_SERVICE = "serviceUrl";
    private static final String URL_CODE = "code";
    private static final String URL_APPID = "appId";

    private static final String URL_LOCAL_HOST = "localhost";

    private static final String URL_Client = "Client";
    private static final String URL_ANDROID = "2";
    private static final String URL_TOUSERID = "toUserId";
    private static final String URL_JSONOTHERPARAMES = "JsonOtherParams";
    private static final String URL_PCMSGURL = "pcMsgUrl";
    private static final String URL_ISLIST = "isList";

    private MessageServiceConnection serviceConnection;

    /**
     * Set only after both the start and bind calls return, and cleared by destroyPushService, so
     * unbinding is attempted only for a connection that got through bindService.
     */
    private boolean bindService;

    /**
     * Supplies a new counter value, starting at 0, for each notification's request code.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);

    public void initPushService() {
        try {
            serviceConnection = new MessageServiceConnection();
            serviceConnection.setCallBack(this);
            Intent startIntent = new Intent(MyApplicationLike.instance.getApplication(), MQTTService.class);

            // From Android O on, the service is started with startForegroundService; it is also
            // bound so messages reach this callback through the connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyApplicationLike.instance.getApplication().startForegroundService(startIntent);
            } else {
                MyApplicationLike.instance.getApplication().startService(startIntent);
            }

            MyApplicationLike.instance.getApplication().bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            bindService = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHost() {
        // A host saved under checkServerSetting wins; a missing setting or an empty host falls
        // back to the built-in address.
        CheckServerSettingBean checkServerSettingBean = Hawk.get("checkServerSetting", null);
        if (checkServerSettingBean != null) {
            if (!TextUtils.isEmpty(checkServerSettingBean.getMqttHost())) {
                return checkServerSettingBean.getMqttHost();
            }
        }
        return "tcp://203.0.113.10:20083";
    }

    public String getTopic() {
        return "base/topic/";
    }

    public String getClientId(String openId) {
        // The millisecond suffix gives each call a new id; for example, openId u1 at time 123
        // gives yzoa_android_u1_123.
        return "yzoa_android_" + openId + "_" + System.currentTimeMillis();
    }

    @Override
    public void receiveMessage(String data) {
        try {
            Gson gson = new Gson();
            PushMessageBean pushMessageBean = gson.fromJson(data, PushMessageBean.class);
            LogManager.logTaggedDebug(TAG, "receiveMessage:" + pushMessageBean);
            // Gson returns null for empty input, so such payloads are dropped here.
            if (pushMessageBean == null) {
                return;
            }
            // Type 2 only clears the notifications already shown; nothing is displayed or
            // refreshed.
            if (pushMessageBean.getMessagetype() == 2) {
                MyApplicationLike.instance.getNotificationManager().clearNotifications();
                return;
            }
            // Messages without a msgId neither notify nor refresh.
            if (TextUtils.isEmpty(pushMessageBean.getMsgId())) {
                return;
            }
            // Notifications are shown unless the stored preference is false; the refresh
            // broadcasts below are sent either way.
            boolean receiveMessageNotification = Hawk.get("receiveMessageNotification", true);
            if (receiveMessageNotification) {
                createNotification(pushMessageBean);
            }
            // false means only broadcasts go out here; a page is opened only through the true path
            // taken by executiveBusiness or executiveJumpMessage.
            analysisFunction(pushMessageBean, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectSuccess(String data) {
        try {
            // A failure of this report is logged and does not affect the connection.
            ApiServiceManager.addAppInfo("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyPushService() {
        try {
            LogManager.logTaggedDebug(TAG, "destroyPushService--" + bindService + "--serviceConnection:" + serviceConnection);
            if (bindService && serviceConnection != null) {
                // The callback is detached first, so no message reaches this object while the
                // service is being stopped and unbound.
                serviceConnection.setCallBack(null);
                Intent startIntent = new Intent(MyApplicationLike.instance.getApplication(), MQTTService.class);
                MyApplicationLike.instance.getApplication().stopService(startIntent);
                MyApplicationLike.instance.getApplication().unbindService(serviceConnection);
                serviceConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset in finally, so even a failed teardown leaves the manager marked as unbound.
            bindService = false;
        }
    }

    public void executiveBusiness(final PushMessageBean pushMessageBean) {
        try {
            int status = MyApplicationLike.instance.getPushMessageManager().checkAppStatus();
            LogManager.logTaggedDebug(TAG, "executiveBusiness--status:" + status);
            // Status 0 parks the message and launches the splash screen in a new task, which the
            // application context requires; status 1 only parks it for executiveJumpMessage(1);
            // status 2 opens it directly.
            switch (status) {
                case 0:
                    Hawk.put("mqttPushMessageBean", pushMessageBean);
                    Intent intent = new Intent(MyApplicationLike.instance.getApplication(), MyApplicationLike.instance.getActivityClassByType("SPLASH_ACTIVITY", SplashActivity.class));
                    intent.putExtra("isFromExitApp", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplicationLike.instance.getApplication().startActivity(intent);
                    break;
                case 1:
                    Hawk.put("mqttPushMessageBean", pushMessageBean);
                    break;
                case 2:
                    analysisFunction(pushMessageBean, true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when jcContent parses and its type is call or undo; with isExecuteFunction
     * true the page opens, otherwise only refresh broadcasts are sent.
     */
    public boolean analysisFunction(final PushMessageBean pushMessageBean, boolean isExecuteFunction) {
        final PushMessageJcContentBean pushMessageJcContentBean = getPushMessageJcContentBean(pushMessageBean);
        if (pushMessageJcContentBean != null) {
            return switchFunction(pushMessageBean, pushMessageJcContentBean, isExecuteFunction);
        }
        return false;
    }

    /**
     * 判断服务器返回结果：json解析
     */
    private PushMessageJcContentBean getPushMessageJcContentBean(PushMessageBean pushMessageBean) {
        // Returns null when the message, its msgDto or jcContent is missing or empty, or when
        // fastjson fails to parse it.
        PushMessageJcContentBean pushMessageJcContentBean = null;
        try {
            if (pushMessageBean == null || pushMessageBean.getMsgDto() == null) {
                return pushMessageJcContentBean;
            }
            String result = pushMessageBean.getMsgDto().getJcContent();

            if (!TextUtils.isEmpty(result)) {
                pushMessageJcContentBean = JSON.parseObject(result, PushMessageJcContentBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushMessageJcContentBean;
    }

    public int checkAppStatus() {
        // 1.判断APP是否存活
        boolean isRuning = AppStatusChecker.isAppRunning(MyApplicationLike.instance.getApplication(), MyApplicationLike.instance.getApplication().getPackageName());
        // 2.判断主界面是否已存在
        boolean mainActivityIsLaunched = AppStatusChecker.isActivityLaunched(MyApplicationLike.instance.getApplication(), MainActivity.class);
        LogManager.logTaggedDebug(TAG, "checkAppStatus-isRuning:" + isRuning);
        LogManager.logTaggedDebug(TAG, "checkAppStatus-mainActivityIsLaunched:" + mainActivityIsLaunched);
        // 0 app未运行
        // 1 app运行中，主界面未启动
        // 2 app运行中，主界面已启动
        int status = 0;
        // Example: running but without MainActivity launched gives 1; not running gives 0 whatever
        // the activity check reports.
        if (isRuning) {
            status = mainActivityIsLaunched ? 2 : 1;
        }
        return status;
    }

    public void executiveJumpMessage(final int fromType) {
        // Runs on the app thread pool. fromType 1 replays the message parked by executiveBusiness,
        // but only if its receiving user id equals the stored user's AppUID, so a message for a
        // different stored user is not opened.
        MyApplicationLike.instance.getThreadPool().execute(() -> {
            try {
                QueryByUser queryByUser = Hawk.get("queryByUser", null);

                if (fromType == 1) {
                    PushMessageBean pushMessageBean = Hawk.get("mqttPushMessageBean", null);

                    LogManager.logTaggedDebug(TAG, "executiveJumpMessage-message:" + pushMessageBean);

                    if (pushMessageBean != null && queryByUser != null && TextUtils.equals(pushMessageBean.getReceivinguUserid(), queryByUser.getAppUID())) {
                        analysisFunction(pushMessageBean, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs even after errors, so a parked entry is read at most once; fromType
                // 0 only removes the miPushMessageExtra entry.
                if (fromType == 0) {
                    if (Hawk.contains("miPushMessageExtra")) {
                        Hawk.delete("miPushMessageExtra");
                    }
                }

                if (fromType == 1) {
                    if (Hawk.contains("mqttPushMessageBean")) {
                        Hawk.delete("mqttPushMessageBean");
                    }
                }
            }
        });
    }

    /**
     * 界面跳转
     */
    private boolean switchFunction(final PushMessageBean pushMessageBean, PushMessageJcContentBean pushMessageJcContentBean, boolean isExecuteFunction) {
        boolean isJump = false;
        try {
            String messageType = pushMessageJcContentBean.getMsgType();
            // A null msgType throws inside the string switch, and the catch turns that into false.
            switch (messageType) {
                case MSG_TYPE_CALL:
                case MSG_TYPE_UNDO:
                    if (isExecuteFunction) {
                        callFunction(pushMessageBean, pushMessageJcContentBean);
                    } else {
                        // Without execution, the refresh goes out with empty ids, and the pushed
                        // unread count, parsed by CommonUtil.parseInt, is broadcast as the
                        // not-read count.
                        MyApplicationLike.instance.getNotifyManager().sendRefreshMessageBroadcast("", "");
                        MyApplicationLike.instance.getNotifyManager().sendNotReadWebWorkBroadcast(CommonUtil.parseInt(pushMessageBean.getNotReadCount()), null);
                    }
                    isJump = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isJump;
    }

    /**
     * 界面跳转
     */
    private void callFunction(final PushMessageBean pushMessageBean, PushMessageJcContentBean pushMessageJcContentBean) {
        try {
            String url = pushMessageJcContentBean.getUrl();
            // Only links of the form prefix@page are opened, and a link without @ does nothing. If
            // nothing follows @, split returns one element and the index below throws, which the
            // catch swallows.
            if (url.contains(URL_SPLIT)) {
                OaWebHelper oaWebHelper = MyApplicationLike.instance.getWebViewManager();
                String indexReplace = "file://" + "/android_asset" + "/www/";
                String index = oaWebHelper.getBaseUrl();
                String[] urlAry = url.split(URL_SPLIT);
                String replaceUrl = urlAry[1];
                if (!index.contains(indexReplace)) {
                    replaceUrl = urlAry[1].replace(indexReplace, index);
                }
                // Appends & unless the URL already ends with it, so that the parameters can
                // follow; a.html?serviceUrl=x becomes a.html?serviceUrl=x&. An empty string gets
                // nothing, because both sides are -1.
                if (replaceUrl.lastIndexOf(URL_SPLIT_) != replaceUrl.length() - 1) {
                    replaceUrl += URL_SPLIT_;
                }

                // serviceUrl is rewritten before the parameters are added, so only the pushed
                // page's own query is examined.
                String jumpUrl = replaceServiceUrl(replaceUrl) + getParams(pushMessageBean, pushMessageJcContentBean);

                Intent intent = new Intent(MyApplicationLike.instance.getApplication(), WebViewCommonActivity.class);
                intent.putExtra("url", jumpUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MyApplicationLike.instance.getApplication().startActivity(intent);

                // After launch, the first JSON object's msgId and callId are sent with the refresh
                // broadcast.
                if (pushMessageJcContentBean.getJsonObject() != null && !pushMessageJcContentBean.getJsonObject().isEmpty()) {
                    PushMessageJcContentBean.JsonObjectBean jsonObjectBean = pushMessageJcContentBean.getJsonObject().get(0);
                    if (jsonObjectBean != null && jsonObjectBean.getValue() != null) {
                        MyApplicationLike.instance.getNotifyManager().sendRefreshMessageBroadcast(jsonObjectBean.getValue().getMsgId(), jsonObjectBean.getValue().getCallId());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接参数
     */
    private String getParams(PushMessageBean pushMessageBean, PushMessageJcContentBean pushMessageJcContentBean) {
        String params = "";
        try {
            StringBuffer stringBuffer = new StringBuffer();
            QueryByUser queryByUser = Hawk.get("queryByUser", null);
            // Produces Client=2&toUserId=AppUID&JsonOtherParams=encoded first
            // object&isList=...&pcMsgUrl=...&code=...&appId=... A missing user, object list or
            // listParams gives an empty value, while StringBuffer appends a null pcMsgUrl, code or
            // appId as the text null. A null msgDto throws, and the result stays empty.
            params = stringBuffer
                    .append(URL_Client).append(URL_EQUAL).append(URL_ANDROID).append(URL_SPLIT_)
                    .append(URL_TOUSERID).append(URL_EQUAL).append(queryByUser == null ? "" : queryByUser.getAppUID()).append(URL_SPLIT_)
                    .append(URL_JSONOTHERPARAMES).append(URL_EQUAL).append(pushMessageJcContentBean.getJsonObject() == null || pushMessageJcContentBean.getJsonObject().isEmpty() ? "" : ContactBuilder.encode(JSON.toJSONString(pushMessageJcContentBean.getJsonObject().get(0)))).append(URL_SPLIT_)
                    .append(URL_ISLIST).append(URL_EQUAL).append(pushMessageJcContentBean.getListParams() == null ? "" : pushMessageJcContentBean.getListParams().getIsList()).append(URL_SPLIT_)
                    .append(URL_PCMSGURL).append(URL_EQUAL).append(pushMessageJcContentBean.getPcMsgUrl()).append(URL_SPLIT_)
                    .append(URL_CODE).append(URL_EQUAL).append(pushMessageBean.getMsgDto().getIwcode()).append(URL_SPLIT_)
                    .append(URL_APPID).append(URL_EQUAL).append(pushMessageBean.getMsgDto().getAppId())
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 替换链接中serviceUrl的值
     */
    private String replaceServiceUrl(String url) {
        String oldServiceUrl;
        try {
            Uri uri = Uri.parse(url);
            // Replaces only a serviceUrl that contains localhost, using the stored baseUrl (empty
            // if none is stored); every occurrence of the old value in the URL is replaced, not
            // just the parameter.
            oldServiceUrl = uri.getQueryParameter(URL_QUERY_SERVICE);
            String newServiceUrl = Hawk.get("baseUrl", "");
            if (!TextUtils.isEmpty(oldServiceUrl) && oldServiceUrl.contains(URL_LOCAL_HOST)) {
                url = url.replace(oldServiceUrl, newServiceUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public void createNotification(PushMessageBean pushMessageBean) {
        try {
            // A blank or missing title and body fall back to fixed texts.
            String title = pushMessageBean != null && !TextUtils.isEmpty(pushMessageBean.getAlertTitle()) ? pushMessageBean.getAlertTitle() : "你有一条待阅信息";
            String content = pushMessageBean != null && !TextUtils.isEmpty(pushMessageBean.getAlertBod()) ? pushMessageBean.getAlertBod() : "点击查看内容";
            Bundle bundle = new Bundle();
            // The whole message travels in the notification intent under messagePushBean.
            bundle.putSerializable("messagePushBean", pushMessageBean);
            LogManager.logTaggedDebug(TAG, "通知栏消息：" + pushMessageBean);
            NotificationManager notifyManager = MyApplicationLike.instance.getNotificationManager();
            Intent intent = notifyManager.buildIntent(bundle);
            // Each notification takes the next counter value as the input to its request code.
            int pendingIntentId = notifyManager.getRequestCode(atomicInteger.getAndIncrement());
            notifyManager.showNotification(
                    title,
                    content,
                    MyApplicationLike.instance.getApplication().getString(R.string.text_you_has_a_new_message),
                    intent,
                    pendingIntentId,
                    notifyManager.getPriority(),
                    notifyManager.getChannelId()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
