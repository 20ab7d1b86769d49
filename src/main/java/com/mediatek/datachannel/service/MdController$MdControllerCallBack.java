package com.mediatek.datachannel.service;

import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.tool.PullXmlReader;

import java.net.InetAddress;

/**
 * Callback used by MdController.
 */
public interface MdController$MdControllerCallBack {


    /**
     * Get the MtkSocketController whit telecomCallId.
     *
     * @param telecomCallId the telecomCallId.
     * @return MtkSocketController.
     */
    MtkSocketController getSocketController(String telecomCallId);


    /**
     * call back to service for creating the instance of DC for MtkDataChannel.
     *
     * @param telecomCallId the telecomCallId.
     * @param dcLabel the data channel label created by SDK.
     *
     * @return the MtkDataChannel instance.
     */
    ImsDataChannel createDataChannel(String telecomCallId, String dcLabel);


    /**
     * get the ImsDataChannel by telecomCallId and dcLabel.
     * @param telecomCallId the telecomCallId which to match
     * @param dcLabel the label for data channel .
     * @return ImsDataChannel instance
     */
    ImsDataChannel getDataChannel(String telecomCallId, String dcLabel);


    /**
     * call service to delete mapping of DataChannel.
     * @param telecomCallId the telecomCallId which to match the DC.
     * @param dcLabel data channel label created by SDK.
     */
    void deleteDataChannel(String telecomCallId, String dcLabel);


    /**
     * Update the data channel.
     * @param telecomCallId the telecomCallId for the DC.
     * @param dcLabel the label for DC.
     */
    void onDataChannelUpdate(String telecomCallId, String dcLabel);


    /**
     * call service init the Dc type.
     * @param telecomCallId the telecomCallId which to match the DC.
     * @param mdDc Data channel info which create by MD.
     */
    void initDcType(String telecomCallId, PullXmlReader.Data mdDc);


    /**
     * Data path configuration sync indicator.
     *
     * @param localAddress The local address for datachannel.
     * @param remoteAddress the remote address for datachannel.
     * @param netIf the netIf for datachannel
     */
    void onMipcDcDataPathConfigSyncCnf(InetAddress localAddress, InetAddress remoteAddress,
            int netIf);
}
