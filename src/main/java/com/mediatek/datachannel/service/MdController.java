/*
 * Serializes all data channel work with the modem onto this Handler's thread. Requests from the
 * service and replies or indications from each slot's DataChannelRIL arrive as Messages carrying
 * an AsyncResult. handleMessage unwraps them and offers them to the modem, init and channel
 * handlers in turn. Init is a chain: the packet route request, then the modem's ifup indication
 * (records mNetIf), then the ifup request, then the data path config (records mDcMss and reports
 * addresses). Channel create and close parse the modem's XML, get or create ImsDataChannel objects
 * through the callback, push state to them and connect or disconnect them through the call's
 * socket controller.
 */
package com.mediatek.datachannel.service;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.telephony.Rlog;

import com.android.internal.telephony.CommandException;
import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.messageobj.BaseConfig;
import com.mediatek.datachannel.service.messageobj.Config;
import com.mediatek.datachannel.service.messageobj.CreateDataChannelConfig;
import com.mediatek.datachannel.service.messageobj.DataChannelManagerConfig;
import com.mediatek.datachannel.service.messageobj.DataIfupPacketRouteConfig;
import com.mediatek.datachannel.service.messageobj.DataPathConfig;
import com.mediatek.datachannel.service.messageobj.MessageResponse;
import com.mediatek.datachannel.service.mtkinterface.IMtkMdControllerCallBack;
import com.mediatek.datachannel.service.tool.PullXmlReader;
import com.mediatek.datachannel.service.tool.PullXmlReader.Data;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Objects;

/**
 * MdController. Exchanges data channel messages with the modem.
 */
public class MdController extends Handler implements IMtkMdControllerCallBack {
    /**
     * Message code whose obj is a Runnable to run on this handler's thread, posted by
     * runInHandler.
     */
    private static final int SYNC_IN_HANDLER = 0;

    /**
     * Request codes: posted to this handler and then passed to sendToMd, which picks the matching
     * RIL request from them.
     */
    private static final int INIT_PACKET_ROUTE_REQ = 101;
    private static final int IFUP_PACKET_ROUTE_REQ = 102;
    private static final int DATA_PATH_CONFIG_REQ = 103;
    private static final int DC_CREATE_REQ = 104;
    private static final int DC_CLOSE_REQ = 105;

    /**
     * Confirmation codes used as the reply Message for RIL requests. DC_CREATE_INDRSP is only
     * posted internally, after a create indication has been handled.
     */
    private static final int INIT_PACKET_ROUTE_CNF = 201;
    private static final int IFUP_PACKET_ROUTE_CNF = 202;
    private static final int DATA_PATH_CONFIG_CNF = 203;
    private static final int DC_CREATE_CNF = 204;
    private static final int DC_CLOSE_CNF = 205;
    private static final int DC_CREATE_INDRSP = 206;

    /**
     * Indication codes registered with every RIL in initRilIndCallback.
     */
    private static final int DC_CLOSE_IND = 301;
    private static final int DC_CONNECT_IND = 302;
    private static final int DC_CREATE_IND = 303;
    private static final int DC_IFUP_PACKAGE_ROUTE_IND = 304;

    /**
     * Modem events, registered on phone 0 and also posted internally to retry init when the radio
     * is not available.
     */
    private static final int MODEM_RESET_IND = 5000;
    private static final int MODEM_DEAD_IND = 5001;

    /**
     * Compared with ImsDataChannel.getState() in updateDc.
     */
    private static final int STATE_CONNECTING = 0;
    private static final int STATE_OPEN = 1;
    private static final int STATE_CLOSING = 2;
    private static final int STATE_CLOSED = 3;

    /**
     * Values handed to onDcStateChanged. Each has the same number as its STATE_ counterpart.
     */
    private static final int DATA_CHANNEL_STATE_CONNECTING = 0;
    private static final int DATA_CHANNEL_STATE_OPEN = 1;
    private static final int DATA_CHANNEL_STATE_CLOSING = 2;
    private static final int DATA_CHANNEL_STATE_CLOSED = 3;

    /**
     * Error reported to the channel when the XML has no ErrorType, or one that does not parse.
     */
    private static final int ERROR_NONE = 20000;

    /**
     * Text forms ("0" to "3") used to match the DcState values in the modem's XML.
     */
    private static final String DC_STATE_CONNECTING = String.valueOf(STATE_CONNECTING);
    private static final String DC_STATE_OPEN = String.valueOf(STATE_OPEN);
    private static final String DC_STATE_CLOSING = String.valueOf(STATE_CLOSING);
    private static final String DC_STATE_CLOSED = String.valueOf(STATE_CLOSED);

