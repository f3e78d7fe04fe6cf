/*
 * Keeps one MQTT client per service instance. Each start command runs connect on the app thread
 * pool, which creates and connects the client the first time and reconnects it later if it has
 * dropped. When a connection completes, the callback subscribes to the per-user topic and notifies
 * the listener; incoming messages are decoded as UTF-8 and handed to the same listener. A static
 * reference to the live instance lets the network receiver ask whether it is running but
 * disconnected. connect, subscribe and disconnect are synchronized on the service, and the
 * destroyed flag stops a late connect after onDestroy.
 */
package com.yz.yzoa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.yz.yzoa.IMQTTMessageCallBack;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.PushMessageManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * MQTT消息推送服务：连接 checkServerSetting 中的 mqttHost，订阅 base/topic/用户ID，消息交给回调处理
 */
public class MQTTService extends Service {

    private static final String TAG = "MQTTService";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older instance's teardown cannot erase a newer one.
     */
    private static volatile MQTTService runningService;

    private final MQTTBinder binder = new MQTTBinder();

    /**
     * Volatile because it is written from the main thread through the binder and read on the MQTT
     * and pool threads.
     */
    private volatile IMQTTMessageCallBack callBack;

    private volatile MqttClient client;

    /**
     * Built as the configured topic prefix plus the user id on the first connect, and reused for
     * every subscribe, including after automatic reconnects.
     */
    private String topic;

    private volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        runningService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android 8.0, a started service must go to the foreground, so a silent notification
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(MyApplicationLike.instance.getNotificationManager().getNotificationId(2), new NotificationCompat.Builder(this, MyApplicationLike.instance.getNotificationManager().getChannelId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setSilent(true)
                    .build());
        }
        // connect does blocking network work, so it runs off the main thread.
        MyApplicationLike.instance.getThreadPool().execute(this::connect);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallBack(IMQTTMessageCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 服务在运行但未连上服务器（网络恢复时需要重连）
     */
    public static boolean isRunningDisconnected() {
        MQTTService service = runningService;
        return service != null && !service.isConnected();
    }

    private boolean isConnected() {
        MqttClient mqttClient = client;
        return mqttClient != null && mqttClient.isConnected();
    }

    private synchronized void connect() {
        if (destroyed) {
            return;
        }
        try {
            // The client and topic are fixed on the first connect; later starts only reconnect the
            // same client.
            if (client == null) {
                PushMessageManager pushMessageManager = MyApplicationLike.instance.getPushMessageManager();
                String userId = MyApplicationLike.instance.getHawkManager().getUserId();
                topic = pushMessageManager.getTopic() + userId;
                client = new MqttClient(pushMessageManager.getHost(), pushMessageManager.getClientId(userId), new MemoryPersistence());
                client.setCallback(new MessageCallback());
                MqttConnectOptions options = new MqttConnectOptions();
                // A clean session drops subscriptions on each connect, which is why subscribe runs
                // again from connectComplete after every reconnect.
                options.setCleanSession(true);
                // The library retries by itself after a lost connection; the explicit reconnect
                // below covers a new start while the client exists but is not connected.
                options.setAutomaticReconnect(true);
                // Paho takes both values in seconds: a 10 s connect timeout and a 20 s keep-alive.
                options.setConnectionTimeout(10);
                options.setKeepAliveInterval(20);
                LogManager.logTaggedDebug(TAG, "connect:" + client.getServerURI() + "-clientId:" + client.getClientId());
                // Blocks until connected or failed. A failure is only logged and leaves the client
                // non-null, so the next start takes the reconnect branch.
                client.connect(options);
            } else if (!client.isConnected()) {
                LogManager.logTaggedDebug(TAG, "reconnect");
                client.reconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logTaggedDebug(TAG, "connect-Exception:" + e);
        }
    }

    private synchronized void subscribe() {
        try {
            // Skipped when not connected; the next connectComplete tries again.
            if (client != null && client.isConnected()) {
                client.subscribe(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logTaggedDebug(TAG, "subscribe-Exception:" + e);
        }
    }

    private synchronized void disconnect() {
        try {
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
                // Once cleared, isConnected reports false and a later connect would build a new
                // client.
                client = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so that a connect still queued on the pool returns without creating a client;
        // a connect already running finishes first, because disconnect waits on the same lock.
        destroyed = true;
        if (runningService == this) {
            runningService = null;
        }
        // Clear the listener so that no message reaches it after destruction.
        callBack = null;
        MyApplicationLike.instance.getThreadPool().execute(this::disconnect);
        super.onDestroy();
    }

    private class MessageCallback implements MqttCallbackExtended {

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            LogManager.logTaggedDebug(TAG, "connectComplete-reconnect:" + reconnect + "-serverURI:" + serverURI);
            // Subscribe is a blocking client call, so it runs on the pool rather than inside the
            // library's callback.
            MyApplicationLike.instance.getThreadPool().execute(() -> onConnected(serverURI));
        }

        private void onConnected(String serverURI) {
            subscribe();
            try {
                // Read the volatile field once so that a concurrent onDestroy cannot null it
                // between the check and the call.
                IMQTTMessageCallBack messageCallBack = callBack;
                if (messageCallBack != null) {
                    messageCallBack.onConnectSuccess(serverURI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            LogManager.logTaggedDebug(TAG, "connectionLost:" + cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // Exceptions are caught here because an exception thrown out of messageArrived makes
            // Paho close the connection.
            try {
                String data = new String(message.getPayload(), StandardCharsets.UTF_8);
                LogManager.logTaggedDebug(TAG, "messageArrived-topic:" + topic + "-message:" + data);
                IMQTTMessageCallBack messageCallBack = callBack;
                if (messageCallBack != null) {
                    messageCallBack.receiveMessage(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /**
     * Local binder: clients in the same process get the service object directly.
     */
    public class MQTTBinder extends Binder {

        public MQTTService getService() {
            return MQTTService.this;
        }
    }
}
