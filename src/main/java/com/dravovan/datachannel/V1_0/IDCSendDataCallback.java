/*
 * Carries a send-result code back to whoever started a send, over a Binder. Stub.asInterface turns
 * a received IBinder into a callable object: a same-process object registered under the descriptor
 * is returned directly, and any other binder is wrapped in Proxy, which packs the int into a
 * parcel and makes a blocking transact with code 1.
 */
package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDCSendDataCallback extends IInterface {
    void onSendDataResult(int result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDCSendDataCallback {

        /**
         * A null binder yields null, so IImsDataChannel.Stub can hand send a missing callback as
         * null instead of failing.
         */
        public static IDCSendDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IDCSendDataCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IDCSendDataCallback)) {
                return (IDCSendDataCallback) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IDCSendDataCallback {


            public void onSendDataResult(int value) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IDCSendDataCallback");
                    _data.writeInt(value);
                    // Flags 0 make this a two-way call that blocks until the receiver replies;
                    // readException then rethrows any exception the receiver wrote into the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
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
