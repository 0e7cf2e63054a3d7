/*
 * Declares the Binder contract between client apps and a USB control service, together with the
 * marshalling code for both sides of the process boundary. A client passes the service's IBinder
 * to Stub.asInterface. In the same process it gets the service object itself; otherwise it gets a
 * Proxy that packs each call into a Parcel, tagged with DESCRIPTOR and a transaction code, and
 * blocks in transact. On the service side, Stub.onTransact checks the token, reads the arguments,
 * calls the abstract method and writes the reply. For each method, the order in which the Proxy
 * writes arguments and the order in which onTransact reads them must match exactly.
 */
package com.valsato.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL 发送数据给USB控制服务
 *
 */

public interface IUsbControlService extends IInterface {

    /**
     * 获取当前设备的虚拟屏ID
     *
     * @return 当前设备的虚拟屏ID
     * @throws RemoteException
     */
    int getDisplayId() throws RemoteException;

    /**
     * Returns an int computed by the service. It crosses Binder as a writeInt/readInt pair under
     * code 2, the same way getDisplayId does. No range is checked on either side.
     */
    int getScreenType() throws RemoteException;

    /**
     * 连接芯片
     *
     * @throws RemoteException
     */
    void connect() throws RemoteException;

    /**
     * 返回usb芯片是否打开
     *
     * @return true:usb芯片打开, false:反之
     * @throws RemoteException
     */
    boolean isOpen() throws RemoteException;

    /**
     * 设置usb数据事件监听
     *
     * @param packageName 绑定的app包名
     * @param mNotice     接口回调函数
     * @throws RemoteException
     */
    void setControlCallback(String packageName, IUsbControlCallback mNotice) throws RemoteException;

    /**
     * 移除usb数据事件监听
     *
     * @param packageName 绑定的app包名
     * @param callback    接口回调函数
     * @throws RemoteException
     */
    void removeControlCallback(String packageName, IUsbControlCallback callback) throws RemoteException;

    /**
     * 设置app是否处于活动状态
     *
     * @param packageName app包名
     * @param isActive    是否处于活动状态
     * @throws RemoteException
     */
    void setAppActive(String packageName, boolean isActive) throws RemoteException;

    /**
     * 异步传屏
     *
     * @throws RemoteException
     */
    void replaceAsynScreen() throws RemoteException;

    /**
     * 开始同步传屏
     *
     * @throws RemoteException
     */
    void startReplaceSyncScreen() throws RemoteException;

    /**
     * 同步传屏
     *
     * @param intent usb插入的intent
     * @throws RemoteException
     */
    void replaceSynScreen(Intent intent) throws RemoteException;


    /**
     * 设置触摸板状态
     *
     * @param isOpen true:打开, false:关闭
     * @throws RemoteException
     */
    void setTouchPadEnable(boolean isOpen) throws RemoteException;

    /**
     * Has no arguments and returns void, so the reply carries only the exception header. The
     * caller learns nothing about the status from this call's return value.
     */
    void queryTouchPadStatus() throws RemoteException;

    /**
     * The level is passed through as a raw int. Neither the Proxy nor onTransact checks its range.
     */
    void setLCDLevel(int level) throws RemoteException;

    /**
     * The boolean travels as 1 or 0. On the service side, any nonzero int is read as true.
     */
    void setLight(boolean isShow) throws RemoteException;

    /**
     * Like queryTouchPadStatus, this returns nothing in the reply beyond the exception header.
     */
    void queryLight() throws RemoteException;

    /**
     * The int goes to the service unchanged. Any clamping or validation is left to the
     * implementation.
     */
    void setAudioLevel(int level) throws RemoteException;

    /**
     * Sends only the interface token and gets back only the exception header.
     */
    void openLowPower() throws RemoteException;

    /**
     * Void query. A successful return means only that the service did not report an exception.
     */
    void querySN() throws RemoteException;

    /**
     * Void query with no arguments, marshalled the same way as querySN.
     */
    void queryVersion() throws RemoteException;

    /**
     * Sent with writeByteArray and read back with createByteArray. A null array arrives as null,
     * and an empty array arrives as an empty array.
     */
    void setSN(byte[] sn) throws RemoteException;

    /**
     * Byte array argument, marshalled the same way as setSN, so the implementation may receive
     * null.
     */
    void setFlag(byte[] flag) throws RemoteException;

    /**
     * Void query with no arguments. Nothing is read from the reply beyond the exception check.
     */
    void queryFlag() throws RemoteException;

