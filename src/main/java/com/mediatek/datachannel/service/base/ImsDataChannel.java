/*
 * Holds the attributes and state of one data channel and sends payloads toward the modem through
 * an IMtkMdControllerCallBack. That callback must be set with setCallback before send or close is
 * called. Outgoing data is cut into chunks, and each chunk starts with a 12-byte header carrying
 * the numeric stream id, a per-channel sequence byte and the payload length. Incoming data and
 * state changes go to the single registered IMtkImsDCObserver. The reported state only moves
 * forward, except that a report carrying an error is passed on even when the state does not rise.
 */
package com.mediatek.datachannel.service.base;

import android.telephony.Rlog;

import com.mediatek.datachannel.service.mtkinterface.IMtkDcSendDataCallback;
import com.mediatek.datachannel.service.mtkinterface.IMtkImsDCObserver;
import com.mediatek.datachannel.service.mtkinterface.IMtkMdControllerCallBack;

import java.net.Socket;
import java.util.Arrays;

public class ImsDataChannel {
    /**
     * Public table pairing state-report codes with the messages in sDcStateErrMessage at the same
     * index.
     */
    public static final int[] sDcStateCode = {
        20000,      //0
        20001,      //1
        20002,      //2
        20003,      //3
        29999,      //4
    };
    public static final String[] sDcStateErrMessage = {
        "success",                          //0
        "param error",                      //1
        "request fail",                     //2
        "network fail",                     //3
        "unknown reason",                   //4
    };

    /**
     * Send result codes, paired with sMessage at the same index; send uses index 0 on success, 1
     * when a chunk is not accepted and 3 for bad arguments.
     */
    private static final int[] sCode = {
        20000,      //0
        20001,      //1
        20002,      //2
        20003,      //3
        20004,      //4
    };
    private static final String[] sMessage = {
        "send success",                 //0
        "out of buffer size",           //1
        "dc is unavailable",            //2
        "param is incorrect",           //3
        "unknown reason, need retry",   //4
    };

    private String mDcLabel = "";
    private String mTelecomCallId = "";
    private int mMdCallId = -1;
    private String mPhoneNumber = "";
    private int mType = 0;
    private String mSubProtocol = "";
    private String mStreamId = "";
    /**
     * Stream id parsed as a short for the chunk header; it stays 0 when the text does not parse.
     */
    private short mStreamIdShort = 0;
    private String mServerPort = "";
    private String mQosHint = "";
    private String mAppId = "";
    private int mDcMss;
    /**
     * Largest chunk, including its 12-byte header; send splits data by this size, and
     * setMaxMsgSize accepts only values above 12.
     */
    private int mMaxMsgSize = 64000;
    /**
     * Chunk sequence counter, incremented once per chunk; as a byte it wraps from 127 to -128.
     */
    private byte mSequence = 0;
    /**
     * Highest state reached so far; onDcStateChanged never lowers it.
     */
    private int mState = 0;
    private int mErrorCode = 20000;
    private String mErrorMsg = "success";

    private Boolean mRecv = false;
    private IMtkImsDCObserver mCallback;
    private IMtkMdControllerCallBack mMdControllerCallback;
    private int mSlotId;
    private boolean mDcUploadToCmcc = false;
    private boolean mWaitSdkSetCallBack = false;
    private Socket mSocket = null;
    /**
     * The constructor appends its argument to this tag.
     */
    private String TAG = "ImsDataChannel@";


    public ImsDataChannel(String bip){
        TAG += bip;
    }

    public void registerObserver(IMtkImsDCObserver callback) {
        log("registerObserver");
        mCallback = callback;
    }

    public void onMessage(byte[] arrayOfByte, int size) {
        // With no observer registered, incoming data is dropped.
        if(mCallback == null) {
            return;
        }
        mCallback.onMessage(arrayOfByte, size);
    }

    public void unregisterObserver() {
        log("unregisterObserver");
        mCallback = null;
    }

    private void log(String s) {
        Rlog.d(TAG, "["+mDcLabel+"]" + s);
    }
    private void logE(String s) {
        Rlog.e(TAG, "["+mDcLabel+"]" + s);
    }

