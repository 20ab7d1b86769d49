package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.IInterface;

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
}
