// Stand-in for com.martian.fileselector.receivehandler.ReceiverSendFileHandler of the file selector library,
// which is not served. Written from the app's caller activity/FileSelectorActivity: an anonymous subclass is
// registered with OperateReceiveHandlerUtilSync and receives handler(FILE) when the user confirms the selection.
package com.martian.fileselector.receivehandler;

public abstract class ReceiverSendFileHandler {

    /** Message: the selected files (Constant.files) are to be sent. */
    public static final int FILE = 201709066;

    public abstract void handler(int what);
}
