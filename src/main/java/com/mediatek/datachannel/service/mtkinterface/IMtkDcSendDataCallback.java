/*
 * Attaches a context object to a single send-result callback. MtkDcSendDataCallback.acquire wraps
 * the object in a pooled DCSendDataCallbackObject. When that wrapper fires, it passes the object,
 * result and message to the subclass's abstract onSendDataResult and then returns itself to the
 * pool.
 */
package com.mediatek.datachannel.service.mtkinterface;

import android.telephony.Rlog;
import android.util.Pools;

/**
 * Reports the outcome of sending data, as a result code and its message.
 */
public interface IMtkDcSendDataCallback {
    void onSendDataResult(int result, String message);

    abstract class MtkDcSendDataCallback {

        /**
         * Each MtkDcSendDataCallback has its own pool of up to five idle wrappers, because a
         * wrapper calls back into the instance that created it.
         */
        final Pools.Pool mPool = new Pools.SynchronizedPool(5);

        public IMtkDcSendDataCallback acquire(Object obj) {
            DCSendDataCallbackObject callbackObject =
                (DCSendDataCallbackObject) mPool.acquire();
            if (callbackObject == null) {
                callbackObject = new DCSendDataCallbackObject();
            }
            callbackObject.mObj = obj;
            return callbackObject;
        }

        protected abstract void onSendDataResult(Object obj, int result, String message);

        class DCSendDataCallbackObject implements IMtkDcSendDataCallback {
            Object mObj;

            DCSendDataCallbackObject() {
                mObj = null;
            }

            @Override
            public void onSendDataResult(int result, String message) {
                Object obj = mObj;
                // A wrapper that has already fired, or was acquired with null, has no object; the
                // result is only logged and the wrapper is not returned to the pool.
                if (obj == null) {
                    Rlog.e("IMtkDcSendDataCallback", "onSendDataResult obj is null");
                    return;
                }
                MtkDcSendDataCallback.this.onSendDataResult(obj, result, message);
                // Because release follows the handler, a wrapper fires once; a second call finds
                // mObj null, or another caller's object if it was reused.
                release();
            }

            // Returns this object to the owning pool for reuse
            private void release() {
                mObj = null;
                mPool.release(this);
            }
        }
    }
}
