/*
 * Gives callers a handle onto the system service registered as "genericssoservice", which manages
 * whitelisted packages, an enrolled SSO vendor, an SSO configuration file, customer branding and
 * authentication settings. Each public method gets the binder through getService and forwards its
 * arguments, usually with the instance's ContextInfo prepended. A RemoteException, or a service
 * that cannot be found, becomes a failure value: -1 for int results, null for object results and
 * false for boolean results. The binder proxy sits in a static field, so every instance shares it
 * once it has been found. Many methods first record the call with EnterpriseLicenseManager.log.
 */
package com.samsung.android.knox.sso.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.TransactionTooLargeException;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;

import java.util.List;
import java.util.Map;

public class GenericSSO {
  /**
   * 1048576 bytes, the same 1 MB figure that setCustomerBrandInfo checks each branding entry
   * against.
   */
  private static final int LOGO_SIZE_LIMIT = 1048576;
  
  private static final String TAG = "GenericSSO";
  
  /**
   * Shared by all instances. While it is null, each getService call repeats the ServiceManager
   * lookup, so a service that registers late is picked up on the next call.
   */
  private static IGenericSSO mGenericSSOService;
  
  /**
   * Held only by the two getInstance factories. getService and the forwarding methods do not take
   * it.
   */
  private static final Object mSync = new Object();
  
  /**
   * Always an application context, because every factory calls getApplicationContext before
   * constructing.
   */
  private Context mContext;
  
  /**
   * Identity forwarded with most service calls and with the license log entries.
   */
  private ContextInfo mContextInfo;
  
  private GenericSSO(ContextInfo contextInfo, Context context) {
    this.mContext = context;
    this.mContextInfo = contextInfo;
  }
  
  /**
   * Unlike getInstance, this checks nothing: contextInfo is stored as given, and a null context
   * throws NullPointerException on getApplicationContext.
   */
  public static GenericSSO createInstance(ContextInfo contextInfo, Context context) {
    return new GenericSSO(contextInfo, context.getApplicationContext());
  }
  
  /**
   * The caller's identity is built from Process.myUid(). A null context yields null rather than an
   * exception. Each call returns a new object; nothing is cached.
   */
  public static GenericSSO getInstance(Context context) {
    synchronized (mSync) {
      if (context != null) {
        ContextInfo contextInfo = new ContextInfo(Process.myUid());
        return new GenericSSO(contextInfo, context.getApplicationContext());
      } 
      return null;
    } 
  }
  
  /**
   * Both arguments are required, and if either is null the result is null.
   */
  public static GenericSSO getInstance(ContextInfo contextInfo, Context context) {
    synchronized (mSync) {
      if (contextInfo != null) {
        if (context != null)
          return new GenericSSO(contextInfo, context.getApplicationContext()); 
      } 
      return null;
    } 
  }
  
  /**
   * Returns null when no service is registered under that name. Callers test for that before
   * forwarding.
   */
  private static IGenericSSO getService() {
    if (mGenericSSOService == null)
      mGenericSSOService = IGenericSSO.Stub.asInterface(ServiceManager.getService("genericssoservice")); 
    return mGenericSSOService;
  }
  