    /**
     * The whole array travels in a single Binder transaction, and Binder's transaction buffer has
     * a fixed size. An array too large for it makes transact throw, which surfaces to the caller
     * as a RemoteException.
     */
    void updataVersion(byte[] file) throws RemoteException;

    /**
     * The quality value crosses as a raw int under code 24 and is not checked here.
     */
    void setScreenQuality(int quality) throws RemoteException;

    /**
     * 透传大屏数据
     *
     * @param packageName app包名
     * @param event       透传的数据
     */
    void transportScreen(String packageName,byte[] event) throws RemoteException;

    /**
     * Carries only the package name. A null string is written and read back as null.
     */
    void closeSyncScreen(String packageName) throws RemoteException;

    /**
     * aidl 基类，实现远程调用
     */
    abstract class Stub extends Binder implements IUsbControlService {

        /**
         * Written first into every request and checked by enforceInterface on arrival. It is also
         * returned for INTERFACE_TRANSACTION and is the key that asInterface uses to find a local
         * object, so it must be identical in client and service builds.
         */
        private static final String DESCRIPTOR = "com.valsato.sdk.IUsbControlService";
        /**
         * The codes run from 1 to 26 without gaps, and 1 is IBinder.FIRST_CALL_TRANSACTION. Proxy
         * and Stub pick the method only by this number. If a value is renumbered or reused while a
         * peer built with the old table is running, the call reaches the wrong method, so new
         * methods should take the next unused number.
         */
        static final int TRANSACTION_getDisplayId = 1;
        static final int TRANSACTION_getScreenType = 2;
        static final int TRANSACTION_connect = 3;
        static final int TRANSACTION_isOpen = 4;
        static final int TRANSACTION_setControlCallback = 5;
        static final int TRANSACTION_removeControlCallback = 6;
        static final int TRANSACTION_setAppActive = 7;
        static final int TRANSACTION_replaceAsynScreen = 8;
        static final int TRANSACTION_startReplaceSyncScreen = 9;
        static final int TRANSACTION_replaceSynScreen = 10;
        static final int TRANSACTION_setTouchPadEnable = 11;
        static final int TRANSACTION_queryTouchPadStatus = 12;
        static final int TRANSACTION_setLCDLevel = 13;
        static final int TRANSACTION_setLight = 14;
        static final int TRANSACTION_queryLight = 15;
        static final int TRANSACTION_setAudioLevel = 16;
        static final int TRANSACTION_openLowPower = 17;
        static final int TRANSACTION_querySN = 18;
        static final int TRANSACTION_queryVersion = 19;
        static final int TRANSACTION_setSN = 20;
        static final int TRANSACTION_setFlag = 21;
        static final int TRANSACTION_queryFlag = 22;
        static final int TRANSACTION_updataVersion = 23;
        static final int TRANSACTION_setScreenQuality = 24;
        /**
         * The highest code of the table continues here. Values up to LAST_CALL_TRANSACTION are
         * free for user transactions.
         */
        static final int TRANSACTION_transportScreen = 25;
        static final int TRANSACTION_closeSyncScreen = 26;

        /**
         * attachInterface registers this object under DESCRIPTOR. That registration lets
         * queryLocalInterface in asInterface find it, so callers in the same process call it
         * directly and do not go through a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Three outcomes are possible. A null binder gives null. A binder from this process whose
         * registered interface implements IUsbControlService is cast and returned. Any other
         * binder, such as one received from another process, is wrapped in a new Proxy.
         */
        public static IUsbControlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The result is non-null only for a local Binder that attached an interface under the
            // same descriptor string. For a binder from another process it is null.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under this descriptor that does
            // not implement this interface. That case falls back to a Proxy and is not cast.
            if (iInterface == null || !(iInterface instanceof IUsbControlService)) {
                return new Proxy(obj);
            }
            return (IUsbControlService) iInterface;
        }