    private MdControllerCallBack mCallback;

    /**
     * Turns modem or app XML into a map of Data entries. createDataChannelReq looks entries up by
     * dc id.
     */
    private PullXmlReader mXmlReader = new PullXmlReader();
    private DataChannelRIL[] mDataChannelRils;
    /**
     * Set when an init request starts and cleared only by MODEM_DEAD_IND, so a repeated init
     * request is refused until the modem is reported dead.
     */
    private boolean mIsIniting;
    /**
     * Set during init. handleMessage reads both flags only to log before channel handling; it does
     * not block on them.
     */
    private boolean mIsPackageInit;
    private boolean mIsDataPathInit;
    /**
     * MSS from the last data path config confirmation, applied to channels created after it
     * arrives.
     */
    private int mDcMss;
    /**
     * Network interface id from the ifup indication, passed on with the data path addresses.
     */
    private int mNetIf;

    /**
     * Registers this handler with every RIL for indications. With an empty array, no slot id
     * passes isSlotIdValid, so all requests are dropped.
     */
    public MdController(DataChannelRIL[] dataChannelRils) {
        mDataChannelRils = dataChannelRils;
        initRilIndCallback();
        mIsIniting = false;
        mIsPackageInit = false;
        mIsDataPathInit = false;
    }


    /**
     * Set the MdControllerCallBack.
     * @param callback MdControllerCallBack.
     */
    public void setMdControllerCallBack(MdControllerCallBack callback) {
        // A null callback is refused and the earlier one is kept. send, updateDc and
        // createXmlFromDcLabels call the callback directly, so set it before channel traffic
        // starts.
        if (callback == null) {
            loge("The MdControllerCallBack is null!!");
            return;
        }
        mCallback = callback;
    }


    /**
     * Run the operation on the handler thread.
     * @param operation the operation to run.
     */
    public void runInHandler(Runnable operation) {
        // The runnable runs on this handler's looper thread, after any messages already queued.
        Message msg = obtainMessage(SYNC_IN_HANDLER);
        msg.obj = operation;
        sendMessage(msg);
    }


    /**
     * Start the initialization of the modem data interface.
     */
    public void initMdDataInterface() {
        // Only queues the request. handleInitMessage issues the modem request on the handler
        // thread and refuses it while an earlier init is still marked as running.
        sendMessage(INIT_PACKET_ROUTE_REQ, Config.acquire(null, null, 0));
    }


    /**
     * Create the data channels.
     *
     * @param dcIds the dc 'ids' to create.
     * @param appInfoXml create info xml.
     * @param slotId slotId for the create action.
     * @param telecomCallId telecomCallId for the create action.
     * @param phoneNumber phoneNumber of the initiator.
     */
    public void createDataChannel(String[] dcIds, String appInfoXml,
            int slotId, String telecomCallId, String phoneNumber) {
        // The slot is checked in sendMessage, and an invalid slot only logs. The XML is parsed
        // later, on the handler thread, in createDataChannelReq.
        sendMessage(DC_CREATE_REQ, new DataChannelManagerConfig(dcIds,
                        slotId, telecomCallId, phoneNumber, appInfoXml));
    }


    /**
     * Close the data channel.
     *
     * @param telecomCallId telecomCallId for the close action.
     * @param slotId  slotId for the close action.
     * @param dcId the dc 'id'.
     */
    @Override
    public void closeMdDataChannel(String telecomCallId, int slotId, String dcId) {
        // Wraps the single id so it takes the same path as a multi-channel close.
        closeDataChannel(new String[] { dcId }, slotId, telecomCallId);
    }


    /**
     * Send the data for data channel.
     *
     * @param channel ImsDataChannel which to send to.
     * @param data data to send.
     */
    @Override
    public boolean send(ImsDataChannel channel, byte[] data) {
        // Delivery goes through the call's socket controller. With no controller for the call,
        // nothing is sent and false is returned.
        MtkSocketController socketController = mCallback.getSocketController(channel.getTelecomCallId());
        if (socketController == null) {
            return false;
        }
        return socketController.send(channel, data);
    }

