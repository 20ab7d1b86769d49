/*
 * Drives each job of the service end to end through the booted host. The jobs are capability-gated
 * startup, the RIL-to-HAL path, data path setup, call registration, application and
 * modem-initiated channels, framed sending and receiving, closing and channel queries. Each test
 * acts through RemoteApp calls or HAL indications, then waits for the event strings RemoteApp
 * records, such as "state chat DC_STATE_OPEN" or "sent 20000", and checks the HAL's request log
 * and the manager's private maps.
 */
package com.mediatek.datachannel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.hardware.radio.RadioError;
import android.os.AsyncResult;
import android.os.IBinder;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.dravovan.datachannel.V1_0.ImsDCStatus;
import com.mediatek.datachannel.service.OP01.ImsDataChannelManager;
import com.mediatek.datachannel.service.base.ImsDataChannel;
import com.mediatek.datachannel.service.messageobj.DataPathConfig;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDataChannel;
import com.mediatek.datachannel.stubs.DataChannelHost;
import com.mediatek.datachannel.stubs.RadioHalStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** One test a job of ../shared/JOBS.md, through the service as its host starts it. */
public class JobsTest extends HostTestBase {

    @Test
    public void j1_bootStartsTheServiceOnlyWithCapability2() throws Exception {
        // Booting with capability "2" adds the package to the power-save whitelist. With the
        // capability emptied, boot gives null and the package stays off the list.
        assertTrue(host.deviceIdle.isPowerSaveWhitelistApp("com.mediatek.datachannel.service"));
        assertNotNull(host.service);

        // The running host is closed before the second one starts, and shutDown later closes the
        // reassigned host field.
        host.close();
        SystemProperties.set(DataChannelHost.CAPABILITY, "");
        host = new DataChannelHost(null);
        assertNull(host.boot());
        assertFalse(host.deviceIdle.isPowerSaveWhitelistApp("com.mediatek.datachannel.service"));
    }

