package vendor.mediatek.hardware.mtkradioex.dch;

import android.hardware.radio.RadioResponseInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every reply carries a RadioResponseInfo, which arrives null if the sender wrote none. The stub
 * picks the method by codes 1 to 10, not by the declaration order here.
 */
public interface IMtkRadioExDcResponse extends IInterface {
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDcResponse".replace('$', '.');

    void dcBootstrapCfgQueryCmdRspCnf(RadioResponseInfo radioResponseInfo);

    void dcCloseSipResponse(RadioResponseInfo radioResponseInfo, int[] iArr);

    void dcCreateCmdRspCnf(RadioResponseInfo radioResponseInfo);

    void dcCreateSipResponse(RadioResponseInfo radioResponseInfo, int[] iArr);

    void dcModifySipResponse(RadioResponseInfo radioResponseInfo, int[] iArr);

    void dchCloseDataChannelResponse(RadioResponseInfo radioResponseInfo, int i, String str);

    void dchCreateDataChannelResponse(RadioResponseInfo radioResponseInfo, int i, String str);

    void dchDataActPacketRouteResponse(RadioResponseInfo radioResponseInfo);

    void dchDataIfupPacketRouteResponse(RadioResponseInfo radioResponseInfo);

    void dchDataPathConfigSyncResponse(RadioResponseInfo radioResponseInfo, byte[] bArr, byte[] bArr2, int i);

    String getInterfaceHash();

    int getInterfaceVersion();

    public static abstract class Stub extends Binder implements IMtkRadioExDcResponse {
        public Stub() {
            // This marks the binder VINTF-stable so it may be handed across the vendor interface
            // boundary.
            markVintfStability();
            attachInterface(this, IMtkRadioExDcResponse.DESCRIPTOR);
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = IMtkRadioExDcResponse.DESCRIPTOR;
            // Only codes 1 to 16777215 carry an interface token. The descriptor query below does not,
            // so checking it would fail.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and needs no token.
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            }
            // Version and hash use the top two codes of the call range, so they pass the token check
            // and stay clear of method codes 1 to 10.
            if (i == 16777215) {
                parcel2.writeNoException();
                parcel2.writeInt(getInterfaceVersion());
                return true;
            } else if (i == 16777214) {
                parcel2.writeNoException();
                parcel2.writeString(getInterfaceHash());
                return true;
            } else {
                if (i == 1) {
                    // readTypedObject returns null when the sender wrote a null marker, so callbacks
                    // must handle a null info.
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    // This throws if unread bytes remain, so a sender using a longer layout fails here
                    // instead of being partly read.
                    parcel.enforceNoDataAvail();
                    dcBootstrapCfgQueryCmdRspCnf(radioResponseInfo);
                } else if (i == 2) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    int[] iArr = parcel.createIntArray();
                    parcel.enforceNoDataAvail();
                    dcCreateSipResponse(radioResponseInfo, iArr);
                } else if (i == 3) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    int[] iArr = parcel.createIntArray();
                    parcel.enforceNoDataAvail();
                    dcModifySipResponse(radioResponseInfo, iArr);
                } else if (i == 4) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    int[] iArr = parcel.createIntArray();
                    parcel.enforceNoDataAvail();
                    dcCloseSipResponse(radioResponseInfo, iArr);
                } else if (i == 5) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    parcel.enforceNoDataAvail();
                    dcCreateCmdRspCnf(radioResponseInfo);
                } else if (i == 6) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    parcel.enforceNoDataAvail();
                    dchDataActPacketRouteResponse(radioResponseInfo);
                } else if (i == 7) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    parcel.enforceNoDataAvail();
                    dchDataIfupPacketRouteResponse(radioResponseInfo);
                } else if (i == 8) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    // The two arrays are read in the order written, and either may be null. The int
                    // after them must be read last.
                    byte[] bArr = parcel.createByteArray();
                    byte[] bArr2 = parcel.createByteArray();
                    int readInt = parcel.readInt();
                    parcel.enforceNoDataAvail();
                    dchDataPathConfigSyncResponse(radioResponseInfo, bArr, bArr2, readInt);
                } else if (i == 9) {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    int readInt = parcel.readInt();
                    String readString = parcel.readString();
                    parcel.enforceNoDataAvail();
                    dchCreateDataChannelResponse(radioResponseInfo, readInt, readString);
                } else if (i != 10) {
                    // Codes outside 1 to 10 fall to Binder's default handling.
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    RadioResponseInfo radioResponseInfo = parcel.readTypedObject(RadioResponseInfo.CREATOR);
                    int readInt = parcel.readInt();
                    String readString = parcel.readString();
                    parcel.enforceNoDataAvail();
                    dchCloseDataChannelResponse(radioResponseInfo, readInt, readString);
                }
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
