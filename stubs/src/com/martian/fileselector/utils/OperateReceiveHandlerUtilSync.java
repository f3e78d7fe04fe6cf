// Stand-in for the handler registry of the file selector library (zectec's OperateReceiveHandlerUtilSync),
// which is not served. Written from the app's caller
// activity/FileSelectorActivity: registReceiveHandler in initListener, unregistReceiveHandler in onDestroy; the
// selector view sends FILE to every registered handler when the user confirms.
package com.martian.fileselector.utils;

import com.martian.fileselector.receivehandler.ReceiverSendFileHandler;

import java.util.ArrayList;
import java.util.List;

public class OperateReceiveHandlerUtilSync {

    private static final OperateReceiveHandlerUtilSync INSTANCE = new OperateReceiveHandlerUtilSync();

    private final List<ReceiverSendFileHandler> handlers = new ArrayList<>();

    public static OperateReceiveHandlerUtilSync getInstance() {
        return INSTANCE;
    }

    public synchronized void registReceiveHandler(ReceiverSendFileHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregistReceiveHandler(ReceiverSendFileHandler handler) {
        handlers.remove(handler);
    }

    /** Delivers the message to every registered handler. */
    public void sendMessage(int what) {
        List<ReceiverSendFileHandler> copy;
        synchronized (this) {
            copy = new ArrayList<>(handlers);
        }
        for (ReceiverSendFileHandler h : copy) {
            h.handler(what);
        }
    }
}
