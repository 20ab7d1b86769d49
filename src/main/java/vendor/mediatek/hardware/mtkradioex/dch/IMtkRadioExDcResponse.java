package vendor.mediatek.hardware.mtkradioex.dch;

import android.hardware.radio.RadioResponseInfo;
import android.os.IInterface;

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
}
