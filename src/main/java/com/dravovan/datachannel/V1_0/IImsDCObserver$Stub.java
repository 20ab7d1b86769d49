package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IImsDCObserver$Stub extends Binder implements IImsDCObserver{
    /**
     * Returns null for null, the local object when in-process, and otherwise a Proxy that marshals
     * each call.
     */
    public static IImsDCObserver asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.dravovan.datachannel.V1_0.IImsDCObserver");
        if (queryLocalInterface != null && (queryLocalInterface instanceof IImsDCObserver)) {
            return (IImsDCObserver) queryLocalInterface;
        }
        return new IImsDCObserver$Stub$Proxy(binder);
    }


}
