/*
 * Server side of the controller that sets up data channels for a call: a Binder subclass decodes
 * two incoming calls and passes their arguments to abstract methods that an implementation
 * supplies. Code 1 carries the labels, an app-info XML string, a slot, a telecom call id and a
 * phone number for creating channels. Code 2 registers the callback binder, which
 * IImsDataChannelCallback.Stub.asInterface turns into a callable object.
 */
package com.dravovan.datachannel.V1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImsDataChannelServiceController extends IInterface {
    void createImsDataChannel(String[] dcLabels, String appInfoXml, int slotId, String telecomCallId, String phoneNumber);

    void setImsDataChannelCallback(IImsDataChannelCallback ownerCallback, int slotId, String telecomCallId);

    public static abstract class Stub extends Binder implements IImsDataChannelServiceController{
        public Stub() {
            this.attachInterface(this, "com.dravovan.datachannel.V1_0.IImsDataChannelServiceController");
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; enforceInterface rejects a call whose
            // token names another interface.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.dravovan.datachannel.V1_0.IImsDataChannelServiceController");
            }

            if(code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.dravovan.datachannel.V1_0.IImsDataChannelServiceController");
                return true;
            } else {
                switch(code) {
                    case 1:
                        // Arguments are read strictly in the order the caller wrote them; a
                        // mismatch shifts every later read.
                        String[] dcLabels = data.createStringArray();
                        String appInfoXml = data.readString();
                        int slotId = data.readInt();
                        String telecomCallId = data.readString();
                        String phoneNumber = data.readString();
                        // Throws if unread bytes remain after the five arguments, so a caller
                        // sending a longer argument list fails here instead of being silently cut
                        // short.
                        data.enforceNoDataAvail();
                        this.createImsDataChannel(dcLabels, appInfoXml, slotId, telecomCallId, phoneNumber);
                        reply.writeNoException();
                        return true;
                    case 2:
                        IImsDataChannelCallback ownerCallback = IImsDataChannelCallback.Stub.asInterface(data.readStrongBinder());
                        int callbackSlotId = data.readInt();
                        String callbackTelecomCallId = data.readString();
                        data.enforceNoDataAvail();
                        this.setImsDataChannelCallback(ownerCallback, callbackSlotId, callbackTelecomCallId);
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }


        public IBinder asBinder() {
            return this;
        }

    }
}
