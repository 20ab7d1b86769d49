package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IImsDataChannelCallback$Stub extends Binder implements IImsDataChannelCallback {

    /**
     * Null stays null. An in-process binder returns the local object; otherwise calls go through a
     * Proxy over IPC.
     */
    public static IImsDataChannelCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IImsDataChannelCallback");
        if (queryLocalInterface != null && (queryLocalInterface instanceof IImsDataChannelCallback)) {
            return (IImsDataChannelCallback) queryLocalInterface;
        }
        return new IImsDataChannelCallback$Stub$Proxy(binder);
    }


}
