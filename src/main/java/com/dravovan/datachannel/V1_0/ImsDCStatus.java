package com.dravovan.datachannel.V1_0;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data channel state as seen by apps; the ordinal is the service's integer state (0 connecting,
 * 1 open, 2 closing, 3 closed) and is what goes over the wire.
 */
public enum ImsDCStatus implements Parcelable {
    DC_STATE_CONNECTING,
    DC_STATE_OPEN,
    DC_STATE_CLOSING,
    DC_STATE_CLOSED;

    public static final Parcelable.Creator<ImsDCStatus> CREATOR = new Parcelable.Creator<ImsDCStatus>() {
        @Override
        public ImsDCStatus createFromParcel(Parcel parcel) {
            return fromInteger(parcel.readInt());
        }

        @Override
        public ImsDCStatus[] newArray(int size) {
            return new ImsDCStatus[size];
        }
    };

    /**
     * Returns null for a value outside 0 to 3.
     */
    public static ImsDCStatus fromInteger(int state) {
        ImsDCStatus[] values = values();
        return (state >= 0 && state < values.length) ? values[state] : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }
}
