/*
 * Posts system notifications through NotificationManagerCompat using the application context:
 * message notifications, download progress notifications that are later rebuilt with new progress
 * or turned into clickable ones, a permission check and a shortcut to the settings screen. The
 * sound, vibrate and lights flags are shared state that choose both the message channel id and the
 * pre-8.0 defaults. In this class the message channel is created only by updateNotification. Every
 * click is sent as a broadcast to ClickReceiver, which hands the extras to the push or update
 * manager.
 */
package com.yz.yzoa.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.NotificationOpenStateEnum;
import com.yz.yzoa.model.PushMessageBean;

/**
 * 系统通知栏：消息通知、下载进度通知、通知权限
 */
public class NotificationManager {

    /**
     * Used unchanged as the id for the default flags (sound on, vibrate and lights off).
     */
    private static final String CHANNEL_ID = "yzoa_message";

    private static final String CHANNEL_NAME = "消息通知";

    /**
     * 消息通知的id（也是点击的请求码）从这里开始，避开 getNotificationId 的类型id
     */
    private static final int REQUEST_CODE_START = 1000;

    /**
     * These defaults match the bare CHANNEL_ID.
     */
    private boolean sound = true;
    private boolean vibrate;
    private boolean lights;

    private Context getContext() {
        return MyApplicationLike.instance.getApplication();
    }

    private NotificationManagerCompat getManager() {
        return NotificationManagerCompat.from(getContext());
    }

    /**
     * 渠道创建后声音、振动、呼吸灯不能再改，其它设置用各自的渠道
     */
    public String getChannelId() {
        // Example: sound and vibrate on with lights off gives "yzoa_message_110", while sound
        // alone gives "yzoa_message". The suffix "_100" is never produced because that combination
        // uses the bare id.
        return sound && !vibrate && !lights ? CHANNEL_ID : CHANNEL_ID + "_" + (sound ? 1 : 0) + (vibrate ? 1 : 0) + (lights ? 1 : 0);
    }

    public String getChannelName() {
        return CHANNEL_NAME;
    }

    /**
     * 通知的id，type 1：安装包下载，2：消息推送服务
     */
    public int getNotificationId(int type) {
        // Type 1 or 2 is used directly as the id, which stays below the request codes that start
        // at 1000.
        return type;
    }

    public int getRequestCode(int seq) {
        // Example: seq 5 gives 1005. showNotification uses this value both as the PendingIntent
        // request code and as the notification id.
        return REQUEST_CODE_START + seq;
    }

    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    /**
     * 设置消息通知的声音、振动、呼吸灯，并创建通知渠道
     */
    public void updateNotification(boolean sound, boolean vibrate, boolean lights) {
        // The old id is read before the flags change. When the id differs, the old channel is
        // deleted, because a channel that already exists keeps its sound and vibration settings
        // when it is created again.
        String oldChannelId = getChannelId();
        this.sound = sound;
        this.vibrate = vibrate;
        this.lights = lights;
        if (!oldChannelId.equals(getChannelId())) {
            getManager().deleteNotificationChannel(oldChannelId);
        }
        createChannel(getChannelId(), getChannelName());
    }

