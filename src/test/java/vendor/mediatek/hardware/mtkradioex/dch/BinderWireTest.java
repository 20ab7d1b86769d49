/*
 * Checks that DcConfig and DcMapStruct cross a Parcel intact, including nested arrays and null
 * fields. The size prefix lets a reader keep defaults for fields a shorter writer lacks and skip
 * fields a longer writer adds.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size-prefixed layout of the HAL's parcelables. */
@RunWith(RobolectricTestRunner.class)
public class BinderWireTest {
    @Test
    public void dcConfigArrayWithItsDcMapsCrossesAParcel() {
        DcMapStruct map = new DcMapStruct();
        map.dcmap_stream_id = 3;
        map.label = "chat";
        DcConfig config = new DcConfig();
        config.remote_udp_port = 5000;
        config.remote_addr = new byte[] {127, 0, 0, 1};
        config.qos_hint = "q";
        config.dcmap = new DcMapStruct[] {map};
        Parcel parcel = Parcel.obtain();
        // The trailing 42 shows the reader stops exactly where the array ends. The default
        // DcConfig's dcmap comes back null.
        parcel.writeTypedArray(new DcConfig[] {config, new DcConfig()}, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        DcConfig[] read = parcel.createTypedArray(DcConfig.CREATOR);
        assertEquals(2, read.length);
        assertEquals(5000, read[0].remote_udp_port);
        assertArrayEquals(config.remote_addr, read[0].remote_addr);
        assertEquals("q", read[0].qos_hint);
        assertEquals("chat", read[0].dcmap[0].label);
        assertEquals(3, read[0].dcmap[0].dcmap_stream_id);
        assertNull(read[1].dcmap);
        assertEquals(42, parcel.readInt());
    }

    @Test
    public void shorterSenderLeavesDefaultsAndLongerSendersTrailingFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(12);  // an older sender: the size, dcmap_stream_id and priority
        parcel.writeInt(7);
        parcel.writeInt(2);
        // The newer struct is written, 99 is appended, and then its size at start is rewritten to
        // cover the extra int, so the reader must skip past it.
        int start = parcel.dataPosition();
        DcMapStruct newer = new DcMapStruct();
        newer.label = "chat";
        newer.writeToParcel(parcel, 0);
        parcel.writeInt(99);  // a field that a newer sender adds
        int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        // The 12-byte struct has no label, which stays null. Reading stops at its size, so the
        // next struct and the trailing 42 follow in place.
        DcMapStruct shorter = DcMapStruct.CREATOR.createFromParcel(parcel);
        assertEquals(7, shorter.dcmap_stream_id);
        assertEquals(2, shorter.priority);
        assertNull(shorter.label);
        assertEquals("chat", DcMapStruct.CREATOR.createFromParcel(parcel).label);
        assertEquals(42, parcel.readInt());
    }
}