    public boolean send(byte[] arrayOfByte, int size, IMtkDcSendDataCallback callback) {
        log("send data, length = "+ (arrayOfByte == null?"null":arrayOfByte.length) + ",actual length = "+size+",maxMsgSize = "+mMaxMsgSize);
        // Null data, a size of zero or less, or a size larger than the array fails at once with
        // code 20003 before anything is sent.
        if(arrayOfByte == null || size <= 0 || size > arrayOfByte.length) {
            callback.onSendDataResult(sCode[3], sMessage[3]);
            return false;
        }
        byte buf[];
        int pos = 0, remain, chunkLength;
        // Split the data into chunks, each prefixed with a 12-byte header
        while(pos < size){
            remain = size - pos;
            // Example with max 64000: size 100000 gives chunks of 63988 and 36012 payload bytes. A
            // chunk never exceeds max: the remainder goes in one last chunk only when it fits
            // with its header, so 64000 bytes become 63988 plus 12.
            if(remain + 12 <= mMaxMsgSize){
                chunkLength = remain + 12;
            }else{
                chunkLength = mMaxMsgSize;
            }
            buf = new byte[chunkLength];
            fillHeader(buf, 0, chunkLength - 12);
            // The payload is copied in after the header, at offset 12, and pos advances by the
            // payload length only.
            System.arraycopy(arrayOfByte, pos, buf, 12, chunkLength - 12);
            pos += chunkLength - 12;
            log("send buf length = "+(chunkLength - 12)+"header = " + Arrays.toString(Arrays.copyOf(buf, 12)));
            // A chunk the controller rejects stops the loop with code 20001; chunks already
            // accepted are not recalled, and the sequence counter has already advanced for them.
            if(!mMdControllerCallback.send(this, buf)) {
                 callback.onSendDataResult(sCode[1], sMessage[1]);
                 return false;
            }
        }
        // Success is reported once, after every chunk has been accepted.
        callback.onSendDataResult(sCode[0], sMessage[0]);
        return true;
    }

    public void close() {
        log("dc close");
        // Closing is delegated to the controller with this channel's call id, slot and label; no
        // local state changes here.
        mMdControllerCallback.closeMdDataChannel(mTelecomCallId, mSlotId, mDcLabel);
    }

    public String getDcLabel() {
        return mDcLabel;
    }

    public String getSubProtocol() {
        return mSubProtocol;
    }

    public long bufferedAmount() {
        return mMaxMsgSize;
    }

    public int getDCType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCallId(){
        return mMdCallId;
    }

    public void setCallId(int callId){
        mMdCallId = callId;
    }
    public String getTelecomCallId(){
        return mTelecomCallId;
    }

    public String getStreamId(){
        return mStreamId;
    }

    public String getServerPort(){
        return mServerPort;
    }

    public void setCallback(IMtkMdControllerCallBack callback){
        mMdControllerCallback = callback;
    }

    public String getPhoneNumber(){
        return mPhoneNumber;
    }

    public void setType(int type){
        mType = type;
    }

    public void setDcLabel(String dcLabel){
        // A null or empty label is logged and ignored, keeping the previous value; the other text
        // setters follow the same rule, except those for the call id and phone number, which store
        // any value.
        if(dcLabel == null || dcLabel.isEmpty()){
            logE("skip update dcLabel to "+dcLabel);
            return;
        }
        mDcLabel = dcLabel;
    }

    public void setSubProtocol(String subProtocol){
        if(subProtocol == null || subProtocol.isEmpty()){
            logE("skip update subProtocol to "+subProtocol);
            return;
        }
        mSubProtocol = subProtocol;
    }

    public void setTelecomCallId(String telecomCallId){
        mTelecomCallId = telecomCallId;
    }

    public void setPhoneNumber(String phoneNumber){
        mPhoneNumber = phoneNumber;
    }

    public void setStreamId(String streamId){
        if(streamId == null || streamId.isEmpty()){
            logE("skip update streamId to "+streamId);
            return;
        }
        mStreamId = streamId;
        try{
            // Text outside the short range, such as 40000, or non-numeric text leaves the header
            // stream id at 0, while the text id is still stored.
            mStreamIdShort = Short.parseShort(mStreamId);
        }catch(NumberFormatException e){
            logE("parseShort error! streamId = "+mStreamId);
            mStreamIdShort = 0;
        }
    }

    public void setServerPort(String port){
        if(port == null || port.isEmpty()){
            logE("skip update port to "+port);
            return;
        }
        mServerPort = port;
    }

    public void setDcMss(int dcMss){
        mDcMss = dcMss;
    }

    public String getQosHint() {
        return mQosHint;
    }

    public void setQosHint(String qosHint) {
        if(qosHint == null || qosHint.isEmpty()){
            logE("skip update qosHint to "+qosHint);
            return;
        }
        this.mQosHint = qosHint;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        if(appId == null || appId.isEmpty()){
            logE("skip update appId to "+appId);
            return;
        }
        this.mAppId = appId;
    }

    public void setSlotId(int slotId){
        mSlotId = slotId;
    }
    public void onDcStateChanged(int state){
        // A plain state change carries the success code, so it is reported only when it raises the
        // state.
        onDcStateChanged(state, 20000, "success");
    }

