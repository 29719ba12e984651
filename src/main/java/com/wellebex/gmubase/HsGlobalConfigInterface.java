/*
 * Defines a two-method string key/value binder contract and its plumbing. Callers turn an IBinder
 * into the interface through Stub.asInterface. That yields either the in-process Stub itself or a
 * Proxy that writes the arguments into a Parcel and calls transact. On the receiving side,
 * Stub.onTransact reads the same fields in the same order and calls the concrete readData or
 * setData. A process-wide fallback, set once, handles the call when transact reports the code was
 * not handled.
 */
package com.wellebex.gmubase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HsGlobalConfigInterface extends IInterface {
    String readData(String key) throws RemoteException;

    void setData(String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements HsGlobalConfigInterface {
        /**
         * Written first into every request and checked by enforceInterface in onTransact, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.wellebex.gmubase.HsGlobalConfigInterface";
        /**
         * Codes 1 and 2 are also written as literals in the Proxy and in onTransact, so all three
         * places must change together.
         */
        static final int TRANSACTION_readData = 1;
        static final int TRANSACTION_setData = 2;

        private static class Proxy implements HsGlobalConfigInterface {
            /**
             * Fallback shared by every Proxy in the process; it is written only through
             * Stub.setDefaultImpl.
             */
            public static HsGlobalConfigInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String readData(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a fallback is set, is the call routed to the fallback instead of
                    // reading the reply.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readData(key);
                    }
                    // Rethrows any exception the remote side recorded in the reply before the
                    // string result is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both parcels come from a pool and go back in finally, whether the call
                    // succeeds, falls back or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setData(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    // This is the inverse of the test in readData: a handled transaction, or no
                    // fallback, means the reply is checked for a remote exception; otherwise the
                    // fallback receives the call.
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setData(key, value);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface can return it
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static HsGlobalConfigInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local Stub, in which case calls skip parceling; a
            // remote binder gets a new Proxy on each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof HsGlobalConfigInterface)) {
                return new Proxy(obj);
            }
            return (HsGlobalConfigInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: the key, and for code
                    // 2 the value after it.
                    String _result = readData(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    setData(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(HsGlobalConfigInterface impl) {
            // A second call throws even with the same object; a null argument returns false and
            // leaves the slot empty, so it can still be set later.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static HsGlobalConfigInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: reads yield null, writes are dropped and it has no binder.
     */
    class Default implements HsGlobalConfigInterface {
        public IBinder asBinder() {
            return null;
        }

        public String readData(String key) throws RemoteException {
            return null;
        }

        public void setData(String key, String value) throws RemoteException {
        }
    }
}
