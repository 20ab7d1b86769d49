/*
 * Android service that builds the data-channel stack when the capability property allows it.
 * onCreate posts EVENT_APP_READY to its handler, which creates one DataChannelRIL per SIM slot and
 * then passes the array to ImsDataChannelManager.init. onBind returns that manager, so binders
 * handed out before initialization, or on unsupported devices, are null.
 */
package com.mediatek.datachannel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.Rlog;
import android.telephony.TelephonyManager;

import com.mediatek.datachannel.service.OP01.ImsDataChannelManager;

public class DataChannelService extends Service {
    private Context mContext;

    private ImsDataChannelManager mDataChannelManager = null;

    DataChannelRIL[] mDataChannelRILs;

    private static final int EVENT_APP_READY = 1;
    private static final int EVENT_DESTROY = 2;

    /**
     * An unset property reads as an empty string, so it counts as unsupported.
     */
    public static boolean isDcNotSupport() {
        // Data channel is supported only when the capability is "2"
        String dcSupport = SystemProperties.get("persist.vendor.mtk_dc_call_capability");
        Rlog.d("DataChannelService", "onReceive dcSupport = " + dcSupport);
        return !dcSupport.equals("2");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_APP_READY:
                    // The RIL array must be built first, because initDataChannelManager passes it
                    // to the manager.
                    mDataChannelRILs = initDataChannelRIL();
                    initDataChannelManager();
                    break;
                case EVENT_DESTROY:
                    break;
                default:
                    Rlog.e("DataChannelService", "Unhandled message with number: " + msg.what);
            }
        }
    };

    @Override
    public void onCreate() {
        mContext = getBaseContext();
        if (isDcNotSupport()) {
            return;
        }
        Rlog.d("DataChannelService", "created");
        // Posting defers initialization until after onCreate returns, onto the handler's looper.
        Message appReadyMsg = mHandler.obtainMessage(EVENT_APP_READY);
        appReadyMsg.sendToTarget();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Rlog.d("DataChannelService", "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Rlog.d("DataChannelService", "destroyed");
        Message destroyMsg = mHandler.obtainMessage(EVENT_DESTROY);
        destroyMsg.sendToTarget();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Rlog.d("DataChannelService", "onBind");
        // Null until EVENT_APP_READY has been handled, and always null when data channels are
        // unsupported.
        return mDataChannelManager;
    }

    final void initDataChannelManager() {
        mDataChannelManager = ImsDataChannelManager.init(mContext,
                 mDataChannelRILs);
    }

    final DataChannelRIL[] initDataChannelRIL() {
        // Phone ids 0 to numPhones-1 each get their own DataChannelRIL, and each one connects to
        // its slot's service in its constructor.
        int numPhones = TelephonyManager.getDefault().getSimCount();

        Rlog.d("DataChannelService", "initDataChannelRIL, sim count " + numPhones);

        DataChannelRIL[] dataChannelRIL = new DataChannelRIL[numPhones];
        for (int i = 0; i < numPhones; i++) {
            dataChannelRIL[i] = new DataChannelRIL(mContext, i);
         }
        return dataChannelRIL;
    }
}