    public void setMaxMsgSize(String value) {
        if(value != null && !value.isEmpty()){
            // Non-numeric text makes Integer.valueOf throw NumberFormatException out of this
            // method.
            int maxMsgSize = Integer.valueOf(value);
            // At 12 or less, a chunk would have no room for payload and send would never advance
            // pos, so such values are ignored.
            if(maxMsgSize <= 12){
                logE("skip update maxMsgSize to "+value);
                return;
            }
            mMaxMsgSize = maxMsgSize;
        }
    }


    public void setSocket(Socket socket) {
        this.mSocket = socket;
    }

    public String getMyStreamId(){
        // Appends the socket's identity hash, which is 0 for a null socket; stream id 5 with no
        // socket gives 50.
        return mStreamId + System.identityHashCode(mSocket);
    }

    public boolean isWaitSdkSetCallBack(){
        return mWaitSdkSetCallBack;
    }

    public void waitSdkSetCallBack(){
        this.mWaitSdkSetCallBack = true;
    }

    public void onDcStateChanged(int state, int errcode, String errmsg){
        // The error code and message are stored before the state check, so they are kept even when
        // the report is skipped.
        mErrorCode = errcode;
        mErrorMsg = errmsg;
        // The state only rises. A lower or equal state is still reported when the error code is
        // not 20000. With state 2 stored, the call (1, 20003) reports state 2 with error 20003,
        // while (1, 20000) is skipped.
        if(mState < state){
            mState = state;
        }else if(mErrorCode == 20000){
            log("onDcStateChanged skip, state = "+state+",  But last State = "+mState);
            return;
        }

        uploadDcState();
    }

    public void uploadDcState(){
        Rlog.i(TAG, "["+mDcLabel+"] onDcStateChanged, state = " + mState + ", errCode = "+ mErrorCode + "errMsg = "+ mErrorMsg);
        // Without an observer, the state is only logged.
        if(mCallback != null) {
            mCallback.onDataChannelStateChange(mState, mErrorCode, mErrorMsg);
        }
    }

    public void upload(){
        // Clears the wait flag set by waitSdkSetCallBack and sets the mark that isUpload reports.
        mWaitSdkSetCallBack = false;
        mDcUploadToCmcc = true;
    }

    public boolean isUpload(){
        return mDcUploadToCmcc;
    }

    // Writes the 12-byte chunk header: stream id, sequence, flag byte, 51, payload length
    private int fillHeader(byte[] buf, int offset, int length) {
        // Returns -1 without writing when fewer than 12 bytes remain; send always passes a buffer
        // of at least 12 bytes.
        if (buf.length - offset < 12)
            return -1;
        // The header is laid out big-endian: bytes 0-1 hold the stream id, 2 the sequence, 3 the
        // flag, 4-7 the constant 51 and 8-11 the payload length. A payload of 63988 ends in 0, 0,
        // 249, 244.
        int written = fillShort(buf, offset, mStreamIdShort);
        if (written > 0)
            offset += written;
        // Post-increment: the first chunk carries sequence 0, and the counter carries over between
        // sends.
        written = fillByte(buf, offset, mSequence++);
        if (written > 0)
            offset += written;
        written = fillByte(buf, offset, (byte) -128);
        if (written > 0)
            offset += written;
        written = fillInt(buf, offset, 51);
        fillInt(buf, (written > 0) ? offset + written : offset, length);
        return 12;
    }

    private int fillByte(byte[] buf, int offset, byte value) {
        if (buf.length - offset < 1)
            return -1;
        // The mask leaves the value unchanged, so the byte is stored as it is.
        buf[offset] = ((byte)(value & 0xFF));
        return 1;
    }

    private int fillShort(byte[] buf, int offset, short value) {
        if (buf.length - offset < 2)
            return -1;
        // High byte first, so stream id 258 is written as 1, 2.
        buf[offset] = ((byte)(value >> 8 & 0xFF));
        buf[(offset + 1)] = ((byte)(value & 0xFF));
        return 2;
    }

    private int fillInt(byte[] buf, int offset, int value) {
        if (buf.length - offset < 4)
            return -1;
        // Most significant byte first, matching fillShort.
        buf[offset] = ((byte)(value >> 24 & 0xFF));
        buf[(offset + 1)] = ((byte)(value >> 16 & 0xFF));
        buf[(offset + 2)] = ((byte)(value >> 8 & 0xFF));
        buf[(offset + 3)] = ((byte)(value & 0xFF));
        return 4;
    }

    @Override
    public String toString() {
        return "ImsDataChannel [mDcLabel=" + mDcLabel + ", mTelecomCallId="
                + mTelecomCallId + ", mType=" + mType + ", mStreamId="
                + mStreamId + ", mServerPort=" + mServerPort + ", mState="
                + mState + ", mDcMss=" + mDcMss + ", mMaxMsgSize=" + mMaxMsgSize + "]";
    }
}
