/*
 * Declares the client side of a binder interface for data channel requests. Callers get an
 * IMtkRadioExDc from Stub.asInterface and call its methods, and each call goes out as a one-way
 * transaction that gets no reply. No request returns data. Answers instead arrive on the two
 * callback objects passed to setResponseFunctionsDchInternal, whose Stubs in the sibling
 * interfaces decode them. A caller that wants answers must register those callbacks, but the code
 * shown does not check that they are registered before other requests.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMtkRadioExDc extends IInterface {
    /**
     * replace turns each '$' into '.', giving the dotted interface name. Every transaction writes
     * this token first and the receiving side checks it, so both ends must build the same string.
     */
    public static final String DESCRIPTOR = "vendor$mediatek$hardware$mtkradioex$dch$IMtkRadioExDc".replace('$', '.');

    void setResponseFunctionsDchInternal(IMtkRadioExDcResponse iMtkRadioExDcResponse, IMtkRadioExDcIndication iMtkRadioExDcIndication) throws RemoteException;

    void dchCloseDataChannelRequest(int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException;

    void dchCreateDataChannelRequest(int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException;

    void dchDataActPacketRouteRequest(int serial, int clientId) throws RemoteException;

    void dchDataIfupPacketRouteRequest(int serial, int clientId) throws RemoteException;

    void dchDataPathConfigSyncRequest(int serial, int clientId) throws RemoteException;

    /**
     * Here Stub only supplies asInterface. The Proxy it creates does all the marshalling for
     * remote callers.
     */
    public static abstract class Stub extends Binder implements IMtkRadioExDc {
        /**
         * Returns null for a null binder. If the binder lives in this process and was attached
         * under DESCRIPTOR, it returns that local object and skips marshalling. Otherwise it
         * returns a new Proxy, built fresh on each call and not cached.
         */
        public static IMtkRadioExDc asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IMtkRadioExDc.DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IMtkRadioExDc)) ? new Proxy(iBinder) : (IMtkRadioExDc) queryLocalInterface;
        }

        private static class Proxy implements IMtkRadioExDc {
            private int mCachedVersion = -1;
            private String mCachedHash = "-1";
            /**
             * Binder of the serving side. Every method transacts on it, and asBinder hands it
             * back.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void dchDataActPacketRouteRequest(int serial, int clientId) throws RemoteException {
                // Takes a parcel from the pool for this binder. The finally block must recycle it
                // on every path, including when transact throws.
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written in a fixed order, serial then clientId, and the
                    // receiver reads them in that same order. Reordering or adding a write shifts
                    // every later field.
                    data.writeInt(serial);
                    data.writeInt(clientId);
                    // FLAG_ONEWAY marks the call one-way, which is why the reply parcel is null. Code 8 must
                    // equal the number the serving side assigns to this method, or another method runs.
                    if (!this.mRemote.transact(8, data, null, IBinder.FLAG_ONEWAY)) {
                        // transact returns false when the serving side does not handle this code.
                        // That is turned into a RemoteException so the caller cannot mistake it
                        // for success.
                        throw new RemoteException("Method dchDataActPacketRouteRequest is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void dchDataIfupPacketRouteRequest(int serial, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    data.writeInt(clientId);
                    // Same wire layout as the previous method, two ints after the token, but sent
                    // with code 9.
                    if (!this.mRemote.transact(9, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method dchDataIfupPacketRouteRequest is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void dchDataPathConfigSyncRequest(int serial, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    data.writeInt(clientId);
                    // Code 10. The three two-int requests differ on the wire only by their code,
                    // so swapping codes would silently route a request to the wrong handler.
                    if (!this.mRemote.transact(10, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method dchDataPathConfigSyncRequest is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void dchCreateDataChannelRequest(int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    data.writeInt(mdCallId);
                    // channelInfo goes between the two ints as a string. A null string is written
                    // as a marker that the reader turns back into null.
                    data.writeString(channelInfo);
                    data.writeInt(clientId);
                    if (!this.mRemote.transact(11, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method dchCreateDataChannelRequest is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void dchCloseDataChannelRequest(int serial, int mdCallId, String channelInfo, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    data.writeInt(mdCallId);
                    data.writeString(channelInfo);
                    data.writeInt(clientId);
                    // Same layout as dchCreateDataChannelRequest but with code 12, so only the
                    // code tells create from close.
                    if (!this.mRemote.transact(12, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method dchCloseDataChannelRequest is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setResponseFunctionsDchInternal(IMtkRadioExDcResponse iMtkRadioExDcResponse, IMtkRadioExDcIndication iMtkRadioExDcIndication) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the binders of the two callback objects rather than copies, so the
                    // serving side can later transact on them. The order, response then
                    // indication, must match the reader.
                    data.writeStrongInterface(iMtkRadioExDcResponse);
                    data.writeStrongInterface(iMtkRadioExDcIndication);
                    // Because the call is one-way, this returns without waiting for the serving
                    // side to store the callbacks.
                    if (!this.mRemote.transact(13, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method setResponseFunctionsDchInternal is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
