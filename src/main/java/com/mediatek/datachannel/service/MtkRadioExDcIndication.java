/*
 * Receives unsolicited data-channel indications from the radio AIDL service and hands them to
 * registrant lists held on the shared DataChannelRIL. Each forwarding handler first checks whether
 * its list has any registrants. Only then does it build a message object tagged with the RIL's
 * phone id and deliver it as the result of an AsyncResult with no user object and no exception.
 * The config init, update, deinit, create and bootstrap query callbacks accept their arguments and
 * do nothing.
 */
package com.mediatek.datachannel.service;

import android.os.AsyncResult;

import com.mediatek.datachannel.service.messageobj.Config;
import com.mediatek.datachannel.service.messageobj.DataIfupPacketRouteConfig;

import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDcIndication;

public class MtkRadioExDcIndication extends IMtkRadioExDcIndication.Stub {
    private DataChannelRIL mDataChannelRIL;

    public MtkRadioExDcIndication(DataChannelRIL ril) {
        mDataChannelRIL = ril;
    }

   @Override
    public String getInterfaceHash() {
        return "";
    }

   @Override
    public int getInterfaceVersion() {
        return 0;
    }

    public void dcConfigInitInd(int indicationType, byte dcVersion, String dcName,
        vendor.mediatek.hardware.mtkradioex.dch.DcConfig[] dcConfigs) {
    }

    public void dcConfigUpdateInd(int indicationType, byte dcVersion, String dcName,
        vendor.mediatek.hardware.mtkradioex.dch.DcConfig[] dcConfigs) {
    }
    public void dcConfigDeinitInd(int indicationType, byte dcVersion) {
    }
    public void dcCreateCmd(int indicationType, byte dcVersion,
        vendor.mediatek.hardware.mtkradioex.dch.DcConfig[] dcConfigs) {
    }

    public void dchCreateDataChannelInd(int indicationType, int mdCallId, String xmlInfo) {
        // Checking the registrant count first means no Config is built when nobody listens, so the
        // indication is simply dropped.
        if (mDataChannelRIL.mDchCreateDataChannelInd.size() != 0) {
            Config in = Config.acquire(xmlInfo, mdCallId, mDataChannelRIL.mPhoneId);
            mDataChannelRIL.mDchCreateDataChannelInd.notifyRegistrants(
                new AsyncResult (null, in, null));
        }
    }

    public void dchConnectDataChannelInd(int indicationType, int mdCallId, String xmlInfo) {
        if (mDataChannelRIL.mDchConnectDataChannelInd.size() != 0) {
            // The Config is built from the modem's XML text, the call id and this RIL's phone id.
            Config in = Config.acquire(xmlInfo, mdCallId, mDataChannelRIL.mPhoneId);
            mDataChannelRIL.mDchConnectDataChannelInd.notifyRegistrants(
                new AsyncResult (null, in, null));
        }
    }

    public void dchCloseDataChannelInd(int indicationType, int mdCallId, String xmlInfo) {
        if (mDataChannelRIL.mDchCloseDataChannelInd.size() != 0) {
            Config in = Config.acquire(xmlInfo, mdCallId, mDataChannelRIL.mPhoneId);
            mDataChannelRIL.mDchCloseDataChannelInd.notifyRegistrants(
                new AsyncResult (null, in, null));
        }
    }

    /**
     * The first three route values are passed by position to the config, so routeInfo must hold at
     * least three elements; a shorter array throws ArrayIndexOutOfBoundsException and a null one
     * throws NullPointerException, but only when a registrant exists.
     */
    public void dchDataIfupPacketRouteInd(int indicationType, int[] routeInfo) {
        if (mDataChannelRIL.mDhDataIfupPacketRouteInd.size() != 0) {
            DataIfupPacketRouteConfig in = new DataIfupPacketRouteConfig(
                    routeInfo[0], routeInfo[1], routeInfo[2], mDataChannelRIL.mPhoneId);
            mDataChannelRIL.mDhDataIfupPacketRouteInd.notifyRegistrants(
                new AsyncResult (null, in, null));
        }
    }

    public void dcBootstrapCfgQueryCmd(int indicationType, byte dcVersion,
        int packetCfgPendingTime) {
    }
}
