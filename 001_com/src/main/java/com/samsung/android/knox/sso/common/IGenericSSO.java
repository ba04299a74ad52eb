/*
 * Defines a Binder contract for remote single sign-on administration: enrolling a vendor, keeping
 * an allowed-package list, storing and fetching app tokens and user/device certificates, reading
 * and writing authentication configuration, brand data, web-service relays and password reset. A
 * client gets an implementation through Stub.asInterface. In the same process this is the service
 * object itself; otherwise it is a Proxy wrapping the remote binder. Each Proxy method writes the
 * descriptor and its arguments into a Parcel, sends them under a fixed transaction number, then
 * reads the exception status and the result. Stub.onTransact checks the descriptor, reads the same
 * fields in the same order, calls the abstract method a service subclass implements, and writes
 * the result back, so both sides must agree on every number and field order.
 */
package com.samsung.android.knox.sso.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.container.AuthenticationConfig;
import android.app.enterprise.sso.IGenericSSOCallback;
import com.samsung.android.knox.sso.config.GenericSSOConfig;
import com.samsung.android.knox.sso.config.WhiteListPackage;
import com.samsung.android.knox.sso.serviceprovider.WebServiceRequest;
import com.samsung.android.knox.sso.serviceprovider.WebServiceResponse;

import java.util.List;

/**
 * Every method throws RemoteException because, through a Proxy, the call crosses a process
 * boundary: the binder can die, or the remote side can raise an exception that readException
 * rethrows on the caller's thread. Most methods take a ContextInfo first, and it is sent as a
 * presence flag plus a parcel, so null is allowed and arrives as null.
 */
public interface IGenericSSO extends IInterface
{
  /**
   * Travels as code 10: presence flag and ContextInfo, then the package name string, then a
   * presence flag and the token. The int status is whatever the service implementation returns.
   */
  public abstract int addAppTokenToGenericSSO(ContextInfo contextInfo, String applicationPackage, TokenInfo appToken)
    throws RemoteException;

  public abstract int addUserAndDeviceCertToGenericSSO(ContextInfo contextInfo, TokenInfo userDeviceToken)
    throws RemoteException;

  /**
   * The list is sent with writeTypedList and rebuilt element by element on the service side with
   * the WhiteListPackage creator, so each element must be parcelable.
   */
  public abstract int addWhiteListPackages(ContextInfo contextInfo, List<WhiteListPackage> packages)
    throws RemoteException;

  /**
   * The byte array crosses as a length-prefixed blob; a null array is sent as length -1 and
   * arrives as null rather than as an empty array.
   */
  public abstract int configureSSOByFile(ContextInfo contextInfo, byte[] ssoParam)
    throws RemoteException;

  /**
   * Unlike addWhiteListPackages, removal takes plain package name strings rather than
   * WhiteListPackage objects.
   */
  public abstract int deleteWhiteListPackages(ContextInfo contextInfo, List<String> packages)
    throws RemoteException;

  public abstract int enrollSSOVendor(ContextInfo contextInfo, String vendorName, String vendorId, Bundle settings)
    throws RemoteException;

  public abstract int forceAuthenticate(ContextInfo contextInfo)
    throws RemoteException;

  /**
   * A null token from the service is encoded as flag 0 in the reply, and the proxy then returns
   * null without reading further.
   */
  public abstract TokenInfo getAppTokenFromGenericSSO(ContextInfo contextInfo, String applicationPackage)
    throws RemoteException;

  public abstract AuthenticationConfig getAuthenticationConfig(ContextInfo contextInfo)
    throws RemoteException;

  /**
   * Identifies its target by a bare container id instead of a ContextInfo, so the int is the first
   * field after the interface token.
   */
  public abstract AuthenticationConfig getAuthenticationConfigForContainer(int containerId)
    throws RemoteException;

  public abstract Bundle getCustomerBrandInfo(ContextInfo contextInfo)
    throws RemoteException;

  public abstract String getEnrolledSSOVendor(ContextInfo contextInfo)
    throws RemoteException;

  /**
   * Returns nothing in the reply beyond the exception status, so any token has to reach the caller
   * through the callback object, whose binder travels with writeStrongBinder. The refresh flag
   * crosses as int 1 or 0.
   */
  public abstract void getToken(ContextInfo contextInfo, boolean refresh, IGenericSSOCallback callback)
    throws RemoteException;

