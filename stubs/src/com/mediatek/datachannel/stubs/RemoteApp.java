/*
 * Stand-in for an IMS app in another process. It calls the service only by binder transactions,
 * with the codes of IImsDataChannelServiceController and IImsDataChannel, and gets the service's
 * callbacks on binders of its own that have no local interface, so that the project's
 * IImsDataChannelCallback, IImsDCObserver and IDCSendDataCallback proxies carry them. It registers
 * an observer on each channel it is given; every callback becomes a line in events.
 */
package com.mediatek.datachannel.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dravovan.datachannel.V1_0.ImsDCStatus;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class RemoteApp {
    private static final String CONTROLLER =
            "com.dravovan.datachannel.V1_0.IImsDataChannelServiceController";
    private static final String CHANNEL = "com.dravovan.datachannel.V1_0.IImsDataChannel";
    private static final String CALLBACK = "com.dravovan.datachannel.V1_0.IImsDataChannelCallback";
    private static final String OBSERVER = "com.dravovan.datachannel.V1_0.IImsDCObserver";
    private static final String SEND_CALLBACK = "com.dravovan.datachannel.V1_0.IDCSendDataCallback";

    /** Lines such as "application chat", "state chat DC_STATE_OPEN 20000", "message chat hi". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The channel binders the service reported, by label. */
    public final Map<String, IBinder> channels = new ConcurrentHashMap<>();
    private final IBinder mController;
    private int mSeen;

    public RemoteApp(IBinder controller) {
        mController = controller;
    }

    /** setImsDataChannelCallback (code 2); unregisters the call when register is false. */
    public void setCallback(boolean register, int slot, String telecomCallId) {
        IBinder callback = register ? new ReceiverBinder(CALLBACK, this::onChannel) : null;
        call(mController, CONTROLLER, 2, p -> {
            p.writeStrongBinder(callback);
            p.writeInt(slot);
            p.writeString(telecomCallId);
        });
    }

    /** createImsDataChannel (code 1). */
    public void create(String[] labels, String appInfoXml, int slot, String telecomCallId,
            String phoneNumber) {
        call(mController, CONTROLLER, 1, p -> {
            p.writeStringArray(labels);
            p.writeString(appInfoXml);
            p.writeInt(slot);
            p.writeString(telecomCallId);
            p.writeString(phoneNumber);
        });
    }

    /** send (code 3); the result arrives as "sent <code>". */
    public boolean send(IBinder channel, byte[] data, int length) {
        IBinder callback = new ReceiverBinder(SEND_CALLBACK,
                (code, p) -> events.add("sent " + p.readInt()));
        return call(channel, CHANNEL, 3, p -> {
            p.writeByteArray(data);
            p.writeInt(length);
            p.writeStrongBinder(callback);
        }).readBoolean();
    }

    /** registerObserver (code 1): its state changes and messages become events. */
    private void observe(IBinder channel, String label) {
        IBinder observer = new ReceiverBinder(OBSERVER, (code, p) -> {
            if (code == 1) {
                ImsDCStatus status = p.readTypedObject(ImsDCStatus.CREATOR);
                events.add("state " + label + " " + status + " " + p.readInt());
            } else {
                byte[] bytes = p.createByteArray();
                events.add("message " + label + " "
                        + new String(bytes, 0, p.readInt(), StandardCharsets.UTF_8));
            }
        });
        call(channel, CHANNEL, 1, p -> p.writeStrongBinder(observer));
    }

    /** A call with no arguments on a channel (codes 2 and 4-12); the reply is read after it. */
    public Parcel call(IBinder channel, int code) {
        return call(channel, CHANNEL, code, p -> { });
    }

    /**
     * Runs the main looper until an event after the last one awaited starts with prefix; returns
     * it, or null after 5 s.
     */
    public String await(String prefix) {
        String[] found = new String[1];
        DataChannelHost.runUntil(() -> {
            for (int i = mSeen; i < events.size() && found[0] == null; i++) {
                if (events.get(i).startsWith(prefix)) {
                    found[0] = events.get(i);
                    mSeen = i + 1;
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private void onChannel(int code, Parcel data) {
        IBinder channel = data.readStrongBinder();
        String label = call(channel, CHANNEL, 5, p -> { }).readString();
        channels.put(label, channel);
        observe(channel, label);
        events.add((code == 1 ? "bootstrap " : "application ") + label);
    }

    private static Parcel call(IBinder target, String descriptor, int code, Consumer<Parcel> args) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            args.accept(data);
            target.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** A binder of the app's: no local interface, each transaction handed to the receiver. */
    private static final class ReceiverBinder extends Binder {
        interface Receiver {
            void receive(int code, Parcel data);
        }

        private final String mDescriptor;
        private final Receiver mReceiver;

        ReceiverBinder(String descriptor, Receiver receiver) {
            mDescriptor = descriptor;
            mReceiver = receiver;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(mDescriptor);
            mReceiver.receive(code, data);
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