    private void createChannel(String channelId, String channelName) {
        try {
            // Below Android 8.0 there are no channels, and getDefaults supplies the behaviour
            // instead. A failure is printed and the channel is left uncreated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                channel.enableLights(lights);
                if (!sound) {
                    // A null sound makes the channel silent.
                    channel.setSound(null, null);
                }
                getManager().createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getDefaults() {
        // Example: sound and lights on give DEFAULT_SOUND | DEFAULT_LIGHTS; on 8.0 and above the
        // channel's own settings apply.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        return defaults;
    }

    /**
     * 点击通知时发出的Intent，由 ClickReceiver 处理（参数：messagePushBean 推送消息，nativeUpdateNotifyClickCode 安装包下载）
     */
    public Intent buildIntent(Bundle bundle) {
        // An explicit intent to ClickReceiver; a null bundle yields an intent with no extras,
        // which the receiver ignores.
        Intent intent = new Intent(getContext(), ClickReceiver.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private PendingIntent getClickPendingIntent(Intent intent, int requestCode) {
        // With FLAG_UPDATE_CURRENT, a matching request code and intent reuse the existing
        // PendingIntent but carry the new extras.
        return PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 显示消息通知
     */
    public void showNotification(String title, String content, String ticker, Intent intent, int requestCode, int priority, String channelId) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(ticker)
                    .setPriority(priority)
                    .setDefaults(getDefaults())
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setContentIntent(getClickPendingIntent(intent, requestCode));
            // Posting again with the same requestCode replaces the earlier notification; any
            // exception is swallowed, so nothing is shown.
            getManager().notify(requestCode, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建并显示进度通知
     */
    public Notification createProgressNotification(String title, String notifyTitle, String notifyContent, int max, PendingIntent pendingIntent, int notificationId, String channelId, String channelName) {
        // The channel is created with the current flags before the build. The notification is
        // returned so callers can pass it to the update methods, which copy its channel, ticker
        // and click intent.
        createChannel(channelId, channelName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setContentTitle(notifyTitle)
                .setContentText(notifyContent)
                .setProgress(max, 0, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.build();
        getManager().notify(notificationId, notification);
        return notification;
    }

    /**
     * 更新进度通知
     */
    public void updateProgressNotification(Notification notification, int notificationId, int max, int progress, String title, String content) {
        try {
            // Rebuilt from scratch on every update, e.g. max 100 and progress 42; setOnlyAlertOnce
            // stops each update from sounding again.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), NotificationCompat.getChannelId(notification))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(notification.tickerText)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setProgress(max, progress, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setContentIntent(notification.contentIntent);
            getManager().notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把进度通知改为可点击的普通通知
     */
    public void updateNotification(Notification notification, int notificationId, Intent clickIntent, String title, String content) {
        try {
            // Leaving out setProgress removes the bar. The notification becomes dismissible and
            // auto-cancelling, and its click intent uses notificationId as the request code.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), NotificationCompat.getChannelId(notification))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(notification.tickerText)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setContentIntent(getClickPendingIntent(clickIntent, notificationId));
            getManager().notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(int notificationId) {
        try {
            getManager().cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearNotifications() {
        try {
            getManager().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知权限状态
     */
    public NotificationOpenStateEnum getNotificationOpenState() {
        // The app-level switch is checked first. Then only the current message channel is checked,
        // and a channel that has not been created yet counts as open.
        if (!getManager().areNotificationsEnabled()) {
            return NotificationOpenStateEnum.ALL_CLOSED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getManager().getNotificationChannel(getChannelId());
            if (channel != null && channel.getImportance() == android.app.NotificationManager.IMPORTANCE_NONE) {
                return NotificationOpenStateEnum.CHANNEL_CLOSED;
            }
        }
        return NotificationOpenStateEnum.ALL_OPEND;
    }

    /**
     * 打开系统的通知设置页
     *
     * @param channelSettings    8.0及以上打开消息通知渠道的设置页，否则打开应用的通知设置页
     * @param newTask            在新任务中打开（非Activity的Context）
     * @param appDetailsFallback 通知设置页打不开时打开应用详情页
     */
    public void requestNotificationPermission(boolean channelSettings, boolean newTask, boolean appDetailsFallback) {
        Context context = getContext();
        Intent intent;
        // 8.0 and above use the public settings actions; older versions use the string action with
        // the "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelSettings) {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getChannelId());
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        if (newTask) {
            // The context is the application context, and starting an activity from a non-activity
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the notification settings page cannot be opened, the app details page is tried,
            // and any failure there is printed.
            if (appDetailsFallback) {
                Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                if (newTask) {
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(detailsIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知点击：推送消息交给 PushMessageManager，安装包下载通知交给 NativeUpdateManager
     */
    public static class ClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                // A push message is checked first, so when both extras are present only the push
                // message is handled. The update code defaults to 0 and any exception is printed.
                if (intent.hasExtra("messagePushBean")) {
                    PushMessageBean pushMessageBean = (PushMessageBean) intent.getSerializableExtra("messagePushBean");
                    MyApplicationLike.instance.getPushMessageManager().executiveBusiness(pushMessageBean);
                } else if (intent.hasExtra("nativeUpdateNotifyClickCode")) {
                    MyApplicationLike.instance.getNativeUpdateManager().handleNotificationClick(intent.getIntExtra("nativeUpdateNotifyClickCode", 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
