/*
 * Hooks for a channel manager: take each parsed channel description, wrap an ImsDataChannel as an
 * IMtkImsDataChannel, and report a channel response with a boolean result.
 */
package com.mediatek.datachannel.service.mtkinterface;

import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.tool.PullXmlReader;

public interface IMtkImsDataChannelManagerCallBack {
    void initDcType(PullXmlReader.Data dc);

    IMtkImsDataChannel newInstance(ImsDataChannel imsDataChannel);

    boolean onDataChannelResponse(IMtkImsDataChannel dataChannel);
}
