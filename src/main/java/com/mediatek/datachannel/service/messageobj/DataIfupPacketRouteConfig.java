/*
 * Holds a network type, NwItfId, HwUploadQ and slot, all set once at construction; only NwItfId
 * and the slot can be read back.
 */
package com.mediatek.datachannel.service.messageobj;

public class DataIfupPacketRouteConfig extends BaseConfig {
    private int mNetType;
    private int mNwItfId;
    private int mHwUploadQ;

    public DataIfupPacketRouteConfig(int netType, int nwItfId, int hwUploadQ, int slotId) {
        mNetType = netType;
        mNwItfId = nwItfId;
        mHwUploadQ = hwUploadQ;
        super.setSlotId(slotId);
    }

    public int getNwItfId() {
        return mNwItfId;
    }

}
