package com.dravovan.datachannel.V1_0;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Passed with each send; receives the outcome of that send as an int result.
 */
public interface IDCSendDataCallback extends IInterface {
    void onSendDataResult(int result) throws RemoteException;
}
