/*
 * Serves this operator's data channel controller binder calls by forwarding them to the shared
 * MtkImsDataChannelManager, which is fetched once when init builds the singleton. Requests with a
 * negative phone id are logged and dropped before they reach the shared manager. Registering a
 * callback installs an adapter that wraps each new base channel in an OpImsDataChannel and later
 * routes the response for that wrapper to the caller's callback according to the channel type. A
 * null callback removes the registration instead.
 */
package com.mediatek.datachannel.service.OP01;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.Rlog;

import com.mediatek.datachannel.service.DataChannelRIL;
import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.base.MtkImsDataChannelManager;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannel;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannelManagerCallBack;
import com.mediatek.datachannel.service.tool.PullXmlReader.Data;
import com.dravovan.datachannel.V1_0.IImsDataChannelCallback;
import com.dravovan.datachannel.V1_0.IImsDataChannelServiceController;

public class ImsDataChannelManager extends IImsDataChannelServiceController.Stub{
    /**
     * Shared manager that receives every forwarded request; it is set once in the constructor.
     */
    private MtkImsDataChannelManager mMtkImsDataChannelManager;

    private static ImsDataChannelManager sInstance;
    /**
     * Creates the instance on the first call only, under a lock on the class so that concurrent
     * first calls cannot build two; later calls log a warning and return the existing instance,
     * ignoring their arguments.
     */
    public static ImsDataChannelManager init(Context context, DataChannelRIL[] imsDcRILs){
        synchronized (ImsDataChannelManager.class) {
            if (sInstance == null) {
                sInstance = new ImsDataChannelManager(context, imsDcRILs);
            } else {
                Rlog.w("OP01ImsDataChannelManager",
                        "init() called multiple times!  sInstance = " + sInstance);
            }
            return sInstance;
        }
    }

    protected ImsDataChannelManager(Context context, DataChannelRIL[] imsDcRILs) {
        // The context is not used; only the RIL array reaches the shared manager.
        mMtkImsDataChannelManager = MtkImsDataChannelManager.getInstance(imsDcRILs);
    }

    @Override
    public void createImsDataChannel(String[] dcLabels, String appInfoXml,
            int phoneId, String telecomCallId, String phoneNumber) {
        // A negative id is rejected with a debug log, and the method returns without creating
        // anything or reporting back to the caller.
        if(phoneId < 0){
            Rlog.d("OP01ImsDataChannelManager", "createImsDataChannel slotId wrong, slotId = "+phoneId);
            return;
        }
        mMtkImsDataChannelManager.createImsDataChannel(dcLabels, appInfoXml,phoneId, telecomCallId, phoneNumber);
    }

    /**
     * callback == null unregister
     * callback != null register
     * */
    @Override
    public void setImsDataChannelCallback(IImsDataChannelCallback callback,
            int phoneId, String telecomCallId) {
        if(phoneId < 0){
            Rlog.d("OP01ImsDataChannelManager", "setImsDataChannelCallback slotId wrong, slotId = "+phoneId);
            return;
        }
        // Null means unregister: the registration for this call id and phone is removed and no
        // adapter is built.
        if(callback == null){
            mMtkImsDataChannelManager.deleteImsDataChannelCallback(telecomCallId,phoneId);
            return;
        }
        // Each registration builds a fresh adapter that captures this callback for later
        // responses.
        mMtkImsDataChannelManager.setImsDataChannelCallback(telecomCallId, phoneId,
                new IMtkImsDataChannelManagerCallBack() {

                    @Override
                    public IMtkImsDataChannel newInstance(ImsDataChannel imsDataChannel) {
                        // Wrapping here means the channels handed to the caller's callback are
                        // OpImsDataChannel binders rather than base channels.
                        return new OpImsDataChannel(imsDataChannel);
                    }

                    @Override
                    public boolean onDataChannelResponse(IMtkImsDataChannel iImsDataChannel) {
                        // Only wrappers made by newInstance are dispatched; anything else returns
                        // false.
                        if(iImsDataChannel != null && iImsDataChannel instanceof OpImsDataChannel){
                            try {
                                OpImsDataChannel opImsDataChannel = (OpImsDataChannel) iImsDataChannel;
                                Rlog.d("OP01ImsDataChannelManager", "dataChannel Mode = "+opImsDataChannel.getDCType());
                                // Type 0 goes to the bootstrap response and type 1 goes to the
                                // application response; any other type calls neither, yet still
                                // returns true.
                                switch(opImsDataChannel.getDCType()) {
                                    case 0:
                                        callback.onBootstrapDataChannelResponse(opImsDataChannel);
                                        break;
                                    case 1:
                                        callback.onApplicationDataChannelResponse(opImsDataChannel);
                                        break;
                                }
                                return true;
                            } catch(RemoteException e) {
                                // A failed remote call is printed and falls through to return
                                // false.
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }

                    // Left empty, so the parsed Data passed in has no effect here.
                    @Override
                    public void initDcType(Data data) {

                    }
                });
    }
}
