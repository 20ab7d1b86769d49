package com.mediatek.datachannel.service.mtkinterface;

import android.telephony.Rlog;
import android.util.Pools;

/**
 * Reports the outcome of sending data on the channel with the given id.
 */
public interface IMtkDcSendDataCallback {
    void onSendDataResult(int result, String DcId);

    /**
     * Wraps a caller object in a pooled one-shot callback. The pool of 5 belongs to each instance
     * of this class, not to the class.
     */
    abstract class MtkDcSendDataCallback {

        final Pools.Pool sPool = new Pools.SynchronizedPool(5);

        /**
         * Each returned callback is meant for a single result. After it fires it returns to the
         * pool and can be handed out again.
         */
        public IMtkDcSendDataCallback acquire(Object obj) {
            DCSendDataCallbackObject dcSendDataCallbackObjectressage =
                (DCSendDataCallbackObject) sPool.acquire();
            if (dcSendDataCallbackObjectressage == null) {
                dcSendDataCallbackObjectressage = new DCSendDataCallbackObject();
            }
            dcSendDataCallbackObjectressage.mObj = obj;
            return dcSendDataCallbackObjectressage;
        }

        protected abstract void onSendDataResult(Object obj, int result, String DcId);

        class DCSendDataCallbackObject implements IMtkDcSendDataCallback {
            Object mObj;

            DCSendDataCallbackObject() {
                mObj = null;
            }

            @Override
            public void onSendDataResult(int result, String DcId) {
                // Read once into a local, so the null check and the delivery see the same value.
                Object obj = mObj;
                if (obj == null) {
                    Rlog.e("IMtkDcSendDataCallback", "onSendDataResult obj is null");
                    return;
                }
                MtkDcSendDataCallback.this.onSendDataResult(obj, result, DcId);
                // Released only after delivery, so the pool cannot reissue this wrapper while the
                // result is still being handled.
                release();
            }

            // Returns this object to the owning pool for reuse
            private void release() {
                mObj = null;
                sPool.release(this);
            }
        }
    }
}
