/*
 * A frame on an unknown stream id, here 999, makes each channel on that socket report
 * DC_STATE_CLOSING with code 20001, then close, and the connection ends.
 */
package com.mediatek.datachannel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MtkSocketControllerTest extends HostTestBase {
    @Test
    public void unknownStreamIdPutsTheSocketsChannelsInErrorAndClosesThem() throws Exception {
        openChat();
        host.peer.sendFrame(frame(999, 0x80, "x"));
        assertNotNull(app.await("state chat DC_STATE_CLOSING 20001"));
        assertNotNull(app.await("state chat DC_STATE_CLOSED"));
        assertTrue(connections(0));
    }
}
