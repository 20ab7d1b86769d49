/*
 * Connects one SIM slot to the vendor data-channel radio service over AIDL and tracks the requests
 * sent to it. Each request method gets a proxy from getMtkRadioExDcProxy, registers a RILRequest
 * under its serial in mRequestList, then calls the service, and replies are matched back by serial
 * in processResponseEx and processResponseDoneEx. When the service is unreachable or its binder
 * dies, a reset message tagged with the current mRadioProxyCookie is posted.
 * resetProxyAndRequestList then fails every pending request and reconnects, and a newer cookie
 * makes older reset messages do nothing. mCallIdMap and noFoundMdCall map telecom call id strings
 * to modem call ids read from the IMS phone's calls.
 */
package com.mediatek.datachannel.service;

import android.content.Context;
import android.hardware.radio.RadioError;
import android.hardware.radio.RadioResponseInfo;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Registrant;
import android.os.RegistrantList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.WorkSource;
import android.telephony.Rlog;
import android.telephony.SubscriptionManager;
import android.util.SparseArray;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.Connection;
import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.HalVersion;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.imsphone.ImsPhone;
import com.android.internal.telephony.imsphone.ImsPhoneCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDc;

public class DataChannelRIL {
    private final static String TAG = "DataChannelRIL";
    private static final String[] HIDL_SERVICE_NAME_MTK = {
            "mtkDch1", "mtkDch2", "mtkDch3", "mtkDch4" };

    /**
     * Indexed by mPhoneId and appended to the AIDL descriptor after a slash, so phone 0 looks up
     * the service name ending in "/slot1".
     */
    private static final String[] AIDL_SERVICE_NAME_MTK = {
            "slot1", "slot2", "slot3", "slot4"
    };

    public static final HalVersion RADIO_HAL_VERSION_MTK_UNKNOWN = HalVersion.UNKNOWN;
    public static final HalVersion RADIO_HAL_VERSION_MTK_3_0 = new HalVersion(3, 0);
    /**
     * Recorded in mRadioVersionMtk once the AIDL binder is obtained; until then the version stays
     * unknown.
     */
    public static final HalVersion RADIO_HAL_VERSION_MTK_4_0 = new HalVersion(4, 0);

    /**
     * Message code for the reset posted to mHandler, either after a failed connect (delayed) or
     * from binderDied (immediate).
     */
    private static final int CONFIG_MSG_RESET_RIL_PROXY_AND_REQUEST_LIST = 1;
    /**
     * Delay in milliseconds before a failed connect is retried through a reset.
     */
    private static final long CONFIG_RESET_RIL_PROXY_AND_REQUEST_LIST_INTERVAL = 2000L;

    /**
     * Request codes are stored in each RILRequest and are used here only to name the request in
     * logs.
     */
    private static final int RIL_REQUEST_DCH_CREATE_DATA_CHANNEL = 100;
    private static final int RIL_REQUEST_DCH_CLOSE_DATA_CHANNEL = 101;
    private static final int RIL_REQUEST_DCH_DATA_ACT_PACKET_ROUTE = 102;
    private static final int RIL_REQUEST_DCH_DATA_IF_UP_PACKET_ROUTE = 103;
    private static final int RIL_REQUEST_DCH_DATA_PATH_CONFIG_SYNC = 104;

    /**
     * Returned by getTelecomCallId when no key maps to the given modem id; a key equal to it is
     * skipped during that scan.
     */
    private static final String NO_TELECOM_CALL_ID = "NoTelecomCallId";
    /**
     * Marks a modem call id that could not be resolved; returned by findCallId and getCallId.
     */
    private static final int INVALID_CALL_ID = -1;

    protected HalVersion mRadioVersionMtk = RADIO_HAL_VERSION_MTK_UNKNOWN;
    protected int mPhoneId;
    /**
     * Passed as the last argument of every request sent to the service.
     */
    protected final int mCLientId = 9;

    protected WorkSource mRILDefaultWorkSource;
    /**
     * Generation counter that each reset and each linkToDeath increments; reset messages carry the
     * value read when they were posted.
     */
    final AtomicLong mRadioProxyCookie;

