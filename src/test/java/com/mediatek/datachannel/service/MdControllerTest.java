/*
 * Tests how MdController drives the modem through the HAL. It retries data path init after a
 * RADIO_NOT_AVAILABLE answer and drops requests for a slot without a RIL. It also builds the close
 * XML, which lists only application channels and groups the channels of one app under one
 * DataChannelApp element.
 */
package com.mediatek.datachannel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.radio.RadioError;

import com.mediatek.datachannel.stubs.DataChannelHost;
import com.mediatek.datachannel.stubs.RadioHalStandIn;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MdControllerTest extends HostTestBase {
    @Test
    public void radioNotAvailableOnTheFirstInitConfirmationRetriesInit() throws Exception {
        // A new host lets the failure be armed before boot sends its first request. The activate
        // request then goes out twice, but the sync goes out only once.
        host.close();
        host = new DataChannelHost("2");
        host.hal.failNextRequest(RadioError.RADIO_NOT_AVAILABLE);
        assertNotNull(host.boot());
        assertEquals(2, requests(RadioHalStandIn.ACT_PACKET_ROUTE).size());
        assertEquals(1, requests(RadioHalStandIn.DATA_PATH_CONFIG_SYNC).size());
    }

    @Test
    public void requestForASlotWithoutRilIsDropped() {
        app.setCallback(true, 0, CALL);
        // Slot 1 has no RIL here, so this create never reaches the HAL.
        app.create(new String[] {"chat"}, APP_XML, 1, CALL, PHONE);
        DataChannelHost.runUntil(() -> false, 200);
        assertTrue(requests(RadioHalStandIn.CREATE).isEmpty());
    }

    @Test
    public void closeXmlLeavesBootstrapChannelsOut() {
        openChat();
        // Closing the bootstrap channel sends an empty DataChannelAppInfo. Closing chat afterwards
        // sends its label.
        host.hal.sendConnectIndication(MD, bootXml("1", host.peer.getPort()));
        assertNotNull(app.await("bootstrap " + BOOT));
        app.call(app.channels.get(BOOT), 4);
        app.call(app.channels.get("chat"), 4);
        assertNotNull(app.await("state chat DC_STATE_CLOSED"));
        assertEquals(2, requests(RadioHalStandIn.CLOSE).size());
        assertEquals("<DataChannelAppInfo></DataChannelAppInfo>",
                requests(RadioHalStandIn.CLOSE).get(0).xml);
        assertTrue(requests(RadioHalStandIn.CLOSE).get(1).xml.contains("<DcLabel>chat</DcLabel>"));
    }

    @Test
    public void closeXmlGroupsChannelsOfOneAppCreatedApart() {
        openChat();
        // game comes from a separate create with stream id 1002. Closing both at once must put
        // them under a single DataChannelApp, so splitting the XML on "<DataChannelApp " gives two
        // pieces.
        app.create(new String[] {"game"}, APP_XML.replace("chat", "game").replace("1001", "1002"),
                0, CALL, PHONE);
        assertNotNull(app.await("state game DC_STATE_OPEN"));
        MdController md = ReflectionHelpers.getField(manager(), "mMdController");
        md.closeDataChannel(new String[] {"chat", "game"}, 0, CALL);
        assertTrue(DataChannelHost.runUntil(
                () -> requests(RadioHalStandIn.CLOSE).size() == 1, WAIT));
        String xml = requests(RadioHalStandIn.CLOSE).get(0).xml;
        assertEquals(2, xml.split("<DataChannelApp ").length);
    }
}
