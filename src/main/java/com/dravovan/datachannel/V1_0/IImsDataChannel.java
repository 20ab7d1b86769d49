package com.dravovan.datachannel.V1_0;

import android.os.IInterface;

/**
 * Each method maps to a fixed transaction code in the Stub's onTransact; those codes are the wire
 * contract.
 */
public interface IImsDataChannel extends IInterface {
    long bufferedAmount();

    void close();

    int getDCType();

    String getDcLabel();

    String getPhoneNumber();

    ImsDCStatus getState();

    String getStreamId();

    String getSubProtocol();

    String getTelecomCallId();

    void registerObserver(IImsDCObserver observer);

    boolean send(byte[] data, int length, IDCSendDataCallback ownerCallback);

    void unregisterObserver();


}
