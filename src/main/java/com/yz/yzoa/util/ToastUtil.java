/*
 * Shows short toasts from any thread by posting to the main looper and reusing a single Toast, so
 * a new message replaces the text of the one on screen instead of queuing another. Once per Toast,
 * reflection on the private mTN and mHandler fields replaces the inner handler with a SafeHandler.
 * SafeHandler forwards each message to the original handler and drops any exception thrown while
 * dispatching it.
 */
package com.yz.yzoa.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.yz.yzoa.application.MyApplicationLike;

import java.lang.reflect.Field;

/**
 * Toast工具
 *
 */
public class ToastUtil {
    private static Toast toast;
    private static Handler toastHandler = new Handler(Looper.getMainLooper());

    private static Field toastTnField;
    private static Field tnHandlerField;

    static {
        try {
            // If either field lookup fails, the fields stay null, hookToast's exception is caught,
            // and the toast is shown without the wrapper.
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            tnHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            tnHandlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    // 替换Toast内部TN的Handler，吞掉分发消息时抛出的异常
    private static void hookToast(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) tnHandlerField.get(tn);
            tnHandlerField.set(tn, new SafeHandler(preHandler));
        } catch (Exception ignored) {
        }
    }

    public static void showToast(final String message) {
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                showToastNow(message);
            }
        });
    }

    private static void showToastNow(String message) {
        try {
            if (toast == null) {
                // Created with the application context on the first call and kept for later calls,
                // always on the main thread through toastHandler.
                toast = Toast.makeText(MyApplicationLike.instance.getApplication(), message, Toast.LENGTH_SHORT);
                //同一个Toast只替换一次Handler
                hookToast(toast);
            }

            toast.setText(message);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SafeHandler extends Handler {
        private Handler target;

        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage routes to handleMessage below, or to the message's own
                // callback, so any exception from the wrapped handler is dropped here.
                super.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
