/*
 * Defines a Binder interface with one call, commandOutput(id, lines), which returns an int,
 * together with its Stub and Proxy. The receiving side subclasses Stub and implements
 * commandOutput, and onTransact unpacks each incoming parcel and calls it. The calling side gets
 * an IRootRequestCallback from asInterface. In the same process that is the object itself;
 * otherwise it is a Proxy that parcels the arguments. Both sides must use the same descriptor and
 * write and read the int before the string array.
 */
package com.tellaza.quicktouch.service.screenshot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 获取root权限的callback接口
 */
public interface IRootRequestCallback extends IInterface {
	
    static abstract class Stub extends Binder implements IRootRequestCallback {

        private static final String DESCRIPTOR = "com.tellaza.quicktouch.service.screenshot.IRootRequestCallback";

        static final int TRANSACTION_commandOutput = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // find it in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRootRequestCallback asInterface(IBinder obj) {
            
            // A null binder gives a null callback rather than a Proxy.
            if (obj == null) {
                return null;
            }
            
            // A hit means the binder is a local Stub, so calls go straight to it without
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRootRequestCallback) {
                return (IRootRequestCallback) iin;
            }
            
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            
            // INTERFACE_TRANSACTION answers a descriptor query, and unknown codes fall through to
            // Binder's default handling.
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_commandOutput: {
                // Checks the token the Proxy wrote with writeInterfaceToken; a mismatched caller
                // is rejected before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String[] _arg1;
                _arg1 = data.createStringArray();
                int _result = this.commandOutput(_arg0, _arg1);
                // The no-exception header must come before the result, because the Proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRootRequestCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int commandOutput(int id, String[] line) throws RemoteException {
                
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeStringArray(line);
                    mRemote.transact(Stub.TRANSACTION_commandOutput, _data,
                            _reply, 0);
                    // Rethrows an exception the remote side wrote in place of a result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public abstract int commandOutput(int id, String[] line) throws RemoteException;
}