        /**
         * Runs on the service side for each incoming call. Each case first checks the interface
         * token, then reads the arguments in the order the Proxy wrote them, calls the
         * implementation, writes the no-exception header and then writes any result. Each handled
         * case returns true. Codes not listed here go to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query without a token check. A remote caller
                // asking a binder for its interface name gets DESCRIPTOR back.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getDisplayId:
                    // enforceInterface reads the token the Proxy wrote first. If the token differs
                    // from DESCRIPTOR it throws, and the implementation is never called.
                    data.enforceInterface(DESCRIPTOR);
                    int _result_0 = this.getDisplayId();
                    // The header must come before the result, because the Proxy calls
                    // readException before readInt. Swapping these two writes would make the
                    // client misread the reply.
                    reply.writeNoException();
                    reply.writeInt(_result_0);
                    return true;
                case TRANSACTION_getScreenType:
                    data.enforceInterface(DESCRIPTOR);
                    int _result_1 = this.getScreenType();
                    reply.writeNoException();
                    reply.writeInt(_result_1);
                    return true;
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    this.connect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isOpen:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result_2 = this.isOpen();
                    reply.writeNoException();
                    // The boolean is encoded as an int. The Proxy side turns any nonzero value
                    // back into true.
                    reply.writeInt(_result_2 ? 1 : 0);
                    return true;
                case TRANSACTION_setControlCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The package name is read before the callback binder because the Proxy writes
                    // them in that order. The binder is turned back into an IUsbControlCallback
                    // before the call.
                    this.setControlCallback(data.readString(), IUsbControlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeControlCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same read sequence as setControlCallback: string first, then the
                    // callback binder.
                    this.removeControlCallback(data.readString(), IUsbControlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAppActive:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readString runs before readInt.
                    // That matches the Proxy writing the name before the flag.
                    this.setAppActive(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_replaceAsynScreen:
                    data.enforceInterface(DESCRIPTOR);
                    this.replaceAsynScreen();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startReplaceSyncScreen:
                    data.enforceInterface(DESCRIPTOR);
                    this.startReplaceSyncScreen();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_replaceSynScreen:
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // Reads the null marker the Proxy wrote. For a 0 marker, no Intent data
                    // follows and null is passed on. For any other value, the Intent's fields come
                    // next and Intent.CREATOR rebuilds it from the same parcel position.
                    if (0 != data.readInt()) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.replaceSynScreen(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTouchPadEnable:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is decoded back to a boolean: 0 is false and anything else is true.
                    this.setTouchPadEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryTouchPadStatus:
                    data.enforceInterface(DESCRIPTOR);
                    this.queryTouchPadStatus();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLCDLevel:
                    data.enforceInterface(DESCRIPTOR);
                    // The level reaches the implementation exactly as the client sent it.
                    this.setLCDLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLight:
                    data.enforceInterface(DESCRIPTOR);
                    this.setLight(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryLight:
                    data.enforceInterface(DESCRIPTOR);
                    this.queryLight();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAudioLevel:
                    data.enforceInterface(DESCRIPTOR);
                    this.setAudioLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openLowPower:
                    data.enforceInterface(DESCRIPTOR);
                    this.openLowPower();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_querySN:
                    data.enforceInterface(DESCRIPTOR);
                    this.querySN();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryVersion:
                    data.enforceInterface(DESCRIPTOR);
                    this.queryVersion();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSN:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads a length and then that many bytes. The negative length
                    // written for a null array yields null, so implementations of setSN, setFlag,
                    // updataVersion and transportScreen must accept a null argument.
                    this.setSN(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFlag:
                    data.enforceInterface(DESCRIPTOR);
                    this.setFlag(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryFlag:
                    data.enforceInterface(DESCRIPTOR);
                    this.queryFlag();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updataVersion:
                    data.enforceInterface(DESCRIPTOR);
                    this.updataVersion(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setScreenQuality:
                    data.enforceInterface(DESCRIPTOR);
                    this.setScreenQuality(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_transportScreen:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read as string first and bytes second, matching the write
                    // order in the Proxy's transportScreen.
                    this.transportScreen(data.readString(),data.createByteArray());
                    reply.writeNoException();
                    return true;


                case TRANSACTION_closeSyncScreen:
                    data.enforceInterface(DESCRIPTOR);
                    // Only a string follows the token. The reply carries just the exception
                    // header.
                    this.closeSyncScreen(data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Falls through to Binder's default handling for codes outside the table, including
            // the standard system transactions.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * On the service side the Stub itself is the binder that is handed out to clients.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IUsbControlService {

            /**
             * The remote binder, set once in the constructor and used for every transaction.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returning the wrapped remote binder means that passing this Proxy in another Binder
             * call sends the service's binder, not a wrapper.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answers from the local constant without a transaction to the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Traces the full pattern with a result. The token is written, code 1 is sent,
             * readException clears the header, and readInt returns the value the service wrote
             * after it.
             */
            @Override
            public int getDisplayId() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so reply is filled before transact
                    // returns.
                    this.mRemote.transact(TRANSACTION_getDisplayId, parcel, reply, 0);
                    // Must run before any result is read. The reply starts with the exception
                    // header written by writeNoException or by Binder's exception handling.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    // Both parcels come from a pool. Recycling them in finally returns them to the
                    // pool even when transact or readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            @Override
            public int getScreenType() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getScreenType, parcel, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            /**
             * No arguments and no result. The reply is read only for a possible remote exception.
             */
            @Override
            public void connect() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_connect, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Follows the same pattern as getDisplayId, but the int result is turned back into a
             * boolean.
             */
            @Override
            public boolean isOpen() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isOpen, parcel, reply, 0);
                    reply.readException();
                    // Any nonzero value counts as true, which mirrors the 1/0 written by the Stub.
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            /**
             * The package name is written before the callback binder, the order onTransact reads
             * them.
             */
            @Override
            public void setControlCallback(String packageName, IUsbControlCallback mNotice) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    // A null callback is sent as a null binder, because calling asBinder on null
                    // would throw.
                    parcel.writeStrongBinder((null != mNotice) ? mNotice.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setControlCallback, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void removeControlCallback(String packageName, IUsbControlCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    // The callback is marshalled the same way as in setControlCallback, including
                    // null.
                    parcel.writeStrongBinder((null != callback) ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_removeControlCallback, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The name is written before the flag. The flag is encoded as 1 or 0.
             */
            @Override
            public void setAppActive(String packageName, boolean isActive) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeInt(isActive ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setAppActive, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Sends only the token under code 8 and waits for the service to finish.
             */
            @Override
            public void replaceAsynScreen() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_replaceAsynScreen, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Sends only the token under code 9. The Stub dispatches it to startReplaceSyncScreen.
             */
            @Override
            public void startReplaceSyncScreen() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_startReplaceSyncScreen, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The Intent may be null. A leading int tells the Stub whether Intent data follows.
             */
            @Override
            public void replaceSynScreen(Intent intent) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Example: a non-null Intent writes 1 and then the Intent's fields, while null
                    // writes only 0. The Stub uses this marker to choose between Intent.CREATOR
                    // and null.
                    if (null != intent) {
                        parcel.writeInt(1);
                        intent.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_replaceSynScreen, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The enable flag is sent as 1 or 0 under code 11.
             */
            @Override
            public void setTouchPadEnable(boolean isOpen) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(isOpen ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setTouchPadEnable, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Placed out of interface order. The Stub matches calls by transaction code, not by
             * method position, so the order of methods in this class has no effect.
             */
            @Override
            public void setScreenQuality(int quality) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(quality);
                    this.mRemote.transact(TRANSACTION_setScreenQuality, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Token only. The reply is checked just for an exception.
             */
            @Override
            public void queryTouchPadStatus() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryTouchPadStatus, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The level int follows the token unchanged.
             */
            @Override
            public void setLCDLevel(int level) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(level);
                    this.mRemote.transact(TRANSACTION_setLCDLevel, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The boolean is encoded as 1 or 0 before transact.
             */
            @Override
            public void setLight(boolean isShow) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(isShow ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setLight, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * A void query with the same shape as queryTouchPadStatus.
             */
            @Override
            public void queryLight() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryLight, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Sends the raw level int under code 16.
             */
            @Override
            public void setAudioLevel(int level) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(level);
                    this.mRemote.transact(TRANSACTION_setAudioLevel, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Token only, under code 17.
             */
            @Override
            public void openLowPower() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_openLowPower, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Token only. Nothing beyond the exception header is read from the reply.
             */
            @Override
            public void querySN() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_querySN, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Token only, under code 19.
             */
            @Override
            public void queryVersion() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryVersion, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * writeByteArray writes a length followed by the bytes, and a null array becomes a
             * negative length that the Stub reads back as null.
             */
            @Override
            public void setSN(byte[] sn) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeByteArray(sn);
                    this.mRemote.transact(TRANSACTION_setSN, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same marshalling as setSN, under code 21.
             */
            @Override
            public void setFlag(byte[] flag) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeByteArray(flag);
                    this.mRemote.transact(TRANSACTION_setFlag, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Token only, under code 22.
             */
            @Override
            public void queryFlag() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryFlag, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Follows the same pattern as the other array setters. Only the local variable names
             * differ.
             */
            @Override
            public void updataVersion(byte[] file) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(file);
                    this.mRemote.transact(Stub.TRANSACTION_updataVersion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
            }

            /**
             * The package name goes first and the byte array second. The Stub reads them in that
             * same order, so swapping these writes would corrupt both arguments.
             */
            @Override
            public void transportScreen(String packageName,byte[] event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeByteArray(event);
                    this.mRemote.transact(Stub.TRANSACTION_transportScreen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
            }


            /**
             * Sends the token and package name under code 26. This is the last entry in the
             * transaction table.
             */
            @Override
            public void closeSyncScreen(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_closeSyncScreen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
