/*
 * Defines a one-way Binder callback and implements both of its ends: Stub receives transactions
 * and dispatches them to abstract methods that a receiver implements, while Proxy packs a caller's
 * arguments into a Parcel and sends them to a remote binder. The four methods carry a SharedMemory
 * region, or a file descriptor with a name and size, an integer id, or no arguments at all. Each
 * method maps to one transaction code, and Proxy writes the fields in exactly the order the
 * matching onTransact case reads them. Every call is sent one-way, so the sender never waits for
 * the receiver.
 */
package com.valsato.sdk;

import android.os.Binder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface ITestSupportScreenFrameAvailable extends IInterface {

    void onFrameCreat_API27( SharedMemory fd) throws RemoteException;
    void onFrameCreat( ParcelFileDescriptor fd, String name, int size) throws RemoteException;
    void onFrameAvailable( int id) throws RemoteException;
    void onFrameDestory() throws RemoteException;

    public abstract class Stub extends Binder implements com.valsato.sdk.ITestSupportScreenFrameAvailable {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks on
         * receipt; if the two ends disagree on this string, each transaction is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.valsato.sdk.ITestSupportScreenFrameAvailable";

        /**
         * Transaction codes select the onTransact case, so sender and receiver must agree on every
         * number.
         */
        static final int TRANSACTION_onFrameCreat_API27 = 1;
        static final int TRANSACTION_onFrameCreat = 2;
        static final int TRANSACTION_onFrameAvailable = 3;
        static final int TRANSACTION_onFrameDestory = 4;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and receiver share a process.
            this.attachInterface(this, com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valsato.sdk.ITestSupportScreenFrameAvailable interface,
         * generating a proxy if needed.
         */
        public static com.valsato.sdk.ITestSupportScreenFrameAvailable asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls run directly with no
            // parceling; across processes it is null and a Proxy wraps the binder instead.
            android.os.IInterface iin = obj.queryLocalInterface(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
            if ((iin != null) && (iin instanceof com.valsato.sdk.ITestSupportScreenFrameAvailable)) {
                return ((com.valsato.sdk.ITestSupportScreenFrameAvailable) iin);
            }
            return new com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.Proxy(obj);
        }


        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the receiving side: reads the arguments for the given code in the order Proxy
         * wrote them, calls the matching abstract method and returns true; reply is written only
         * for the descriptor query.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a peer can learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFrameCreat_API27: {
                    // Throws if the Parcel's interface token does not match DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    android.os.SharedMemory _arg0;
                    // The leading int is a presence flag: 0 means the sender passed null and no
                    // SharedMemory follows, while any other value means the object was flattened
                    // next.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFrameCreat_API27(_arg0);
                    return true;
                }
                case TRANSACTION_onFrameCreat: {
                    data.enforceInterface(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    android.os.ParcelFileDescriptor _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Name and size follow the optional descriptor; for example, a Proxy call with
                    // a null fd, name "a" and size 4 sends 0, "a", 4, and this case rebuilds null,
                    // "a", 4.
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2 = 0 ;
                    _arg2 = data.readInt();
                    this.onFrameCreat(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onFrameAvailable: {
                    data.enforceInterface(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onFrameAvailable(_arg0);
                    return true;
                }
                case TRANSACTION_onFrameDestory: {
                    data.enforceInterface(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    this.onFrameDestory();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the binder belongs to another process; it holds only the remote
         * reference.
         */
        private static class Proxy implements com.valsato.sdk.ITestSupportScreenFrameAvailable {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR;
            }

            @Override
            public void onFrameCreat_API27(SharedMemory fd) throws RemoteException {
                // Parcels come from a pool and are returned by recycle in the finally block, even
                // when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    // Writes the 1 or 0 presence flag that onTransact checks before creating the
                    // SharedMemory from the parcel.
                    if ((fd != null)) {
                        _data.writeInt(1);
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes the call return without waiting, so
                    // exceptions thrown by the receiver's method are not reported back here.
                    mRemote.transact(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.TRANSACTION_onFrameCreat_API27, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFrameCreat(ParcelFileDescriptor fd, String name, int size) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    if ((fd != null)) {
                        _data.writeInt(1);
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The order must stay flag, fd, name, size to match the reads in onTransact.
                    _data.writeString(name);
                    _data.writeInt(size);
                    mRemote.transact(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.TRANSACTION_onFrameCreat, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFrameAvailable(int id) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    // The id is the only payload; the receiver reads it back with a single
                    // readInt.
                    _data.writeInt(id);
                    mRemote.transact(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.TRANSACTION_onFrameAvailable, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFrameDestory() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.DESCRIPTOR);
                    // Carries only the interface token, since onFrameDestory takes no arguments.
                    mRemote.transact(com.valsato.sdk.ITestSupportScreenFrameAvailable.Stub.TRANSACTION_onFrameDestory, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }


}
