/*
 * Defines a Binder remote interface for a policy service, along with the two sides that carry its
 * calls between processes. A client gets an implementation through Stub.asInterface. Inside the
 * service's own process that is the local object; elsewhere it is a Proxy, which writes each
 * call's arguments into a Parcel and sends them with a numeric transaction code. On the service
 * side, Stub.onTransact reads the arguments back in the same order, calls the abstract method the
 * service implements, and writes a no-exception marker plus any result into the reply. Proxy and
 * Stub must agree exactly on codes, argument order and types.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDataFadePolicy
  extends IInterface
{
  /**
   * The four ints and the string array are sent in that order; the result crosses the wire as an
   * int, and any nonzero value becomes true.
   */
  public abstract boolean addDatafadeWipeTask(int arg1, int arg2, int arg3, int arg4, String[] stringArgs)
    throws RemoteException;
  
  public abstract boolean deleteDatafadeWipeTask(int taskId)
    throws RemoteException;
  
  public abstract DatafadeInfo[] getDatafadeWipeInfoList(int arg)
    throws RemoteException;
  
  /**
   * The callback travels as a Binder object so the service can call back into the client process;
   * a null callback is sent as a null binder.
   */
  public abstract void registerDatafadeWipeCallback(IDatafadeWipeCallback callback)
    throws RemoteException;
  
  public abstract boolean startDatafadeWipe()
    throws RemoteException;
  
  public abstract boolean stopDatafadeWipe()
    throws RemoteException;
  
  public abstract void unregisterDatafadeWipeCallback(IDatafadeWipeCallback callback)
    throws RemoteException;
  
  /**
   * A service extends Stub and implements the seven methods; Binder hands each incoming call to
   * onTransact.
   */
  public static abstract class Stub
    extends Binder
    implements IDataFadePolicy
  {
    /**
     * Every Proxy call writes this token first, and enforceInterface in onTransact checks it, so a
     * call meant for another interface fails instead of having its arguments misread.
     */
    private static final String DESCRIPTOR = "android.app.enterprise.IDataFadePolicy";
    /**
     * The codes start at 1 but do not follow declaration order: start is 1 and stop is 2. Changing
     * any value breaks callers that still use the old numbering.
     */
    static final int TRANSACTION_addDatafadeWipeTask = 3;
    static final int TRANSACTION_deleteDatafadeWipeTask = 4;
    static final int TRANSACTION_getDatafadeWipeInfoList = 5;
    static final int TRANSACTION_registerDatafadeWipeCallback = 6;
    static final int TRANSACTION_startDatafadeWipe = 1;
    static final int TRANSACTION_stopDatafadeWipe = 2;
    static final int TRANSACTION_unregisterDatafadeWipeCallback = 7;
    
    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in asInterface find this object
      // when the caller is in the same process.
      attachInterface(this, "android.app.enterprise.IDataFadePolicy");
    }
    
    public static IDataFadePolicy asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Same-process callers get the object itself and skip parceling; the instanceof check
      // rejects a different interface registered under the same descriptor.
      IInterface localInterface = binder.queryLocalInterface("android.app.enterprise.IDataFadePolicy");
      if ((localInterface != null) && ((localInterface instanceof IDataFadePolicy))) {
        return (IDataFadePolicy)localInterface;
      }
      // For a remote binder, each method becomes a transact call through the wrapper.
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        // Codes not listed here go to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
      // Interface transaction: answer with the descriptor
      case 1598968902: 
        reply.writeString("android.app.enterprise.IDataFadePolicy");
        return true;
      case 1: 
        // Each case checks the interface token first, then reads arguments in exactly the order
        // the Proxy wrote them.
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        boolean started = startDatafadeWipe();
        reply.writeNoException();
        // Booleans go out as 1 or 0 because the Proxy reads an int, not a boolean.
        reply.writeInt(started ? 1 : 0);
        return true;
      case 2: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        boolean stopped = stopDatafadeWipe();
        reply.writeNoException();
        reply.writeInt(stopped ? 1 : 0);
        return true;
      case 3: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        // The four ints are read before the string array; createStringArray gives null if the
        // Proxy wrote a null array.
        int arg1 = data.readInt();
        int arg2 = data.readInt();
        int arg3 = data.readInt();
        int arg4 = data.readInt();
        String[] stringArgs = data.createStringArray();
        boolean added = addDatafadeWipeTask(arg1, arg2, arg3, arg4, stringArgs);
        reply.writeNoException();
        reply.writeInt(added ? 1 : 0);
        return true;
      case 4: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        boolean deleted = deleteDatafadeWipeTask(data.readInt());
        reply.writeNoException();
        // Uses the same 1 or 0 encoding as the other boolean replies.
        int deletedValue = 0;
        if (deleted) {
          deletedValue = 1;
        }
        reply.writeInt(deletedValue);
        return true;
      case 5: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        DatafadeInfo[] infoList = getDatafadeWipeInfoList(data.readInt());
        reply.writeNoException();
        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the elements as a return value; a null
        // array is written as null, and the Proxy reads it back as null.
        reply.writeTypedArray(infoList, 1);
        return true;
      case 6: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        // Rebuilds a callback from the received binder; asInterface returns null for a null
        // binder, so the implementation can receive null.
        registerDatafadeWipeCallback(IDatafadeWipeCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7: 
        data.enforceInterface("android.app.enterprise.IDataFadePolicy");
        unregisterDatafadeWipeCallback(IDatafadeWipeCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements IDataFadePolicy
    {
      /**
       * All calls go through transact on this binder of the remote service.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public boolean addDatafadeWipeTask(int arg1, int arg2, int arg3, int arg4, String[] stringArgs)
        throws RemoteException
      {
        // Both parcels come from a pool and are recycled in the finally block, even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        int replyValue;
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          data.writeInt(arg1);
          data.writeInt(arg2);
          data.writeInt(arg3);
          data.writeInt(arg4);
          data.writeStringArray(stringArgs);
          // Flag 0 makes this a two-way call, so the thread waits for the reply before reading it.
          this.mRemote.transact(3, data, reply, 0);
          // Rethrows an exception that the service reported in the reply, before the result int is
          // read.
          reply.readException();
          replyValue = reply.readInt();
          // Any nonzero reply counts as true: 1 gives true, 0 gives false.
          if (replyValue != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public boolean deleteDatafadeWipeTask(int taskId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        int replyValue;
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          data.writeInt(taskId);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          replyValue = reply.readInt();
          if (replyValue != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public DatafadeInfo[] getDatafadeWipeInfoList(int arg)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          data.writeInt(arg);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // Rebuilds each element with DatafadeInfo.CREATOR, matching writeTypedArray on the Stub
          // side.
          DatafadeInfo[] infoList = reply.createTypedArray(DatafadeInfo.CREATOR);
          return infoList;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        // Returns the same token that the Stub checks with enforceInterface.
        return "android.app.enterprise.IDataFadePolicy";
      }
      
      public void registerDatafadeWipeCallback(IDatafadeWipeCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          // Passes the callback's binder so the service can reach it; a null callback is sent as a
          // null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean startDatafadeWipe()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        int replyValue;
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          // Only the token is written, since start takes no arguments; the reply holds the status
          // and one int.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          replyValue = reply.readInt();
          if (replyValue != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean stopDatafadeWipe()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        int replyValue;
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          // Like start, only the token is sent, under code 2.
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          replyValue = reply.readInt();
          if (replyValue != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterDatafadeWipeCallback(IDatafadeWipeCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDataFadePolicy");
          // Sends the binder of the callback to remove; in case 7 the service turns it back into a
          // callback with asInterface.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
