/*
 * Pooled reply to a request: a success flag, an optional Config and a string key/value map of
 * extra parameters. acquireSuccess and acquireFailed take an instance from a pool of up to 20, or
 * build one, then set the flag and the config. release clears all three and returns the instance
 * to the pool.
 */
package com.mediatek.datachannel.service.messageobj;

import android.util.Pools;

import java.util.HashMap;
import java.util.Map;

public class MessageResponse {

    private static final Pools.Pool sPool = new Pools.SynchronizedPool(20);
    private boolean mResult;
    private Config mConfig;
    private Map mMap;

    private MessageResponse() {
        mMap = new HashMap();
    }

    public static MessageResponse acquireSuccess(Config config) {
        return MessageResponse.acquire(config, true);
    }

    public static MessageResponse acquireFailed() {
        return MessageResponse.acquireFailed(null);
    }

    public static MessageResponse acquireFailed(Config config) {
        return MessageResponse.acquire(config, false);
    }

    private static MessageResponse acquire(Config config, boolean result) {
        MessageResponse res = (MessageResponse) sPool.acquire();
        if (res == null) {
            res = new MessageResponse();
        }
        res.mConfig = config;
        res.mResult = result;
        return res;
    }

    public static void release(MessageResponse response) {
        if (response == null) {
            return;
        }
        // Only the reference is dropped; the Config itself is not released here, so whoever
        // acquired it must still call Config.release.
        response.mConfig = null;
        response.mResult = false;
        // Clearing the map stops one reply's parameters from showing up in the next user of this
        // pooled instance.
        response.mMap.clear();
        sPool.release(response);
    }

    public Config getConfig() {
        return mConfig;
    }

    public boolean isSuccess() {
        return mResult;
    }

    public String getParam(String key) {
        return (String) mMap.get(key);
    }

    public void setParam(String key, String value) {
        mMap.put(key, value);
    }
}
