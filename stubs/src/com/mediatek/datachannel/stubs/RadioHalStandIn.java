/*
 * Stand-in for the vendor radio HAL's data channel service of one slot (a device, not rebuilt).
 * Declared in the service manager as IMtkRadioExDc.DESCRIPTOR + "/slot<N>", it is a Binder with no
 * local interface, so the project reaches it only through its own IMtkRadioExDc.Stub.Proxy; it
 * reads the proxy's one-way parcels (codes 8-13). It answers as the modem would, by one-way
 * transactions into the response and indication binders that setResponseFunctionsDchInternal
 * handed it: addresses and ports are those of the ModemPeer. A run can also send the modem's own
 * indications, make the HAL die, and have it answer the next request with an error.
 */
package com.mediatek.datachannel.stubs;

import android.hardware.radio.RadioResponseInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDc;
import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDcIndication;
import vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDcResponse;

public class RadioHalStandIn extends Binder {
    public static final int ACT_PACKET_ROUTE = 8;
    public static final int IFUP_PACKET_ROUTE = 9;
    public static final int DATA_PATH_CONFIG_SYNC = 10;
    public static final int CREATE = 11;
    public static final int CLOSE = 12;
    private static final int SET_RESPONSE_FUNCTIONS = 13;
    /** Codes of IMtkRadioExDcResponse.Stub, by request code minus 2. */
    private static final int RESPONSE_OFFSET = 2;
    private static final int IND_IFUP_PACKET_ROUTE = 6;
    private static final int IND_CONNECT = 7;
    private static final int IND_CLOSE = 8;
    private static final int IND_CREATE = 9;

    public static final int NET_TYPE = 1;
    public static final int INTERFACE_ID = 1;
    public static final int UPLOAD_QUEUE = 0;
    public static final int MSS = 1400;

    /** One request as the HAL received it; handle is the client id, or the call id. */
    public static final class Request {
        public final int code;
        public final int serial;
        public final int handle;
        public final String xml;

        Request(int code, int serial, int handle, String xml) {
            this.code = code;
            this.serial = serial;
            this.handle = handle;
            this.xml = xml;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final String mName;
    private final ModemPeer mPeer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DeathRecipient> mDeathRecipients = new CopyOnWriteArrayList<>();
    private volatile IBinder mResponse;
    private volatile IBinder mIndication;
    private volatile int mNextError;
    private int mNextStreamId = 1;

    public RadioHalStandIn(int phoneId, ModemPeer peer) {
        mName = IMtkRadioExDc.DESCRIPTOR + "/slot" + (phoneId + 1);
        mPeer = peer;
    }

    /** Declares and registers the service, so that the RIL finds it, or withdraws it. */
    public void setDeclared(boolean declared) {
        ShadowServiceManager.setServiceDeclaredOrNot(mName, declared);
        ShadowServiceManager.addBinderService(mName, IMtkRadioExDc.class, () -> this);
        Map<String, ?> services =
                ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get(mName), "cachedBinder", this);
    }

    public boolean isLinked() {
        return mResponse != null && mIndication != null;
    }

    /** The next request is answered with this RadioError. */
    public void failNextRequest(int error) {
        mNextError = error;
    }

    /** The HAL process dies: the death recipients linked to it are called. */
    public void die() {
        mResponse = null;
        mIndication = null;
        for (DeathRecipient recipient : mDeathRecipients) {
            recipient.binderDied();
        }
    }

    public void sendCreateIndication(int callId, String xml) {
        indicate(IND_CREATE, callId, xml);
    }

    public void sendConnectIndication(int callId, String xml) {
        indicate(IND_CONNECT, callId, xml);
    }

    public void sendCloseIndication(int callId, String xml) {
        indicate(IND_CLOSE, callId, xml);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        mDeathRecipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return mDeathRecipients.remove(recipient);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code < ACT_PACKET_ROUTE || code > SET_RESPONSE_FUNCTIONS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(IMtkRadioExDc.DESCRIPTOR);
        if (code == SET_RESPONSE_FUNCTIONS) {
            mResponse = data.readStrongBinder();
            mIndication = data.readStrongBinder();
            return true;
        }
        int serial = data.readInt();
        int handle = data.readInt();
        String xml = (code == CREATE || code == CLOSE) ? data.readString() : null;
        requests.add(new Request(code, serial, handle, xml));
        int error = mNextError;
        mNextError = 0;
        // A device answers later, not inside the caller's transaction.
        mHandler.post(() -> answer(code, serial, error, handle, xml));
        return true;
    }

    private void answer(int code, int serial, int error, int callId, String xml) {
        IBinder response = mResponse;
        if (response == null) {
            return;
        }
        byte[] address = mPeer.getAddress();
        transact(response, IMtkRadioExDcResponse.DESCRIPTOR, code - RESPONSE_OFFSET, p -> {
            RadioResponseInfo info = new RadioResponseInfo();
            info.serial = serial;
            info.error = error;
            p.writeTypedObject(info, 0);
            if (code == DATA_PATH_CONFIG_SYNC) {
                p.writeByteArray(address);
                p.writeByteArray(address);
                p.writeInt(MSS);
            } else if (code == CREATE || code == CLOSE) {
                p.writeInt(callId);
                p.writeString(answerXml(xml, code == CREATE ? "1" : "3"));
            }
        });
        if (code == ACT_PACKET_ROUTE && error == 0) {
            transact(mIndication, IMtkRadioExDcIndication.DESCRIPTOR, IND_IFUP_PACKET_ROUTE, p -> {
                p.writeInt(0);
                p.writeIntArray(new int[] {NET_TYPE, INTERFACE_ID, UPLOAD_QUEUE});
            });
        }
    }

    /** Every DataChannel gains the state, the peer's port and, where it has none, a stream id. */
    private String answerXml(String xml, String state) {
        String[] parts = xml.split("</DataChannel>", -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            out.append(parts[i]).append("<DcState>").append(state).append("</DcState>")
                    .append("<ServerPort>").append(mPeer.getPort()).append("</ServerPort>");
            if (!parts[i].contains("<StreamId>")) {
                out.append("<StreamId>").append(mNextStreamId++).append("</StreamId>");
            }
            out.append("</DataChannel>");
        }
        return out.append(parts[parts.length - 1]).toString();
    }

    private void indicate(int code, int callId, String xml) {
        transact(mIndication, IMtkRadioExDcIndication.DESCRIPTOR, code, p -> {
            p.writeInt(0);
            p.writeInt(callId);
            p.writeString(xml);
        });
    }

    private static void transact(IBinder target, String descriptor, int code, Consumer<Parcel> args) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            args.accept(data);
            target.transact(code, data, null, FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
