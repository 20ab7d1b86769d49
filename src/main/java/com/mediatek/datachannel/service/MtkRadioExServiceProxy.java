/*
 * Shared base for radio service proxies, holding the HAL version, which starts unknown, and
 * whether an AIDL service is in use.
 */
package com.mediatek.datachannel.service;

import com.android.internal.telephony.HalVersion;

public abstract class MtkRadioExServiceProxy {
    HalVersion mHalVersion = DataChannelRIL.RADIO_HAL_VERSION_MTK_UNKNOWN;
    boolean mIsAidl;

    public boolean isAidl() {
        return mIsAidl;
    }

}
