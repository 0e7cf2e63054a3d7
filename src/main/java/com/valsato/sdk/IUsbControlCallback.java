/*
 * Defines a Binder callback for USB state changes and incoming data, with a Stub that turns
 * received transactions into calls on abstract methods and a Proxy that packs arguments into a
 * Parcel for a remote binder. The three methods carry an integer state with a text reason, a byte
 * array, or no arguments. Each uses its own transaction code and is sent one-way, so the sender
 * never blocks on the receiver. Proxy writes and onTransact reads each argument in the same order,
 * under the same interface token.
 */
package com.valsato.sdk;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUsbControlCallback extends IInterface {

    void onUsbStateChange(int state, String reason) throws RemoteException;
    void onNewData(byte[] data) throws RemoteException;
    void destoryAsync() throws RemoteException;

    public abstract class Stub extends Binder implements com.valsato.sdk.IUsbControlCallback {
        /**
         * Token written first in each Proxy call and verified by enforceInterface; a mismatch
         * rejects the transaction before any argument is read.
         */
        private static final java.lang.String DESCRIPTOR = "com.valsato.sdk.IUsbControlCallback";

        /**
         * Codes 1 to 3 pick the onTransact case, so both ends must agree on them.
         */
        static final int TRANSACTION_onUsbStateChange = 1;
        static final int TRANSACTION_onNewData = 2;
        static final int TRANSACTION_destoryAsync = 3;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valsato.sdk.IUsbControlCallback interface,
         * generating a proxy if needed.
         */
        public static com.valsato.sdk.IUsbControlCallback asInterface(android.os.IBinder obj) {
            // Null in gives null out; otherwise a local Stub is returned directly, or a remote
            // binder is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
            if ((iin != null) && (iin instanceof com.valsato.sdk.IUsbControlCallback)) {
                return ((com.valsato.sdk.IUsbControlCallback) iin);
            }
            return new com.valsato.sdk.IUsbControlCallback.Stub.Proxy(obj);
        }


        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUsbStateChange: {
                    data.enforceInterface(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    int _arg0;
                    // State is read before reason, matching the writeInt-then-writeString order in
                    // Proxy.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onUsbStateChange(_arg0, _arg1);
                    return true;
                }

                case TRANSACTION_onNewData: {
                    data.enforceInterface(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    byte[] _arg0;
                    // createByteArray rebuilds the array from its length prefix and gives null
                    // when the sender wrote a null array.
                    _arg0 = data.createByteArray();
                    this.onNewData(_arg0);
                    return true;
                }
                case TRANSACTION_destoryAsync: {
                    data.enforceInterface(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    this.destoryAsync();
                    return true;
                }

            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.valsato.sdk.IUsbControlCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR;
            }

            @Override
            public void onUsbStateChange(int res, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeString(reason);
                    // One-way send with no reply Parcel: the call returns without waiting, and the
                    // receiver's exceptions do not reach the caller.
                    mRemote.transact(com.valsato.sdk.IUsbControlCallback.Stub.TRANSACTION_onUsbStateChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNewData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    // A null array is allowed and arrives as null on the receiving side.
                    _data.writeByteArray(data);
                    mRemote.transact(com.valsato.sdk.IUsbControlCallback.Stub.TRANSACTION_onNewData, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void destoryAsync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.IUsbControlCallback.Stub.DESCRIPTOR);
                    // No arguments follow the token, so onTransact only checks the descriptor
                    // before calling destoryAsync.
                    mRemote.transact(com.valsato.sdk.IUsbControlCallback.Stub.TRANSACTION_destoryAsync, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
