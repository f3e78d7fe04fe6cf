/*
 * Reacts to connectivity broadcasts by starting the MQTT service again when the network is up and
 * that service is running without a server connection.
 */
package com.yz.yzoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.service.MQTTService;
import com.yz.yzoa.util.NetworkUtils;

/**
 * 网络连接变化：网络恢复后，消息推送服务未连上服务器时重新连接
 */
public class NetWorkConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        //注册时收到的粘性广播不是网络变化
        if (isInitialStickyBroadcast()) {
            return;
        }
        boolean connected = NetworkUtils.isConnected(context);
        LogManager.logTaggedDebug("NetWorkConnectionChangeReceiver", "network connected:" + connected);
        // Starting an already running service delivers another onStartCommand, which queues
        // connect again and so takes the reconnect branch.
        if (connected && MQTTService.isRunningDisconnected()) {
            context.startService(new Intent(context, MQTTService.class));
        }
    }
}