    /**
     * Close the data channel.
     *
     * @param dcIds the 'id' of DataChannels.
     * @param slotId  slotId for the close action.
     * @param telecomCallId  telecomCallId for the close action.
     */
    public void closeDataChannel(String[] dcIds, int slotId, String telecomCallId) {
        // The close XML is built here on the caller's thread, from the channels the callback knows
        // at this moment, not when the message is handled.
        sendMessage(DC_CLOSE_REQ, new DataChannelManagerConfig(dcIds, slotId, telecomCallId, null,
                        createXmlFromDcLabels(dcIds, telecomCallId)));
    }


    /**
     * Wraps the config in an AsyncResult with no exception so that handleMessage unwraps it
     * exactly like a RIL reply. A config with an invalid slot is dropped.
     */
    private void sendMessage(int key, BaseConfig config) {
        if (isSlotIdValid(config.getSlotId())) {
            Message msg = obtainMessage(key);
            AsyncResult.forMessage(msg, config, null);
            sendMessage(msg);
        }
    }


    private boolean isSlotIdValid(int slotId) {
        // Valid ids run from 0 to length minus 1. With two RILs, 0 and 1 pass and 2 fails.
        if (slotId < 0 || slotId >= mDataChannelRils.length) {
            loge("slotId not valid, slotId:" + slotId);
            return false;
        }
        return true;
    }

    private void initRilIndCallback() {
        for (DataChannelRIL iter : mDataChannelRils) {
            iter.registerForDchCloseDataChannel(this, DC_CLOSE_IND, null);
            iter.registerForDchConnectDataChannel(this, DC_CONNECT_IND, null);
            iter.registerForDchCreateDataChannel(this, DC_CREATE_IND, null);
            iter.registerForDhDataIfupPacketRoute(this, DC_IFUP_PACKAGE_ROUTE_IND, null);
            // Registering the modem events on a single phone means each reset or dead event is
            // handled once, not once per slot.
            if (iter.mPhoneId == 0) { // Modem events are only registered on the first phone.
                iter.registerForModemDead(this, MODEM_DEAD_IND, null);
                iter.registerForModemReset(this, MODEM_RESET_IND, null);
            }
        }
    }

    /**
     * The RIL calls keep only the reply Message, so the pooled Config can go back to the pool
     * right after the request is issued.
     */
    private void sendToMd(int msgReq, int msgCnf) {
        Config config = Config.acquire(null, null, 0);
        sendToMd(msgReq, msgCnf, config);
        Config.release(config);
    }

    /**
     * Issues the RIL request for msgReq on the config's slot. The modem's answer comes back to
     * this handler as a msgCnf message. If the call id cannot be found, the method returns before
     * any request is sent, so no confirmation will arrive.
     */
    private void sendToMd(int msgReq, int msgCnf, Config config) {
        int slotId = config.getSlotId();
        if (!isSlotIdValid(slotId)) {
            loge("[sendToMd] slotId not valid, slotId = " + slotId);
            return;
        }
        log("[sendToMd] req = " + msgReq + ",cnf = " + msgCnf + ",slotId = " + slotId);
        int callId = 0;
        Message callBackmsgCnf = obtainMessage(msgCnf);
        switch (msgReq) {
        case INIT_PACKET_ROUTE_REQ:
            mDataChannelRils[slotId].dchDataActPacketRouteRequest(callBackmsgCnf);
            break;
        case IFUP_PACKET_ROUTE_REQ:
            mDataChannelRils[slotId].dchDataIfupPacketRouteRequest(callBackmsgCnf);
            break;
        case DATA_PATH_CONFIG_REQ:
            mDataChannelRils[slotId].dchDataPathConfigSyncRequest(callBackmsgCnf);
            break;
        case DC_CREATE_REQ:
            // Maps the telecom call id to the RIL's call id. A negative value means the call is
            // unknown on that slot.
            callId = mDataChannelRils[slotId].getCallId(config.getTelecomCallId());
            if (callId < 0) {
                loge("callId < 0, config = " + config);
                return;
            }
            mDataChannelRils[slotId].dchCreateDataChannelRequest(
                    callId, config.getXmlInfo(), callBackmsgCnf);
            break;
        case DC_CLOSE_REQ:
            callId = mDataChannelRils[slotId].getCallId(config.getTelecomCallId());
            if (callId < 0) {
                loge("callId < 0, config = " + config);
                return;
            }
            mDataChannelRils[slotId]
                    .dchCloseDataChannelRequest(callId, config.getXmlInfo(), callBackmsgCnf);
            break;
        default:
            break;
        }
    }


