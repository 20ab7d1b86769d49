package com.mediatek.datachannel.service;

import android.os.AsyncResult;
import android.os.Message;
import android.os.WorkSource;

import com.android.internal.telephony.CommandException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the radio HAL: its serial, request code and the Message that gets its answer.
 * Serials come from one counter shared by every RIL, which resetSerial restarts.
 */
public class RILRequest {
    private static final AtomicInteger sNextSerial = new AtomicInteger(0);

    int mSerial;
    int mRequest;
    Message mResult;

    private RILRequest(int request, Message result) {
        mSerial = sNextSerial.getAndIncrement();
        mRequest = request;
        mResult = result;
    }

    static RILRequest obtain(int request, Message result, WorkSource workSource) {
        return new RILRequest(request, result);
    }

    static void resetSerial() {
        sNextSerial.set(0);
    }

    String serialString() {
        return "[" + mSerial + "]";
    }

    /**
     * Completes the reply, if any, with ret and the CommandException for the RIL error code.
     */
    void onError(int error, Object ret) {
        if (mResult != null) {
            AsyncResult.forMessage(mResult, ret, CommandException.fromRilErrno(error));
            mResult.sendToTarget();
            mResult = null;
        }
    }

    void release() {
        mResult = null;
    }
}
