/*
 * Receives the answers to requests sent through IMtkRadioExDc. A caller subclasses Stub,
 * implements the ten response methods plus the version and hash queries, and registers the object
 * with setResponseFunctionsDchInternal. onTransact checks the interface token, decodes a
 * RadioResponseInfo and any payload for the code, rejects leftover bytes, then calls the matching
 * method. Response codes are numbered on their own and do not equal the request codes. For
 * example, dchDataActPacketRouteResponse is code 6, while the request with the similar name is
 * sent as code 8.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.hardware.radio.RadioResponseInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMtkRadioExDcResponse extends IInterface {
    /**
     * Dotted interface name. It must match the token the serving side writes when it calls back.
     */
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDcResponse".replace('$', '.');

    void dcBootstrapCfgQueryCmdRspCnf(RadioResponseInfo responseInfo);

    void dcCloseSipResponse(RadioResponseInfo responseInfo, int[] packetHandles);

    void dcCreateCmdRspCnf(RadioResponseInfo responseInfo);

    void dcCreateSipResponse(RadioResponseInfo responseInfo, int[] packetHandles);

    void dcModifySipResponse(RadioResponseInfo responseInfo, int[] packetHandles);

    void dchCloseDataChannelResponse(RadioResponseInfo responseInfo, int mdCallId, String xmlInfo);

    void dchCreateDataChannelResponse(RadioResponseInfo responseInfo, int mdCallId, String xmlInfo);

    void dchDataActPacketRouteResponse(RadioResponseInfo responseInfo);

    void dchDataIfupPacketRouteResponse(RadioResponseInfo responseInfo);

    void dchDataPathConfigSyncResponse(RadioResponseInfo responseInfo, byte[] localAddr, byte[] remoteAddr, int dcMss);

    String getInterfaceHash();

    int getInterfaceVersion();

    public static abstract class Stub extends Binder implements IMtkRadioExDcResponse {
        public Stub() {
            // Same setup as the indication Stub: stable vendor binder, attached so that
            // same-process lookups get this object.
            markVintfStability();
            attachInterface(this, IMtkRadioExDcResponse.DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IMtkRadioExDcResponse.DESCRIPTOR;
            // Only call-range codes carry a token. INTERFACE_TRANSACTION is answered below without
            // one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // The top two call codes are reserved for version and hash queries, so response codes
            // must stay below them.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            } else if (code == IBinder.LAST_CALL_TRANSACTION - 1) {
                reply.writeNoException();
                reply.writeString(getInterfaceHash());
                return true;
            } else {
                if (code == 1) {
                    // readTypedObject reads a presence flag before the fields. A null
                    // RadioResponseInfo arrives as null, so methods should not assume it is set.
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    data.enforceNoDataAvail();
                    dcBootstrapCfgQueryCmdRspCnf(responseInfo);
                } else if (code == 2) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    // packetHandles follows the response info as a length-prefixed int array. The
                    // same layout serves codes 2, 3 and 4, so only the code tells them apart.
                    int[] packetHandles = data.createIntArray();
                    data.enforceNoDataAvail();
                    dcCreateSipResponse(responseInfo, packetHandles);
                } else if (code == 3) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    int[] packetHandles = data.createIntArray();
                    data.enforceNoDataAvail();
                    dcModifySipResponse(responseInfo, packetHandles);
                } else if (code == 4) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    int[] packetHandles = data.createIntArray();
                    data.enforceNoDataAvail();
                    dcCloseSipResponse(responseInfo, packetHandles);
                } else if (code == 5) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    data.enforceNoDataAvail();
                    dcCreateCmdRspCnf(responseInfo);
                } else if (code == 6) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    data.enforceNoDataAvail();
                    dchDataActPacketRouteResponse(responseInfo);
                } else if (code == 7) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    data.enforceNoDataAvail();
                    dchDataIfupPacketRouteResponse(responseInfo);
                } else if (code == 8) {
                    // Code 8 carries the most payload: response info, two byte arrays in the order
                    // local then remote address, then an int. Swapping the two array reads would
                    // swap the addresses with no error, since both have the same type.
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    byte[] localAddr = data.createByteArray();
                    byte[] remoteAddr = data.createByteArray();
                    int dcMss = data.readInt();
                    // Throws if the sender wrote more than these four fields, so a layout mismatch
                    // fails loudly instead of being ignored.
                    data.enforceNoDataAvail();
                    dchDataPathConfigSyncResponse(responseInfo, localAddr, remoteAddr, dcMss);
                } else if (code == 9) {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    int mdCallId = data.readInt();
                    String xmlInfo = data.readString();
                    data.enforceNoDataAvail();
                    dchCreateDataChannelResponse(responseInfo, mdCallId, xmlInfo);
                } else if (code != 10) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    RadioResponseInfo responseInfo = data.readTypedObject(RadioResponseInfo.CREATOR);
                    int mdCallId = data.readInt();
                    String xmlInfo = data.readString();
                    data.enforceNoDataAvail();
                    dchCloseDataChannelResponse(responseInfo, mdCallId, xmlInfo);
                }
                // true reports the code as handled. Responses write nothing to reply.
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
