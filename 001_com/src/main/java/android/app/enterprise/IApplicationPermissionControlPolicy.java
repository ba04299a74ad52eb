/*
 * Defines a Binder IPC contract for managing per-permission package lists and querying an
 * application's permissions, plus the Stub and Proxy that carry each call across processes. A
 * client gets an implementation through Stub.asInterface. Across processes that is a Proxy, which
 * writes the interface token, a ContextInfo presence flag and body, then the call's arguments into
 * a Parcel, and sends it with a fixed transaction code. On the serving side, Stub.onTransact
 * checks the token, reads the same fields in the same order, calls the concrete method, and writes
 * a no-exception marker followed by the result. Proxy and Stub share only the descriptor string
 * and the transaction codes, and both sides must agree on them.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

import java.util.List;

/**
 * Every method takes a ContextInfo that may be null. A remote implementation receives it rebuilt
 * from the Parcel, or null when the caller passed null.
 */
public interface IApplicationPermissionControlPolicy
    extends IInterface {
  /**
   * Proxy and Stub carry the boolean result as an int, 1 for true and 0 for false, and the Proxy
   * treats any nonzero int as true.
   */
  boolean addPackagesToPermissionBlackList(ContextInfo contextInfo, String permission, List<String> packageList)
      throws RemoteException;

  boolean addPackagesToPermissionWhiteList(ContextInfo contextInfo, String permission, List<String> packageList)
      throws RemoteException;

  /**
   * The clear calls send only the ContextInfo, so the serving side gets no permission or package
   * argument.
   */
  boolean clearPackagesFromPermissionBlackList(ContextInfo contextInfo)
      throws RemoteException;

  boolean clearPackagesFromPermissionWhiteList(ContextInfo contextInfo)
      throws RemoteException;

  List<String> getApplicationGrantedPermissions(ContextInfo contextInfo, String packageName)
      throws RemoteException;

  /**
   * Elements travel as AppPermissionControlInfo objects through that type's own Parcel methods,
   * not as strings.
   */
  List<AppPermissionControlInfo> getPackagesFromPermissionBlackList(ContextInfo contextInfo)
      throws RemoteException;

  List<AppPermissionControlInfo> getPackagesFromPermissionWhiteList(ContextInfo contextInfo)
      throws RemoteException;

  /**
   * Over IPC a null result arrives as null rather than as an empty list, because writeStringList
   * and createStringArrayList keep null distinct from empty.
   */
  List<String> getPermissionBlockedList(ContextInfo contextInfo, String packageName, List<String> permissionList)
      throws RemoteException;

  boolean removePackagesFromPermissionBlackList(ContextInfo contextInfo, String permission, List<String> packageList)
      throws RemoteException;

  boolean removePackagesFromPermissionWhiteList(ContextInfo contextInfo, String permission, List<String> packageList)
      throws RemoteException;

  /**
   * Concrete services extend Stub and implement the ten methods, and onTransact dispatches each
   * incoming code to one of them.
   */
  public static abstract class Stub
      extends Binder
      implements IApplicationPermissionControlPolicy {
    /**
     * Identifies the interface in interface tokens, local lookups and descriptor replies. The same
     * literal is repeated inline throughout, so any change must reach every copy and the remote
     * peer.
     */
    private static final String DESCRIPTOR = "android.app.enterprise.IApplicationPermissionControlPolicy";
    /**
     * Codes do not follow declaration order: the black-list add, remove, get and clear calls take
     * 1 to 4, the white-list ones take 5 to 8, then 9 and 10. The Proxy's transact calls and the
     * onTransact cases must use the same number for each method, or calls reach the wrong method.
     */
    static final int TRANSACTION_addPackagesToPermissionBlackList = 1;
    static final int TRANSACTION_addPackagesToPermissionWhiteList = 5;
    static final int TRANSACTION_clearPackagesFromPermissionBlackList = 4;
    static final int TRANSACTION_clearPackagesFromPermissionWhiteList = 8;
    static final int TRANSACTION_getApplicationGrantedPermissions = 10;
    static final int TRANSACTION_getPackagesFromPermissionBlackList = 3;
    static final int TRANSACTION_getPackagesFromPermissionWhiteList = 7;
    static final int TRANSACTION_getPermissionBlockedList = 9;
    static final int TRANSACTION_removePackagesFromPermissionBlackList = 2;
    static final int TRANSACTION_removePackagesFromPermissionWhiteList = 6;

    public Stub() {
      // Registering this object under the descriptor makes queryLocalInterface return it, which
      // lets asInterface skip the Proxy for callers in the same process.
      attachInterface(this, "android.app.enterprise.IApplicationPermissionControlPolicy");
    }

    /**
     * Returns null for a null binder, and the object itself when it lives in this process and
     * implements the interface. Otherwise it returns a new Proxy wrapping the binder, so each
     * lookup on a remote binder creates a fresh Proxy.
     */
    public static IApplicationPermissionControlPolicy asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
      if ((localInterface != null) && ((localInterface instanceof IApplicationPermissionControlPolicy))) {
        return (IApplicationPermissionControlPolicy) localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Each case first enforces the interface token, which throws SecurityException if the caller
     * wrote a different descriptor. It then reads arguments in exactly the order the Proxy wrote
     * them; reading out of order would misparse the rest of the Parcel.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        default:
          // Codes with no case here fall through to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        // INTERFACE_TRANSACTION
        case 1598968902:
          // Answers a descriptor query without checking a token, so a peer can learn which
          // interface this binder serves.
          reply.writeString("android.app.enterprise.IApplicationPermissionControlPolicy");
          return true;
        case 1: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          // A leading int of 0 means the caller sent no ContextInfo, and null is passed on. Any
          // other value means a ContextInfo body follows immediately.
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          // Java evaluates arguments left to right, so the permission string is read before the
          // package list, matching the Proxy's write order.
          boolean result = addPackagesToPermissionBlackList(contextInfo, data.readString(), data.createStringArrayList());
          // The no-exception marker must come before the result because the Proxy calls
          // readException before it reads the int.
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 2: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          boolean result = removePackagesFromPermissionBlackList(contextInfo, data.readString(), data.createStringArrayList());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 3: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          List result = getPackagesFromPermissionBlackList(contextInfo);
          reply.writeNoException();
          // Written as a typed list so the Proxy can rebuild each element with
          // AppPermissionControlInfo.CREATOR; a null list is sent as a null marker.
          reply.writeTypedList(result);
          return true;
        }
        case 4: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          boolean result = clearPackagesFromPermissionBlackList(contextInfo);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 5: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          boolean result = addPackagesToPermissionWhiteList(contextInfo, data.readString(), data.createStringArrayList());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 6: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          boolean result = removePackagesFromPermissionWhiteList(contextInfo, data.readString(), data.createStringArrayList());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 7: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          // Same typed-list reply as code 3, so both list getters are decoded identically on the
          // Proxy side.
          List result = getPackagesFromPermissionWhiteList(contextInfo);
          reply.writeNoException();
          reply.writeTypedList(result);
          return true;
        }
        case 8: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          boolean result = clearPackagesFromPermissionWhiteList(contextInfo);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 9: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          // After the context, only the package name and the permission list are read, in the
          // order the Proxy's getPermissionBlockedList writes them. The result goes back as a
          // plain string list.
          List result = getPermissionBlockedList(contextInfo, data.readString(), data.createStringArrayList());
          reply.writeNoException();
          reply.writeStringList(result);
          return true;
        }
        case 10: {
          data.enforceInterface("android.app.enterprise.IApplicationPermissionControlPolicy");
          ContextInfo contextInfo = null;
          if (data.readInt() != 0) {
            contextInfo = ContextInfo.CREATOR.createFromParcel(data);
          }
          // Unlike code 9, this call carries no list argument, so only one string follows the
          // context.
          List result = getApplicationGrantedPermissions(contextInfo, data.readString());
          reply.writeNoException();
          reply.writeStringList(result);
          return true;
        }
      }
    }

    /**
     * Runs in the caller's process and turns each method into one transact call on mRemote. Flags
     * of 0 make each call synchronous, so it blocks until the reply arrives.
     */
    private static class Proxy
        implements IApplicationPermissionControlPolicy {
      /**
       * The remote binder, which asBinder returns so the Proxy can be handed on as the binder
       * itself.
       */
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public boolean addPackagesToPermissionBlackList(ContextInfo contextInfo, String permission, List<String> packageList)
          throws RemoteException {
        // Starts true and becomes false only when the reply int is 0; a reply of 1, or any other
        // nonzero value, yields true. If transact or readException throws, the exception
        // propagates and this value is never returned.
        boolean result = true;
        // Both Parcels come from the shared pool and are recycled in finally, so they go back even
        // when transact or readException throws. Neither may be used after recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          // Writes the presence flag that the Stub checks before reading a ContextInfo; passing
          // null writes only the 0 flag.
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(permission);
          data.writeStringList(packageList);
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the serving side recorded in the reply, before any result is
          // read.
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean addPackagesToPermissionWhiteList(ContextInfo contextInfo, String permission, List<String> packageList)
          throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(permission);
          data.writeStringList(packageList);
          // Code 5 must match the addPackagesToPermissionWhiteList case in onTransact.
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public boolean clearPackagesFromPermissionBlackList(ContextInfo contextInfo)
          throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // No string or list follows the context, matching case 4, which reads only the
          // ContextInfo.
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean clearPackagesFromPermissionWhiteList(ContextInfo contextInfo)
          throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Code 8 must line up with the clearPackagesFromPermissionWhiteList case on the serving
          // side.
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public List<String> getApplicationGrantedPermissions(ContextInfo contextInfo, String packageName)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(packageName);
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
          // The list is built before finally recycles the reply, so the returned list does not
          // depend on the Parcel afterwards.
          List result = reply.createStringArrayList();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Reports the same descriptor the Stub uses, without making a binder call.
       */
      public String getInterfaceDescriptor() {
        return "android.app.enterprise.IApplicationPermissionControlPolicy";
      }

      public List<AppPermissionControlInfo> getPackagesFromPermissionBlackList(ContextInfo contextInfo)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          // Rebuilds each element with AppPermissionControlInfo.CREATOR, mirroring writeTypedList
          // in the Stub; a null list written by the Stub arrives as null.
          List result = reply.createTypedArrayList(AppPermissionControlInfo.CREATOR);
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public List<AppPermissionControlInfo> getPackagesFromPermissionWhiteList(ContextInfo contextInfo)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          List result = reply.createTypedArrayList(AppPermissionControlInfo.CREATOR);
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> getPermissionBlockedList(ContextInfo contextInfo, String packageName, List<String> permissionList)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(packageName);
          // The permission list goes after the package name, the order in which case 9 reads them.
          data.writeStringList(permissionList);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          List result = reply.createStringArrayList();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean removePackagesFromPermissionBlackList(ContextInfo contextInfo, String permission, List<String> packageList)
          throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(permission);
          data.writeStringList(packageList);
          // Code 2 pairs this method with the removePackagesFromPermissionBlackList case in
          // onTransact.
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean removePackagesFromPermissionWhiteList(ContextInfo contextInfo, String permission, List<String> packageList)
          throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.app.enterprise.IApplicationPermissionControlPolicy");
          if (contextInfo != null) {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(permission);
          data.writeStringList(packageList);
          // Code 6 selects removePackagesFromPermissionWhiteList on the serving side. The result
          // follows the same rule as the other boolean calls: 0 is false and anything else is
          // true.
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
