/*
 * Defines a Binder callback interface that reports the progress of a firmware update to a listener
 * in another process: the update package copy starting and finishing, verification starting,
 * per-file verification progress and finishing, the update starting, and errors as text. Stub is
 * the receiving side: onTransact reads each incoming Parcel and calls the matching abstract
 * method. Proxy is the sending side: each call writes the descriptor and any argument into a
 * Parcel and sends it one-way through the wrapped IBinder. Both sides rely on the shared
 * DESCRIPTOR string and TRANSACTION_ codes, so they must agree exactly.
 */
package com.android.server.firmwareupdate;

import android.os.IBinder;

public interface IFirmwareUpdateListener extends android.os.IInterface
{
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends android.os.Binder implements com.android.server.firmwareupdate.IFirmwareUpdateListener
  {
    /**
     * The Proxy writes this token first in every call and the Stub checks it, so it must be
     * identical in both processes.
     */
    private static final java.lang.String DESCRIPTOR = "com.android.server.firmwareupdate.IFirmwareUpdateListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return it
      // directly when caller and listener share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.android.server.firmwareupdate.IFirmwareUpdateListener interface,
     * generating a proxy if needed.
     */
    public static com.android.server.firmwareupdate.IFirmwareUpdateListener asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null listener rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      // A local match is used as is, so no Parcel is created; a remote binder gives null here and
      // falls through to a new Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.android.server.firmwareupdate.IFirmwareUpdateListener))) {
        return ((com.android.server.firmwareupdate.IFirmwareUpdateListener)iin);
      }
      return new com.android.server.firmwareupdate.IFirmwareUpdateListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          // Answers the standard descriptor query so a peer can learn which interface this binder
          // implements.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_updatePackageCopyStarted: {
          // Throws a SecurityException if the Parcel's token is not DESCRIPTOR, so a mismatched
          // sender never reaches the callback.
          data.enforceInterface(DESCRIPTOR);
          // No reply is written because every call arrives one-way and the sender passes no reply
          // Parcel.
          this.updatePackageCopyStarted();
          return true;
        }
        case TRANSACTION_updatePackageCopyFinished: {
          data.enforceInterface(DESCRIPTOR);
          this.updatePackageCopyFinished();
          return true;
        }
        case TRANSACTION_verifyStarted: {
          data.enforceInterface(DESCRIPTOR);
          this.verifyStarted();
          return true;
        }
        case TRANSACTION_verifyProgress: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // The int follows the token, matching the order in which Proxy.verifyProgress wrote it.
          _arg0 = data.readInt();
          this.verifyProgress(_arg0);
          return true;
        }
        case TRANSACTION_verifyFinished: {
          data.enforceInterface(DESCRIPTOR);
          this.verifyFinished();
          return true;
        }
        case TRANSACTION_updateStarted: {
          data.enforceInterface(DESCRIPTOR);
          this.updateStarted();
          return true;
        }
        case TRANSACTION_onError: {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // Read back exactly as written, so a null error sent by the Proxy arrives as null.
          _arg0 = data.readString();
          this.onError(_arg0);
          return true;
        }
      }
      // Codes not handled above go to the Binder base class.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.android.server.firmwareupdate.IFirmwareUpdateListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void updatePackageCopyStarted() throws android.os.RemoteException
      {
        // The Parcel comes from a shared pool; the finally block returns it even when transact
        // throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // FLAG_ONEWAY with a null reply means transact does not wait for the listener to run,
          // and an exception thrown inside the listener does not come back to this caller.
          mRemote.transact(Stub.TRANSACTION_updatePackageCopyStarted, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void updatePackageCopyFinished() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_updatePackageCopyFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void verifyStarted() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_verifyStarted, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void verifyProgress(int current_file_number) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Written after the token, in the order onTransact reads it.
          _data.writeInt(current_file_number);
          mRemote.transact(Stub.TRANSACTION_verifyProgress, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void verifyFinished() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_verifyFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void updateStarted() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_updateStarted, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onError(java.lang.String error) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeString accepts null, and onTransact reads it back as null.
          _data.writeString(error);
          mRemote.transact(Stub.TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * The codes are consecutive from FIRST_CALL_TRANSACTION; for example verifyProgress is
     * FIRST_CALL_TRANSACTION + 3. Reordering them changes which method a peer built with the old
     * numbering invokes.
     */
    static final int TRANSACTION_updatePackageCopyStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_updatePackageCopyFinished = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_verifyStarted = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_verifyProgress = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_verifyFinished = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_updateStarted = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 6);
  }
  public void updatePackageCopyStarted() throws android.os.RemoteException;
  public void updatePackageCopyFinished() throws android.os.RemoteException;
  public void verifyStarted() throws android.os.RemoteException;
  /**
   * The file number is passed through unchanged; neither side checks its range.
   */
  public void verifyProgress(int current_file_number) throws android.os.RemoteException;
  public void verifyFinished() throws android.os.RemoteException;
  public void updateStarted() throws android.os.RemoteException;
  /**
   * The error text may be null when the sender passes null.
   */
  public void onError(java.lang.String error) throws android.os.RemoteException;
}
