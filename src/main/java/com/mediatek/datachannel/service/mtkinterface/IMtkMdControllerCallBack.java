package com.mediatek.datachannel.service.mtkinterface;

import com.mediatek.datachannel.service.base.ImsDataChannel;

/**
 * Used to close a channel by type and peer, or send bytes.
 */
public interface IMtkMdControllerCallBack {
    void closeMdDataChannel(String DcType, int peerId, String telecomCallId);

    boolean send(ImsDataChannel imsDataChannel, byte[] msg);
}
