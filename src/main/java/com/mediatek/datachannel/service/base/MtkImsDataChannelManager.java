/*
 * Tracks IMS data channels, their manager callbacks and their socket controllers, each keyed by
 * telecom call id, and connects them to a single MdController owned by the singleton. The
 * MdController calls back through the MdControllerCallBack installed in the constructor to look
 * up, create, delete and report channels, and to pass data-path addresses to every socket
 * controller. Public entry points queue their work through runInHandler. Channels that appear
 * before their call is known are kept under the "NoTelecomCallId" key. Later,
 * setImsDataChannelCallback resolves the call id through the RIL, and findFromNoFound moves those
 * channels under the real id.
 */
package com.mediatek.datachannel.service.base;

import android.telephony.Rlog;

import com.mediatek.datachannel.service.DataChannelRIL;
import com.mediatek.datachannel.service.MdController;
import com.mediatek.datachannel.service.MdController.MdControllerCallBack;
import com.mediatek.datachannel.service.MtkSocketController;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannel;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannelManagerCallBack;
import com.mediatek.datachannel.service.tool.PullXmlReader.Data;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MtkImsDataChannelManager {
    // Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
    private HashMap mDataChannels = new HashMap<>();
    // Map<telecomCallId, IMtkImsDataChannelManagerCallBack>
    HashMap mCallbacks = new HashMap<>();
    // Map<telecomCallId, MtkSocketController>
    HashMap mSocketControllers = new HashMap<>();

    /**
     * Created lazily by getInstance. The rils passed on later calls are ignored.
     */
    private static MtkImsDataChannelManager sInstance = null;

    private MdController mMdController;
    private DataChannelRIL[] mRILs;
    /**
     * Last data-path configuration from onMipcDcDataPathConfigSyncCnf. It stays 0 or null until
     * the first confirmation and seeds each socket controller built later by
     * setImsDataChannelCallback.
     */
    int mNetIf;
    InetAddress mClientIp = null, mServerIp = null;

    private MtkImsDataChannelManager(DataChannelRIL[] rils) {
        mRILs = rils;
        mMdController = new MdController(rils);
        mMdController.setMdControllerCallBack(new MdControllerCallBack() {
            // Returns the ImsDataChannel inside the registered wrapper. It returns null when the
            // call id or the dcId is not stored.
            public ImsDataChannel getDataChannel(String telecomCallId, String dcId) {
                IMtkImsDataChannel dataChannel = MtkImsDataChannelManager.this.getDataChannel(
                        telecomCallId, dcId);
                if (dataChannel == null) {
                    return null;
                } else {
                    return dataChannel.getMtkImsDataChannel();
                }
            }

            // Reports an updated channel to the call's callback at most until one report succeeds.
            // Channels already marked by upload() are skipped. A false answer leaves the channel
            // unmarked, so the next update tries again.
            public void onDataChannelUpdate(String telecomCallId, String dcId) {
                IMtkImsDataChannel mtkIds = MtkImsDataChannelManager.this.getDataChannel(
                        telecomCallId, dcId);
                if (mtkIds == null) {
                    logE("dataChannel is null, dcId = " + dcId);
                    return;
                }
                ImsDataChannel ids = mtkIds.getMtkImsDataChannel();
                if (ids.isUpload()) {
                    return;
                }
                IMtkImsDataChannelManagerCallBack callBack =
                        (IMtkImsDataChannelManagerCallBack) mCallbacks.get(telecomCallId);
                if (callBack == null) {
                    logE("callback is null, telecomCallId = " + telecomCallId);
                    return;
                }
                // channel not yet bound to a call; wait for the SDK to set the callback
                if ("NoTelecomCallId".equals(ids.getTelecomCallId())) {
                    ids.waitSdkSetCallBack();
                    logD("no telecomCallId , wait SDK set, dc = " + ids);
                    return;
                }
                boolean result = callBack.onDataChannelResponse(mtkIds);
                if (result) {
                    ids.upload();
                }
            }

            public ImsDataChannel createDataChannel(String telecomCallId, String dcId) {
                IMtkImsDataChannel dc =
                        MtkImsDataChannelManager.this.openDataChannel(telecomCallId, dcId);
                if (dc == null) {
                    return null;
                } else {
                    return dc.getMtkImsDataChannel();
                }
            }

            public void deleteDataChannel(String telecomCallId, String dcId) {
                MtkImsDataChannelManager.this.removeDataChannel(telecomCallId, dcId);
            }

            // Forwards to the callback registered for the call. The placeholder callback from
            // initTempDc ignores the data.
            public void initDcType(String telecomCallId, Data data) {
                IMtkImsDataChannelManagerCallBack callBack =
                        (IMtkImsDataChannelManagerCallBack) mCallbacks.get(telecomCallId);
                callBack.initDcType(data);
            }

            public MtkSocketController getSocketController(String telecomCallId) {
                return (MtkSocketController) mSocketControllers.get(telecomCallId);
            }

            // Saves the addresses so controllers created afterwards use them, then re-initialises
            // every controller that already exists.
            public void onMipcDcDataPathConfigSyncCnf(
                    InetAddress clientIp, InetAddress serverIp, int netIf) {
                mClientIp = clientIp;
                mServerIp = serverIp;
                mNetIf = netIf;
                for (MtkSocketController socketController
                        : (Collection<MtkSocketController>) mSocketControllers.values()) {
                    socketController.init(clientIp, serverIp, netIf);
                }
            }
        });
        mMdController.initMdDataInterface();

        // Each RIL's run writes the same "NoTelecomCallId" key. The last run's placeholder
        // callback and empty channel map replace the earlier ones.
        mMdController.runInHandler(() -> {
            for (DataChannelRIL dataChannelRIL : mRILs) {
                logD("initTempDc+ , " + dataChannelRIL);
                initTempDc(dataChannelRIL);
                logD("initTempDc- , " + dataChannelRIL);
            }
        });
    }

    /**
     * The placeholder wraps a channel with no extra state and answers every response with false.
     * As a result, onDataChannelUpdate never calls upload() for channels stored under this key.
     */
    private void initTempDc(DataChannelRIL dataChannelRIL) {
        // Placeholder callback for data channels whose telecom call id is not yet known.

        mCallbacks.put("NoTelecomCallId", new IMtkImsDataChannelManagerCallBack(
                ) {
            @Override
            public IMtkImsDataChannel newInstance(ImsDataChannel dc) {
                return new IMtkImsDataChannel() {
                    private ImsDataChannel mDc = dc;

                    @Override
                    public ImsDataChannel getMtkImsDataChannel() {
                        return mDc;
                    }
                };
            };

            @Override
            public boolean onDataChannelResponse(IMtkImsDataChannel dataChannel) {
                // drop
                return false;
            }

            @Override
            public void initDcType(Data data) {};
        });
        mDataChannels.put("NoTelecomCallId", new HashMap<>());
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. The rils argument is used
     * only when the instance is first created.
     */
    public synchronized static MtkImsDataChannelManager getInstance(DataChannelRIL[] rils) {
        if (sInstance == null) {
            sInstance = new MtkImsDataChannelManager(rils);
        }
        return sInstance;
    }

    /**
     * Work is dropped, with only a log line, when there is no callback for the call, when labels
     * are null or empty, or when appInfoXml is null. Example: labels [a, b] with a already stored
     * gives new labels [b]; the sizes differ, so nothing is created. If both are stored, the
     * result is [] and they are only re-reported. If neither is stored, all labels go to the
     * MdController.
     */
    public void createImsDataChannel(String[] dcLabels, String appInfoXml,
            int slotId, String telecomCallId, String phoneNumber) {
        mMdController.runInHandler(() -> {
            logD("createImsDataChannel+");
            IMtkImsDataChannelManagerCallBack callBack =
                    (IMtkImsDataChannelManagerCallBack) mCallbacks.get(telecomCallId);
            if (callBack == null) {
                logE("Callback is null, telecomCallId = " + telecomCallId);
                return;
            }

            /* Check for null / empty dcLabels */
            if (dcLabels == null || dcLabels.length == 0) {
                logE("dcLabels is null or empty");
                return;
            }
            /* Check for appInfoXml for null */
            if (appInfoXml == null) {
                logE("appInfoXml is null");
                return;
            }

            List createDcLabel = uploadAndRemove_CreatedDc(telecomCallId, dcLabels);
            int size = createDcLabel.size();
            if (size == 0) {
                logD("skip double create dc, " + Arrays.toString(dcLabels));
            } else {
                if (createDcLabel.size() != dcLabels.length) {
                    logE("dcLabel contain both new and old ones! \ninput dc is " + Arrays.toString(dcLabels)
                            + "\nnew dc is " + createDcLabel.toString());
                    return;
                }
                mMdController.createDataChannel(
                        dcLabels, appInfoXml, slotId, telecomCallId, phoneNumber);
            }

            logD("createImsDataChannel-");
        });
    }

    // Remove created dataChannel from dcLabels.
    // Return new dataChannels Label.
    private List uploadAndRemove_CreatedDc(String telecomCallId, String[] dcLabels) {
        // For each label already stored with a non-null channel, this forces a callback response
        // and calls uploadDcState, then leaves the label out of the result. Labels that are
        // absent, or that map to a null wrapper or null channel, count as new. If the call has no
        // callback or no map, every label counts as new.
        List newDc = new ArrayList<>();
        HashMap map = (HashMap) mDataChannels.get(telecomCallId);
        IMtkImsDataChannelManagerCallBack callback =
                (IMtkImsDataChannelManagerCallBack) mCallbacks.get(telecomCallId);
        logD("check dcLabels, " + Arrays.toString(dcLabels));
        logD("cache telecomCallId = " + telecomCallId + ",map = " + map);
        if (callback == null || map == null) {
            logE("callback or map is nullptr");
            return Arrays.asList(dcLabels);
        }

        for (String dcLabel : dcLabels) {
            if (map.containsKey(dcLabel)) {
                IMtkImsDataChannel dc = (IMtkImsDataChannel) map.get(dcLabel);
                if (dc == null) {
                    newDc.add(dcLabel);
                    continue;
                }

                ImsDataChannel mtkDc = dc.getMtkImsDataChannel();
                if (mtkDc == null) {
                    newDc.add(dcLabel);
                    continue;
                }

                logD(" force onDataChannelResponse");
                callback.onDataChannelResponse(dc);
                logD(" force upload dc state, " + mtkDc);
                mtkDc.uploadDcState();
            } else {
                newDc.add(dcLabel);
            }
        }

        return newDc;
    }

    // Find the NoTelecomCallId map, for the one has callId.
    // Set the right TelecomCallId.
    // Create IMtkImsDataChannel.
    // Put them to the right map.
    private void findFromNoFound(String telecomCallId, int callId,
            IMtkImsDataChannelManagerCallBack callback) {
        // A negative callId matches nothing, so no channel moves.
        if (callId < 0) {
            return;
        }

        HashMap map = (HashMap) mDataChannels.get("NoTelecomCallId");
        if (map == null) {
            return;
        }
        List foundDcLabel = new ArrayList();
        // Matching labels are collected first and removed in a second pass. Removing entries while
        // iterating entrySet here would raise ConcurrentModificationException.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == null) {
                continue;
            }
            IMtkImsDataChannel dc = (IMtkImsDataChannel) entry.getValue();
            ImsDataChannel newDc = dc.getMtkImsDataChannel();
            if (newDc == null) {
                continue;
            }

            if (newDc.getCallId() == callId) {
                foundDcLabel.add(entry.getKey());
            }
        }

        //Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
        HashMap newMap = (HashMap) mDataChannels.get(telecomCallId);
        for (int i = 0; i < foundDcLabel.size(); i++) {
            String dcLabel = (String) foundDcLabel.get(i);
            IMtkImsDataChannel mdc = (IMtkImsDataChannel) map.remove(dcLabel);
            ImsDataChannel imsDc = mdc.getMtkImsDataChannel();
            imsDc.setTelecomCallId(telecomCallId);
            // The channel is rewrapped by the call's own callback in place of the placeholder
            // wrapper, so later lookups under the real id return the SDK's instance.
            IMtkImsDataChannel mtkImsDataChannel = callback.newInstance(imsDc);
            newMap.put(dcLabel, mtkImsDataChannel);

            // Only channels flagged by onDataChannelUpdate are reported here. A channel in state 3
            // is not connected; it is reported, marked uploaded, and then removed from the call's
            // map.
            if (imsDc.isWaitSdkSetCallBack()) {
                MtkSocketController controller =
                        (MtkSocketController) mSocketControllers.get(telecomCallId);
                if (controller != null && imsDc.getState() != 3) {
                    controller.connectMd(imsDc);
                }
                callback.onDataChannelResponse(mtkImsDataChannel);
                imsDc.upload();
                if (imsDc.getState() == 3) {
                    removeDataChannel(telecomCallId, imsDc.getDcLabel());
                }
            }
        }
    }

    /**
     * A second call for the same telecomCallId replaces the callback, the channel map and the
     * controller. Channels stored under the old map are lost. The new controller is built from the
     * most recently saved addresses, and slotId must index mRILs.
     */
    public void setImsDataChannelCallback(String telecomCallId, int slotId,
            IMtkImsDataChannelManagerCallBack callback) {
        mMdController.runInHandler(() -> {
            logD("setImsDataChannelCallback, telecomCallId = " + telecomCallId);
            mCallbacks.put(telecomCallId, callback);
            //Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
            mDataChannels.put(telecomCallId, new HashMap<>());
            mSocketControllers.put(telecomCallId,
                    new MtkSocketController(mClientIp, mServerIp, mNetIf));

            // Placeholder channels are claimed only when the RIL accepts the call id. getCallId
            // then supplies the id that findFromNoFound matches.
            boolean result = mRILs[slotId].setTelecomCallId(telecomCallId);
            if (result) {
                int callId = mRILs[slotId].getCallId(telecomCallId);
                findFromNoFound(telecomCallId, callId, callback);
            }
        });
    }

    /**
     * All three registrations are removed together. Channels are disconnected through the removed
     * controller only when both the channel map and the controller existed. The RIL is told to
     * forget the call id in every case.
     */
    public void deleteImsDataChannelCallback(String telecomCallId, int slotId) {
        mMdController.runInHandler(() -> {
            logD("deleteImsDataChannelCallback, telecomCallId = " + telecomCallId);
            mCallbacks.remove(telecomCallId);
            HashMap dataChannels = (HashMap) mDataChannels.remove(telecomCallId);
            MtkSocketController controller =
                    (MtkSocketController) mSocketControllers.remove(telecomCallId);
            logD("deleteImsDataChannelCallback, dataChannels = " + dataChannels);
            if (dataChannels != null && controller != null) {
                Iterator iterator = dataChannels.values().iterator();
                while (iterator.hasNext()) {
                    IMtkImsDataChannel dataChannel = (IMtkImsDataChannel) iterator.next();
                    controller.disConnectMd(dataChannel.getMtkImsDataChannel());
                }
            }
            mRILs[slotId].deleteTelecomCallId(telecomCallId);
        });
    }

    /**
     * Returns null when the call id is unknown, and also when the dcId is absent from that call's
     * map.
     */
    final IMtkImsDataChannel getDataChannel(String telecomCallId, String dcId) {
        logD("<getDataChannel> dcId is " + dcId);
        //Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
        HashMap dataChannel = null;
        if (!mDataChannels.containsKey(telecomCallId)) {
            logE("<getDataChannel> not contain " + telecomCallId);
            return null;
        } else {
            dataChannel = (HashMap) mDataChannels.get(telecomCallId);
        }
        return (IMtkImsDataChannel) dataChannel.get(dcId);
    }

    /**
     * A null channel or an unknown call id is only logged. An existing entry for the same dcId is
     * overwritten.
     */
    private void setDataChannel(String telecomCallId, String dcId, IMtkImsDataChannel dataChannel) {
        logD("<setDataChannel> dcId is " + dcId + ", dataChannel is " + dataChannel);
        if (dataChannel == null) {
            logE("<setDataChannel> dataChannel is null!");
            return;
        }
        //Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
        HashMap dataChannels = null;
        if (!mDataChannels.containsKey(telecomCallId)) {
            logE("<setDataChannel> not contain " + telecomCallId);
            return;
        } else {
            dataChannels = (HashMap) mDataChannels.get(telecomCallId);
        }
        dataChannels.put(dcId, dataChannel);
    }

    final void removeDataChannel(String telecomCallId, String dcId) {
        logD("<removeDataChannel> dcId is " + dcId);
        //Map<telecomCallId, Map<dcId, IMtkImsDataChannel>>
        HashMap dataChannels = null;
        if (!mDataChannels.containsKey(telecomCallId)) {
            logE("<removeDataChannel> not contain " + telecomCallId);
            return;
        } else {
            dataChannels = (HashMap) mDataChannels.get(telecomCallId);
        }
        dataChannels.remove(dcId);
    }

    /**
     * Builds a fresh ImsDataChannel for dcId, wraps it through the call's callback and stores it.
     * If the call has a callback but no map, setDataChannel drops the wrapper, yet it is still
     * returned.
     */
    final IMtkImsDataChannel openDataChannel(String telecomCallId, String dcId) {
        logD("<openDataChannel> dcId is " + dcId);
        IMtkImsDataChannelManagerCallBack callBack =
                (IMtkImsDataChannelManagerCallBack) mCallbacks.get(telecomCallId);
        if (callBack == null) {
            logE("createImsDataChannel error, telecomCallId = " + telecomCallId);
            return null;
        }
        IMtkImsDataChannel dataChannel = callBack.newInstance(new ImsDataChannel(dcId));
        setDataChannel(telecomCallId, dcId, dataChannel);
        return dataChannel;
    }

    /**
     * Both log helpers share one tag, so all manager output can be filtered together.
     */
    final void logD(String logString) {
        Rlog.d("BaseImsDataChannelManager", logString);
    }

    final void logE(String logString) {
        Rlog.e("BaseImsDataChannelManager", logString);
    }
}