    private void log(String message) {
        Rlog.d("MdController", message);
    }


    private void loge(String message) {
        Rlog.e("MdController", message);
    }


    /**
     * Null yields the default without a log. A non-numeric value such as "abc" logs and also
     * yields the default.
     */
    private int parseInt(String value, int defaultValue) {
        try {
            return (value != null) ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            loge("parseInt error! value = " + value);
        }
        return defaultValue;
    }


    /**
     * Records the interface id for the data path callback and returns true in every case, so the
     * ifup request always follows.
     */
    private boolean mipcDataIfupPackageRouteInd(DataIfupPacketRouteConfig config) {
        mNetIf = config.getNwItfId();
        return true;
    }


    /**
     * mDcMss is stored before the address lookups. If they throw UnknownHostException, the MSS is
     * still kept but the callback is not made.
     */
    private void mipcDcDataPathConfigSyncCnf(DataPathConfig config) {
        try {
            mDcMss = config.getDcMss();
            mCallback.onMipcDcDataPathConfigSyncCnf(config.getLocalAddr(),
                    config.getRemoteAddr(), mNetIf);
            log(config.toString());
        } catch (UnknownHostException e) {
            loge("addr error, exception = " + e);
        }
    }


    /**
     * Records the modem call id on the slot's RIL and maps it to the telecom call id. Only entries
     * whose DcState is connecting or open are created or updated. On success the indication's config
     * is released and one with its XML and the call's telecom call id is returned, so that the
     * caller can answer the indication with a create request for that call.
     */
    private MessageResponse createDataChannelInd(Object object) {
        if (!Config.class.isInstance(object)) {
            loge("Object instance wrong, obj = " + object);
            return MessageResponse.acquireFailed();
        }
        Config config = (Config)object;
        if (config.getMdCallId() < 0) {
            loge("config md callid < 0, config = " + config);
            return MessageResponse.acquireFailed();
        }
        // The modem call id is recorded on the RIL before it is mapped back to the telecom call id
        // on the next line.
        mDataChannelRils[config.getSlotId()].setMdCallId(config.getMdCallId());
        String telecomCallId = mDataChannelRils[config.getSlotId()].getTelecomCallId(config.getMdCallId());
        Map<String, PullXmlReader.Data> datas = mXmlReader.parseXml(config.getXmlInfo());
        for (String key : datas.keySet()) {
            PullXmlReader.Data iter = datas.get(key);
            String state = iter.getValue("DcState");
            // Entries in any other state, such as closing ("2") or closed ("3"), are neither
            // created nor updated here.
            if (DC_STATE_CONNECTING.equals(state) || DC_STATE_OPEN.equals(state)) {
                ImsDataChannel dc = getOrCreateDataChannel(telecomCallId, config.getSlotId(), iter);
                updateAndSendDcToSdk(dc, config.getMdCallId(), iter);
            }
        }
        // The answer copies values out of the indication config, so it is acquired before that
        // config goes back to the pool.
        Config answer = Config.acquire(config.getXmlInfo(), telecomCallId, config.getSlotId());
        Config.release(config);
        return MessageResponse.acquireSuccess(answer);
    }

    /**
     * Returns the channel the callback already has for this label. Otherwise it asks the callback
     * for a new one and fills it from the XML entry. It returns null when the entry or the
     * callback is missing, or when creation fails. A new channel gets this controller as its
     * callback, so its sends come back through send, and it takes the MSS known at creation time.
     */
    private ImsDataChannel getOrCreateDataChannel(String telecomCallId, int slotId, PullXmlReader.Data iter) {
        if (iter == null) {
            // not create as not found in xml
            return null;
        }
        if (mCallback == null) {
            return null;
        }
        String dcLabel = iter.getValue("DcLabel");
        ImsDataChannel dc = mCallback.getDataChannel(telecomCallId, dcLabel);
        if (dc == null) {
            ImsDataChannel dataChannel = mCallback.createDataChannel(telecomCallId, dcLabel);
            if (dataChannel != null) {
                dataChannel.setCallback(this);
                dataChannel.setDcMss(mDcMss);
                dataChannel.setDcLabel(dcLabel);
                dataChannel.setTelecomCallId(telecomCallId);
                dataChannel.setSlotId(slotId);
                // The service sets the type from the XML entry before the channel's own type field
                // is set.
                mCallback.initDcType(telecomCallId, iter);
                dataChannel.setType(dcTypeToInt(iter.getValue("type")));
                dataChannel.setMaxMsgSize(iter.getValue("MaxMsgSize"));
                dataChannel.setSubProtocol(iter.getValue("Subprotocol"));
                dataChannel.setQosHint(iter.getValue("QosHint"));
                // appId
                dataChannel.setAppId(iter.getValue("appId"));
                log("CreateDataChannel " + dataChannel);
            } else {
                log("createDataChannel failed, dcLabel = " + dcLabel
                        + ", telecomCallId = " + telecomCallId);
            }
            return dataChannel;
        }
        return dc;
    }

