/*
 * Receives message bytes with their size, and channel state changes with error details.
 */
package com.mediatek.datachannel.service.mtkinterface;

public interface IMtkImsDCObserver {
    void onMessage(byte[] msg, int size);

    void onDataChannelStateChange(int state, int errorCode, String errorMsg);
}
