/*
 * Holds the current AIDL data-channel service handle and forwards data-channel requests to it with
 * the caller's serial and client id. Until setAidl supplies a handle, or after clear drops it,
 * every request method returns without sending anything. The handle is volatile, so a handle set
 * or cleared on one thread is seen by threads issuing requests without locking.
 */
package com.mediatek.datachannel.service;

import android.os.RemoteException;

import com.android.internal.telephony.HalVersion;

import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDc;

public class MtkRadioExDcProxy extends MtkRadioExServiceProxy {
    private volatile IMtkRadioExDc mDcProxyMtk = null;

    public void setAidl(HalVersion halVersion, IMtkRadioExDc radioEx) {
        mHalVersion = halVersion;
        mDcProxyMtk = radioEx;
        mIsAidl = true;
    }

    public IMtkRadioExDc getAidl() {
        return mDcProxyMtk;
    }

    /**
     * Only the handle and HAL version are reset; mIsAidl keeps its value, so after clear the
     * isEmpty check alone stops requests.
     */
    public void clear() {
        mHalVersion = DataChannelRIL.RADIO_HAL_VERSION_MTK_UNKNOWN;
        mDcProxyMtk = null;
    }

    public boolean isEmpty() {
        return (mDcProxyMtk == null);
    }

    void dchCreateDataChannelRequest(
        int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException {
        // A missing handle makes the request a silent no-op: no exception is thrown and nothing
        // reaches the service for this serial.
        if (isEmpty()) return;
        // A RemoteException from the service call propagates to the caller.
        if (isAidl()) {
            mDcProxyMtk.dchCreateDataChannelRequest(
                serial, mdCallId, channelInfo, clientId);
        }
    }

    void dchCloseDataChannelRequest(
        int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException {
        if (isEmpty()) return;
        if (isAidl()) {
            mDcProxyMtk.dchCloseDataChannelRequest(
                serial, mdCallId, channelInfo, clientId);
        }
    }

    void dchDataActPacketRouteRequest(
        int serial, int clientId) throws RemoteException {
        if (isEmpty()) return;
        if (isAidl()) {
            mDcProxyMtk.dchDataActPacketRouteRequest(serial, clientId);
        }
    }

    void dchDataIfupPacketRouteRequest(
        int serial, int clientId) throws RemoteException {
        if (isEmpty()) return;
        if (isAidl()) {
            mDcProxyMtk.dchDataIfupPacketRouteRequest(serial, clientId);
        }
    }

    void dchDataPathConfigSyncRequest(
        int serial, int clientId) throws RemoteException {
        if (isEmpty()) return;
        if (isAidl()) {
            mDcProxyMtk.dchDataPathConfigSyncRequest(serial, clientId);
        }
    }
}