    /**
     * Applies a modem update to each channel in the XML, creating any channel it has not seen.
     * Each channel then gets its new state. A closed channel is disconnected and removed. A
     * channel in any other state is connected, unless it is still waiting for the SDK's callback.
     */
    private MessageResponse updateDc(Object object, int msg) {
        if (!Config.class.isInstance(object)) {
            loge("Object instance wrong, obj = " + object);
            return MessageResponse.acquireFailed();
        }
        Config config = (Config)object;
        int mdCallId = config.getMdCallId();
        if (mdCallId < 0) {
            loge("config md callid < 0, config = " + config);
            return MessageResponse.acquireFailed();
        }
        // As in createDataChannelInd, the call id is recorded before the telecom call id is looked
        // up.
        mDataChannelRils[config.getSlotId()].setMdCallId(mdCallId);
        String telecomCallId = mDataChannelRils[config.getSlotId()].getTelecomCallId(mdCallId);
        Map<String, PullXmlReader.Data> datas = mXmlReader.parseXml(config.getXmlInfo());
        log("updateDc datas size:" + datas.size());
        for (String key: datas.keySet()) {
            PullXmlReader.Data iter = datas.get(key);
            ImsDataChannel dc = getOrCreateDataChannel(telecomCallId, config.getSlotId(), iter);
            // Skips entries with no channel, such as when creation failed.
            if (!updateAndSendDcToSdk(dc, config.getMdCallId(), iter)) {
                continue;
            }
            /**
             * 1. still waiting for the SDK to set the callback: skip (dis)connecting MD unless closed.
             */
            if (dc.isWaitSdkSetCallBack() && dc.getState() != STATE_CLOSED) {
                log("not found telecomCallId, skip (dis)connect MD! current is " + iter);
                continue;
            }
            MtkSocketController socketController = mCallback.getSocketController(telecomCallId);
            /**
             * 2. (dis)connect MD through the socket controller, or just clean up a closed dc without it.
             */
            if (socketController != null) {
                // The channel is disconnected before the service drops its mapping.
                if (dc.getState() == STATE_CLOSED) {
                    socketController.disConnectMd(dc);
                    mCallback.deleteDataChannel(telecomCallId, dc.getDcLabel());
                } else {
                    socketController.connectMd(dc);
                }
            } else if (dc.getState() == STATE_CLOSED) {
                // auto clean
                log("dc closed, auto remove");
                mCallback.deleteDataChannel(telecomCallId, dc.getDcLabel());
            }
        }
        // Returns the indication's config so that handleDcMessage puts it back in the pool.
        return MessageResponse.acquireSuccess(config);
    }


    /**
     * Copies call id, server port and stream id onto the channel, tells the service it changed,
     * then reports the new state. Returns false, with nothing changed, when the entry or the
     * channel is missing. A missing ErrorType becomes ERROR_NONE and a missing Cause becomes
     * "success".
     */
    private boolean updateAndSendDcToSdk(ImsDataChannel dc, int callId, PullXmlReader.Data iter) {
        if (iter == null) {
            log("Not in xml");
            return false;
        }
        if (dc == null) {
            loge("dc is null , dcLabel = " + iter.getValue("DcLabel"));
            return false;
        }
        dc.setCallId(callId);
        dc.setServerPort(iter.getValue("ServerPort"));
        dc.setStreamId(iter.getValue("StreamId"));

        // update
        mCallback.onDataChannelUpdate(dc.getTelecomCallId(), dc.getDcLabel());

        // send state change to apk
        int dcError = parseInt(iter.getValue("ErrorType"), ERROR_NONE);
        String cause = iter.getValue("Cause");
        dc.onDcStateChanged(dcStateToInt(iter.getValue("DcState")), dcError,
                (cause != null) ? cause : "success");

        log("updateAndSendDcToSdk " + dc);
        return true;
    }

