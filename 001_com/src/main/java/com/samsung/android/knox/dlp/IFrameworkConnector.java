/*
 * Carries four calls across a Binder connection: one that configures file handling with an on/off
 * flag and an option number, and three that delete data for a package, return a DLPConfig for a
 * package, or remove files. Stub runs in the serving process. It reads each incoming Parcel by
 * transaction code and calls the matching abstract method. Proxy runs in the calling process. It
 * writes the same arguments in the same order and reads the reply back. Both sides must agree on
 * the descriptor string, the codes and the field order.
 */
package com.samsung.android.knox.dlp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IFrameworkConnector
  extends IInterface
{
  /**
   * Returns nothing, so its reply carries only the exception status.
   */
  public abstract void configureDLPFileHandling(boolean enable, int option)
    throws RemoteException;
  
  public abstract boolean deletePackageData(String packageName)
    throws RemoteException;
  
  public abstract DLPConfig getDLPConfig(String packageName)
    throws RemoteException;
  
  public abstract boolean removeDLPFiles(boolean removeAll)
    throws RemoteException;
  
  /**
   * The constructor registers this object under the descriptor, so asInterface in the same process
   * returns it directly instead of a Proxy.
   */
  public static abstract class Stub
    extends Binder
    implements IFrameworkConnector
  {
    private static final String DESCRIPTOR = "com.samsung.android.knox.dlp.IFrameworkConnector";
    /**
     * Proxy repeats these codes as literals in its transact calls, so changing one here means
     * changing it there too.
     */
    static final int TRANSACTION_configureDLPFileHandling = 2;
    static final int TRANSACTION_deletePackageData = 4;
    static final int TRANSACTION_getDLPConfig = 1;
    static final int TRANSACTION_removeDLPFiles = 3;
    
    public Stub()
    {
      attachInterface(this, "com.samsung.android.knox.dlp.IFrameworkConnector");
    }
    
    /**
     * A null binder gives null. A binder whose local interface is found returns the implementation
     * itself and skips parceling. Any other binder is wrapped in a Proxy.
     */
    public static IFrameworkConnector asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.samsung.android.knox.dlp.IFrameworkConnector");
      if ((localInterface != null) && ((localInterface instanceof IFrameworkConnector))) {
        return (IFrameworkConnector)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case checks the interface token before reading, reads arguments in the order Proxy
     * wrote them, and writes writeNoException before any result so that the caller's readException
     * finds a clean status.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // 1598968902 is the interface descriptor query transaction
      if (code != 1598968902)
      {
        switch (code)
        {
        default: 
          return super.onTransact(code, data, reply, flags);
        case 4: 
          data.enforceInterface("com.samsung.android.knox.dlp.IFrameworkConnector");
          boolean deleted = deletePackageData(data.readString());
          reply.writeNoException();
          reply.writeInt(deleted ? 1 : 0);
          return true;
        case 3: 
          data.enforceInterface("com.samsung.android.knox.dlp.IFrameworkConnector");
          // Booleans travel as ints, and any nonzero value counts as true, so 2 is read as true.
          boolean removeAll = false;
          if (data.readInt() != 0) {
            removeAll = true;
          }
          boolean removed = removeDLPFiles(removeAll);
          reply.writeNoException();
          reply.writeInt(removed ? 1 : 0);
          return true;
        case 2: 
          data.enforceInterface("com.samsung.android.knox.dlp.IFrameworkConnector");
          boolean enable = false;
          if (data.readInt() != 0) {
            enable = true;
          }
          // enable is read before option, which matches the proxy's write order; swapping the
          // reads would mix the two values.
          configureDLPFileHandling(enable, data.readInt());
          reply.writeNoException();
          return true;
        case 1: 
          data.enforceInterface("com.samsung.android.knox.dlp.IFrameworkConnector");
          DLPConfig config = getDLPConfig(data.readString());
          reply.writeNoException();
          // A 1 followed by the parcelable, or a lone 0 for null, lets the proxy tell whether a
          // config follows; flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
          if (config != null)
          {
            reply.writeInt(1);
            config.writeToParcel(reply, 1);
          }
          else
          {
            reply.writeInt(0);
          }
          return true;
        }
      }
      reply.writeString("com.samsung.android.knox.dlp.IFrameworkConnector");
      return true;
    }
    
    /**
     * Client-side marshalling; each method blocks on transact until the reply arrives.
     */
    private static class Proxy
      implements IFrameworkConnector
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public void configureDLPFileHandling(boolean enable, int option)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.dlp.IFrameworkConnector");
          data.writeInt(enable ? 1 : 0);
          data.writeInt(option);
          // Flags 0 makes the call synchronous, so reply is filled before transact returns.
          mRemote.transact(2, data, reply, 0);
          // Rethrows any exception the service wrote before any result is read.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean deletePackageData(String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.dlp.IFrameworkConnector");
          data.writeString(packageName);
          mRemote.transact(4, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          boolean deleted = false;
          if (result != 0) {
            deleted = true;
          }
          return deleted;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public DLPConfig getDLPConfig(String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.dlp.IFrameworkConnector");
          data.writeString(packageName);
          mRemote.transact(1, data, reply, 0);
          reply.readException();
          DLPConfig config;
          // Reads the null marker first; createFromParcel is called only when the service wrote 1.
          if (reply.readInt() != 0)
          {
            config = DLPConfig.CREATOR.createFromParcel(reply);
            return config;
          }
          config = null;
          return config;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.samsung.android.knox.dlp.IFrameworkConnector";
      }
      
      public boolean removeDLPFiles(boolean removeAll)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.dlp.IFrameworkConnector");
          data.writeInt(removeAll ? 1 : 0);
          mRemote.transact(3, data, reply, 0);
          reply.readException();
          // Any nonzero int from the service maps to true.
          int result = reply.readInt();
          boolean removed = false;
          if (result != 0) {
            removed = true;
          }
          return removed;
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
