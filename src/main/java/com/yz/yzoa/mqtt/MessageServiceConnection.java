/*
 * Binds to MQTTService and keeps its message callback in step with the service. A callback set
 * before binding is handed over once the service connects, and one set afterwards goes straight to
 * the bound service.
 */
package com.yz.yzoa.mqtt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yz.yzoa.IMQTTMessageCallBack;
import com.yz.yzoa.service.MQTTService;

/**
 * 与MQTTService的连接：连上后把消息回调交给服务
 */
public class MessageServiceConnection implements ServiceConnection {

    private MQTTService mqttService;

    private IMQTTMessageCallBack callBack;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mqttService = ((MQTTService.MQTTBinder) service).getService();
        mqttService.setCallBack(callBack);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drop the reference so that later setCallBack calls only store the callback until the
        // next connection.
        mqttService = null;
    }

    public void setCallBack(IMQTTMessageCallBack callBack) {
        this.callBack = callBack;
        if (mqttService != null) {
            mqttService.setCallBack(callBack);
        }
    }
}