    /**
     * Ids absent from the app XML give a null entry, so getOrCreateDataChannel returns null and
     * that id is skipped. The request still goes to the modem with the full config.
     */
    private MessageResponse createDataChannelReq(Object object) {
        if (!DataChannelManagerConfig.class.isInstance(object)) {
            loge("Object instance wrong, obj = " + object);
            return MessageResponse.acquireFailed();
        }
        DataChannelManagerConfig config = (DataChannelManagerConfig)object;
        // parse info.
        Map<String, PullXmlReader.Data> datas = mXmlReader.parseXml(config.getAppInfoXml());
        // get or create the data channels.
        String[] dcIds = config.getDcIds();
        // The phone number is set on every channel found or created, including ones that already
        // existed.
        for (String iter : dcIds) {
            PullXmlReader.Data data = datas.get(iter);
            ImsDataChannel dc = getOrCreateDataChannel(
                    config.getTelecomCallId(), config.getSlotId(), data);
            if (dc != null) {
                dc.setPhoneNumber(config.getPhoneNumber());
            }
        }
        return MessageResponse.acquireSuccess(Config.acquire(config));
    }


    /**
     * Builds the close XML, grouping consecutive channels of the same app. For labels a and b of
     * app X and c of app Y, the output is a DataChannelAppInfo holding one DataChannelApp for X
     * (containing a and b) and one for Y (containing c). Channels whose app id is null, when they
     * come before any app id, are written directly under the root. This is because strAppId starts
     * as null and Objects.equals matches it.
     */
    private String createXmlFromDcLabels(String[] dcLabels, String telecomCallId) {
        String strAppId = null;
        Builder builder = new Builder();
        builder.startLabel("DataChannelAppInfo");
        for (String iter : dcLabels) {
            ImsDataChannel dc = mCallback.getDataChannel(telecomCallId, iter);
            // data channels of type 0 are left out
            if (dc == null || dc.getDCType() == 0) {
                continue;
            }
            // A group is opened only when the app id differs from the previous channel's.
            // Interleaved ids, such as X, Y, X, give three app elements.
            if (!Objects.equals(dc.getAppId(), strAppId)) {
                if (strAppId != null) {
                    builder.endLabel("DataChannelApp");
                }
                strAppId = dc.getAppId();
                builder.startLabel("DataChannelApp", "appId", strAppId);
            }
            builder.startLabel("DataChannel", "dcId", iter);
            builder.put("DcLabel", iter);
            builder.put("StreamId", dc.getStreamId());
            builder.put("QosHint", dc.getQosHint());
            builder.endLabel("DataChannel");
        }
        // Closes the last open app element. It is skipped if no channel with an app id was
        // written.
        if (strAppId != null) {
            builder.endLabel("DataChannelApp");
        }
        builder.endLabel("DataChannelAppInfo");
        return builder.build();
    }


    /**
     * Carries the accept flag as the "accept" text param. handleDcMessage reads it back with
     * Boolean.valueOf.
     */
    private MessageResponse createDataChannelIndResponse(Object object) {
        // msg filter
        if (!CreateDataChannelConfig.class.isInstance(object)) {
            loge("Object instance wrong, obj = " + object);
            return MessageResponse.acquireFailed();
        }
        CreateDataChannelConfig config = (CreateDataChannelConfig)object;
        MessageResponse taskResult = MessageResponse.acquireSuccess(Config.acquire(config));
        taskResult.setParam("accept", String.valueOf(config.isAccept()));
        return taskResult;
    }


    /**
     * Only checks the type and moves the manager config into a pooled Config for sendToMd.
     */
    private MessageResponse closeDataChannelReq(Object object) {
        if (!DataChannelManagerConfig.class.isInstance(object)) {
            loge("Object instance wrong, obj = " + object);
            return MessageResponse.acquireFailed();
        }
        DataChannelManagerConfig config = (DataChannelManagerConfig)object;
        return MessageResponse.acquireSuccess(Config.acquire(config));
    }


