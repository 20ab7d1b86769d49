/*
 * Lets an implementing object return the ImsDataChannel it is tied to.
 */
package com.mediatek.datachannel.service.mtkinterface;

import com.mediatek.datachannel.service.base.ImsDataChannel;

public interface IMtkImsDataChannel {
    ImsDataChannel getMtkImsDataChannel();
}
