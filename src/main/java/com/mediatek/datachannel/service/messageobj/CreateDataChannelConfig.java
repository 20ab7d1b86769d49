/*
 * Copies a Config's XML, telecom call id and slot at construction and adds an accept flag, so the
 * Config can go back to its pool without affecting this object.
 */
package com.mediatek.datachannel.service.messageobj;

public class CreateDataChannelConfig extends BaseConfig {
    private String mXmlInfo;
    private String mTelecomCallId;
    private boolean mAccept;

    public CreateDataChannelConfig(Config config, boolean accept) {
        mXmlInfo = config.getXmlInfo();
        super.setSlotId(config.getSlotId());
        mTelecomCallId = config.getTelecomCallId();
        mAccept = accept;
    }

    public String getXmlInfo() {
        return mXmlInfo;
    }

    public String getTelecomCallId() {
        return mTelecomCallId;
    }

    public boolean isAccept() {
        return mAccept;
    }
}
