/*
 * Hand-written in the shape aidl generates from:
 *
 * package com.yz.yzoa;
 * interface IMQTTMessageCallBack {
 *     void receiveMessage(String data);
 *     void onConnectSuccess(String data);
 * }
 */
package com.yz.yzoa;

/**
 * MQTT消息回调：MQTTService 收到消息或连接成功后回调
 */
public interface IMQTTMessageCallBack extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.yz.yzoa.IMQTTMessageCallBack {

        /**
         * DESCRIPTOR is the interface token. Each Proxy call writes it first into the request
         * parcel, and onTransact checks it with enforceInterface before reading anything, so both
         * sides must carry the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.yz.yzoa.IMQTTMessageCallBack";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.yz.yzoa.IMQTTMessageCallBack interface,
         * generating a proxy if needed.
         */
        public static com.yz.yzoa.IMQTTMessageCallBack asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local stub found under DESCRIPTOR is returned as-is, so its calls run directly
            // with no parcels. Any other binder is wrapped in a Proxy that turns each call into a
            // transact.
            if (((iin != null) && (iin instanceof com.yz.yzoa.IMQTTMessageCallBack))) {
                return ((com.yz.yzoa.IMQTTMessageCallBack) iin);
            }
            return new com.yz.yzoa.IMQTTMessageCallBack.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // The descriptor query is answered without enforceInterface, because the request
                // carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // Reads must mirror the Proxy's writes in order: token, then the single string.
                // writeNoException lets the proxy's readException return normally.
                case TRANSACTION_receiveMessage: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.receiveMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectSuccess: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onConnectSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.yz.yzoa.IMQTTMessageCallBack {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void receiveMessage(java.lang.String data) throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in finally, even if transact
                // throws. Flags 0 makes the call wait for the reply. readException rethrows any
                // exception the stub wrote into it.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_receiveMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectSuccess(java.lang.String data) throws android.os.RemoteException {
                // Same sequence as receiveMessage; only the transaction code differs, which
                // selects the other case in onTransact.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onConnectSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must agree on these codes. Renumbering or reordering them sends calls to the
         * wrong method on a peer that uses the old numbers.
         */
        static final int TRANSACTION_receiveMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onConnectSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * 收到推送消息（PushMessageBean 的 json）
     */
    public void receiveMessage(java.lang.String data) throws android.os.RemoteException;

    /**
     * 连接服务器成功
     */
    public void onConnectSuccess(java.lang.String data) throws android.os.RemoteException;
}
