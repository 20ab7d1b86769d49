/*
 * Holds one dcmap entry with stream id, priority, dc_config_index, ordered, max_retr, max_time,
 * label and subprotocol, and moves it to and from a Parcel. writeToParcel puts the fields behind a
 * length header that it fills in afterwards; readFromParcel reads them in the same order, stops at
 * that length and then skips past it. DcConfig carries these entries in its dcmap array and reads
 * them through CREATOR.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Parcel;

public class DcMapStruct implements android.os.Parcelable {
    public int dcmap_stream_id = 0;
    public int priority = 0;
    public byte dc_config_index = 0;
    public byte ordered = 0;
    public int max_retr = 0;
    public int max_time = 0;
    public String label;
    public String subprotocol;

    public static final android.os.Parcelable.Creator<DcMapStruct> CREATOR = new DcMapStructCreator();

    @Override
    public final void writeToParcel(@android.annotation.NonNull Parcel parcel, int _aidl_flag) {
        // The start offset is kept so the length can be written back over the placeholder after
        // the fields.
        int _aidl_start_pos = parcel.dataPosition();
        // Size placeholder, filled in once all fields are written
        parcel.writeInt(0);
        // This order is the wire layout and must match readFromParcel; additions go after
        // subprotocol.
        parcel.writeInt(dcmap_stream_id);
        parcel.writeInt(priority);
        parcel.writeByte(dc_config_index);
        parcel.writeByte(ordered);
        parcel.writeInt(max_retr);
        parcel.writeInt(max_time);
        parcel.writeString(label);
        parcel.writeString(subprotocol);
        int _aidl_end_pos = parcel.dataPosition();
        parcel.setDataPosition(_aidl_start_pos);
        // The stored length includes the header: the two ints, two bytes and two ints take 24
        // bytes, since Parcel stores each byte in 4, before the two strings are counted.
        parcel.writeInt(_aidl_end_pos-_aidl_start_pos);
        parcel.setDataPosition(_aidl_end_pos);
    }

    public final void readFromParcel(Parcel parcel) {
        int _aidl_start_pos = parcel.dataPosition();
        int _aidl_parcelable_size = parcel.readInt();
        try {
            // Sizes that cannot hold the header are rejected; the finally block still repositions
            // the parcel.
            if (_aidl_parcelable_size < 4) throw new android.os.BadParcelableException("Parcelable too small");;
            // Each field is read only while it lies within the declared size
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            dcmap_stream_id = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            priority = parcel.readInt();
            // With a size of 12 only dcmap_stream_id and priority are read; this check sees 12 >=
            // 12 and returns, leaving the later fields unchanged.
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            dc_config_index = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            ordered = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            max_retr = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            max_time = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            label = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            subprotocol = parcel.readString();
        } finally {
            if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
                throw new android.os.BadParcelableException("Overflow in the size of parcelable");
            }
            // Skips to the recorded end even after an early return, so DcConfig's array read
            // continues at the next element.
            parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
        }
    }

    @Override
    public int describeContents() {
        int _mask = 0;
        // No field holds a file descriptor, so no content flags are reported.
        return _mask;
    }

    @Override
    public final int getStability() {
        return android.os.Parcelable.PARCELABLE_STABILITY_VINTF;
    }
}
