/*
 * Delivers data-channel state changes and incoming messages to an observer across a Binder.
 * asInterface returns a local observer directly when one is registered under the descriptor, and
 * otherwise wraps the binder in Proxy. Each Proxy method writes the descriptor token, then its
 * arguments in a fixed order, and makes a blocking transact: code 1 for state changes and code 2
 * for messages. The receiving side must read the arguments in the same order they are written
 * here.
 */
package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImsDCObserver extends IInterface {
    void onDataChannelStateChange(ImsDCStatus dcStatus, int cause) throws RemoteException;

    void onMessage(byte[] data, int type) throws RemoteException;

    public static abstract class Stub extends Binder implements IImsDCObserver{
        public static IImsDCObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface only finds an object when the binder lives in this process, so
            // same-process observers are called without parceling.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IImsDCObserver");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IImsDCObserver)) {
                return (IImsDCObserver) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IImsDCObserver {


            public void onDataChannelStateChange(ImsDCStatus dcStatus, int cause) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IImsDCObserver");
                    // writeTypedObject writes a presence marker before the object, so a null
                    // dcStatus can still be sent; flag 0 marks it as an argument rather than a
                    // return value.
                    _data.writeTypedObject(dcStatus, 0);
                    _data.writeInt(cause);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onMessage(byte[] data, int type) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IImsDCObserver");
                    // The array length is written ahead of the bytes so the receiver can rebuild
                    // an array of the same size.
                    _data.writeByteArray(data);
                    _data.writeInt(type);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
            private IBinder mRemote;
        }
    }
}
