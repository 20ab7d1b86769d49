/*
 * Holds one configuration record, with index, dc_type, address, port, dtls, tls, fingerprint and
 * message-size fields plus an array of DcMapStruct entries, and moves it to and from an Android
 * Parcel. writeToParcel lays the fields out in a fixed order behind a length header.
 * readFromParcel, reached through CREATOR and DcConfigCreator, reads them back in the same order
 * and stops at that length, so shorter or longer records still parse. The dcmap entries go through
 * DcMapStruct's own parcel methods, each behind its own length header.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Parcel;
import android.os.Parcelable;

public class DcConfig implements android.os.Parcelable {
    public byte index = 0;
    public byte dc_type = 0;
    public byte ip_addr_type = 0;
    /**
     * Sent as an ordinary byte field; nothing in this class sets it from dcmap or checks it
     * against dcmap's length.
     */
    public byte dcmap_count = 0;
    public int remote_udp_port = 0;
    public int remote_sctp_port = 0;
    public int local_udp_port = 0;
    public int local_sctp_port = 0;
    /**
     * Unlike the numeric fields, the arrays and strings have no default and stay null until
     * assigned or read.
     */
    public byte[] remote_addr;
    public byte[] local_addr;
    public byte remote_dtls_setup = 0;
    public byte local_dtls_setup = 0;
    public String remote_tls_id;
    public String local_tls_id;
    public int fp_hash_func = 0;
    public String remote_fp_str;
    public String local_fp_str;
    public int remote_max_message_size = 0;
    public int local_max_message_size = 0;
    public int data_b_as = 0;
    public String qos_hint;
    /**
     * Written last, with each element behind its own size header, and the only field that feeds
     * describeContents.
     */
    public DcMapStruct[] dcmap;

    /**
     * Parcel readers use this to build instances; it delegates to readFromParcel.
     */
    public static final android.os.Parcelable.Creator<DcConfig> CREATOR = new DcConfigCreator();

    @Override
    public final void writeToParcel(@android.annotation.NonNull Parcel parcel, int _aidl_flag) {
        // The start offset is kept so the total length can be written back over the placeholder
        // once the fields are done.
        int _aidl_start_pos = parcel.dataPosition();
        // Size placeholder, filled in once all fields are written
        parcel.writeInt(0);
        // The order below is the wire layout and must match readFromParcel exactly; new fields
        // belong at the end, since readers stop at the recorded size.
        parcel.writeByte(index);
        parcel.writeByte(dc_type);
        parcel.writeByte(ip_addr_type);
        parcel.writeByte(dcmap_count);
        parcel.writeInt(remote_udp_port);
        parcel.writeInt(remote_sctp_port);
        parcel.writeInt(local_udp_port);
        parcel.writeInt(local_sctp_port);
        parcel.writeByteArray(remote_addr);
        parcel.writeByteArray(local_addr);
        parcel.writeByte(remote_dtls_setup);
        parcel.writeByte(local_dtls_setup);
        parcel.writeString(remote_tls_id);
        parcel.writeString(local_tls_id);
        parcel.writeInt(fp_hash_func);
        parcel.writeString(remote_fp_str);
        parcel.writeString(local_fp_str);
        parcel.writeInt(remote_max_message_size);
        parcel.writeInt(local_max_message_size);
        parcel.writeInt(data_b_as);
        parcel.writeString(qos_hint);
        parcel.writeTypedArray(dcmap, _aidl_flag);
        int _aidl_end_pos = parcel.dataPosition();
        parcel.setDataPosition(_aidl_start_pos);
        // The length includes the 4-byte header: start 100 and end 180 store 80, so a reader at
        // 100 later skips to 180.
        parcel.writeInt(_aidl_end_pos-_aidl_start_pos);
        // Moves the cursor back to the end so data written next follows this record instead of
        // overwriting it.
        parcel.setDataPosition(_aidl_end_pos);
    }

    public final void readFromParcel(Parcel parcel) {
        int _aidl_start_pos = parcel.dataPosition();
        // Reads the length that writeToParcel stored, measured from _aidl_start_pos and including
        // these 4 bytes.
        int _aidl_parcelable_size = parcel.readInt();
        try {
            // A size under 4 cannot cover its own header, so the record is rejected; the finally
            // block still runs.
            if (_aidl_parcelable_size < 4) throw new android.os.BadParcelableException("Parcelable too small");;
            // Each field is read only while it lies within the declared size
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            index = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            dc_type = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            ip_addr_type = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            dcmap_count = parcel.readByte();
            // With a size of 20 (header plus four byte fields, each stored by Parcel in 4 bytes),
            // this check sees 20 >= 20 and returns, leaving remote_udp_port and every later field
            // unchanged.
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_udp_port = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_sctp_port = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_udp_port = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_sctp_port = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_addr = parcel.createByteArray();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_addr = parcel.createByteArray();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_dtls_setup = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_dtls_setup = parcel.readByte();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_tls_id = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_tls_id = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            fp_hash_func = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_fp_str = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_fp_str = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            remote_max_message_size = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            local_max_message_size = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            data_b_as = parcel.readInt();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            qos_hint = parcel.readString();
            if (parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) return;
            // Each element is built by DcMapStruct.CREATOR, so it runs DcMapStruct.readFromParcel
            // against its own size header.
            dcmap = parcel.createTypedArray(DcMapStruct.CREATOR);
        } finally {
            // Runs on every exit, early return or exception, and keeps start plus size from
            // overflowing int before the jump below.
            if (_aidl_start_pos > (Integer.MAX_VALUE - _aidl_parcelable_size)) {
                throw new android.os.BadParcelableException("Overflow in the size of parcelable");
            }
            // Jumps to the record's end as the header states, skipping trailing fields this class
            // does not read, so the next value in the parcel is read from the right place.
            parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
        }
    }

    @Override
    public int describeContents() {
        int _mask = 0;
        // Only dcmap can carry content flags; the helper ORs together those of all its elements.
        _mask |= describeContents(dcmap);
        return _mask;
    }

    /**
     * Null gives 0, arrays recurse into each element, Parcelables report their own flags, and
     * anything else gives 0.
     */
    private int describeContents(Object _v) {
        if (_v == null) return 0;
        if (_v instanceof Object[]) {
          int _mask = 0;
          for (Object o : (Object[]) _v) {
            _mask |= describeContents(o);
          }
          return _mask;
        }
        if (_v instanceof Parcelable) {
          return ((Parcelable) _v).describeContents();
        }
        return 0;
    }

    @Override
    public final int getStability() {
        // Declares VINTF stability, so the type may cross the vendor interface and its field
        // layout has to stay compatible.
        return android.os.Parcelable.PARCELABLE_STABILITY_VINTF;
    }
}
