/*
 * Receives unsolicited indications from the serving side. A caller subclasses Stub, implements the
 * nine indication methods plus the version and hash queries, and passes the object to
 * setResponseFunctionsDchInternal so the serving side holds its binder. Each incoming transaction
 * reaches onTransact, which checks the interface token, reads that code's arguments in a fixed
 * order and rejects leftover bytes. It then calls the matching method on the subclass. The top two
 * call codes answer version and hash queries instead of dispatching an indication.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMtkRadioExDcIndication extends IInterface {
    /**
     * Dotted interface name, checked against the token at the head of every transaction in the
     * call range.
     */
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDcIndication".replace('$', '.');

    void dcBootstrapCfgQueryCmd(int indicationType, byte dcVersion, int packetCfgPendingTime);

    void dcConfigDeinitInd(int indicationType, byte dcVersion);

    void dcConfigInitInd(int indicationType, byte dcVersion, String dcName, DcConfig[] dcConfigs);

    void dcConfigUpdateInd(int indicationType, byte dcVersion, String dcName, DcConfig[] dcConfigs);

    void dcCreateCmd(int indicationType, byte dcVersion, DcConfig[] dcConfigs);

    void dchCloseDataChannelInd(int indicationType, int mdCallId, String xmlInfo);

    void dchConnectDataChannelInd(int indicationType, int mdCallId, String xmlInfo);

    void dchCreateDataChannelInd(int indicationType, int mdCallId, String xmlInfo);

    void dchDataIfupPacketRouteInd(int indicationType, int[] routeInfo);

    String getInterfaceHash();

    int getInterfaceVersion();

    public static abstract class Stub extends Binder implements IMtkRadioExDcIndication {
        public Stub() {
            // markVintfStability marks the binder as part of the stable vendor interface.
            // attachInterface lets queryLocalInterface return this object directly to callers in
            // the same process.
            markVintfStability();
            attachInterface(this, IMtkRadioExDcIndication.DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IMtkRadioExDcIndication.DESCRIPTOR;
            // The token check covers only codes in the call range. INTERFACE_TRANSACTION lies
            // outside that range and is answered below without a token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // The top two call codes are reserved for the version and hash queries, whose answers
            // go into reply, so indication codes must stay below them.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            } else if (code == IBinder.LAST_CALL_TRANSACTION - 1) {
                reply.writeNoException();
                reply.writeString(getInterfaceHash());
                return true;
            } else {
                // Each branch reads fields in exactly the order the sender wrote them. For code 1
                // that is an int, a single byte, then another int.
                if (code == 1) {
                    int indicationType = data.readInt();
                    byte dcVersion = data.readByte();
                    int packetCfgPendingTime = data.readInt();
                    // enforceNoDataAvail throws when bytes remain after the last expected field. A
                    // sender that writes extra arguments therefore fails rather than being
                    // silently cut short.
                    data.enforceNoDataAvail();
                    dcBootstrapCfgQueryCmd(indicationType, dcVersion, packetCfgPendingTime);
                } else if (code == 2) {
                    int indicationType = data.readInt();
                    byte dcVersion = data.readByte();
                    String dcName = data.readString();
                    // createTypedArray reads a length and then that many DcConfig entries through
                    // CREATOR. A length of -1 yields null, so implementations must accept a null
                    // array.
                    DcConfig[] dcConfigs = data.createTypedArray(DcConfig.CREATOR);
                    data.enforceNoDataAvail();
                    dcConfigInitInd(indicationType, dcVersion, dcName, dcConfigs);
                } else if (code == 3) {
                    int indicationType = data.readInt();
                    byte dcVersion = data.readByte();
                    String dcName = data.readString();
                    DcConfig[] dcConfigs = data.createTypedArray(DcConfig.CREATOR);
                    data.enforceNoDataAvail();
                    dcConfigUpdateInd(indicationType, dcVersion, dcName, dcConfigs);
                } else if (code == 4) {
                    int indicationType = data.readInt();
                    byte dcVersion = data.readByte();
                    data.enforceNoDataAvail();
                    dcConfigDeinitInd(indicationType, dcVersion);
                } else if (code == 5) {
                    int indicationType = data.readInt();
                    byte dcVersion = data.readByte();
                    DcConfig[] dcConfigs = data.createTypedArray(DcConfig.CREATOR);
                    data.enforceNoDataAvail();
                    dcCreateCmd(indicationType, dcVersion, dcConfigs);
                } else if (code == 6) {
                    int indicationType = data.readInt();
                    // routeInfo is read as a length-prefixed int array, and a null array from the
                    // sender arrives as null.
                    int[] routeInfo = data.createIntArray();
                    data.enforceNoDataAvail();
                    dchDataIfupPacketRouteInd(indicationType, routeInfo);
                } else if (code == 7) {
                    int indicationType = data.readInt();
                    int mdCallId = data.readInt();
                    String xmlInfo = data.readString();
                    data.enforceNoDataAvail();
                    dchConnectDataChannelInd(indicationType, mdCallId, xmlInfo);
                } else if (code == 8) {
                    int indicationType = data.readInt();
                    int mdCallId = data.readInt();
                    String xmlInfo = data.readString();
                    data.enforceNoDataAvail();
                    dchCloseDataChannelInd(indicationType, mdCallId, xmlInfo);
                } else if (code != 9) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    int indicationType = data.readInt();
                    int mdCallId = data.readInt();
                    String xmlInfo = data.readString();
                    data.enforceNoDataAvail();
                    dchCreateDataChannelInd(indicationType, mdCallId, xmlInfo);
                }
                // true reports that the code was handled. Nothing is written to reply for
                // indications.
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
