/*
 * Binder IPC contract with a single call, setBinder, which hands an IBinder to another process.
 * Stub is the receiving side: onTransact checks the interface token and unpacks the binder.
 * asInterface returns the local object when both sides share a process, and otherwise a
 * RemoteServiceProxy that writes the same token and binder into a Parcel and transacts
 * synchronously.
 */
package com.belrazo.binder.ui.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteNotificationService extends IInterface {

    void setBinder(IBinder activity) throws RemoteException;

    public abstract static class Stub extends Binder implements IRemoteNotificationService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns it
            // directly within the same process.
            this.attachInterface(this, "com.belrazo.binder.ui.notification.IRemoteNotificationService");
        }

        public static IRemoteNotificationService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // A non-null result means the binder lives in this process, so calls skip marshalling.
            IInterface iin = obj.queryLocalInterface("com.belrazo.binder.ui.notification.IRemoteNotificationService");
            if (iin != null && iin instanceof IRemoteNotificationService) {
                return (IRemoteNotificationService) iin;
            }
            return new RemoteServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query; the string must match the token the proxy
            // writes.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                return true;
            }
            case TRANSACTION_setBinder: {
                // enforceInterface throws a SecurityException when the caller wrote a different
                // token.
                data.enforceInterface("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                IBinder _arg0;
                _arg0 = data.readStrongBinder();
                this.setBinder(_arg0);
                // Writes an empty exception header, which the proxy's readException consumes
                // before returning.
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteServiceProxy implements IRemoteNotificationService {
            private IBinder remote;

            RemoteServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setBinder(IBinder _arg0) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                    _data.writeStrongBinder(_arg0);
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_setBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code. Proxy and stub both use this constant, so the codes agree on both
         * sides.
         */
        static final int TRANSACTION_setBinder = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
