package com.dravovan.datachannel.V1_0;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives state changes with a cause code, and incoming messages with a type.
 */
public interface IImsDCObserver extends IInterface {
    void onDataChannelStateChange(ImsDCStatus dcStatus, int cause) throws RemoteException;

    void onMessage(byte[] data, int type) throws RemoteException;
}
