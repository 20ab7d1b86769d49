package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMtkRadioExDc extends IInterface {
    /**
     * The dotted name is written as the interface token by callers and checked by the receiving
     * stub, so both sides must use the same string.
     */
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDc".replace('$', '.');

    void setResponseFunctionsDchInternal(IMtkRadioExDcResponse iMtkRadioExDcResponse, IMtkRadioExDcIndication iMtkRadioExDcIndication) throws RemoteException;

    void dchCloseDataChannelRequest(int i, int i2, String str, int i3) throws RemoteException;

    void dchCreateDataChannelRequest(int i, int i2, String str, int i3) throws RemoteException;

    void dchDataActPacketRouteRequest(int i, int i2) throws RemoteException;

    void dchDataIfupPacketRouteRequest(int i, int i2) throws RemoteException;

    void dchDataPathConfigSyncRequest(int i, int i2) throws RemoteException;
}
