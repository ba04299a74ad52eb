/*
 * Defines a Binder interface with one one-way callback that reports which tamper interface raised
 * an event. It includes the usual Stub for the receiving side, a Proxy for the sending side and a
 * no-op Default. A caller wraps a remote IBinder with Stub.asInterface, and calls on the returned
 * Proxy marshal the index into a Parcel and send it as transaction 1. On the receiving process,
 * Stub.onTransact unmarshals the index and calls the local eventTriggered. The default
 * implementation is static state shared by all proxies in the process and can be set only once.
 */
package com.android.server.trustfence;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITamperEventListener extends IInterface {

  void eventTriggered(int interfaceIndex) throws RemoteException;

  abstract class Stub extends Binder implements ITamperEventListener {

    private static final String DESCRIPTOR = "com.android.server.trustfence.ITamperEventListener";

    static final int TRANSACTION_eventTriggered = 1;

    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object within the same
      // process, so asInterface hands back the object itself instead of a proxy.
      this.attachInterface(this, "com.android.server.trustfence.ITamperEventListener");
    }

    public static ITamperEventListener asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A binder from the same process yields the local object; for a remote binder this is null,
      // which leads to wrapping it in a Proxy.
      IInterface iin = obj.queryLocalInterface("com.android.server.trustfence.ITamperEventListener");
      if ((iin != null) && (iin instanceof ITamperEventListener)) {
        return (ITamperEventListener) iin;
      }
      return new ITamperEventListener.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = "com.android.server.trustfence.ITamperEventListener";
      switch (code) {
        case 1:
        {
          // Rejects a parcel whose leading interface token differs from the descriptor the Proxy
          // writes first.
          data.enforceInterface(descriptor);
          int interfaceIndex = data.readInt();
          this.eventTriggered(interfaceIndex);
          // No reply is written because the Proxy sends this call one-way with a null reply
          // parcel.
          return true;
        }
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ITamperEventListener {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public java.lang.String getInterfaceDescriptor() {
        return "com.android.server.trustfence.ITamperEventListener";
      }

      /**
       * @param interfaceIndex: Index of interface which triggered event
       */
      @Override
      public void eventTriggered(int interfaceIndex) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.android.server.trustfence.ITamperEventListener");
          _data.writeInt(interfaceIndex);
          // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the receiver to run
          // eventTriggered.
          boolean _status = this.mRemote.transact(1, _data, null, 1);
          // Falls back to the default implementation only when transact reports the code was not
          // handled and a default has been set.
          if (_status || ITamperEventListener.Stub.getDefaultImpl() == null) {
            return;
          }
          ITamperEventListener.Stub.getDefaultImpl().eventTriggered(interfaceIndex);
        } finally {
          _data.recycle();
        }
      }

      public static ITamperEventListener sDefaultImpl;
    }

    public static boolean setDefaultImpl(ITamperEventListener impl) {
      // Once a default is stored, any later call throws, even with null; a null argument before
      // that stores nothing and returns false.
      if (ITamperEventListener.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        ITamperEventListener.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static ITamperEventListener getDefaultImpl() {
      return ITamperEventListener.Stub.Proxy.sDefaultImpl;
    }
  }

  /**
   * Ignores every event and returns no binder, so it can be passed to setDefaultImpl.
   */
  class Default implements ITamperEventListener {
    /**
     * @param interfaceIndex: Index of interface which triggered event
     */
    @Override
    public void eventTriggered(int interfaceIndex) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