    /**
     * Returns false for codes it does not handle. For every handled code, the result's config and
     * the response itself go back to their pools afterwards.
     */
    private boolean handleDcMessage(int msg, Object object) {
        MessageResponse taskResult = null;
        switch (msg) {
            case DC_CREATE_IND: {
                taskResult = createDataChannelInd(object);
                if (taskResult.isSuccess()) {
                    // A create indication is answered by posting DC_CREATE_INDRSP with accept set
                    // to true. That message goes through the slot check again and then becomes a
                    // create request to the modem.
                    sendMessage(DC_CREATE_INDRSP, new CreateDataChannelConfig(
                            taskResult.getConfig(), true));
                }
                }
                break;
            case DC_CREATE_INDRSP: {
                taskResult = createDataChannelIndResponse(object);
                if (taskResult.isSuccess()) {
                    // A false accept turns the answer into a close request for the same XML.
                    if (Boolean.valueOf(taskResult.getParam("accept"))) {
                        sendToMd(DC_CREATE_REQ, DC_CREATE_CNF, taskResult.getConfig());
                    } else {
                        sendToMd(DC_CLOSE_REQ, DC_CLOSE_CNF, taskResult.getConfig());
                    }
                }
                }
                break;
            case DC_CREATE_CNF:
            case DC_CLOSE_CNF:
            case DC_CLOSE_IND:
            case DC_CONNECT_IND:
                taskResult = updateDc(object, msg);
                break;
            case DC_CREATE_REQ: {
                taskResult = createDataChannelReq(object);
                if (taskResult.isSuccess()) {
                    sendToMd(DC_CREATE_REQ, DC_CREATE_CNF, taskResult.getConfig());
                }
                }
                break;
            case DC_CLOSE_REQ: {
                // request close the data channels.
                taskResult = closeDataChannelReq(object);
                if (taskResult.isSuccess()) {
                    sendToMd(DC_CLOSE_REQ, DC_CLOSE_CNF, taskResult.getConfig());
                }
                }
                break;
            default:
                return false;
        }
        Config.release(taskResult.getConfig());
        MessageResponse.release(taskResult);
        return true;
    }

