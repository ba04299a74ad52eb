/*
 * Gives a client a handle onto a system SSO binder service, and each public method forwards one
 * call to that service. Handles come from the two getInstance factories, which tie the handle to a
 * ContextInfo that is either built from the calling process uid or passed in. Most calls send that
 * ContextInfo along, while the container calls pass only a user id. All handles share one static
 * service proxy, which getService looks up by name on first use. When the service is missing or a
 * RemoteException occurs, a method returns a fixed fallback by return type (null, false or -1), or
 * nothing for the void methods.
 */
package com.samsung.android.knox.sso.enterpriseid;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.config.GenericSSOConfig;

public class GenericSSO {

  /**
   * Lock held by both getInstance factories; it guards only the creation of a handle, not the
   * shared service field.
   */
  private static final Object mSync;

  private static final String TAG = "GenericSSO";

  /**
   * Binder proxy shared by all instances; it stays null until getService finds the service, and
   * after that it is reused without a new lookup.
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
   * Builds a new handle on every call rather than returning a shared one, and identifies the
   * caller by the uid of the current process; a null ctx gives null.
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
   * Looks the service up by name only while the cached proxy is null, and a failed lookup leaves
   * it null, so the next call tries again. Callers test the result and then use the field
   * directly, which holds the same proxy.
   */
  private static IGenericSSO getService() {
    if (mGenericSSOService == null )
      mGenericSSOService = IGenericSSO.Stub.asInterface(ServiceManager.getService("genericssoservice"));
    return mGenericSSOService;
  }

  public AuthenticationConfig getAuthenticationConfig() {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called getAuthenticationConfig");
        return mGenericSSOService.getAuthenticationConfig(mContextInfo);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in getAuthenticationConfig", e);
        return null;
      }
    }
    return null;
  }

  /**
   * Unlike most methods here, this sends only the given user id and no ContextInfo.
   */
  public AuthenticationConfig getAuthenticationConfigForContainer(int userId) {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called getAuthenticationConfigForContainer");
        return mGenericSSOService.getAuthenticationConfigForContainer(userId);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in getAuthenticationConfigForContainer", e);
        return null;
      }
    }
    return null;
  }

  /**
   * Returns false both when the service cannot be found and when the call fails, so false does not
   * prove that enforcement is off.
   */
  public boolean isNetworkAuthenticationEnforced() {
    boolean enforced = false;
    if (getService() != null) {
      try {
        Log.i(TAG, "Called isNetworkAuthenticationenforced");
        enforced = mGenericSSOService.isNetworkAuthenticationEnforced(mContextInfo);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in isNetworkAuthenticationenforced", e);
        return enforced;
      }
    }
    return enforced;
  }

  public TokenInfo performUserAuthentication(AuthenticationConfig reqParams) {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called performUserAuthentication");
        return mGenericSSOService.performUserAuthentication(mContextInfo,reqParams);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in performUserAuthentication", e);
        return null;
      }
    }
    return null;
  }

  public boolean resetPassword() {
    boolean resetStatus = false;
    if(getService() != null) {
      try {
        Log.i(TAG, "Called resetpassword");
        resetStatus = mGenericSSOService.resetPassword(mContextInfo);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in resetpassword", e);
        return resetStatus;
      }
    }
    return resetStatus;
  }

  public int setAuthenticationConfig(AuthenticationConfig reqParams) {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called setEnterpriseIDAuthentication");
        return mGenericSSOService.setAuthenticationConfig(mContextInfo,reqParams);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in setEnterpriseIDAuthentication", e);
        return -1;
      }
    }
    return -1;
  }

  /**
   * This overload goes to the container call with the user id and leaves out mContextInfo; like
   * the other overload, it returns -1 when the service is missing or the call fails.
   */
  public int setAuthenticationConfig(AuthenticationConfig reqParams, int userId) {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called setEnterpriseIDAuthenticationConfigForUser");
        return mGenericSSOService.setAuthenticationConfigForContainer(reqParams, userId);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in setEnterpriseIDAuthentication", e);
        return -1;
      }
    }
    return -1;
  }

  /**
   * Gives no result: a missing service is skipped without a log entry, and a failed call is only
   * logged.
   */
  public void setGenericSSOConfig(int userId, int authType, GenericSSOConfig ssoConfig) {
    if (getService() != null) {
      try{
        Log.i(TAG, "Called setGenericSSOConfig");
        mGenericSSOService.setGenericSSOConfig(userId,authType,ssoConfig);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in setGenericSSOConfig", e);
        return;
      }
    }
  }

  /**
   * status stays false, so false covers a missing service, a failed call and a false answer from
   * the service alike.
   */
  public boolean setUpdatedAuthenticationConfig(AuthenticationConfig newAuthConfig) {
    boolean status = false;
    if (getService() != null) {
      try {
        Log.i(TAG, "Called setUpdatedAuthenticationConfig");
        return mGenericSSOService.setUpdatedAuthenticationConfig(mContextInfo, newAuthConfig);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in setUpdatedAuthenticationConfig", e);
        return status;
      }
    }
    return status;
  }

  /**
   * Returns nothing, so a caller cannot tell a skipped call from a completed one;
   * verifyUserAuthentication takes the same arguments and returns a TokenInfo instead.
   */
  public void validateUserAuthentication(String userName, String iv) {
    if (getService() != null) {
      try{
        Log.i(TAG, "Called validateUserAuthentication");
        mGenericSSOService.validateUserAuthentication(mContextInfo,userName,iv);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in validateUserAuthentication", e);
        return;
      }
    }
  }

  public TokenInfo verifyUserAuthentication(String userName, String iv) {
    if (getService() != null) {
      try {
        Log.i(TAG, "Called verifyUserAuthentication");
        return mGenericSSOService.verifyUserAuthentication(mContextInfo,userName,iv);
      } catch (RemoteException e) {
        Log.e(TAG, "Exception in verifyUserAuthentication", e);
        return null;
      }
    }
    return null;
    
  }
}
