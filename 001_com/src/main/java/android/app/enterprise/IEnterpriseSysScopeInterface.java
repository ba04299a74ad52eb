/*
 * Defines a Binder interface with one boolean query, along with the Stub that serves it and the
 * Proxy that calls it. A client obtains the interface through Stub.asInterface. Across processes,
 * the Proxy sends transaction 1 with only the interface token. The Stub's onTransact checks the
 * token, calls the subclass's isDeviceRooted and writes the answer back as an int.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IEnterpriseSysScopeInterface
  extends IInterface
{
  public abstract boolean isDeviceRooted()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IEnterpriseSysScopeInterface
  {
    private static final String DESCRIPTOR = "android.app.enterprise.IEnterpriseSysScopeInterface";
    /**
     * The only code the Stub dispatches besides the interface query; the Proxy sends the same
     * literal 1.
     */
    static final int TRANSACTION_isDeviceRooted = 1;
    
    public Stub()
    {
      attachInterface(this, "android.app.enterprise.IEnterpriseSysScopeInterface");
    }
    
    public static IEnterpriseSysScopeInterface asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("android.app.enterprise.IEnterpriseSysScopeInterface");
      if ((localInterface != null) && ((localInterface instanceof IEnterpriseSysScopeInterface))) {
        return (IEnterpriseSysScopeInterface)localInterface;
      }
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
        return super.onTransact(code, data, reply, flags);
      // Interface transaction: answer with the descriptor
      case 1598968902: 
        reply.writeString("android.app.enterprise.IEnterpriseSysScopeInterface");
        return true;
      case 1: 
        // Rejects a parcel whose token is not this descriptor before the query runs.
        data.enforceInterface("android.app.enterprise.IEnterpriseSysScopeInterface");
        boolean rooted = isDeviceRooted();
        reply.writeNoException();
        // Sent as 1 or 0; the Proxy maps any non-zero int back to true.
        reply.writeInt(rooted ? 1 : 0);
        return true;
      }
    }
    
    private static class Proxy
      implements IEnterpriseSysScopeInterface
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "android.app.enterprise.IEnterpriseSysScopeInterface";
      }
      
      public boolean isDeviceRooted()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        int replyValue;
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IEnterpriseSysScopeInterface");
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows an exception the service reported, so a failed query raises an error instead
          // of returning false.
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
    }
  }
}
