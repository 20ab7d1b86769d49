/*
 * Pooled request object carrying an XML payload, a slot, and either a telecom call id or an
 * MdCallId. Every public acquire goes through the private acquire, which takes an idle instance
 * from a shared pool of up to 20 or builds a new one, then fills its fields. release clears every
 * field and hands the instance back. Callers should release each instance once they are done and
 * not touch it afterwards, because the pool may give it to another caller.
 */
package com.mediatek.datachannel.service.messageobj;

import android.util.Pools;

public class Config extends BaseConfig {

    /**
     * SynchronizedPool lets acquire and release run on different threads; once 20 instances are
     * idle, further releases are not kept.
     */
    private static final Pools.Pool sPool = new Pools.SynchronizedPool(20);
    private int mMdCallId;
    private String mXmlInfo;
    private String mTelecomCallId;

    private Config() {
        mMdCallId = -1;
        mXmlInfo = null;
        mTelecomCallId = null;
        super.reset();
    }

    public static Config acquire(String xmlInfo, String telecomCallId, int slotId) {
        Config config = acquire(xmlInfo, slotId);
        config.mTelecomCallId = telecomCallId;
        return config;
    }

    /**
     * Clears mTelecomCallId so a request keyed by MdCallId never carries a telecom id; the telecom
     * overload instead leaves mMdCallId at the -1 set by the constructor or release.
     */
    public static Config acquire(String xmlInfo, int mdCallId, int slotId) {
        Config config = acquire(xmlInfo, slotId);
        config.mMdCallId = mdCallId;
        config.mTelecomCallId = null;
        return config;
    }

    public static Config acquire(DataChannelManagerConfig config) {
        return acquire(config.getAppInfoXml(), config.getTelecomCallId(), config.getSlotId());
    }

    public static Config acquire(CreateDataChannelConfig config) {
        return acquire(config.getXmlInfo(), config.getTelecomCallId(), config.getSlotId());
    }

    /**
     * Fields not set here keep what the constructor or release() left: -1 for the ids and slot,
     * null for the strings.
     */
    private static Config acquire(String xmlInfo, int slotId) {
        Config config = (Config) sPool.acquire();
        if (config == null) {
            config = new Config();
        }
        config.mXmlInfo = xmlInfo;
        config.setSlotId(slotId);
        return config;
    }

    public static void release(Config config) {
        if (config == null) {
            return;
        }
        config.mMdCallId = -1;
        config.mXmlInfo = null;
        config.mTelecomCallId = null;
        config.reset();
        sPool.release(config);
    }

    public String getXmlInfo() {
        return mXmlInfo;
    }

    public String getTelecomCallId() {
        return mTelecomCallId;
    }

    public int getMdCallId() {
        return mMdCallId;
    }
}