  public abstract TokenInfo getUserAndDeviceCertFromGenericSSO(ContextInfo contextInfo)
    throws RemoteException;

  /**
   * Same shape as getToken without the refresh flag. The reply holds no value, and the callback
   * binder is the only path for a result.
   */
  public abstract void getUserInfo(ContextInfo contextInfo, IGenericSSOCallback callback)
    throws RemoteException;

  public abstract List<String> getWhiteListPackages(ContextInfo contextInfo)
    throws RemoteException;

  /**
   * The boolean crosses as int 1 or 0, and the proxy treats any nonzero value as true.
   */
  public abstract boolean isNetworkAuthenticationEnforced(ContextInfo contextInfo)
    throws RemoteException;

  public abstract TokenInfo performUserAuthentication(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
    throws RemoteException;

  public abstract WebServiceResponse processWebServiceRequest(ContextInfo contextInfo, WebServiceRequest webServiceRequest)
    throws RemoteException;

  public abstract int removeAppTokenFromGenericSSO(ContextInfo contextInfo, String applicationPackage)
    throws RemoteException;

  public abstract int removeUserAndDeviceCertFromGenericSSO(ContextInfo contextInfo)
    throws RemoteException;

  public abstract boolean resetPassword(ContextInfo contextInfo)
    throws RemoteException;

  public abstract int setAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
    throws RemoteException;

  /**
   * On the wire the config comes first and the container id second, the reverse of
   * getAuthenticationConfigForContainer's lone int; both the proxy and onTransact rely on this
   * order.
   */
  public abstract int setAuthenticationConfigForContainer(AuthenticationConfig authenticationConfig, int containerId)
    throws RemoteException;

  public abstract int setCustomerBrandInfo(ContextInfo contextInfo, Bundle customerBrandInfo)
    throws RemoteException;

  /**
   * Returns void, so the caller learns only whether the service raised an exception. The two ints
   * are written before the optional config.
   */
  public abstract void setGenericSSOConfig(int actionType, int containerId, GenericSSOConfig ssoConfig)
    throws RemoteException;

  public abstract boolean setUpdatedAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
    throws RemoteException;

  public abstract int unenrollSSOVendor(ContextInfo contextInfo, String vendorName)
    throws RemoteException;

  /**
   * Void like setGenericSSOConfig. Success is the absence of an exception; there is no result
   * value.
   */
  public abstract void validateUserAuthentication(ContextInfo contextInfo, String authenticationType, String authenticationData)
    throws RemoteException;

  /**
   * The two strings are written type first, then data. The service reads them in that order, so
   * swapping arguments at a call site is not detected on the wire.
   */
  public abstract TokenInfo verifyUserAuthentication(ContextInfo contextInfo, String authenticationType, String authenticationData)
    throws RemoteException;

  /**
   * Service-side base: a subclass implements the abstract methods, and this class turns incoming
   * transactions into calls on them.
   */
  public static abstract class Stub extends Binder
    implements IGenericSSO
  {
    /**
     * Holds the descriptor used as the interface token. The methods below repeat the same text as
     * a literal rather than reading this field, so the field and every literal must stay
     * identical.
     */
    private static final String DESCRIPTOR = "com.samsung.android.knox.sso.common.IGenericSSO";
    /**
     * Transaction codes run from 1 to 30, each used once. onTransact's cases and the Proxy's
     * transact calls use literal numbers, not these constants, so renumbering a call means
     * changing the switch case and the proxy call together.
     */
    static final int TRANSACTION_addAppTokenToGenericSSO = 10;
    static final int TRANSACTION_addUserAndDeviceCertToGenericSSO = 11;
    static final int TRANSACTION_addWhiteListPackages = 5;
    static final int TRANSACTION_configureSSOByFile = 4;
    static final int TRANSACTION_deleteWhiteListPackages = 6;
    static final int TRANSACTION_enrollSSOVendor = 1;
    static final int TRANSACTION_forceAuthenticate = 8;
    static final int TRANSACTION_getAppTokenFromGenericSSO = 12;
    static final int TRANSACTION_getAuthenticationConfig = 25;
    static final int TRANSACTION_getAuthenticationConfigForContainer = 24;
    static final int TRANSACTION_getCustomerBrandInfo = 16;
    static final int TRANSACTION_getEnrolledSSOVendor = 3;
    static final int TRANSACTION_getToken = 17;
    static final int TRANSACTION_getUserAndDeviceCertFromGenericSSO = 13;
    static final int TRANSACTION_getUserInfo = 18;
    static final int TRANSACTION_getWhiteListPackages = 7;
    static final int TRANSACTION_isNetworkAuthenticationEnforced = 23;
    static final int TRANSACTION_performUserAuthentication = 20;
    static final int TRANSACTION_processWebServiceRequest = 19;
    static final int TRANSACTION_removeAppTokenFromGenericSSO = 14;
    static final int TRANSACTION_removeUserAndDeviceCertFromGenericSSO = 15;
    static final int TRANSACTION_resetPassword = 30;
    static final int TRANSACTION_setAuthenticationConfig = 26;
    static final int TRANSACTION_setAuthenticationConfigForContainer = 27;
    static final int TRANSACTION_setCustomerBrandInfo = 9;
    static final int TRANSACTION_setGenericSSOConfig = 28;
    static final int TRANSACTION_setUpdatedAuthenticationConfig = 29;
    static final int TRANSACTION_unenrollSSOVendor = 2;
    static final int TRANSACTION_validateUserAuthentication = 22;
    static final int TRANSACTION_verifyUserAuthentication = 21;

    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface find this object in the same process.
      // Without it, asInterface would wrap a local stub in a Proxy and marshal every call through
      // parcels.
      attachInterface(this, "com.samsung.android.knox.sso.common.IGenericSSO");
    }

    public static IGenericSSO asInterface(IBinder binder)
    {
      // A null binder, for instance when no service connection exists yet, yields null rather than
      // a Proxy, so callers must check the result.
      if (binder == null) {
        return null;
      }
      // queryLocalInterface returns the attached object only when the binder lives in this
      // process. The instanceof test rejects any other object registered under the same descriptor
      // before the cast.
      IInterface localInterface = binder.queryLocalInterface("com.samsung.android.knox.sso.common.IGenericSSO");
      if ((localInterface != null) && ((localInterface instanceof IGenericSSO))) {
        return (IGenericSSO)localInterface;
      }
      // Reached for a remote binder, or for a local one whose attached object is not an
      // IGenericSSO. From here every call is marshalled through parcels.
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      // The stub is its own binder, so passing it to another process hands out this object.
      return this;
    }

    /**
     * Dispatches on the code. Each case reads fields in exactly the order the matching Proxy
     * method writes them, invokes the implementation, then writes writeNoException followed by the
     * result. Handled codes return true. The implementation runs on a binder thread, not the
     * caller's thread.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        // Codes other than 1 to 30 and the interface query go to Binder's own handling, which
        // returns false for codes it does not recognise.
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION
      case 1598968902:
        // Answers the descriptor query with the interface name, so a remote binder can be
        // identified without calling any of the methods below.
        reply.writeString("com.samsung.android.knox.sso.common.IGenericSSO");
        return true;
      case 1:
      {
        // enforceInterface reads the token written by writeInterfaceToken and throws
        // SecurityException on a mismatch. A parcel meant for another interface is rejected before
        // any argument is read.
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        // Presence flag: a nonzero int means a ContextInfo follows, and 0 means null with nothing
        // more to read. For example, a proxy call with null contextInfo writes just 0, so the next
        // readString reads vendorName directly.
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        String vendorName = data.readString();
        String vendorId = data.readString();
        // The Bundle flag comes after both strings, matching the proxy's write order: token, flag,
        // ContextInfo, vendorName, vendorId, flag, Bundle.
        Bundle settings = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        int result = enrollSSOVendor(contextInfo, vendorName, vendorId, settings);
        // writeNoException must come before the result, because the proxy calls readException
        // before readInt. Without it the proxy would consume the result int as the exception
        // marker and read the wrong field.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The vendor name is read inline as an argument. This is safe because contextInfo has
        // already been consumed on the line above.
        int result = unenrollSSOVendor(contextInfo, data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 3:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        String vendor = getEnrolledSSOVendor(contextInfo);
        reply.writeNoException();
        // A null vendor string round-trips: writeString encodes null, and the proxy's readString
        // returns null.
        reply.writeString(vendor);
        return true;
      }
      case 4:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // createByteArray returns null when the proxy sent a null array, and otherwise a new array
        // of the sent length.
        int result = configureSSOByFile(contextInfo, data.createByteArray());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 5:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // createTypedArrayList rebuilds each element with the WhiteListPackage creator; a null
        // list from the proxy arrives as null.
        int result = addWhiteListPackages(contextInfo, data.createTypedArrayList(WhiteListPackage.CREATOR));
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 6:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // Plain strings, so createStringArrayList is used. A null list from the proxy arrives as
        // null.
        int result = deleteWhiteListPackages(contextInfo, data.createStringArrayList());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 7:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        List<String> packages = getWhiteListPackages(contextInfo);
        reply.writeNoException();
        // A null list from the implementation is written as length -1, and the proxy's
        // createStringArrayList turns it back into null.
        reply.writeStringList(packages);
        return true;
      }
      case 8:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        int result = forceAuthenticate(contextInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 9:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The brand Bundle is optional and guarded by its own presence flag after the ContextInfo.
        Bundle brandInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        int result = setCustomerBrandInfo(contextInfo, brandInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        String applicationPackage = data.readString();
        // The token is read after the package name string, mirroring the proxy, which writes the
        // string before the token flag.
        TokenInfo tokenInfo = data.readInt() != 0 ? TokenInfo.CREATOR.createFromParcel(data) : null;
        int result = addAppTokenToGenericSSO(contextInfo, applicationPackage, tokenInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 11:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        TokenInfo tokenInfo = data.readInt() != 0 ? TokenInfo.CREATOR.createFromParcel(data) : null;
        int result = addUserAndDeviceCertToGenericSSO(contextInfo, tokenInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 12:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        TokenInfo tokenInfo = getAppTokenFromGenericSSO(contextInfo, data.readString());
        reply.writeNoException();
        // Nullable return values use the same flag scheme in the reply: 1 followed by the parcel,
        // or 0 alone.
        if (tokenInfo != null)
        {
          reply.writeInt(1);
          // Flag 1 is the value of PARCELABLE_WRITE_RETURN_VALUE and marks the object as a return
          // value. Arguments on the proxy side are written with 0.
          tokenInfo.writeToParcel(reply, 1);
        }
        else
        {
          // With flag 0 nothing follows, and the proxy returns null without calling the creator.
          reply.writeInt(0);
        }
        return true;
      }
      case 13:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        TokenInfo tokenInfo = getUserAndDeviceCertFromGenericSSO(contextInfo);
        reply.writeNoException();
        if (tokenInfo != null)
        {
          reply.writeInt(1);
          // Same reply layout as case 12: flag, then the certificate token when one exists.
          tokenInfo.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 14:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // Only the package string follows the ContextInfo; the int status is returned.
        int result = removeAppTokenFromGenericSSO(contextInfo, data.readString());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 15:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // No arguments besides the ContextInfo. The status int is the whole reply after the
        // exception marker.
        int result = removeUserAndDeviceCertFromGenericSSO(contextInfo);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 16:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        Bundle brandInfo = getCustomerBrandInfo(contextInfo);
        reply.writeNoException();
        // The brand Bundle is returned with a presence flag, so a service with no stored brand
        // data can answer null.
        if (brandInfo != null)
        {
          reply.writeInt(1);
          brandInfo.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 17:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The boolean travels as an int, so any nonzero value reads as true.
        boolean refresh = data.readInt() != 0;
        // The callback binder is turned back into an IGenericSSOCallback, so the implementation
        // can call the client later. The reply then carries only the exception marker.
        getToken(contextInfo, refresh, IGenericSSOCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case 18:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // Same as case 17 without the refresh int: ContextInfo, then the strong binder.
        getUserInfo(contextInfo, IGenericSSOCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case 19:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The web request is optional. A null request reaches the implementation as null, and a
        // null response goes back as flag 0.
        WebServiceRequest request = data.readInt() != 0 ? WebServiceRequest.CREATOR.createFromParcel(data) : null;
        WebServiceResponse response = processWebServiceRequest(contextInfo, request);
        reply.writeNoException();
        if (response != null)
        {
          reply.writeInt(1);
          response.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 20:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The AuthenticationConfig argument uses the same presence flag as ContextInfo and follows
        // it directly.
        AuthenticationConfig config = data.readInt() != 0 ? AuthenticationConfig.CREATOR.createFromParcel(data) : null;
        TokenInfo tokenInfo = performUserAuthentication(contextInfo, config);
        reply.writeNoException();
        if (tokenInfo != null)
        {
          reply.writeInt(1);
          tokenInfo.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 21:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // Both strings are read inline; Java's left-to-right argument evaluation makes the first
        // readString the authentication type and the second the data, matching the proxy's write
        // order.
        TokenInfo tokenInfo = verifyUserAuthentication(contextInfo, data.readString(), data.readString());
        reply.writeNoException();
        if (tokenInfo != null)
        {
          reply.writeInt(1);
          tokenInfo.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case 22:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // Same two strings as case 21, but the method is void, so the reply is only the exception
        // marker.
        validateUserAuthentication(contextInfo, data.readString(), data.readString());
        reply.writeNoException();
        return true;
      }
      case 23:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        boolean enforced = isNetworkAuthenticationEnforced(contextInfo);
        reply.writeNoException();
        // The boolean is encoded as 1 or 0 for the proxy's != 0 test.
        reply.writeInt(enforced ? 1 : 0);
        return true;
      }
      case 24:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        // Container-based calls have no ContextInfo: the first field after the token is the raw
        // container id.
        int containerId = data.readInt();
        AuthenticationConfig config = getAuthenticationConfigForContainer(containerId);
        reply.writeNoException();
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
      case 25:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // ContextInfo-based counterpart of case 24, with the same flagged AuthenticationConfig
        // reply.
        AuthenticationConfig config = getAuthenticationConfig(contextInfo);
        reply.writeNoException();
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
      case 26:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The config is optional. A null config reaches setAuthenticationConfig as null, and any
        // handling of it is up to the implementation.
        AuthenticationConfig config = data.readInt() != 0 ? AuthenticationConfig.CREATOR.createFromParcel(data) : null;
        int result = setAuthenticationConfig(contextInfo, config);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 27:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        // The config is read first, and the container id is read afterwards inline, matching the
        // proxy, which writes the config before the int.
        AuthenticationConfig config = data.readInt() != 0 ? AuthenticationConfig.CREATOR.createFromParcel(data) : null;
        int result = setAuthenticationConfigForContainer(config, data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case 28:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        // The two ints come before the optional config, the opposite of case 27's order.
        int actionType = data.readInt();
        int containerId = data.readInt();
        GenericSSOConfig ssoConfig = data.readInt() != 0 ? GenericSSOConfig.CREATOR.createFromParcel(data) : null;
        // No result is written after writeNoException, and the proxy reads nothing more.
        setGenericSSOConfig(actionType, containerId, ssoConfig);
        reply.writeNoException();
        return true;
      }
      case 29:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        AuthenticationConfig config = data.readInt() != 0 ? AuthenticationConfig.CREATOR.createFromParcel(data) : null;
        boolean updated = setUpdatedAuthenticationConfig(contextInfo, config);
        reply.writeNoException();
        // Boolean result as 1 or 0, like cases 23 and 30.
        reply.writeInt(updated ? 1 : 0);
        return true;
      }
      case 30:
      {
        data.enforceInterface("com.samsung.android.knox.sso.common.IGenericSSO");
        ContextInfo contextInfo = data.readInt() != 0 ? ContextInfo.CREATOR.createFromParcel(data) : null;
        // The implementation is called with only the ContextInfo; the boolean result crosses as an
        // int.
        boolean reset = resetPassword(contextInfo);
        reply.writeNoException();
        reply.writeInt(reset ? 1 : 0);
        return true;
      }
      }
    }

    /**
     * Client-side implementation: each call packs arguments, blocks on a synchronous transact to
     * the service and unpacks the reply. No state is kept besides the remote binder, so it can be
     * shared between threads that each make their own calls.
     */
    private static class Proxy
      implements IGenericSSO
    {
      /**
       * The binder given to asInterface. Every method transacts through it, and asBinder returns
       * it.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public int addAppTokenToGenericSSO(ContextInfo contextInfo, String applicationPackage, TokenInfo appToken)
        throws RemoteException
      {
        // Both parcels come from a pool and are recycled in the finally block even when transact
        // or readException throws. Results are fully read into new objects before the finally
        // runs.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            // Flag 0 marks the ContextInfo as an ordinary argument; only the service side writes
            // return values with flag 1.
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(applicationPackage);
          if (appToken != null)
          {
            data.writeInt(1);
            // The token follows the package name and must be read in that order by case 10.
            appToken.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flag 0 makes the call synchronous: transact waits until case 10 on the service side
          // has written its reply.
          this.mRemote.transact(10, data, reply, 0);
          // readException rethrows an exception recorded by the service. Otherwise it consumes the
          // no-exception marker, so the next readInt is the status.
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int addUserAndDeviceCertToGenericSSO(ContextInfo contextInfo, TokenInfo userDeviceToken)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (userDeviceToken != null)
          {
            data.writeInt(1);
            userDeviceToken.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 11 pairs with the case that reads ContextInfo and then the certificate token.
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int addWhiteListPackages(ContextInfo contextInfo, List<WhiteListPackage> packages)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // A null list is written as length -1, and createTypedArrayList on the service side
          // returns null for it.
          data.writeTypedList(packages);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public IBinder asBinder()
      {
        // Returns the remote binder, not this object, so handing a Proxy to another process passes
        // the original service binder on.
        return this.mRemote;
      }

      public int configureSSOByFile(ContextInfo contextInfo, byte[] ssoParam)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // writeByteArray records the length first. A null array crosses as length -1, and case 4
          // receives null.
          data.writeByteArray(ssoParam);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int deleteWhiteListPackages(ContextInfo contextInfo, List<String> packages)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Plain strings are written with writeStringList. Case 6 reads them back with
          // createStringArrayList, and null survives as null.
          data.writeStringList(packages);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int enrollSSOVendor(ContextInfo contextInfo, String vendorName, String vendorId, Bundle settings)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(vendorName);
          data.writeString(vendorId);
          // The Bundle flag comes after both strings; case 1 reads in exactly this order.
          if (settings != null)
          {
            data.writeInt(1);
            settings.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int forceAuthenticate(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          // The status int is returned unchanged; its meaning is defined by the service
          // implementation.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public TokenInfo getAppTokenFromGenericSSO(ContextInfo contextInfo, String applicationPackage)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(applicationPackage);
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          // Flag 0 means the service returned null, and nothing more is read from the reply.
          if (reply.readInt() != 0) {
            return TokenInfo.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public AuthenticationConfig getAuthenticationConfig(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(25, data, reply, 0);
          reply.readException();
          // Same flag check as the token getters: nonzero means an AuthenticationConfig parcel
          // follows.
          if (reply.readInt() != 0) {
            return AuthenticationConfig.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public AuthenticationConfig getAuthenticationConfigForContainer(int containerId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          // Only the container id follows the token, matching case 24.
          data.writeInt(containerId);
          this.mRemote.transact(24, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            return AuthenticationConfig.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Bundle getCustomerBrandInfo(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(16, data, reply, 0);
          reply.readException();
          // A nonzero flag means a Bundle follows; it is rebuilt with the Bundle creator.
          if (reply.readInt() != 0) {
            return Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getEnrolledSSOVendor(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          // readString returns null when the service wrote null, so callers must handle a missing
          // vendor.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Answers locally from the literal without a transaction, unlike the interface query the
       * stub handles.
       */
      public String getInterfaceDescriptor()
      {
        return "com.samsung.android.knox.sso.common.IGenericSSO";
      }

      public void getToken(ContextInfo contextInfo, boolean refresh, IGenericSSOCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The boolean is encoded as 1 or 0, matching case 17's != 0 test.
          data.writeInt(refresh ? 1 : 0);
          // A null callback becomes a null binder; otherwise its binder is written so the service
          // can call back into this process.
          IBinder binder = callback != null ? callback.asBinder() : null;
          data.writeStrongBinder(binder);
          this.mRemote.transact(17, data, reply, 0);
          // No value is read after the exception marker, because case 17 writes nothing more.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public TokenInfo getUserAndDeviceCertFromGenericSSO(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(13, data, reply, 0);
          reply.readException();
          // Same flag-then-parcel decoding as getAppTokenFromGenericSSO, under code 13.
          if (reply.readInt() != 0) {
            return TokenInfo.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void getUserInfo(ContextInfo contextInfo, IGenericSSOCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The callback binder follows the ContextInfo directly, with no flag between them.
          IBinder binder = callback != null ? callback.asBinder() : null;
          data.writeStrongBinder(binder);
          this.mRemote.transact(18, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> getWhiteListPackages(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          // createStringArrayList returns null when the service wrote a null list, so callers can
          // see null rather than an empty list.
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isNetworkAuthenticationEnforced(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(23, data, reply, 0);
          reply.readException();
          // Any nonzero int from case 23 reads as true.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public TokenInfo performUserAuthentication(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (authenticationConfig != null)
          {
            data.writeInt(1);
            // The config is written after the ContextInfo and read in that order by case 20.
            authenticationConfig.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(20, data, reply, 0);
          reply.readException();
          // A null token from performUserAuthentication arrives as flag 0 and is returned as null.
          if (reply.readInt() != 0) {
            return TokenInfo.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public WebServiceResponse processWebServiceRequest(ContextInfo contextInfo, WebServiceRequest webServiceRequest)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (webServiceRequest != null)
          {
            data.writeInt(1);
            // The request is optional and written with its own presence flag after the
            // ContextInfo.
            webServiceRequest.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(19, data, reply, 0);
          reply.readException();
          // The response is decoded only when the flag is nonzero; otherwise the proxy returns
          // null.
          if (reply.readInt() != 0) {
            return WebServiceResponse.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int removeAppTokenFromGenericSSO(ContextInfo contextInfo, String applicationPackage)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Only the package name follows the ContextInfo, matching case 14's inline readString.
          data.writeString(applicationPackage);
          this.mRemote.transact(14, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int removeUserAndDeviceCertFromGenericSSO(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(15, data, reply, 0);
          reply.readException();
          // The status from case 15 is returned as sent.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean resetPassword(ContextInfo contextInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(30, data, reply, 0);
          reply.readException();
          // Case 30 writes 1 or 0, so != 0 rebuilds the boolean.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int setAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (authenticationConfig != null)
          {
            data.writeInt(1);
            // The config follows the ContextInfo flag block; case 26 reads the two flagged objects
            // in the same order.
            authenticationConfig.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(26, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int setAuthenticationConfigForContainer(AuthenticationConfig authenticationConfig, int containerId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          // The config goes first here, with no ContextInfo, and the container id follows; case 27
          // depends on this order.
          if (authenticationConfig != null)
          {
            data.writeInt(1);
            authenticationConfig.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeInt(containerId);
          this.mRemote.transact(27, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int setCustomerBrandInfo(ContextInfo contextInfo, Bundle customerBrandInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (customerBrandInfo != null)
          {
            data.writeInt(1);
            // The brand Bundle is written after the ContextInfo, as case 9 expects.
            customerBrandInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setGenericSSOConfig(int actionType, int containerId, GenericSSOConfig ssoConfig)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          // The ints are written before the optional config, the order case 28 reads them in.
          data.writeInt(actionType);
          data.writeInt(containerId);
          if (ssoConfig != null)
          {
            data.writeInt(1);
            ssoConfig.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(28, data, reply, 0);
          // Nothing is returned, but readException is still needed so a failure on the service
          // side surfaces here as an exception.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setUpdatedAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig authenticationConfig)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (authenticationConfig != null)
          {
            data.writeInt(1);
            authenticationConfig.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(29, data, reply, 0);
          reply.readException();
          // Case 29 writes 1 or 0; nonzero means the service reported the update as applied.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int unenrollSSOVendor(ContextInfo contextInfo, String vendorName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Only the vendor name follows the ContextInfo, matching case 2.
          data.writeString(vendorName);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void validateUserAuthentication(ContextInfo contextInfo, String authenticationType, String authenticationData)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Type first, then data; case 22 reads them in this order with two inline readString
          // calls.
          data.writeString(authenticationType);
          data.writeString(authenticationData);
          this.mRemote.transact(22, data, reply, 0);
          // The reply carries only the exception marker for this void call.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public TokenInfo verifyUserAuthentication(ContextInfo contextInfo, String authenticationType, String authenticationData)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.knox.sso.common.IGenericSSO");
          if (contextInfo != null)
          {
            data.writeInt(1);
            contextInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(authenticationType);
          // Same string order as validateUserAuthentication, but under code 21, which returns a
          // token.
          data.writeString(authenticationData);
          this.mRemote.transact(21, data, reply, 0);
          reply.readException();
          // A nonzero flag means a TokenInfo follows; otherwise verification produced no token and
          // null is returned.
          if (reply.readInt() != 0) {
            return TokenInfo.CREATOR.createFromParcel(reply);
          }
          return null;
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
