/*
 * Holds channel ids, a telecom call id, a phone number and app-info XML for a slot, all stored as
 * given. Config.acquire(DataChannelManagerConfig) builds a pooled Config from the XML, call id and
 * slot; the ids and phone number are only read through their getters.
 */
package com.mediatek.datachannel.service.messageobj;

public class DataChannelManagerConfig extends BaseConfig {
    private String[] mDcIds;
    private String mTelecomCallId;
    private String mPhoneNumber;
    private String mAppInfoXml;

    public DataChannelManagerConfig(String[] dcIds, int slotId, String telecomCallId,
                                    String phoneNumber, String appInfoXml) {
        mDcIds = dcIds;
        mTelecomCallId = telecomCallId;
        mPhoneNumber = phoneNumber;
        mAppInfoXml = appInfoXml;
        super.setSlotId(slotId);
    }

    public String[] getDcIds() {
        return mDcIds;
    }

    public String getTelecomCallId() {
        return mTelecomCallId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getAppInfoXml() {
        return mAppInfoXml;
    }
}