    @Test
    public void j2_serviceBringsUpOneRilPerSimAndBindsTheController() {
        DataChannelService service = host.service.get();
        // There is one RIL per SIM slot, and the manager holds that same array instance.
        assertEquals(TelephonyManager.getDefault().getSimCount(), service.mDataChannelRILs.length);
        assertSame(service.mDataChannelRILs, ReflectionHelpers.getField(manager(), "mRILs"));
        // Binding yields the OP01 ImsDataChannelManager and start is sticky. With capability "0",
        // a freshly built service binds to nothing.
        assertTrue(service.onBind(new Intent()) instanceof ImsDataChannelManager);
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));

        SystemProperties.set(DataChannelHost.CAPABILITY, "0");
        assertNull(Robolectric.buildService(DataChannelService.class).create().get()
                .onBind(new Intent()));
    }

    @Test
    public void j3_halIsReachedThroughItsProxyAndAnswersThroughTheStubs() throws Exception {
        // The RIL's HAL proxy wraps the host's HAL binder itself, and its client is the
        // AIDL-generated Stub.Proxy, so calls cross a binder transaction.
        IBinder halBinder = ril().getMtkRadioExDcProxy(null).getAidl().asBinder();
        assertSame(host.hal, halBinder);
        assertEquals("vendor.mediatek.hardware.mtkradioex.dch.IMtkRadioExDc$Stub$Proxy",
                ril().getMtkRadioExDcProxy(null).getAidl().getClass().getName());

        Replies replies = new Replies();
        // The config answer arrives asynchronously, so the test waits for it. It carries the
        // loopback remote address and RadioHalStandIn.MSS.
        ril().dchDataPathConfigSyncRequest(replies.obtainMessage(1));
        assertTrue(DataChannelHost.runUntil(() -> replies.got.size() == 1, WAIT));
        DataPathConfig config = (DataPathConfig) ((AsyncResult) replies.got.get(0).obj).result;
        assertEquals(InetAddress.getLoopbackAddress(), config.getRemoteAddr());
        assertEquals(RadioHalStandIn.MSS, config.getDcMss());
    }

    @Test
    public void j4_dataPathInitReachesTheManagerSocketsAndChannels() {
        // Boot alone sends exactly three requests, in this order: activate packet route, interface
        // up, then data path config sync.
        assertEquals(Arrays.asList(RadioHalStandIn.ACT_PACKET_ROUTE,
                RadioHalStandIn.IFUP_PACKET_ROUTE, RadioHalStandIn.DATA_PATH_CONFIG_SYNC),
                host.hal.requests.stream().map(r -> r.code).collect(Collectors.toList()));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Both manager addresses end up as the loopback address that the sync answer reports.
        assertEquals(loopback, ReflectionHelpers.getField(manager(), "mClientIp"));
        assertEquals(loopback, ReflectionHelpers.getField(manager(), "mServerIp"));

        openChat();
        // CALL's socket controller uses the loopback address and INTERFACE_ID, and the channel
        // keeps the MSS. The MSS is visible only through toString.
        MtkSocketController sockets = (MtkSocketController) managerMap("mSocketControllers")
                .get(CALL);
        assertEquals(loopback, sockets.mLocalAddr);
        assertEquals(RadioHalStandIn.INTERFACE_ID,
                (int) ReflectionHelpers.getField(sockets, "mNetIf"));
        assertEquals(loopback, host.peer.getConnections().get(0).getInetAddress());
        assertTrue(chat().toString().contains("mDcMss=" + RadioHalStandIn.MSS));
    }

    @Test
    public void j5_callRegistrationMapsTheCallAndNullUnregisters() {
        // Registration maps CALL to MD and creates a socket controller. Unregistering with false
        // drops the peer connection, the id mapping and the controller.
        openChat();
        assertEquals(MD, ril().getCallId(CALL));
        assertNotNull(managerMap("mSocketControllers").get(CALL));

        app.setCallback(false, 0, CALL);
        assertTrue(connections(0));
        assertEquals(-1, ril().getCallId(CALL));
        assertNull(managerMap("mSocketControllers").get(CALL));
    }

    @Test
    public void j6_appChannelIsCreatedReportedOnceAndConnected() {
        openChat();
        // Exactly one create request goes to modem call MD, with the channel's label in its XML,
        // and the application event comes once.
        List<RadioHalStandIn.Request> creates = requests(RadioHalStandIn.CREATE);
        assertEquals(1, creates.size());
        assertEquals(MD, creates.get(0).handle);
        assertTrue(creates.get(0).xml.contains("<DcLabel>chat</DcLabel>"));
        assertEquals("q1", chat().getQosHint());
        assertEquals(1, app.events.stream().filter("application chat"::equals).count());

        // an existing label is reported again, and not created again
        app.create(new String[] {"chat"}, APP_XML, 0, CALL, PHONE);
        assertNotNull(app.await("application chat"));
        assertEquals(1, requests(RadioHalStandIn.CREATE).size());
    }

    @Test
    public void j6_badCreateRequestsCreateNothing() {
        // None of these reaches the HAL: a label list mixing known and new, an empty list, null
        // XML, an unregistered call and slot -1. Only openChat's create remains.
        openChat();
        app.create(new String[] {"chat", "new"}, APP_XML, 0, CALL, PHONE);
        app.create(new String[0], APP_XML, 0, CALL, PHONE);
        app.create(new String[] {"other"}, null, 0, CALL, PHONE);
        app.create(new String[] {"other"}, APP_XML, 0, "unregistered", PHONE);
        app.create(new String[] {"other"}, APP_XML, -1, CALL, PHONE);
        // The condition is never true, so this just waits the full 200 for any late create
        // request.
        DataChannelHost.runUntil(() -> false, 200);
        assertEquals(1, requests(RadioHalStandIn.CREATE).size());
    }

    @Test
    public void j7_modemInitiatedChannelIsAnsweredAndCarriesData() {
        // A create indication with DcState 1 yields a bootstrap channel, answered with one create
        // request on MD. The channel connects to the peer, and data sent on it comes back as a
        // message event.
        app.setCallback(true, 0, CALL);
        host.hal.sendCreateIndication(MD, bootXml("1", null));
        assertNotNull(app.await("bootstrap " + BOOT));

        List<RadioHalStandIn.Request> creates = requests(RadioHalStandIn.CREATE);
        assertEquals(1, creates.size());
        assertEquals(MD, creates.get(0).handle);
        assertTrue(connections(1));
        byte[] ping = "ping".getBytes(StandardCharsets.UTF_8);
        assertTrue(app.send(app.channels.get(BOOT), ping, ping.length));
        assertEquals("message " + BOOT + " ping", app.await("message " + BOOT));
    }

    @Test
    public void j7_channelsOfAnUnregisteredCallWaitForIt() {
        // With no call registered, the channel is held under "NoTelecomCallId" and the app hears
        // nothing. Registering CALL moves it out of that map and reports it.
        host.hal.sendCreateIndication(MD, bootXml("1", null));
        DataChannelHost.runUntil(() -> false, 100);
        assertNotNull(((Map<?, ?>) managerMap("mDataChannels").get("NoTelecomCallId")).get(BOOT));
        assertTrue(app.events.isEmpty());

        app.setCallback(true, 0, CALL);
        assertNotNull(app.await("bootstrap " + BOOT));
        assertNull(((Map<?, ?>) managerMap("mDataChannels").get("NoTelecomCallId")).get(BOOT));
    }

    @Test
    public void j8_modemConnectAndCloseIndicationsOpenAndDropTheChannel() {
        app.setCallback(true, 0, CALL);
        // A connect indication carrying the peer's port opens the bootstrap channel. The close
        // indication with DcState 3 closes it, ends the connection and removes it from CALL's map.
        host.hal.sendConnectIndication(MD, bootXml("1", host.peer.getPort()));
        assertNotNull(app.await("bootstrap " + BOOT));
        assertNotNull(app.await("state " + BOOT + " DC_STATE_OPEN"));
        assertTrue(connections(1));

        host.hal.sendCloseIndication(MD, bootXml("3", host.peer.getPort()));
        assertNotNull(app.await("state " + BOOT + " DC_STATE_CLOSED"));
        assertTrue(connections(0));
        assertNull(((Map<?, ?>) managerMap("mDataChannels").get(CALL)).get(BOOT));
    }

    @Test
    public void j9_sendWritesHeaderedChunksAndReportsTheResult() {
        // MaxMsgSize 20 minus the 12-byte header leaves 8 payload bytes per chunk. So 19 bytes go
        // as 8 + 8 + 3 in three frames, 3 * 12 + 19 = 55 bytes on the wire, and the send reports
        // 20000.
        IBinder chat = openChat();
        byte[] text = "0123456789abcdefghi".getBytes(StandardCharsets.UTF_8);
        assertTrue(app.send(chat, text, text.length));
        assertEquals("sent 20000", app.await("sent"));
        assertTrue(DataChannelHost.runUntil(() -> host.peer.received().length == 3 * 12 + 19,
                WAIT));
        ByteBuffer frames = ByteBuffer.wrap(host.peer.received());
        int[] sizes = {8, 8, 3};
        // Every frame has stream id 1001, the sequence 0, 1, 2, the flag 0x80, the int 51 and the
        // chunk length, followed by the matching slice of text.
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(1001, frames.getShort());
            assertEquals(i, frames.get());
            assertEquals((byte) 0x80, frames.get());
            assertEquals(51, frames.getInt());
            assertEquals(sizes[i], frames.getInt());
            byte[] payload = new byte[sizes[i]];
            frames.get(payload);
            assertArrayEquals(Arrays.copyOfRange(text, 8 * i, 8 * i + sizes[i]), payload);
        }

        // A null buffer is refused with 20003. After CALL is unregistered, a send fails with
        // 20001.
        assertFalse(app.send(chat, null, 1));
        assertEquals("sent 20003", app.await("sent"));
        app.setCallback(false, 0, CALL);
        DataChannelHost.idle();
        assertFalse(app.send(chat, text, text.length));
        assertEquals("sent 20001", app.await("sent"));
    }

    @Test
    public void j10_receivedFragmentsAreMergedUntilTheEndFlag() throws Exception {
        openChat();
        // The flag-0 fragment is held until the 0x80 fragment ends the message, and the app gets
        // "hello" as one message.
        host.peer.sendFrame(frame(1001, 0, "hel"));
        host.peer.sendFrame(frame(1001, 0x80, "lo"));
        assertEquals("message chat hello", app.await("message chat"));
    }

    @Test
    public void j11_closeAsksTheModemThenClosesAndDropsTheChannel() {
        IBinder chat = openChat();
        // Transaction code 4 on the channel sends one close request on MD naming the label. Then
        // it reports the closed state, ends the connection and removes the channel from CALL's
        // map.
        app.call(chat, 4);
        assertNotNull(app.await("state chat DC_STATE_CLOSED"));
        List<RadioHalStandIn.Request> closes = requests(RadioHalStandIn.CLOSE);
        assertEquals(1, closes.size());
        assertEquals(MD, closes.get(0).handle);
        assertTrue(closes.get(0).xml.contains("<DcLabel>chat</DcLabel>"));
        assertTrue(connections(0));
        assertNull(((Map<?, ?>) managerMap("mDataChannels").get(CALL)).get("chat"));
    }

    @Test
    public void j12_channelAnswersQueriesAndObserverCanBeRemoved() {
        IBinder chat = openChat();
        // Codes 5 to 12 answer, in order: the label, subprotocol, max message size 20, the int 1,
        // the open state, the telecom call id, the stream id as a string and the phone number.
        assertEquals("chat", app.call(chat, 5).readString());
        assertEquals("text", app.call(chat, 6).readString());
        assertEquals(20L, app.call(chat, 7).readLong());
        assertEquals(1, app.call(chat, 8).readInt());
        assertEquals(ImsDCStatus.DC_STATE_OPEN,
                app.call(chat, 9).readTypedObject(ImsDCStatus.CREATOR));
        assertEquals(CALL, app.call(chat, 10).readString());
        assertEquals("1001", app.call(chat, 11).readString());
        assertEquals(PHONE, app.call(chat, 12).readString());

        // After code 2, closing still drops the connection but the app hears no closed state,
        // which shows that code 2 detaches the app's observer.
        app.call(chat, 2);
        app.call(chat, 4);
        assertTrue(connections(0));
        assertTrue(app.events.stream().noneMatch(e -> e.contains("DC_STATE_CLOSED")));
    }

    ImsDataChannel chat() {
        // Unwraps the manager's IMtkImsDataChannel for "chat" under CALL to the ImsDataChannel it
        // holds.
        return ((IMtkImsDataChannel) ((Map<?, ?>) managerMap("mDataChannels").get(CALL))
                .get("chat")).getMtkImsDataChannel();
    }
}
