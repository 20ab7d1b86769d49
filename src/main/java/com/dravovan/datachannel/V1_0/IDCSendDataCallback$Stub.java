package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IDCSendDataCallback$Stub extends Binder implements IDCSendDataCallback {

    /**
     * A null binder gives null. An in-process binder returns its local object directly; any other
     * binder is wrapped in a Proxy.
     */
    public static IDCSendDataCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IDCSendDataCallback");
        if (queryLocalInterface != null && (queryLocalInterface instanceof IDCSendDataCallback)) {
            return (IDCSendDataCallback) queryLocalInterface;
        }
        return new IDCSendDataCallback$Stub$Proxy(binder);
    }


}
