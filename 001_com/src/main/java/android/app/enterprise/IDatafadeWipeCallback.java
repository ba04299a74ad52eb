/*
 * Defines a one-method Binder callback that delivers a task id, a message string and a state int,
 * with a Stub that receives the call and a Proxy that sends it. The IDataFadePolicy Stub turns a
 * binder that a client registers into this interface through asInterface. Calls made on that
 * object then reach the client's Stub subclass with the three values in the same order.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDatafadeWipeCallback
  extends IInterface
{
  public abstract void onIDatafadeWipeTaskStateChanged(int taskId, String message, int state)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IDatafadeWipeCallback
  {
    private static final String DESCRIPTOR = "android.app.enterprise.IDatafadeWipeCallback";
    static final int TRANSACTION_onIDatafadeWipeTaskStateChanged = 1;
    
    public Stub()
    {
      attachInterface(this, "android.app.enterprise.IDatafadeWipeCallback");
    }
    
    public static IDatafadeWipeCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("android.app.enterprise.IDatafadeWipeCallback");
      if ((localInterface != null) && ((localInterface instanceof IDatafadeWipeCallback))) {
        return (IDatafadeWipeCallback)localInterface;
      }
      // A callback registered from another process is wrapped here, so the policy side reaches it
      // through this Proxy.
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
        reply.writeString("android.app.enterprise.IDatafadeWipeCallback");
        return true;
      case 1: 
        data.enforceInterface("android.app.enterprise.IDatafadeWipeCallback");
        // Reads the task id, the message and the state in the order the Proxy writes them; the
        // message may be null.
        onIDatafadeWipeTaskStateChanged(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements IDatafadeWipeCallback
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
        return "android.app.enterprise.IDatafadeWipeCallback";
      }
      
      public void onIDatafadeWipeTaskStateChanged(int taskId, String message, int state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.app.enterprise.IDatafadeWipeCallback");
          data.writeInt(taskId);
          data.writeString(message);
          data.writeInt(state);
          // Flags 0 makes this a blocking call: the sender waits until the client's method
          // returns, and readException rethrows any exception written there.
          this.mRemote.transact(1, data, reply, 0);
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
