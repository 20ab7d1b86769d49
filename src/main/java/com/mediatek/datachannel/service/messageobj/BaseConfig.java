/*
 * Holds the slot id the config classes share; reset() marks it unset with -1.
 */
package com.mediatek.datachannel.service.messageobj;

public abstract class BaseConfig {
    private int mSlotId;

    public int getSlotId() {
        return mSlotId;
    }

    protected void reset() {
        mSlotId = -1;
    }

    protected void setSlotId(int slotId) {
        mSlotId = slotId;
    }
}
