/*
 * Receives solicited responses from the radio AIDL service and completes the matching pending
 * request on DataChannelRIL. Most handlers ask processResponseEx for the RILRequest matching the
 * response; a null result means nothing is pending and the response is dropped. On success the
 * handler builds a result and posts it to the request's result Message through AsyncResult. On
 * failure this class sends no message. In either case, for a matched request,
 * processResponseDoneEx is called afterwards to finish the request.
 */
package com.mediatek.datachannel.service;

import android.hardware.radio.RadioError;
import android.hardware.radio.RadioResponseInfo;
import android.os.AsyncResult;
import android.os.Message;

import com.mediatek.datachannel.service.messageobj.Config;
import com.mediatek.datachannel.service.messageobj.DataPathConfig;
import com.dravovan.datachannel.V1_0.DcResponse;

import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDcResponse;

public class MtkRadioExDcResponse extends IMtkRadioExDcResponse.Stub {
    private DataChannelRIL mDataChannelRIL;

    public MtkRadioExDcResponse(DataChannelRIL ril) {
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

    /**
     * This handler looks up no request, so nothing is posted or finished for this response.
     */
    public void dcCreateCmdRspCnf(RadioResponseInfo responseInfo) {

    }
    public void dcBootstrapCfgQueryCmdRspCnf(RadioResponseInfo responseInfo) {
        responseVoid(responseInfo);
    }
    public void dcCreateSipResponse(RadioResponseInfo responseInfo, int[] packetHandles) {
        responseVoid(responseInfo);
    }
    public void dcModifySipResponse(RadioResponseInfo responseInfo, int[] packetHandles) {
        // Unlike the other handlers, this one posts nothing to the result Message and passes a new
        // DcResponse to processResponseDoneEx in place of the error code, regardless of the error
        // value.
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);
        if (rr != null) {
            DcResponse responseObj = new DcResponse();
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseObj);
        }
    }
    public void dcCloseSipResponse(RadioResponseInfo responseInfo, int[] packetHandles) {
        responseVoid(responseInfo);
    }

    /**
     * Overload for results that carry no exception.
     */
    private void sendMessageResponse(Message msg, Object ret) {
        sendMessageResponse(msg, ret, null);
    }

    /**
     * AsyncResult.forMessage stores the result and exception in msg.obj before sending; a null
     * Message means the requester asked for no reply, so nothing is sent.
     */
    private void sendMessageResponse(Message msg, Object ret, Throwable e) {
        if (msg != null) {
            AsyncResult.forMessage(msg, ret, e);
            msg.sendToTarget();
        }
    }

    /**
     * For requests with no payload, the success result posted is the error code itself, so the
     * receiver gets RadioError.NONE as an Integer.
     */
    private void responseVoid(
        android.hardware.radio.RadioResponseInfo responseInfo) {
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                sendMessageResponse(rr.mResult, responseErrorCode);
            }
            // This runs on both success and failure so the pending request is finished either way;
            // only the success path posts a result first.
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }

    public void dchCreateDataChannelResponse(RadioResponseInfo responseInfo,
        int mdCallId, String xmlInfo) {
        // On success the receiver gets a Config built from the returned XML text, call id and this
        // RIL's phone id.
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                Config in = Config.acquire(xmlInfo, mdCallId, mDataChannelRIL.mPhoneId);
                sendMessageResponse(rr.mResult, in);
            }
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }
    public void dchCloseDataChannelResponse(RadioResponseInfo responseInfo,
        int mdCallId, String xmlInfo) {
        // Mirrors the create-channel response: the same Config is built from the returned XML and
        // call id, but only when the error is NONE.
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                Config in = Config.acquire(xmlInfo, mdCallId, mDataChannelRIL.mPhoneId);
                sendMessageResponse(rr.mResult, in);
            }
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }
    public void dchDataActPacketRouteResponse(RadioResponseInfo responseInfo) {
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                // The packet-route response carries no XML or call id, so the Config holds only
                // the phone id, with both other fields null.
                Config in = Config.acquire(null, null, mDataChannelRIL.mPhoneId);
                sendMessageResponse(rr.mResult, in);
            }
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }
    public void dchDataIfupPacketRouteResponse(RadioResponseInfo responseInfo) {
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                // Same as the activate-route response: success yields a Config holding only the
                // phone id.
                Config in = Config.acquire(null, null, mDataChannelRIL.mPhoneId);
                sendMessageResponse(rr.mResult, in);
            }
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }
    public void dchDataPathConfigSyncResponse(RadioResponseInfo responseInfo,
        byte[] localAddr, byte[] remoteAddr, int dcMss) {
        // On success the result is a DataPathConfig built from the two returned addresses, the
        // returned dcMss value and the phone id.
        RILRequest rr = mDataChannelRIL.processResponseEx(responseInfo);

        if (rr != null) {
            int responseErrorCode = responseInfo.error;
            if (responseErrorCode == RadioError.NONE) {
                // Exactly the first 4 bytes of each address are copied. Longer arrays are
                // truncated, and shorter ones throw ArrayIndexOutOfBoundsException.
                byte[] copyLocalAddr = new byte[4];
                byte[] copyRemoteAddr = new byte[4];
                System.arraycopy(remoteAddr, 0, copyRemoteAddr, 0, 4);
                System.arraycopy(localAddr, 0, copyLocalAddr, 0, 4);
                // The constructor takes the remote address before the local one.
                DataPathConfig in = new DataPathConfig(
                    copyRemoteAddr, copyLocalAddr, dcMss, mDataChannelRIL.mPhoneId);
                sendMessageResponse(rr.mResult, in);
            }
            mDataChannelRIL.processResponseDoneEx(rr, responseInfo, responseErrorCode);
        }
    }
}