    /**
     * Pending requests keyed by serial; every access synchronizes on the list itself.
     */
    private SparseArray mRequestList = new SparseArray();

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage " + msg.what);

            switch (msg.what) {
                case CONFIG_MSG_RESET_RIL_PROXY_AND_REQUEST_LIST:
                    long cookie = (long) msg.obj;

                    // A reset posted with cookie 3 is dropped if a reset or link has since moved
                    // the counter to 4, so each failure leads to at most one reset.
                    if (cookie == mRadioProxyCookie.get()) {
                        resetProxyAndRequestList();
                    }
                    break;
                default:
                    log("Unhandled message with number: " + msg.what);
                    break;
            }
        }
    };

    // Death recipient for Modem service
    private final BinderServiceDeathRecipient mBinderServiceDeathRecipient;

    private MtkRadioExDcResponse mMtkRadioExDcResponse;
    private MtkRadioExDcIndication mMtkRadioExDcIndication;
    /**
     * One proxy object is reused for the whole lifetime: clear() empties it and setAidl() fills it
     * again.
     */
    private MtkRadioExDcProxy mRadioExModemProxy;

    /* Radio Indications */
    protected RegistrantList mDchConnectDataChannelInd = new RegistrantList();
    protected RegistrantList mDchCloseDataChannelInd = new RegistrantList();
    protected RegistrantList mDchCreateDataChannelInd = new RegistrantList();
    protected RegistrantList mDhDataIfupPacketRouteInd = new RegistrantList();
    /**
     * Only these two lists are notified in this class: dead when no proxy could be obtained, reset
     * when a new one was connected, each with the cookie counter as the result.
     */
    protected RegistrantList mModemDeadInd = new RegistrantList();
    protected RegistrantList mModemResetInd = new RegistrantList();
    /**
     * Telecom call id string to Integer modem call id.
     */
    private Map mCallIdMap = new HashMap();
    /**
     * Telecom call ids whose modem call was not found yet; setMdCallId retries them.
     */
    private List noFoundMdCall = new ArrayList();

    public DataChannelRIL(Context context, int phoneId) {
        mPhoneId = phoneId;
        // The death recipient, the cookie and the two callback objects must exist before the
        // getMtkRadioExDcProxy call at the end, which uses all of them.
        mBinderServiceDeathRecipient = new BinderServiceDeathRecipient(this);
        mRadioProxyCookie = new AtomicLong(0);
        mRILDefaultWorkSource = new WorkSource(context.getApplicationInfo().uid,
                context.getPackageName());
        mMtkRadioExDcResponse = new MtkRadioExDcResponse(this);
        mMtkRadioExDcIndication = new MtkRadioExDcIndication(this);
        mRadioExModemProxy = new MtkRadioExDcProxy();
        getMtkRadioExDcProxy(null);
    }

    /**
     * Returns the {@link MtkRadioExDcProxy} used to call the AIDL data channel service.
     *
     * If the service can't be reached an empty proxy is returned and a reset is scheduled.
     *
     * @param result if non-null, a RadioError will be put in result.obj.
     * @return {@link MtkRadioExDcProxy}, or null for an invalid phone id
     */
    public synchronized MtkRadioExDcProxy getMtkRadioExDcProxy(Message result) {
        // For an invalid phone id, null is returned and result is never sent, so callers simply do
        // nothing.
        if (!SubscriptionManager.isValidPhoneId(mPhoneId)) {
            return null;
        }
        // A cached proxy is returned as is, so the lookup, link and callback registration happen
        // only after a reset has cleared it.
        if (!mRadioExModemProxy.isEmpty()) {
            return mRadioExModemProxy;
        }

        try {
            if (mRadioExModemProxy.isEmpty()) {
                String serviceNameForSlot = IMtkRadioExDc.DESCRIPTOR + "/"
                        + AIDL_SERVICE_NAME_MTK[mPhoneId];
                // checkService does not wait for the service: it returns null when the service is
                // declared but not running, leaving the proxy empty.
                if (ServiceManager.isDeclared(serviceNameForSlot)) {
                    IBinder binder = ServiceManager.checkService(serviceNameForSlot);
                    if (binder != null) {
                        mRadioVersionMtk = RADIO_HAL_VERSION_MTK_4_0;
                        mRadioExModemProxy.setAidl(mRadioVersionMtk,
                                IMtkRadioExDc.Stub.asInterface(binder));
                    }
                }
            }

            // if service is not running, binder is null
            if (!mRadioExModemProxy.isEmpty() && mRadioExModemProxy.isAidl()) {
                // linkToDeath also increments the cookie, which turns any reset already queued for
                // the previous connection into a no-op.
                mBinderServiceDeathRecipient.linkToDeath(mRadioExModemProxy.getAidl().asBinder());
                mRadioExModemProxy.getAidl().setResponseFunctionsDchInternal(mMtkRadioExDcResponse,
                        mMtkRadioExDcIndication);
            }
        } catch (RemoteException e) {
            // If linking or callback registration fails, the partly set-up proxy is dropped, and
            // the empty-proxy branch below handles it as unavailable.
            mRadioExModemProxy.clear();
            Rlog.e(TAG, "getMtkRadioExDcProxy : " + e);
        }

        if (mRadioExModemProxy.isEmpty()) {
            Rlog.e(TAG, "getMtkRadioExDcProxy: is empty");
            // The caller's Message is answered at once with a RADIO_NOT_AVAILABLE
            // CommandException, since no request will be sent.
            if (result != null) {
                AsyncResult.forMessage(result, null,
                        CommandException.fromRilErrno(RadioError.RADIO_NOT_AVAILABLE));
                result.sendToTarget();
            }
            mModemDeadInd.notifyRegistrants(
                        new AsyncResult(null, mRadioProxyCookie, null));
            // This makes a retry loop: posted with cookie N, the message fires 2000 ms later, and
            // if the counter is still N, resetProxyAndRequestList reconnects, which posts again if
            // the service is still absent.
            Message msg = mHandler.obtainMessage(
                    CONFIG_MSG_RESET_RIL_PROXY_AND_REQUEST_LIST,
                    Long.valueOf(mRadioProxyCookie.get()));
            mHandler.sendMessageDelayed(msg,
                CONFIG_RESET_RIL_PROXY_AND_REQUEST_LIST_INTERVAL);
        } else {
            log("getMtkRadioExDcProxy create done");
            // Reached only after a fresh connection, since an existing proxy returned early above.
            mModemResetInd.notifyRegistrants(
                        new AsyncResult(null, mRadioProxyCookie, null));
        }
        return mRadioExModemProxy;
    }

    /**
     * Each pending request gets the error through onError and is released, and then the list is
     * emptied, all under the list lock.
     */
    private void clearRequestList(int error) {
        synchronized (mRequestList) {
            int count = mRequestList.size();
            for (int i = 0; i < count; i++) {
                RILRequest rr = (RILRequest) mRequestList.valueAt(i);
                rr.onError(error, null);
                rr.release();
            }
            mRequestList.clear();
        }
    }

    // Drops the proxy, fails all pending requests and reconnects
    final synchronized void resetProxyAndRequestList() {
        log("resetProxyAndRequestList");
        mRadioExModemProxy.clear();
        // Advancing the cookie makes reset messages posted before this reset be ignored.
        mRadioProxyCookie.incrementAndGet();
        // Serial numbering restarts together with the request list that is emptied next.
        RILRequest.resetSerial();
        clearRequestList(RadioError.RADIO_NOT_AVAILABLE);
        // Reconnects at once; if that fails, getMtkRadioExDcProxy schedules the next attempt.
        getMtkRadioExDcProxy(null);
    }

    /**
     * Schedules a proxy reset when the modem service binder dies.
     */
    private final class BinderServiceDeathRecipient implements IBinder.DeathRecipient {
        private IBinder mBinder;

        BinderServiceDeathRecipient(DataChannelRIL ril) {
        }

        /**
         * Keeps the binder for unlinkToDeath; the cookie given to the binder is the newly
         * incremented counter cast to int.
         */
        public void linkToDeath(IBinder binder) throws RemoteException {
            if (binder != null) {
                mBinder = binder;
                mBinder.linkToDeath(this, (int) mRadioProxyCookie.incrementAndGet());
            }
        }

        public synchronized void unlinkToDeath() {
            if (mBinder != null) {
                mBinder.unlinkToDeath(this, 0);
                // Clearing mBinder makes a second call do nothing.
                mBinder = null;
            }
        }

        @Override
        public void binderDied() {
            // Death callbacks arrive on a binder thread, so the reset is posted with the current
            // cookie to run on mHandler's thread, with no delay.
            Message msg = mHandler.obtainMessage(CONFIG_MSG_RESET_RIL_PROXY_AND_REQUEST_LIST,
                    Long.valueOf(mRadioProxyCookie.get()));
            mHandler.sendMessage(msg);
            unlinkToDeath();
        }
    }

    /**
     * The request is looked up and removed under one lock, so each serial is matched at most once.
     */
    private RILRequest findAndRemoveRequestFromList(int serial) {
        RILRequest rr = null;
        synchronized (mRequestList) {
            rr = (RILRequest) mRequestList.get(serial);
            if (rr != null) {
                mRequestList.remove(serial);
            }
        }
        return rr;
    }

    /**
     * Unknown serials yield null; processResponseDoneEx accepts that null and only logs it.
     */
    public RILRequest processResponseEx(RadioResponseInfo responseInfo) {
        int serial = responseInfo.serial;
        int error = responseInfo.error;
        RILRequest rr = findAndRemoveRequestFromList(serial);

        if (rr == null) {
            log("processResponseEx: Unexpected response! serial: " + serial + " error: " + error);
        }
        return rr;
    }

    public void processResponseDoneEx(RILRequest rr, RadioResponseInfo responseInfo,
                                    Object ret) {
        // Pairs with processResponseEx: rr is whatever that method removed from the list, possibly
        // null.
        if (rr == null) {
            log("processResponseDoneEx: Unexpected request!");
            return;
        }

        if (responseInfo.error == RadioError.NONE) {
            log(rr.serialString() + "< "
                    + requestToString(rr.mRequest) + " [Phone" + mPhoneId + "]");
        } else {
            log(rr.serialString() + "< " + requestToString(rr.mRequest)
                    + " [Phone" + mPhoneId + "]"
                    + " error " + responseInfo.error);
            // Only failures are passed to the request here; on success nothing is sent to the
            // caller's Message from this method.
            rr.onError(responseInfo.error, ret);
        }

        // rr is released in both cases, so it must not be touched after this call.
        rr.release();

    }

    private RILRequest obtainRequest(int request, Message result, WorkSource workSource) {
        RILRequest rr = RILRequest.obtain(request, result, workSource);

        synchronized (mRequestList) {
            // The request is registered before the service call, so a reply that arrives quickly
            // can find it by serial.
            mRequestList.append(rr.mSerial, rr);
        }

        return rr;
    }

    private String requestToString(int request) {
        switch(request) {
            case RIL_REQUEST_DCH_CREATE_DATA_CHANNEL:
                return "RIL_DCH_CREATE_DATA_CHANNEL_REQUEST";
            case RIL_REQUEST_DCH_CLOSE_DATA_CHANNEL:
                return "RIL_DCH_CLOSE_DATA_CHANNEL_REQUEST";
            case RIL_REQUEST_DCH_DATA_ACT_PACKET_ROUTE:
                return "RIL_DCH_DATA_ACT_PACKET_ROUTE_REQUEST";
            case RIL_REQUEST_DCH_DATA_IF_UP_PACKET_ROUTE:
                return "RIL_DCH_DATA_IF_UP_PACKET_ROUTE_REQUEST";
            case RIL_REQUEST_DCH_DATA_PATH_CONFIG_SYNC:
                return "RIL_DCH_DATA_PATH_CONFIG_SYNC_REQUEST";
        }

        return "<unknown request>";
    }

    final void log(String msg) {
        Rlog.d(TAG, msg);
    }

    /**
     * Register for dch connect data channel indication.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForDchConnectDataChannel(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mDchConnectDataChannelInd.add(r);
    }

    /**
     * Register for dch close data channel indication.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForDchCloseDataChannel(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mDchCloseDataChannelInd.add(r);
    }

    /**
     * Register for dch create data channel indication.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForDchCreateDataChannel(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mDchCreateDataChannelInd.add(r);
    }

    /**
     * Register for dh data if up packet route indication.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForDhDataIfupPacketRoute(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mDhDataIfupPacketRouteInd.add(r);
    }

    /**
     * Register for modem dead.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForModemDead(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mModemDeadInd.add(r);
    }

    /**
     * Register for modem reset.
     * @param h
     * @param what
     * @param obj
     */
    public void registerForModemReset(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mModemResetInd.add(r);
    }

    //Confirm the telecomCallId is suitable for call
    ImsPhoneCall findTelecomCallIdInCall(String telecomCallId, ImsPhoneCall call) {
        if (call == null || call.getImsCall() == null || call.getConnections() == null) {
            return null;
        }
        for (Connection c : call.getConnections()) {
            log("[findTelecomCallIdInCall]: c.getTelecomCallId() = " + c.getTelecomCallId() +
                    ", telecomCallId = " + telecomCallId);
            if (c.getTelecomCallId() != null && c.getTelecomCallId().startsWith(telecomCallId)) {
                return call;
            }
        }
        return null;
    }

    //Confirm the telecomCallId is suitable for call
    private int getMdCallIdInCall(String telecomCallId, ImsPhoneCall call) {
        String tempCallId;
        if (call == null || call.getImsCall() == null || call.getConnections() == null) {
            return INVALID_CALL_ID;
        }

        for (Connection c : call.getConnections()) {
            tempCallId = c.getTelecomCallId();
            log("[getMdCallIdInCall]: c.getTelecomCallId() = " + tempCallId +
                    ", telecomCallId = " + telecomCallId);
            if (tempCallId != null && tempCallId.startsWith(telecomCallId)) {
                try {
                    return Integer.valueOf(tempCallId.substring(telecomCallId.length() + 1));
                } catch (Exception e) {
                    Rlog.e(TAG, "[getMdCallIdInCall]: exception = " + e);
                    return INVALID_CALL_ID;
                }
            }
        }
        return INVALID_CALL_ID;
    }

    /**
     * Only a GsmCdmaPhone with an ImsPhone is searched. The foreground, ringing and background
     * calls are tried in that order, and the first call with a matching connection is used.
     */
    private int findCallId(String telecomCallId) {
        Phone phone = PhoneFactory.getPhone(mPhoneId);
        if (phone instanceof GsmCdmaPhone) {
            Phone imsPhone = ((GsmCdmaPhone) phone).getImsPhone();
            if (imsPhone instanceof ImsPhone) {
                ImsPhone imsPhn = (ImsPhone) imsPhone;
                ImsPhoneCall call = findTelecomCallIdInCall(telecomCallId,
                        imsPhn.getForegroundCall());
                if (call == null) {
                    call = findTelecomCallIdInCall(telecomCallId, imsPhn.getRingingCall());
                }
                if (call == null) {
                    call = findTelecomCallIdInCall(telecomCallId, imsPhn.getBackgroundCall());
                }
                if (call != null) {
                    try{
                        String id = call.getCallSessionId();
                        log("[findCallId]: Call id = " + id);
                        // The getMdCallIdInCall call here is for logging only; its value is not
                        // used.
                        log("[findCallId]: getMdCallIdInCall func back Call id = " + getMdCallIdInCall(telecomCallId, call));
                        // The call session id, parsed as an integer, is preferred; if parsing
                        // fails, the suffix of the connection's telecom id is used instead.
                        return Integer.valueOf(id);
                    }
                    catch (Exception e) {
                        Rlog.e(TAG, "[findCallId]: exception = " + e);
                        return getMdCallIdInCall(telecomCallId, call);
                    }
                }
            }
        }
        log("[findCallId]: no found");
        return INVALID_CALL_ID;
    }

    /**
     * Set MD call id.
     * @param cid
     */
    public void setMdCallId(int cid) {
        int callId;
        String telecomCallId;

        if (noFoundMdCall.isEmpty()) {
            return;
        }

        // Resolved ids are collected and removed after the loop, because removing from
        // noFoundMdCall inside its for-each loop would throw ConcurrentModificationException.
        List list = new ArrayList();
        for (Object obj : noFoundMdCall) {
            callId = findCallId((String) obj);
            if (callId != INVALID_CALL_ID) {
                list.add((String) obj);
                telecomCallId = getTelecomCallId(callId);
                // Removes every other key already mapped to the same modem id, so that id keeps
                // only the newest telecom id.
                while (telecomCallId != NO_TELECOM_CALL_ID
                        && mCallIdMap.containsKey(telecomCallId)) {
                    log("remove old telecom callId" + telecomCallId);
                    mCallIdMap.remove(telecomCallId);
                    telecomCallId = getTelecomCallId(callId);
                }
                mCallIdMap.put((String) obj, callId);
            }
        }
        for (Object obj : list) {
            noFoundMdCall.remove((String) obj);
        }
        log("[setMdCallId]: callIdMap = " + mCallIdMap + ", noFoundMdCall = " + noFoundMdCall);
    }

    /**
     * Set telecomcallId.
     * @param telecomCallId
     * @return boolean
     */
    public boolean setTelecomCallId(String telecomCallId) {
        int callId;
        String oldTelecomCallId;

        log("[setTelecomCallId]: telecomCallId = " + telecomCallId);
        callId = findCallId(telecomCallId);
        if (callId == INVALID_CALL_ID) {
            // List.add keeps duplicates, so the same id queued twice stays in the list twice.
            noFoundMdCall.add(telecomCallId);
            log("[setTelecomCallId]: not found " + noFoundMdCall);
            return false;
        }
        oldTelecomCallId = getTelecomCallId(callId);
        // Each pass removes one key mapped to callId, repeating until none is left, so after the
        // put exactly one telecom id maps to callId.
        while (oldTelecomCallId != NO_TELECOM_CALL_ID) {
            log("remove old telecom callId" + oldTelecomCallId);
            deleteTelecomCallId(oldTelecomCallId);
            oldTelecomCallId = getTelecomCallId(callId);
        }
        mCallIdMap.put(telecomCallId, callId);
        log("[setMdCallId]: callIdMap = " + mCallIdMap);
        return true;
    }

    /**
     * Delete telecomcallId.
     * @param telecomCallId
     */
    public void deleteTelecomCallId(String telecomCallId) {
        log("[deleteTelecomCallId]: telecomCallId = " + telecomCallId);
        // Removing from both places also cancels a pending retry for this id.
        noFoundMdCall.remove(telecomCallId);
        mCallIdMap.remove(telecomCallId);
    }

    /**
     * Get callId.
     * @param telecomCallId
     */
    public int getCallId(String telecomCallId) {
        // Returns -1 for an id that was never mapped or is still waiting in noFoundMdCall.
        if (!mCallIdMap.containsKey(telecomCallId)) {
            log("[getCallId]: mCallIdMap not found " + telecomCallId);
            return INVALID_CALL_ID;
        }
        return ((Integer) mCallIdMap.get(telecomCallId)).intValue();
    }

    /**
     * Get telecomCallId.
     * @param callId
     * @return String
     */
    public String getTelecomCallId(int callId) {
        // Linear scan over the keys; HashMap order is unspecified, so if several keys share
        // callId, which one is returned is not defined.
        Iterator iter = mCallIdMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key == NO_TELECOM_CALL_ID) {
                continue;
            }
            int value = ((Integer) mCallIdMap.get(key)).intValue();
            if (callId == value) {
                return key;
            }
        }
        return NO_TELECOM_CALL_ID;
    }

    /**
     * Create data channel request.
     * @param mdCallId
     * @param channelInfo
     * @param result
     */
    public void dchCreateDataChannelRequest(int mdCallId, String channelInfo, Message result) {
        // A missing service answers result with RADIO_NOT_AVAILABLE inside getMtkRadioExDcProxy;
        // an invalid phone id gives null, and then nothing happens at all.
        MtkRadioExDcProxy DcProxy = getMtkRadioExDcProxy(result);
        if (DcProxy != null && !DcProxy.isEmpty()) {
            RILRequest rr = obtainRequest(RIL_REQUEST_DCH_CREATE_DATA_CHANNEL, result,
                    mRILDefaultWorkSource);

            log(rr.serialString() + "> " + requestToString(rr.mRequest)
                    + " mdCallId: " + mdCallId);

            try {
                DcProxy.dchCreateDataChannelRequest(rr.mSerial,
                        mdCallId, channelInfo, mCLientId);
            } catch (RemoteException | RuntimeException e) {
                // The request is already registered, so the reset fails it along with all other
                // pending requests with RADIO_NOT_AVAILABLE.
                resetProxyAndRequestList();
            }
        }
    }

    /**
     * Close data channel request.
     * @param mdCallId
     * @param channelInfo
     * @param result
     */
    public void dchCloseDataChannelRequest(int mdCallId, String channelInfo, Message result) {
        MtkRadioExDcProxy DcProxy = getMtkRadioExDcProxy(result);
        if (DcProxy != null && !DcProxy.isEmpty()) {
            RILRequest rr = obtainRequest(RIL_REQUEST_DCH_CLOSE_DATA_CHANNEL, result,
                    mRILDefaultWorkSource);

            log(rr.serialString() + "> " + requestToString(rr.mRequest)
                    + " mdCallId: " + mdCallId);

            try {
                DcProxy.dchCloseDataChannelRequest(rr.mSerial, mdCallId, channelInfo, mCLientId);
            } catch (RemoteException | RuntimeException e) {
                resetProxyAndRequestList();
            }
        }
    }

    /**
     * Follows the same pattern as the channel requests, sending only the serial and the client id.
     */
    public void dchDataActPacketRouteRequest(Message result) {
        MtkRadioExDcProxy DcProxy = getMtkRadioExDcProxy(result);
        if (DcProxy != null && !DcProxy.isEmpty()) {
            RILRequest rr = obtainRequest(RIL_REQUEST_DCH_DATA_ACT_PACKET_ROUTE, result,
                    mRILDefaultWorkSource);

            log(rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                DcProxy.dchDataActPacketRouteRequest(rr.mSerial, mCLientId);
            } catch (RemoteException | RuntimeException e) {
                resetProxyAndRequestList();
            }
        }
    }

    /**
     * Data if up packet route request.
     * @param result
     */
    public void dchDataIfupPacketRouteRequest(Message result) {
        MtkRadioExDcProxy DcProxy = getMtkRadioExDcProxy(result);
        if (DcProxy != null && !DcProxy.isEmpty()) {
            RILRequest rr = obtainRequest(RIL_REQUEST_DCH_DATA_IF_UP_PACKET_ROUTE, result,
                    mRILDefaultWorkSource);

            log(rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                DcProxy.dchDataIfupPacketRouteRequest(rr.mSerial, mCLientId);
            } catch (RemoteException | RuntimeException e) {
                resetProxyAndRequestList();
            }
        }
    }

    /**
     * Data path config sync request.
     * @param result
     */
    public void dchDataPathConfigSyncRequest(Message result) {
        MtkRadioExDcProxy DcProxy = getMtkRadioExDcProxy(result);
        if (DcProxy != null && !DcProxy.isEmpty()) {
            RILRequest rr = obtainRequest(RIL_REQUEST_DCH_DATA_PATH_CONFIG_SYNC, result,
                    mRILDefaultWorkSource);

            log(rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                DcProxy.dchDataPathConfigSyncRequest(rr.mSerial, mCLientId);
            } catch (RemoteException | RuntimeException e) {
                resetProxyAndRequestList();
            }
        }
    }
}
