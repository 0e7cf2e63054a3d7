/*
 * Defines a Binder interface for announcing shared frame buffers between processes. The creation
 * call delivers a memory region, either as a `SharedMemory` or as a file descriptor with a package
 * name and image length. Later calls signal a new frame by an offset into that region, and a final
 * call signals teardown. `Stub` decodes incoming transactions and calls the implementation, and
 * `Proxy` encodes the same calls for a remote binder. Every proxy call is one-way, so callers
 * never wait for a reply or receive remote results.
 */
package com.valsato.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IAsyncScreenFrameAvailable extends IInterface {

    public void onFrameCreat_API27(SharedMemory sharedMemory) throws RemoteException ;

    public void onFrameCreat(ParcelFileDescriptor fd, String packageName,
                                      int imageLength) throws RemoteException;

    public void onFrameAvailable(int byteOffset) throws RemoteException ;

    public void onFrameDestory() throws RemoteException ;

    abstract class Stub extends Binder implements IAsyncScreenFrameAvailable {
        /**
         * Every proxy call writes this token, and `enforceInterface` checks it on the receiving
         * side, so both processes must hold the same string.
         */
        private static final String DESCRIPTOR = "com" +
                ".valsato.sdk.IAsyncScreenFrameAvailable";
        /**
         * Transaction codes are the wire protocol; the sender and receiver must agree on each
         * number.
         */
        static final int TRANSACTION_onFrameCreat_API27 = 1;
        static final int TRANSACTION_onFrameCreat = 2;
        static final int TRANSACTION_onFrameAvailable = 3;
        static final int TRANSACTION_onFrameDestory = 4;

        public Stub() {
            // Attaching the interface lets `asInterface` in the same process return this object
            // directly, with no proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAsyncScreenFrameAvailable asInterface
                (IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder
                    .queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null)
                    && ((localInterface instanceof IAsyncScreenFrameAvailable))) {
                return ((IAsyncScreenFrameAvailable) localInterface);
            }
            return new
                    Proxy(binder);
        }

        public boolean onTransact
                (int code, Parcel data, Parcel
                        reply, int flags)
                throws RemoteException {
            // Each case reads fields in exactly the order `Proxy` writes them; a mismatch would
            // misread the parcel.
            SharedMemory sharedMemory;
            ParcelFileDescriptor fd;
            switch (code) {
                case TRANSACTION_onFrameCreat_API27:
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag: nonzero means a parcelable follows, and
                    // 0 means the argument is null.
                    if (0 != data.readInt()) {
                        sharedMemory = SharedMemory.CREATOR
                                .createFromParcel(data);
                    } else {
                        sharedMemory = null;
                    }
                    onFrameCreat_API27(sharedMemory);
                    return true;
                case TRANSACTION_onFrameCreat:
                    data.enforceInterface(DESCRIPTOR);
                    if (0 != data.readInt()) {
                        fd = ParcelFileDescriptor.CREATOR
                                .createFromParcel(data);
                    } else {
                        fd = null;
                    }
                    String packageName = data.readString();
                    int imageLength = data.readInt();
                    onFrameCreat(fd, packageName, imageLength);
                    return true;
                case TRANSACTION_onFrameAvailable:
                    data.enforceInterface(DESCRIPTOR);
                    int byteOffset = data.readInt();
                    onFrameAvailable(byteOffset);
                    return true;
                case TRANSACTION_onFrameDestory:
                    data.enforceInterface(DESCRIPTOR);
                    onFrameDestory();
                    return true;
                // Answers the standard descriptor query without calling the implementation.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Unknown codes fall back to the default `Binder` handling.
            return super.onTransact(code, data, reply, flags);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAsyncScreenFrameAvailable {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * `SharedMemory` exists from API level 27 onward; the descriptor-based `onFrameCreat`
             * carries the same region as a file descriptor.
             */
            public void onFrameCreat_API27(SharedMemory sharedMemory) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != sharedMemory) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way transact with a null reply: it returns without waiting, and the
                    // receiver's exceptions are not passed back.
                    this.mRemote.transact(TRANSACTION_onFrameCreat_API27, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFrameCreat(ParcelFileDescriptor fd, String packageName,
                                     int imageLength) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Write order is token, presence flag, descriptor, package name, then length,
                    // matching the reads in `onTransact`.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (fd != null) {
                        data.writeInt(1);
                        fd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(packageName);
                    data.writeInt(imageLength);
                    this.mRemote.transact(TRANSACTION_onFrameCreat, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The stub reads this int as `byteOffset`, so `index` is passed as the frame's offset
             * into the shared region.
             */
            public void onFrameAvailable(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    this.mRemote.transact(TRANSACTION_onFrameAvailable, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFrameDestory() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onFrameDestory, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
