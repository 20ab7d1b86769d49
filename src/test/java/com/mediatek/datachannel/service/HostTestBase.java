/*
 * Gives each service test a booted host, and closes the host after the test. Subclasses use its
 * helpers to reach slot 0's RIL, the manager singleton and its private maps, to filter the HAL's
 * request log by code, to wait for peer connections and to build modem frames. Events and replies
 * arrive on the main looper, so helpers that wait go through DataChannelHost.runUntil or idle.
 */
package com.mediatek.datachannel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.internal.telephony.imsphone.ImsPhoneCall;
import com.mediatek.datachannel.service.base.MtkImsDataChannelManager;
import com.mediatek.datachannel.stubs.DataChannelHost;
import com.mediatek.datachannel.stubs.ImsCallStandIn;
import com.mediatek.datachannel.stubs.RadioHalStandIn;
import com.mediatek.datachannel.stubs.RemoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Boots the service in its host for each test, with the IMS call CALL on modem call MD. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    static final String CALL = "telecom-call-7";
    static final int MD = 7;
    static final String PHONE = "+10000000007";
    /**
     * Time limit passed to DataChannelHost.runUntil before a condition counts as not met.
     */
    static final long WAIT = 5000;
    /** One application channel; a chunk carries at most 8 payload bytes. */
    static final String APP_XML = "<DataChannelAppInfo><DataChannelApp appId=\"app\">"
            + "<DataChannel dcId=\"chat\"><DcLabel>chat</DcLabel><StreamId>1001</StreamId>"
            + "<Subprotocol>text</Subprotocol><QosHint>q1</QosHint><MaxMsgSize>20</MaxMsgSize>"
            + "</DataChannel></DataChannelApp></DataChannelAppInfo>";
    /**
     * Key of a bootstrap channel: the root tag followed by its StreamId, here 0 as bootXml writes
     * it.
     */
    static final String BOOT = "BootDataChannelInfo0";

    ImsPhoneCall call;
    DataChannelHost host;
    RemoteApp app;

    @Before
    public void boot() throws IOException {
        // host.boot() gives null when the capability is missing (see j1), so a failed boot shows
        // up here as a NullPointerException.
        call = ImsCallStandIn.install(CALL, MD);
        host = new DataChannelHost("2");
        app = new RemoteApp(host.boot().asBinder());
    }

    @After
    public void shutDown() throws IOException {
        host.close();
    }

    DataChannelRIL ril() {
        // Slot 0's RIL. The array holds one RIL per SIM, as j2 checks.
        return host.service.get().mDataChannelRILs[0];
    }

    static MtkImsDataChannelManager manager() {
        // j2 checks that this instance holds the service's own RIL array, so it is the manager the
        // booted service uses.
        return MtkImsDataChannelManager.getInstance(null);
    }

    /** The manager's per-call map named field ("mDataChannels", "mSocketControllers"). */
    static Map<?, ?> managerMap(String field) {
        // Reads the private field by reflection, so renaming the field breaks tests at run time,
        // not at compile time.
        return ReflectionHelpers.getField(manager(), field);
    }

    /**
     * Builds a one-channel BootDataChannelInfo on stream 0, which parses to the key BOOT.
     * ServerPort is left out when serverPort is null, so bootXml("1", null) holds only StreamId 0
     * and DcState 1.
     */
    static String bootXml(String state, Integer serverPort) {
        return "<BootDataChannelInfo><DataChannel><StreamId>0</StreamId><DcState>" + state
                + "</DcState>" + (serverPort == null ? "" : "<ServerPort>" + serverPort
                + "</ServerPort>") + "</DataChannel></BootDataChannelInfo>";
    }

    /**
     * Filters every request the HAL recorded since boot, including the three boot-time init
     * requests, by request code.
     */
    List<RadioHalStandIn.Request> requests(int code) {
        return host.hal.requests.stream().filter(r -> r.code == code)
                .collect(Collectors.toList());
    }

    boolean connections(int count) {
        // True once the peer holds exactly count connections, false if WAIT passes first.
        return DataChannelHost.runUntil(() -> host.peer.getConnections().size() == count, WAIT);
    }

    /** Registers CALL and creates the application channel "chat", connected to the peer. */
    IBinder openChat() {
        // Uses slot 0, and counts the channel as ready only after both its open state event and
        // the peer's connection are seen.
        app.setCallback(true, 0, CALL);
        app.create(new String[] {"chat"}, APP_XML, 0, CALL, PHONE);
        assertNotNull(app.await("state chat DC_STATE_OPEN"));
        assertTrue(connections(1));
        return app.channels.get("chat");
    }

    /** A frame as the modem sends it: the 12-byte header, then the payload. */
    static byte[] frame(int streamId, int flag, String payload) {
        // Header layout: a 2-byte stream id, a zero byte (read as the chunk sequence in j9), the
        // flag byte (0x80 ends a message in j10), the int 51, then the payload length. For example
        // frame(1001, 0x80, "lo") is 14 bytes.
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(12 + bytes.length).putShort((short) streamId).put((byte) 0)
                .put((byte) flag).putInt(51).putInt(bytes.length).put(bytes).array();
    }

    /** Keeps every message it gets, for the RIL's replies. */
    static final class Replies extends Handler {
        /**
         * Each message is copied because the looper recycles the original once handleMessage
         * returns.
         */
        final List<Message> got = new ArrayList<>();

        Replies() {
            // Bound to the main looper, so replies appear only after a test idles or runs that
            // looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }
    }
}
