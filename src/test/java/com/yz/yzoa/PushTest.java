package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SettingActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.SendNetCallParams;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.service.MQTTService;
import com.yz.yzoa.ui.MyWebview;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Push. The MQTT broker runs beside the server replacement, which hands its address out as mqttHost and
 * publishes each new message to its receiver's topic. The main screen starts and binds MQTTService; the test plays
 * the system's part for that service (creates it, binds it, delivers the start) and for the task list.
 */
public class PushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private ServiceController<MQTTService> service;

    /** Logs in from the splash and opens the main screen, whose initData starts push; returns when it is subscribed. */
    private MainActivity loginToMain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity screen = LoginTest.startToLogin();
        screen.findViewById(R.id.checkbox).performClick();
        LoginTest.login(screen, "zhangsan", "Zs@123456");
        Intent main = waitForStarted(screen);
        // bindService here only hands back the binder registered for the component, so the service
        // is created and its onBind result registered before the main screen binds.
        service = Robolectric.buildService(MQTTService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class), service.get().onBind(null));
        MainActivity activity = launch(main);
        // The main screen's startService is only recorded, so its intent is delivered to the
        // service by hand (flags 0, startId 1).
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MQTTService.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, 1);
        // connected and subscribed: onConnectSuccess reports the app to the server (addAppInfo "1")
        waitFor("addAppInfo", () -> zhangsan().has("appInfo"));
        // "1" is the targetKey that onConnectSuccess reports to the server.
        assertEquals("1", zhangsan().getAsJsonArray("appInfo").get(0).getAsJsonObject().get("targetKey").getAsString());
        return activity;
    }

    @After
    public void stopService() {
        // Ends the service's connection so it does not carry into the next test; null when the
        // test failed before creating it.
        if (service != null) {
            service.destroy();
        }
    }

    private static JsonObject zhangsan() {
        for (JsonElement user : OaServer.state().getAsJsonArray("users")) {
            if ("zhangsan".equals(user.getAsJsonObject().get("account").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        // Thrown if the server's users have no zhangsan.
        throw new IllegalStateException();
    }

    /** zhangsan sends a coordination to himself, as the coordination screen does; returns its new message. */
    private static JsonObject sendNetCall(String content) {
        SendNetCallParams params = new SendNetCallParams();
        // u1001 is zhangsan's own id, the toUserId in the opened page's URL.
        params.setRecipientList(Collections.singletonList("u1001"));
        params.setSendContent(content);
        params.setCallIDs(Collections.emptyList());
        params.setSlaveList(Collections.emptyList());
        // Starts at 1 and becomes 0 only when the server reports success.
        int[] code = {1};
        ApiServiceManager.sendNetCall(params, new ApiSerivceStringListener() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onResult(int result, String msg) {
                code[0] = result;
            }
        });
        waitFor("sendNetCall", () -> code[0] == 0);
        JsonArray messages = OaServer.state().getAsJsonArray("messages");
        // The new message is the last one in the server's list.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private Notification notification() {
        // Null until a notification with id 1000 has been posted.
        return shadowOf(notifications).getNotification(1000);
    }

    /** The unread count a call message's push carried to the main screen (refreshwebwork), once it arrives. */
    private int waitForBadge() {
        Intent[] badge = new Intent[1];
        waitFor("refreshwebwork", () -> (badge[0] = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.yz.yzoa.action.refreshwebwork".equals(i.getAction())).findFirst().orElse(null)) != null);
        // Cleared so the next wait sees only the next broadcast.
        shadowOf(app).clearBroadcastIntents();
        assertEquals("only the app receives it", app.getPackageName(), badge[0].getPackage());
        // -1 if the broadcast carries no count.
        return badge[0].getIntExtra("notReadCount", -1);
    }

    /** Clicks the notification, as the system sends its PendingIntent, with these of the app's tasks alive. */
    private void click(Notification notification, ActivityManager.RecentTaskInfo... tasks) throws Exception {
        List<ActivityManager.AppTask> appTasks = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo info : tasks) {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
            appTasks.add(task);
        }
        // The click reads the app's task list; with no tasks given, the app counts as not running.
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(appTasks);
        notification.contentIntent.send();
    }

    private static ActivityManager.RecentTaskInfo task(Class<?> base) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), base);
        info.numActivities = 1;
        return info;
    }

    /** Waits until the app starts an activity of this class (skipping others it started), and returns its intent. */
    private Intent waitForStartedActivity(Class<?> cls) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity() consumes each intent, so the other activities started meanwhile
        // are skipped.
        waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && cls.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** The page a message's click opens: its phone page with the app's server and the message's parameters. */
    private void assertOpensPage(Intent intent, JsonObject message) {
        String callId = message.get("callID").getAsString();
        String url = intent.getStringExtra("url");
        // The message's callID goes into both the callId parameter and pcMsgUrl, and the app's
        // server goes into serviceUrl.
        assertTrue(url, url.startsWith("file:///android_asset/www/OAPlus/view/netCall/callDetail.html?callId=" + callId
                + "&serviceUrl=" + baseUrl + "&Client=2&toUserId=u1001&JsonOtherParams="));
        assertTrue(url, url.endsWith("&isList=0&pcMsgUrl=netCall/detail/" + callId + "&code=netCall&appId=m102"));
        assertTrue(url, pageExists(url));
        WebViewCommonActivity page = launch(intent);
        // The page must actually load that URL, not just carry it as an extra.
        assertEquals(url, shadowOf((WebView) ((MyWebview) page.findViewById(R.id.wv)).getView()).getLastLoadedUrl());
    }

    @Test
    public void aNewMessageIsNotifiedItsCallUpdatesTheBadgeAndItsClickOpensItsPage() throws Exception {
        loginToMain();
        JsonObject message = sendNetCall("请今天下班前提交周报");

        waitFor("notification", () -> notification() != null);
        assertEquals("协同工作", shadowOf(notification()).getContentTitle());
        assertEquals("张三：请今天下班前提交周报", shadowOf(notification()).getContentText());
        // a call message: zhangsan's unread count (msg003, msg004, msg005 and the new one) goes to the main screen
        assertEquals(4, waitForBadge());

        click(notification(), task(MainActivity.class));
        assertOpensPage(waitForStartedActivity(WebViewCommonActivity.class), message);
    }

    @Test
    public void switchedOffOnlyTheBadgeIsUpdatedAndReadingAllClearsTheNotifications() {
        MainActivity main = loginToMain();
        SettingActivity setting = launch(new Intent(main, SettingActivity.class));
        setting.findViewById(R.id.s_push).performClick();
        // receiveMessageNotification is true unless switched off.
        waitFor("switched off", () -> !Hawk.get("receiveMessageNotification", true));

        sendNetCall("不提醒的协同");
        assertEquals(4, waitForBadge());
        // Switched off, the badge still updates but no notification is posted.
        assertNull(notification());

        setting.findViewById(R.id.s_push).performClick();
        waitFor("switched on", () -> Hawk.get("receiveMessageNotification", false));
        sendNetCall("提醒的协同");
        waitFor("notification", () -> notification() != null);

        // all read (as the PC client marks them): the server pushes messagetype 2 and the notifications go
        ApiServiceManager.updateAllMessageStatus(0, null);
        waitFor("notifications cleared", () -> shadowOf(notifications).size() == 0);
    }

    @Test
    public void pushedOffTheLinePushStopsAndAMessageClickedMeanwhileOpensAfterTheNextLogin() throws Exception {
        MainActivity main = loginToMain();
        JsonObject message = sendNetCall("下线前的协同");
        waitFor("notification", () -> notification() != null);
        Notification notification = notification();

        MyApplicationLike.instance.getNotifyManager().sendPushedOffBroadcast();
        waitFor("prompt", () -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.prompt_pushed_off_the_line),
                ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        // Being pushed off the line stops the push service and unbinds it.
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        prompt.findViewById(R.id.dialog_yes).performClick();
        LoginActivity login = launch(waitForStarted(main));

        // the app is not running: the click keeps the message and opens the splash
        click(notification);
        waitForStartedActivity(SplashActivity.class);
        // The clicked message is kept until the next login opens it.
        assertTrue(Hawk.contains("mqttPushMessageBean"));

        // after the next login the main screen opens the kept message
        LoginTest.login(login, "zhangsan", "Zs@123456");
        launch(waitForStarted(login));
        assertOpensPage(waitForStartedActivity(WebViewCommonActivity.class), message);
        // Once opened, the kept message is removed.
        assertFalse(Hawk.contains("mqttPushMessageBean"));
    }
}
