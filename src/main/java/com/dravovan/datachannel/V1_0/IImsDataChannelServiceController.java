package com.dravovan.datachannel.V1_0;

import android.os.IInterface;

/**
 * Service entry for creating data channels and registering result callbacks.
 */
public interface IImsDataChannelServiceController extends IInterface {
    void createImsDataChannel(String[] iccid, String telecomCallid, int dcType, String dcLabel, String subProtocol);

    void setImsDataChannelCallback(IImsDataChannelCallback ownerCallback, int sortNum, String subProtocol);


}
