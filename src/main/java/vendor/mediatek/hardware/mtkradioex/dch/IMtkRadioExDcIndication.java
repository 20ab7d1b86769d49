package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The stub dispatches these callbacks by codes 1 to 9 in its onTransact order, not in the order
 * they are declared here.
 */
public interface IMtkRadioExDcIndication extends IInterface {
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDcIndication".replace('$', '.');

    void dcBootstrapCfgQueryCmd(int i, byte b, int i2);

    void dcConfigDeinitInd(int i, byte b);

    void dcConfigInitInd(int i, byte b, String str, DcConfig[] dcConfigArr);

    void dcConfigUpdateInd(int i, byte b, String str, DcConfig[] dcConfigArr);

    void dcCreateCmd(int i, byte b, DcConfig[] dcConfigArr);

    void dchCloseDataChannelInd(int i, int i2, String str);

    void dchConnectDataChannelInd(int i, int i2, String str);

    void dchCreateDataChannelInd(int i, int i2, String str);

    void dchDataIfupPacketRouteInd(int i, int[] iArr);

    String getInterfaceHash();

    int getInterfaceVersion();

    public static abstract class Stub extends Binder implements IMtkRadioExDcIndication {
        public Stub() {
            // This marks the binder VINTF-stable so it may be passed across the vendor interface
            // boundary.
            markVintfStability();
            attachInterface(this, IMtkRadioExDcIndication.DESCRIPTOR);
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = IMtkRadioExDcIndication.DESCRIPTOR;
            // Only codes 1 to 16777215 carry an interface token. System codes such as the descriptor
            // query below do not, so checking them would fail.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and needs no token.
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            }
            // Version and hash use the top two codes of the call range. They pass the token check
            // above and cannot clash with method codes 1 to 9.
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
                    int readInt = parcel.readInt();
                    byte readByte = parcel.readByte();
                    int readInt2 = parcel.readInt();
                    // This throws if bytes remain unread, so a sender writing more fields than this
                    // layout expects fails instead of being partly read.
                    parcel.enforceNoDataAvail();
                    dcBootstrapCfgQueryCmd(readInt, readByte, readInt2);
                } else if (i == 2) {
                    int readInt = parcel.readInt();
                    byte readByte = parcel.readByte();
                    String readString = parcel.readString();
                    // A null array from the sender arrives as null, so implementations must accept
                    // null configs.
                    DcConfig[] dcConfigArr = (DcConfig[])parcel.createTypedArray(DcConfig.CREATOR);
                    parcel.enforceNoDataAvail();
                    dcConfigInitInd(readInt, readByte, readString, dcConfigArr);
                } else if (i == 3) {
                    int readInt = parcel.readInt();
                    byte readByte = parcel.readByte();
                    String readString = parcel.readString();
                    DcConfig[] dcConfigArr = (DcConfig[])parcel.createTypedArray(DcConfig.CREATOR);
                    parcel.enforceNoDataAvail();
                    dcConfigUpdateInd(readInt, readByte, readString, dcConfigArr);
                } else if (i == 4) {
                    int readInt = parcel.readInt();
                    byte readByte = parcel.readByte();
                    parcel.enforceNoDataAvail();
                    dcConfigDeinitInd(readInt, readByte);
                } else if (i == 5) {
                    int readInt = parcel.readInt();
                    byte readByte = parcel.readByte();
                    DcConfig[] dcConfigArr = (DcConfig[])parcel.createTypedArray(DcConfig.CREATOR);
                    parcel.enforceNoDataAvail();
                    dcCreateCmd(readInt, readByte, dcConfigArr);
                } else if (i == 6) {
                    int readInt = parcel.readInt();
                    int[] iArr = parcel.createIntArray();
                    parcel.enforceNoDataAvail();
                    dchDataIfupPacketRouteInd(readInt, iArr);
                } else if (i == 7) {
                    int readInt = parcel.readInt();
                    int readInt2 = parcel.readInt();
                    String readString = parcel.readString();
                    parcel.enforceNoDataAvail();
                    dchConnectDataChannelInd(readInt, readInt2, readString);
                } else if (i == 8) {
                    int readInt = parcel.readInt();
                    int readInt2 = parcel.readInt();
                    String readString = parcel.readString();
                    parcel.enforceNoDataAvail();
                    dchCloseDataChannelInd(readInt, readInt2, readString);
                } else if (i != 9) {
                    // Codes outside 1 to 9 go to Binder's default handling.
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    int readInt = parcel.readInt();
                    int readInt2 = parcel.readInt();
                    String readString = parcel.readString();
                    parcel.enforceNoDataAvail();
                    dchCreateDataChannelInd(readInt, readInt2, readString);
                }
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
