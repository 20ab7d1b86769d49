/*
 * Holds the two endpoints and DcMss of a data path on a slot. Addresses arrive as raw byte arrays
 * and become InetAddress objects only when first requested, after which they are cached. toString
 * prints the cached objects, so an address shows as null until its getter has been called.
 */
package com.mediatek.datachannel.service.messageobj;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DataPathConfig extends BaseConfig {
    private byte[] mRemoteAddrByteArray;
    private byte[] mLocalAddrByteArray;
    private InetAddress mRemoteAddr;
    private InetAddress mLocalAddr;
    private int mDcMss;

    public DataPathConfig(byte[] remoteAddrByteArray, byte[] localAddrByteArray,
                          int dcMss, int slotId) {
        mRemoteAddrByteArray = remoteAddrByteArray;
        mLocalAddrByteArray = localAddrByteArray;
        mRemoteAddr = null;
        mLocalAddr = null;
        mDcMss = dcMss;
        super.setSlotId(slotId);
    }

    /**
     * getByAddress accepts 4-byte IPv4 or 16-byte IPv6 arrays and throws UnknownHostException for
     * any other length; nothing is cached on a throw, so each later call tries again.
     */
    public InetAddress getRemoteAddr() throws UnknownHostException {
        if (mRemoteAddr == null) {
            mRemoteAddr = InetAddress.getByAddress(mRemoteAddrByteArray);
        }
        return mRemoteAddr;
    }

    public InetAddress getLocalAddr() throws UnknownHostException {
        if (mLocalAddr == null) {
            mLocalAddr = InetAddress.getByAddress(mLocalAddrByteArray);
        }
        return mLocalAddr;
    }

    public int getDcMss() {
        return mDcMss;
    }

    @Override
    public String toString() {
        return "DataPathConfig [mRemoteAddr=" + mRemoteAddr + ", mLocalAddr=" + mLocalAddr
                + ", mDcMss=" + mDcMss + "]";
    }
}
