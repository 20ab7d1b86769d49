/*
 * Tests ImsDataChannel alone. A callback records each chunk the channel hands out, and an observer
 * records each state change as "state code". This checks chunk sizes, sequence numbers, send
 * results and state rules without the host.
 */
package com.mediatek.datachannel.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mediatek.datachannel.service.mtkinterface.IMtkImsDCObserver;
import com.mediatek.datachannel.service.mtkinterface.IMtkMdControllerCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImsDataChannelTest {
    private final List<byte[]> mChunks = new ArrayList<>();
    private final List<Integer> mResults = new ArrayList<>();
    private final List<String> mStates = new ArrayList<>();
    private ImsDataChannel mChannel;

    @Before
    public void setUp() {
        mChannel = new ImsDataChannel("t");
        mChannel.setCallback(new IMtkMdControllerCallBack() {
            @Override
            public void closeMdDataChannel(String telecomCallId, int slotId, String dcLabel) {
            }

            @Override
            public boolean send(ImsDataChannel channel, byte[] chunk) {
                return mChunks.add(chunk);
            }
        });
        mChannel.registerObserver(new IMtkImsDCObserver() {
            @Override
            public void onMessage(byte[] msg, int size) {
            }

            @Override
            public void onDataChannelStateChange(int state, int code, String message) {
                mStates.add(state + " " + code);
            }
        });
    }

    /**
     * Sends size zero bytes and records each result the channel reports.
     */
    private boolean send(int size) {
        return mChannel.send(new byte[size], size, (result, message) -> mResults.add(result));
    }

    @Test
    public void chunksStayWithinMaxSizeAndTheSequenceRunsAcrossSends() {
        // With MaxMsgSize 20 a chunk holds 8 payload bytes after a 12-byte header. So 13 bytes go
        // as 20 + 17 (8 + 5 payload), then 8 bytes as one 20. Byte 2, the sequence, runs 0, 1, 2
        // across both sends.
        mChannel.setMaxMsgSize("20");
        assertTrue(send(13));
        assertTrue(send(8));
        int[] sizes = {20, 17, 20};
        assertEquals(sizes.length, mChunks.size());
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], mChunks.get(i).length);
            assertEquals(i, mChunks.get(i)[2]);
        }
        assertEquals(List.of(20000, 20000), mResults);
    }

    @Test
    public void sizeBeyondTheArrayIsRefusedWithNothingSent() {
        // Asking for 5 bytes of a 4-byte array fails with 20003 before any chunk is made.
        assertFalse(mChannel.send(new byte[4], 5, (result, message) -> mResults.add(result)));
        assertEquals(List.of(20003), mResults);
        assertTrue(mChunks.isEmpty());
    }

    @Test
    public void stateNeverGoesBackButAnErrorIsReportedWithTheCurrentState() {
        // State 0 after 1 is ignored. The error 20001 is still reported, with the current state 1.
        mChannel.onDcStateChanged(1);
        mChannel.onDcStateChanged(0);
        mChannel.onDcStateChanged(0, 20001, "param error");
        assertEquals(List.of("1 20000", "1 20001"), mStates);
        assertEquals(1, mChannel.getState());
    }

    @Test
    public void maxMessageSizeOf12OrLessIsRefused() {
        // A max size of 12 leaves no payload room after the header, so it is refused and
        // bufferedAmount gives 64000. A max size of 13 is taken.
        mChannel.setMaxMsgSize("12");
        assertEquals(64000, mChannel.bufferedAmount());
        mChannel.setMaxMsgSize("13");
        assertEquals(13, mChannel.bufferedAmount());
    }
}