    /**
     * Returns false for anything that is not a modem event. MODEM_DEAD_IND only clears mIsIniting,
     * which lets the following reset start a fresh init.
     */
    public boolean handleModemMessage(int msg, Object object) {
        switch (msg) {
        case MODEM_DEAD_IND:
            mIsIniting = false;
            break;
        case MODEM_RESET_IND:
            initMdDataInterface();
            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Drives the init chain. Each confirmation or indication triggers the next request: packet
     * route request, ifup indication, ifup request, ifup confirmation, then data path config
     * request and its confirmation.
     */
    public boolean handleInitMessage(int msg, Object object) {
        switch (msg) {
            case INIT_PACKET_ROUTE_REQ:
                // A refused init returns false, so handleMessage also offers it to
                // handleDcMessage. That returns false too, and "unsupported key" is logged.
                if (mIsIniting) {
                    log(msg + "error, only allow init once.");
                    return false;
                }
                mIsIniting = true;
                // Both readiness flags are reset so channel traffic logs an error until this init
                // completes.
                mIsPackageInit = false;
                mIsDataPathInit = false;
                sendToMd(INIT_PACKET_ROUTE_REQ, INIT_PACKET_ROUTE_CNF);
                break;
            // Nothing follows here; the chain continues only when the modem sends the ifup
            // indication.
            case INIT_PACKET_ROUTE_CNF:
                // do nothing
                break;
            case DC_IFUP_PACKAGE_ROUTE_IND: {
                if (!DataIfupPacketRouteConfig.class.isInstance(object)) {
                    loge("Object instance wrong, obj = " + object);
                    return false;
                }
                DataIfupPacketRouteConfig config = (DataIfupPacketRouteConfig)object;
                // really do the package init after modem got ifup.
                if (mipcDataIfupPackageRouteInd(config)) {
                    mIsPackageInit = true;
                    sendToMd(IFUP_PACKET_ROUTE_REQ, IFUP_PACKET_ROUTE_CNF);
                }
                }
                break;
            case IFUP_PACKET_ROUTE_CNF:
                sendToMd(DATA_PATH_CONFIG_REQ, DATA_PATH_CONFIG_CNF);
                break;
            case DATA_PATH_CONFIG_CNF: {
                    if (!DataPathConfig.class.isInstance(object)) {
                        loge("Object instance wrong, obj = " + object);
                        return false;
                    }
                    DataPathConfig config = (DataPathConfig)object;
                    mIsDataPathInit = true;
                    mipcDcDataPathConfigSyncCnf(config);
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Handle message.
     * @param msg msg what.
     */
    public void handleMessage(Message msg) {
        log("handleMessage : " + msg.what);
        int msgType = msg.what;
        Object object;
        if (msgType == SYNC_IN_HANDLER) {
            if (msg.obj instanceof Runnable) {
                ((Runnable)msg.obj).run();
            }
            log("handle SYNC_IN_HANDLER success" + msg.what);
            return;
        }

        if (msg.obj instanceof AsyncResult) {
            AsyncResult ar = (AsyncResult) msg.obj;
            // If the init confirmation fails with RADIO_NOT_AVAILABLE, a dead event is posted now
            // and a reset 2000 ms later. Pending ones are removed first so only one retry is
            // queued. Dead clears mIsIniting, and reset starts init again.
            if ((ar.exception != null) && (msgType == INIT_PACKET_ROUTE_CNF)
                && (((CommandException)(ar.exception)).getCommandError()
                == CommandException.Error.RADIO_NOT_AVAILABLE)) {
                log("Radio is not available, retry init+");
                removeMessages(MODEM_DEAD_IND);
                removeMessages(MODEM_RESET_IND);
                sendMessage(obtainMessage(MODEM_DEAD_IND,
                    new AsyncResult(null, "MdController", null)));
                sendMessageDelayed(obtainMessage(MODEM_RESET_IND,
                    new AsyncResult(null, "MdController", null)), 2000);
                log("Radio is not available, retry init-");
                return;
            } else if (ar.exception == null && ar.result != null) {
                object = ar.result;
            } else {
                loge("msg: " + msg.what + " exception: " + ar.exception);
                return;
            }
        } else {
            loge("msg.obj is not AsyncResult" + msg.obj);
            return;
        }

        if (handleModemMessage(msg.what, object)) {
            log("handle modem Message success : " + msg.what);
            return;
        }

        if (handleInitMessage(msg.what, object)) {
            log("handle init Message success : " + msg.what);
            return;
        }

        // Only logs; channel messages are still handled before init finishes.
        if (!mIsPackageInit || !mIsDataPathInit) {
            loge("init error, packet init = " + mIsPackageInit
                    + ", dcInit = " + mIsDataPathInit);
        }

        if (handleDcMessage(msg.what, object)) {
            log("handle dc Message success : " + msg.what);
            return;
        }

        loge("unsupported key");
    }

    /**
     * Maps "0" to 0 and "1" to 1. Any other text is logged and treated as 1.
     */
    private int dcTypeToInt(String type) {
       switch (type) {
               case "0": {
                   return 0;
               }
               case "1": {
                   return 1;
               }
               default:
                   loge("type error = " + type);
                   break;
       }
       return 1;
    }

    /**
     * Unknown or missing states are logged and reported as closing (2).
     */
    private int dcStateToInt(String dcState) {
        if (DC_STATE_CONNECTING.equals(dcState)) {
            return DATA_CHANNEL_STATE_CONNECTING;
        } else if (DC_STATE_OPEN.equals(dcState)) {
            return DATA_CHANNEL_STATE_OPEN;
        } else if (DC_STATE_CLOSING.equals(dcState)) {
            return DATA_CHANNEL_STATE_CLOSING;
        } else if (DC_STATE_CLOSED.equals(dcState)) {
            return DATA_CHANNEL_STATE_CLOSED;
        }
        loge("dcState error = " + dcState);
        return DATA_CHANNEL_STATE_CLOSING;
    }

    /**
     * Callback used by MdController.
     */
    public interface MdControllerCallBack {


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

    /**
     * Appends tags in call order with no checks, so callers have to pair each startLabel with an
     * endLabel.
     */
    private static class Builder {
        private StringBuilder sb = new StringBuilder();

        final Builder startLabel(String label) {
            sb.append("<").append(label).append(">");
            return this;
        }

        final Builder put(String label, String value) {
            // For example, put("DcLabel", "a") appends <DcLabel>a</DcLabel>. A null value is
            // written as the text null.
            return startLabel(label).value(value).endLabel(label);
        }

        private Builder value(String value) {
            sb.append(value);
            return this;
        }

        final Builder endLabel(String label) {
            sb.append("</").append(label).append(">");
            return this;
        }

        /**
         * For example, startLabel("DataChannel", "dcId", "a") appends <DataChannel dcId="a">.
         */
        final Builder startLabel(String label, String type, String value) {
            sb.append("<").append(label).append(" ").append(type)
                    .append("=\"").append(value).append("\">");
            return this;
        }

        final String build() {
            return sb.toString();
        }
    }
}
