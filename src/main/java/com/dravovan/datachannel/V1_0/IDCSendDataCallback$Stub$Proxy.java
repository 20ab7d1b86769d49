package com.dravovan.datachannel.V1_0;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IDCSendDataCallback$Stub$Proxy implements IDCSendDataCallback {


    /**
     * Transaction code 1 and the token-then-int write order must match the receiving stub. Flags 0
     * make the call wait for a reply.
     */
    public void onSendDataResult(int value) throws RemoteException {
        Parcel _data = Parcel.obtain(this.asBinder());
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.dravovan.datachannel.V1_0.IDCSendDataCallback");
            _data.writeInt(value);
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    IDCSendDataCallback$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }
    private IBinder mRemote;
}
