/*
 * Hands a data channel object back to the callback's owner, through one call for the bootstrap
 * channel and one for application channels. asInterface returns a same-process implementation
 * directly or wraps a remote binder in Proxy. Each Proxy call writes the descriptor token and the
 * channel as a strong binder, then makes a blocking transact: code 1 for bootstrap and code 2 for
 * application. The receiver gets a live binder it can call into, not a copy of the channel.
 */
package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImsDataChannelCallback extends IInterface {


    void onBootstrapDataChannelResponse(IImsDataChannel dcInterface) throws RemoteException;

    void onApplicationDataChannelResponse(IImsDataChannel dc) throws RemoteException;

    public static abstract class Stub extends Binder implements IImsDataChannelCallback {

        public static IImsDataChannelCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IImsDataChannelCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IImsDataChannelCallback)) {
                return (IImsDataChannelCallback) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IImsDataChannelCallback{


            public void onBootstrapDataChannelResponse(IImsDataChannel dcInterface) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IImsDataChannelCallback");
                    // writeStrongInterface sends the channel's binder, so the receiver's calls
                    // reach the object that owns it; a null channel is written as a null binder.
                    _data.writeStrongInterface(dcInterface);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onApplicationDataChannelResponse(IImsDataChannel dc) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IImsDataChannelCallback");
                    _data.writeStrongInterface(dc);
                    // This is a two-way call: the sender waits for the reply, and readException
                    // rethrows any exception the receiver reported.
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
