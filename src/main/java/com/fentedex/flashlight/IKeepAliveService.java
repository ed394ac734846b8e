/*
 * Binder interface in the standard AIDL layout with one remote call, stopForeground. The service
 * side subclasses KeepAliveStub and implements stopForeground; clients wrap the IBinder they
 * receive with asInterface. That gives the local object when the binder lives in the same process,
 * or a KeepAliveProxy that marshals the call across processes. Proxy and stub must use the same
 * descriptor string and transaction code.
 */
package com.fentedex.flashlight;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeepAliveService extends IInterface {

    public static abstract class KeepAliveStub extends Binder implements
            IKeepAliveService {
        /**
         * Each call writes the interface token, blocks on a synchronous transact with flags 0,
         * rethrows any exception the remote side wrote into the reply, and recycles both parcels
         * in finally even when transact throws.
         */
        private static final class KeepAliveProxy implements IKeepAliveService {
            private IBinder remote;

            KeepAliveProxy(final IBinder rem) {
                this.remote = rem;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void stopForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.fentedex.flashlight.AIDLKeepAliveService");
                    this.remote.transact(KeepAliveStub.TRANSACTION_stopForeground, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.fentedex.flashlight.AIDLKeepAliveService";

        /**
         * The first code available for user-defined transactions; the proxy sends it and
         * onTransact matches it.
         */
        private static final int TRANSACTION_stopForeground = (IBinder.FIRST_CALL_TRANSACTION);

        public KeepAliveStub() {
            this.attachInterface(this, IKeepAliveService.KeepAliveStub.DESCRIPTOR);
        }

        /**
         * A null binder yields null; a same-process binder whose local interface is an
         * IKeepAliveService is returned directly, so no parceling takes place.
         */
        public static IKeepAliveService asInterface(final IBinder obj) {
            IKeepAliveService keepAliveService = null;
            if (obj == null) {
                keepAliveService = null;
            } else {
                IInterface iin = obj.queryLocalInterface(IKeepAliveService.KeepAliveStub.DESCRIPTOR);
                if (iin != null && iin instanceof IKeepAliveService) {
                    keepAliveService = (IKeepAliveService) iin;
                } else {
                    keepAliveService = new IKeepAliveService.KeepAliveStub.KeepAliveProxy(obj);
                }
            }
            return keepAliveService;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                // Answers interface queries with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IKeepAliveService.KeepAliveStub.DESCRIPTOR);
                    return true;
                }

                // enforceInterface throws SecurityException when the token differs from
                // DESCRIPTOR, so the literal the proxy writes must stay identical.
                case TRANSACTION_stopForeground: {
                    data.enforceInterface(IKeepAliveService.KeepAliveStub.DESCRIPTOR);
                    this.stopForeground();
                    reply.writeNoException();
                }
                    return true;
            }

            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void stopForeground() throws RemoteException;

}
