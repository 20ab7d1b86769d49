/*
 * Checks DataChannelRIL inside the booted host. It covers how a telecom call id maps to a modem
 * call id, how requests fail with RADIO_NOT_AVAILABLE when the HAL is undeclared or dies, and how
 * a HAL answer reaches the waiting Message by its serial. Replies land in a Replies handler on the
 * main looper, so each test idles the looper before it reads them.
 */
package com.mediatek.datachannel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.radio.RadioError;
import android.hardware.radio.RadioResponseInfo;
import android.os.AsyncResult;
import android.os.Looper;

import com.android.internal.telephony.CommandException;
import com.mediatek.datachannel.stubs.DataChannelHost;
import com.mediatek.datachannel.stubs.ImsCallStandIn;
import com.mediatek.datachannel.stubs.RadioHalStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class DataChannelRILTest extends HostTestBase {
    /**
     * Reads the reply at index, which must hold an AsyncResult whose exception is a
     * CommandException. A reply with no exception throws here instead of returning.
     */
    private static CommandException.Error error(Replies replies, int index) {
        return ((CommandException) ((AsyncResult) replies.got.get(index).obj).exception)
                .getCommandError();
    }

    @Test
    public void modemCallIdComesFromTheSessionIdThenTheConnectionSuffix() {
        // A session id that parses as a number becomes the modem call id. When it does not parse,
        // the id resolves to MD, the one CALL was installed with in boot().
        when(call.getCallSessionId()).thenReturn("8");
        assertTrue(ril().setTelecomCallId(CALL));
        assertEquals(8, ril().getCallId(CALL));
        when(call.getCallSessionId()).thenReturn("not a number");
        assertTrue(ril().setTelecomCallId(CALL));
        assertEquals(MD, ril().getCallId(CALL));
    }

    @Test
    public void unresolvedIdWaitsForTheModemCallAndTheMapStaysOneToOne() {
        // The only modem call MD belongs to another telecom id, so CALL cannot be resolved yet:
        // setTelecomCallId returns false and getCallId gives -1. This lasts until CALL is
        // installed on MD and setMdCallId(MD) arrives.
        ImsCallStandIn.install("other-call", MD);
        assertFalse(ril().setTelecomCallId(CALL));
        assertEquals(-1, ril().getCallId(CALL));
        ImsCallStandIn.install(CALL, MD);
        ril().setMdCallId(MD);
        assertEquals(MD, ril().getCallId(CALL));

        // Mapping a second call onto MD replaces CALL's entry rather than adding one. This keeps
        // both directions of the map one to one.
        ImsCallStandIn.install("second-call", MD);
        assertTrue(ril().setTelecomCallId("second-call"));
        assertEquals(-1, ril().getCallId(CALL));
        assertEquals("second-call", ril().getTelecomCallId(MD));
    }

    @Test
    public void absentHalAnswersRadioNotAvailableAndIsRetriedEvery2s() {
        // The HAL is undeclared before the RIL is built, so the first request is answered at once
        // with RADIO_NOT_AVAILABLE.
        RadioHalStandIn hal = new RadioHalStandIn(0, host.peer);
        hal.setDeclared(false);
        DataChannelRIL ril = new DataChannelRIL(RuntimeEnvironment.getApplication(), 0);
        Replies replies = new Replies();
        ril.dchDataActPacketRouteRequest(replies.obtainMessage(1));
        DataChannelHost.idle();
        assertEquals(CommandException.Error.RADIO_NOT_AVAILABLE, error(replies, 0));

        // Once the HAL is declared, the RIL links on its next retry. It has not linked after 1.9 s
        // but has by 2.1 s, which pins the retry period near 2 s.
        hal.setDeclared(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(hal.isLinked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(hal.isLinked());
    }

    @Test
    public void halDeathFailsPendingRequestsRestartsSerialsAndRelinks() {
        // One request is outstanding when the HAL dies. It must fail with RADIO_NOT_AVAILABLE, and
        // the RIL must link again.
        Replies replies = new Replies();
        ril().dchDataIfupPacketRouteRequest(replies.obtainMessage(1));
        host.hal.die();
        DataChannelHost.idle();
        assertEquals(CommandException.Error.RADIO_NOT_AVAILABLE, error(replies, 0));
        assertTrue(host.hal.isLinked());

        // After the death the shared serial counter restarts at 0, and the relinked HAL answers
        // the new request with no exception.
        ril().dchDataIfupPacketRouteRequest(replies.obtainMessage(2));
        List<RadioHalStandIn.Request> requests = host.hal.requests;
        assertEquals(0, requests.get(requests.size() - 1).serial);
        DataChannelHost.idle();
        assertNull(((AsyncResult) replies.got.get(1).obj).exception);
    }

    @Test
    public void closeSipAnswerCompletesItsRequest() {
        // The answer carries the serial of the ifup request just sent. Its GENERIC_FAILURE reaches
        // that request's reply even though it arrives through dcCloseSipResponse.
        Replies replies = new Replies();
        ril().dchDataIfupPacketRouteRequest(replies.obtainMessage(1));
        RadioResponseInfo info = new RadioResponseInfo();
        info.serial = host.hal.requests.get(host.hal.requests.size() - 1).serial;
        info.error = RadioError.GENERIC_FAILURE;
        new MtkRadioExDcResponse(ril()).dcCloseSipResponse(info, new int[0]);
        DataChannelHost.idle();
        assertEquals(CommandException.Error.GENERIC_FAILURE, error(replies, 0));
    }
}