  /**
   * A null list returns -3 before the service is contacted, but only after the call has been
   * logged.
   */
  public int addWhiteListPackages(List<WhiteListPackage> packages) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.addWhiteListPackages");
    if (packages == null)
      return -3; 
    if (getService() != null)
      try {
        return getService().addWhiteListPackages(this.mContextInfo, packages);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in addWhiteListPackage");
      }  
    return -1;
  }
  
  public int configureSSOByFile(byte[] configFile) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.configureSSOByFile");
    if (getService() != null)
      try {
        return getService().configureSSOByFile(this.mContextInfo, configFile);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in pushKnoxSSOConfigData");
      }  
    return -1;
  }
  
  public int deleteWhiteListPackages(List<String> packageNames) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.deleteWhiteListPackages");
    if (getService() != null)
      try {
        return getService().deleteWhiteListPackages(this.mContextInfo, packageNames);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in deleteWhiteListPackage");
      }  
    return -1;
  }
  
  /**
   * The map is copied into a Bundle because the binder interface takes a Bundle. A null map is
   * sent as a null bundle rather than an empty one.
   */
  public int enrollSSOVendor(String authenticatorPkgName, String authenticatorPkgSignature, Map<String, String> authenticatorConfig) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.enrollSSOVendor");
    if (getService() != null) {
      Bundle bundle = null;
      if (authenticatorConfig != null) {
        bundle = new Bundle();
        for (String key : authenticatorConfig.keySet())
          bundle.putString(key, authenticatorConfig.get(key));  
      } 
      try {
        return getService().enrollSSOVendor(this.mContextInfo, authenticatorPkgName, authenticatorPkgSignature, bundle);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in enRollSSOVendor");
      } 
    } 
    return -1;
  }
  
  public int forceAuthenticate() {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.forceAuthenticate");
    if (getService() != null)
      try {
        return getService().forceAuthenticate(this.mContextInfo);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in forceAuthenticate");
      }  
    return -1;
  }
  
  /**
   * Not license-logged, unlike most calls. Failure and an unset configuration both come back as
   * null.
   */
  public AuthenticationConfig getAuthenticationConfig() {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called getAuthenticationConfig");
        return getService().getAuthenticationConfig(this.mContextInfo);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in getAuthenticationConfig", remoteException);
      }  
    return null;
  }
  
  public String getEnrolledSSOVendor() {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.getEnrolledSSOVendor");
    if (getService() != null)
      try {
        return getService().getEnrolledSSOVendor(this.mContextInfo);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in getSSOIDs");
      }  
    return null;
  }
  
  public List<String> getWhiteListPackages() {
    // This is the only log call here that passes the extra true argument.
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.getWhiteListPackages", true);
    if (getService() != null)
      try {
        return getService().getWhiteListPackages(this.mContextInfo);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in getWhitelistedPackages");
      }  
    return null;
  }
  
  /**
   * False is returned both when the service says so and when it is unreachable, so a caller cannot
   * tell these two cases apart.
   */
  public boolean isNetworkAuthenticationEnforced() {
    boolean result = false;
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called isNetworkAuthenticationenforced");
        return getService().isNetworkAuthenticationEnforced(this.mContextInfo);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in isNetworkAuthenticationenforced", remoteException);
      }  
    return result;
  }
  
  public TokenInfo performUserAuthentication(AuthenticationConfig config) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called performUserAuthentication");
        return getService().performUserAuthentication(this.mContextInfo, config);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in performUserAuthentication", remoteException);
      }  
    return null;
  }
  
  public int setAuthenticationConfig(AuthenticationConfig config) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called setEnterpriseIDAuthentication");
        return getService().setAuthenticationConfig(this.mContextInfo, config);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in setEnterpriseIDAuthentication", remoteException);
      }  
    return -1;
  }
  
  /**
   * This overload sends no ContextInfo, only the configuration and the container id.
   */
  public int setAuthenticationConfig(AuthenticationConfig config, int containerId) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called setEnterpriseIDAuthenticationConfigForUser");
        return getService().setAuthenticationConfigForContainer(config, containerId);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in setEnterpriseIDAuthentication", remoteException);
      }  
    return -1;
  }
  
  /**
   * Returns -14 when the data is too big, either as a single entry or for the whole transaction.
   * Returns -1 when the service cannot be reached.
   */
  public int setCustomerBrandInfo(Map<String, byte[]> brandInfo) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.setCustomerBrandInfo");
    if (getService() != null) {
      Bundle bundle = null;
      if (brandInfo != null) {
        bundle = new Bundle();
        for (String key : brandInfo.keySet()) {
          // Entries with a null key or a null value are dropped silently. A 2,000,000-byte entry
          // returns -14 before anything is sent, while an entry of exactly 1,048,576 bytes passes
          // this check.
          if (key == null || brandInfo.get(key) == null)
            continue; 
          // each entry may be at most 1 MB
          if (brandInfo.get(key).length > 1048576)
            return -14; 
          bundle.putByteArray(key, brandInfo.get(key));
        }  
      } 
      // TransactionTooLargeException is a subclass of RemoteException, so it must be caught first
      // to map to -14. For example, two 900,000-byte entries each pass the per-entry check, yet
      // the combined bundle can still exceed the binder transaction limit.
      try {
        return getService().setCustomerBrandInfo(this.mContextInfo, bundle);
      } catch (TransactionTooLargeException transactionTooLargeException) {
        Log.e("GenericSSO", "TranscationTooLarge Exception in setCustomerBrandInfo");
        return -14;
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in setCustomerBrandInfo");
      } 
    } 
    return -1;
  }
  
  /**
   * Void, so a failure is only logged and the caller cannot detect it. No ContextInfo is sent;
   * userId and containerId identify the target instead.
   */
  public void setGenericSSOConfig(int userId, int containerId, GenericSSOConfig config) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called setGenericSSOConfig");
        getService().setGenericSSOConfig(userId, containerId, config);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in setGenericSSOConfig", remoteException);
      }  
  }
  
  /**
   * As with isNetworkAuthenticationEnforced, false covers both a refusal by the service and an
   * unreachable service.
   */
  public boolean setUpdatedAuthenticationConfig(AuthenticationConfig config) {
    boolean result = false;
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called setUpdatedAuthenticationConfig");
        return getService().setUpdatedAuthenticationConfig(this.mContextInfo, config);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in setUpdatedAuthenticationConfig", remoteException);
      }  
    return result;
  }
  
  /**
   * Mirrors enrollSSOVendor but needs only the package name.
   */
  public int unenrollSSOVendor(String authenticatorPkgName) {
    EnterpriseLicenseManager.log(this.mContextInfo, "GenericSSO.unenrollSSOVendor");
    if (getService() != null)
      try {
        return getService().unenrollSSOVendor(this.mContextInfo, authenticatorPkgName);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in unEnrollSSOVendor");
      }  
    return -1;
  }
  
  /**
   * Returns nothing. To get the resulting TokenInfo, use verifyUserAuthentication, which takes the
   * same arguments.
   */
  public void validateUserAuthentication(String packageName, String token) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called validateUserAuthentication");
        getService().validateUserAuthentication(this.mContextInfo, packageName, token);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in validateUserAuthentication", remoteException);
      }  
  }
  
  /**
   * Null means either the service returned no token or the call failed.
   */
  public TokenInfo verifyUserAuthentication(String packageName, String token) {
    if (getService() != null)
      try {
        Log.i("GenericSSO", "Called verifyUserAuthentication");
        return getService().verifyUserAuthentication(this.mContextInfo, packageName, token);
      } catch (RemoteException remoteException) {
        Log.e("GenericSSO", "Exception in verifyUserAuthentication", remoteException);
      }  
    return null;
  }
}
