package com.mediatek.datachannel.service.mtkinterface;

import com.mediatek.datachannel.service.base.ImsDataChannel;

/**
 * Used to close a channel by call, slot and id, or send bytes.
 */
public interface IMtkMdControllerCallBack {
    void closeMdDataChannel(String telecomCallId, int slotId, String dcId);

    boolean send(ImsDataChannel imsDataChannel, byte[] msg);
}
