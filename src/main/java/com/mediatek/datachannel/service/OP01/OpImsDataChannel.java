/*
 * Adapts a base ImsDataChannel to the IImsDataChannel binder interface so remote clients can use
 * it. Most calls are forwarded unchanged. Integer states are turned into ImsDCStatus values, and
 * remote observers and send callbacks are wrapped in local adapters. Remote exceptions raised
 * inside those adapters are logged and swallowed, so a failing client does not interrupt the base
 * channel's own processing.
 */
package com.mediatek.datachannel.service.OP01;

import android.os.RemoteException;
import android.telephony.Rlog;

import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.mtkinterface.IMtkDcSendDataCallback.MtkDcSendDataCallback;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDCObserver;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannel;
import com.dravovan.datachannel.V1_0.IDCSendDataCallback;
import com.dravovan.datachannel.V1_0.IImsDCObserver;
import com.dravovan.datachannel.V1_0.IImsDataChannel;
import com.dravovan.datachannel.V1_0.ImsDCStatus;

public class OpImsDataChannel extends IImsDataChannel.Stub implements IMtkImsDataChannel{
    /**
     * Wrapped channel; every interface call delegates to it, and getMtkImsDataChannel hands it
     * back out.
     */
    public ImsDataChannel mImsDataChannel;
    /**
     * One adapter shared by all sends on this channel; acquire binds each send's remote callback
     * to it.
     */
    private MtkDcSendDataCallback mSendDataCallBack;

    final void log(String s) {
        Rlog.d("OP01ImsDataChannel", s);
    }
    final void logE(String s) {
        Rlog.e("OP01ImsDataChannel", s);
    }

    public OpImsDataChannel(ImsDataChannel imsDataChannel) {
        mImsDataChannel = imsDataChannel;
        mSendDataCallBack = new MtkDcSendDataCallback(){
            @Override
            protected void onSendDataResult(Object callback, int result, String message) {
                // The base channel passes the callback back as an Object; casting it selects the
                // typed overload below, which makes the remote call.
                onSendDataResult((IDCSendDataCallback) callback, result, message);
            }

            protected void onSendDataResult(IDCSendDataCallback callback, int result, String message){
                try{
                    log("onSendDataResult status = " + result + " message = " + message);
                    // Only the result code reaches the remote side; the message is only logged.
                    callback.onSendDataResult(result);
                } catch(RemoteException e) {
                    logE("onSendDataResult exception = " + e);
                }
            }
        };
    }

    @Override
    public void registerObserver(IImsDCObserver observer) {
        // A null observer is refused without touching the base channel, so any observer set
        // earlier stays registered.
        if (observer == null) {
            logE("registerObserver l is null");
            return;
        }
        // The base channel holds a single observer, so this adapter replaces whatever was
        // registered before.
        mImsDataChannel.registerObserver(new IMtkImsDCObserver(){
            @Override
            public void onDataChannelStateChange(int state, int errorCode, String errorMsg) {
                try {
                    log("onDataChannelStateChange");
                    // The base channel's integer state is converted with ImsDCStatus.fromInteger,
                    // and the error message is not forwarded.
                    observer.onDataChannelStateChange(ImsDCStatus.fromInteger(state), errorCode);
                } catch(RemoteException e) {
                    logE("onDataChannelStateChange exception = " + e);
                }
            }
            @Override
            public void onMessage(byte[] byteArray, int size) {
                try{
                    log("onMessage: length = " + size);
                    observer.onMessage(byteArray, size);
                } catch (RemoteException e) {
                    logE("onMessage exception = " + e);
                }
            }
        });
    }

    @Override
    public void unregisterObserver() {
        // Clears the base channel's single observer, whichever adapter it currently is.
        mImsDataChannel.unregisterObserver();
    }

    @Override
    public boolean send(byte[] byteArray, int size, IDCSendDataCallback callback) {
        // The outcome, including a parameter error, is reported both by the return value and
        // through the callback.
        return mImsDataChannel.send(byteArray, size, mSendDataCallBack.acquire(callback));
    }

    @Override
    public ImsDCStatus getState() {
        return ImsDCStatus.fromInteger(mImsDataChannel.getState());
    }

    @Override
    public void close() {
        mImsDataChannel.close();
    }

    @Override
    public String getDcLabel() {
        return mImsDataChannel.getDcLabel();
    }

    @Override
    public String getSubProtocol() {
        return mImsDataChannel.getSubProtocol();
    }

    @Override
    public long bufferedAmount() {
        return mImsDataChannel.bufferedAmount();
    }

    @Override
    public int getDCType() {
        return mImsDataChannel.getDCType();
    }

    @Override
    public String getTelecomCallId() {
        return mImsDataChannel.getTelecomCallId();
    }

    @Override
    public String getStreamId() {
        return mImsDataChannel.getStreamId();
    }

    @Override
    public String getPhoneNumber() {
        return mImsDataChannel.getPhoneNumber();
    }

    @Override
    public ImsDataChannel getMtkImsDataChannel() {
        return mImsDataChannel;
    }
}
