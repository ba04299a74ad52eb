/*
 * Gives a caller a handle onto the same system SSO binder service for storing, fetching and
 * removing per-app tokens and a user-and-device certificate, and for reading customer brand data.
 * Handles come from createInstance or the getInstance factories and carry a ContextInfo that each
 * call sends to the service. All handles share one static proxy, which getService finds on first
 * use. A missing service or a RemoteException yields -1 for int results and null for the others;
 * the exception is logged without its stack trace.
 */
package com.samsung.android.knox.sso.serviceprovider;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;

import java.util.HashMap;
import java.util.Map;

public class GenericSSO {

  private static final Object mSync;

  private static final String TAG = "GenericSSO";

  /**
   * Shared proxy; getService fills it on the first successful lookup, and later calls reuse it.
   */
  private static IGenericSSO mGenericSSOService;

  private Context mContext;

  private ContextInfo mContextInfo;

  static {
    mSync = new Object();
    mGenericSSOService = null;
  }

  private GenericSSO(ContextInfo contextInfo, Context context) {
    mContext = context;
    mContextInfo = contextInfo;
  }

  /**
   * Skips both the null checks and the lock that getInstance uses, so ctx must be non-null or
   * getApplicationContext throws; a null contextInfo is stored as it is.
   */
  public static GenericSSO createInstance(ContextInfo contextInfo, Context ctx) {
    GenericSSO ssoReq = new GenericSSO(contextInfo, ctx.getApplicationContext());
    return ssoReq;
  }

  /**
   * Each call creates a new handle whose ContextInfo holds the uid of the current process; a null
   * ctx gives null.
   */
  public static GenericSSO getInstance(Context ctx) {
    synchronized(mSync) {
      if (ctx != null) {
        GenericSSO ssoReq = new GenericSSO(new ContextInfo(Process.myUid()), ctx.getApplicationContext());
        return ssoReq;
      }
      return null;
    }
  }

  public static GenericSSO getInstance(ContextInfo contextInfo, Context ctx) {
    synchronized(mSync) {
      if (contextInfo != null && ctx != null) {
        GenericSSO ssoReq = new GenericSSO(contextInfo, ctx.getApplicationContext());
        return ssoReq;
      }
      return null;
    }
  }

  /**
   * Caches only a non-null lookup result, so a service that is not yet registered is looked up
   * again on the next call.
   */
  private static IGenericSSO getService() {
    if (mGenericSSOService == null)
      mGenericSSOService = IGenericSSO.Stub.asInterface(ServiceManager.getService("genericssoservice"));
    return mGenericSSOService;
  }

  public int addAppTokenToGenericSSO(String packageName, TokenInfo token) {
    if (getService() != null) {
      try {
        return mGenericSSOService.addAppTokenToGenericSSO(mContextInfo, packageName, token);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in addAppTokenToGenericSSO");
        return -1;
      }
    }
    return -1;
  }

  public int addUserAndDeviceCertToGenericSSO(TokenInfo token) {
    if (getService() != null) {
      try {
        return mGenericSSOService.addUserAndDeviceCertToGenericSSO(mContextInfo, token);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in addUserAndDeviceCertToGenericSSO");
        return -1;
      }
    }
    return -1;
  }

  public TokenInfo getAppTokenFromGenericSSO(String packageName) {
    if (getService() != null) {
      try {
        return mGenericSSOService.getAppTokenFromGenericSSO(mContextInfo, packageName);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in getAppTokenFromGenericSSO");
        return null;
      }
    }
    return null;
  }

  /**
   * Copies the service's Bundle into a HashMap key by key, reading each value with getByteArray; a
   * null Bundle gives null and an empty one gives an empty map. For a Bundle with keys a and b,
   * the map gets two entries holding the Bundle's arrays, and a key whose value is not a byte
   * array maps to null.
   */
  public Map<String,byte[]> getCustomerBrandInfo() {
    if (getService() != null) {
      try {
        Bundle bundle = mGenericSSOService.getCustomerBrandInfo(mContextInfo);
        Map<String, byte[]> customerBrandInfo = null;
        if (bundle != null) {
            customerBrandInfo = new HashMap<>();
        }
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                customerBrandInfo.put(key, bundle.getByteArray(key));
            }
        }
        return customerBrandInfo;
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in getCustomerBrandInfo");
        return null;
      }
    }
    return null;
  }

  public TokenInfo getUserAndDeviceCertFromGenericSSO() {
    if (getService() != null) {
      try {
        return mGenericSSOService.getUserAndDeviceCertFromGenericSSO(mContextInfo);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in getUserAndDeviceCertFromGenericSSO");
        return null;
      }
    }
    return null;
  }

  /**
   * As in the other int methods, -1 marks both a missing service and a failed call, so a caller
   * cannot tell these apart from a -1 returned by the service itself.
   */
  public int removeAppTokenFromGenericSSO(String packageName) {
    if (getService() != null) {
      try {
        return mGenericSSOService.removeAppTokenFromGenericSSO(mContextInfo, packageName);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in removeAppTokenFromGenericSSO");
        return -1;
      }
    }
    return -1;
  }

  public int removeUserAndDeviceCertFromGenericSSO() {
    if (getService() != null) {
      try {
        return mGenericSSOService.removeUserAndDeviceCertFromGenericSSO(mContextInfo);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in removeUserAndDeviceCertFromGenericSSO");
        return -1;
      }
    }
    return -1;
  }
}
