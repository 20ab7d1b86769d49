/*
 * Server side of a single data channel: a Binder subclass decodes incoming calls and runs the
 * matching abstract method, which an implementing class supplies. onTransact checks the interface
 * token on user calls, answers INTERFACE_TRANSACTION with the descriptor, then dispatches codes 1
 * to 12. Methods with results write the no-exception marker before the value, so a caller's
 * readException runs first. Observers and send callbacks arrive as binders and become callable
 * objects through the other interfaces' asInterface methods.
 */
package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IImsDataChannel extends IInterface {
    long bufferedAmount();

    void close();

    int getDCType();

    String getDcLabel();

    String getPhoneNumber();

    ImsDCStatus getState();

    String getStreamId();

    String getSubProtocol();

    String getTelecomCallId();

    void registerObserver(IImsDCObserver observer);

    boolean send(byte[] data, int length, IDCSendDataCallback ownerCallback);

    void unregisterObserver();

    public static abstract class Stub extends Binder implements IImsDataChannel{
        public Stub() {
            // attachInterface lets queryLocalInterface find this object under the descriptor, so
            // same-process callers get it directly instead of going through parcels.
            this.attachInterface(this, "com.dravovan.datachannel.V1_0.IImsDataChannel");
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The range check skips the token for system codes such as INTERFACE_TRANSACTION,
            // which carry none; enforceInterface throws when a user call's token names a different
            // interface.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.dravovan.datachannel.V1_0.IImsDataChannel");
            }

            if(code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.dravovan.datachannel.V1_0.IImsDataChannel");
                return true;
            } else {
                switch(code) {
                    case 1:
                        // A null binder becomes a null observer, which is passed to
                        // registerObserver as it is.
                        IImsDCObserver observer = IImsDCObserver.Stub.asInterface(data.readStrongBinder());
                        // enforceNoDataAvail throws if the caller wrote more than was read, which
                        // catches a caller and server that disagree on the argument list.
                        data.enforceNoDataAvail();
                        this.registerObserver(observer);
                        reply.writeNoException();
                        return true;
                    case 2:
                        this.unregisterObserver();
                        reply.writeNoException();
                        return true;
                    case 3:
                        // Fields are read in the order they were written: the byte array, then the
                        // length, then the callback binder. The length is read separately from the
                        // array and passed to send exactly as received.
                        byte[] bytes = data.createByteArray();
                        int length = data.readInt();
                        IDCSendDataCallback callback = IDCSendDataCallback.Stub.asInterface(data.readStrongBinder());
                        data.enforceNoDataAvail();
                        boolean sent = this.send(bytes, length, callback);
                        reply.writeNoException();
                        // The boolean from send follows the no-exception marker, so the caller
                        // reads readException first and then the result.
                        reply.writeBoolean(sent);
                        return true;
                    case 4:
                        this.close();
                        reply.writeNoException();
                        return true;
                    case 5:
                        String dcLabel = this.getDcLabel();
                        reply.writeNoException();
                        reply.writeString(dcLabel);
                        return true;
                    case 6:
                        String subProtocol = this.getSubProtocol();
                        reply.writeNoException();
                        reply.writeString(subProtocol);
                        return true;
                    case 7:
                        long bufferedAmount = this.bufferedAmount();
                        reply.writeNoException();
                        reply.writeLong(bufferedAmount);
                        return true;
                    case 8:
                        int dcType = this.getDCType();
                        reply.writeNoException();
                        reply.writeInt(dcType);
                        return true;
                    case 9:
                        ImsDCStatus state = this.getState();
                        reply.writeNoException();
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value. A null state
                        // is written as a null marker.
                        reply.writeTypedObject(state, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    case 10:
                        String telecomCallId = this.getTelecomCallId();
                        reply.writeNoException();
                        reply.writeString(telecomCallId);
                        return true;
                    case 11:
                        String streamId = this.getStreamId();
                        reply.writeNoException();
                        reply.writeString(streamId);
                        return true;
                    case 12:
                        String phoneNumber = this.getPhoneNumber();
                        reply.writeNoException();
                        reply.writeString(phoneNumber);
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles the remaining
                        // system transactions and returns false for anything else.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

    }
}
