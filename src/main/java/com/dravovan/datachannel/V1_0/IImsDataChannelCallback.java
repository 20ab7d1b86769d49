package com.dravovan.datachannel.V1_0;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Delivers a created channel's binder; bootstrap and application channels use separate methods.
 */
public interface IImsDataChannelCallback extends IInterface {


    void onBootstrapDataChannelResponse(IImsDataChannel dcInterface) throws RemoteException;

    void onApplicationDataChannelResponse(IImsDataChannel dc) throws RemoteException;
}
