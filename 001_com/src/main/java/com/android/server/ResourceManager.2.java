package com.android.server;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.ServiceManager;
import android.util.Slog;

import com.android.server.pm.PackageManagerService;
import com.samsung.android.knox.seams.SEAMSPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import org.w3c.dom.Element;

public class ResourceManager
{
  private static int SDCARD_TYPE = 0;
  private static String WHITELIST_MAC_PERM;
  private static ResourceManager instance;
  private static SKLogger mSKLog;
  private PackageManagerService mPms;

  private static Element checkTrustedEntryExists(Element doc, String packageName) {
    Element curElem = null;
    if (doc == null) {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", "checkTrustedEntryExists: curElem is null");
      }
      return curElem;
    } 
    Element temp = (Element)doc.getFirstChild();
    
    while(temp != null) {
      // Children tagged "seinfo" are skipped, so only another entry whose name attribute equals
      // the package can match, and the first such entry wins.
      if ((!temp.getTagName().equals("seinfo")) && (temp.getAttribute("name").equals(packageName))) {
        curElem = temp;
        break;
      }
      temp = (Element)temp.getNextSibling();
    }
    if (SEAMSPolicy.DEBUG == true && curElem != null)
      mSKLog.logAll("ResourceManager", "checkTrustedEntryExists, Match found..returning elem");
    return curElem;
  }

  private static boolean checkUser(String existUsers, String newUser)
  {
      boolean match = false;
    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "checkUser: existUsers=" + existUsers + ", newUser=" + newUser);
    }
    // Matching is exact per comma-separated token with no trimming, so "0,10" matches "10" but "0,
    // 10" does not.
    String[] userlist = existUsers.split(",");
    for (String curuser: userlist){
      if(newUser.equals(curuser)) {
        match = true;
        break;
      }
    }
    return match;
  }
  
  public static ResourceManager getInstance(Context context) {
    // The class lock makes concurrent first calls build only one instance; the context passed on
    // later calls is ignored.
    synchronized(ResourceManager.class) {
              if (instance == null)
                instance = new ResourceManager(context);
              return instance;
    }
  }

  private static ArrayList<String> getSignatureFromPackage(String packageName, int userId) {

    if (packageName == null) {
          if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "getSignatureFromPackage: packageName is null");
          }
          return null;
      }

      int flags = PackageManager.GET_SIGNING_CERTIFICATES;
      IPackageManager mPackageManager = AppGlobals.getPackageManager();
      try {
          
          PackageInfo packageInfo = null;
          packageInfo = mPackageManager.getPackageInfo(packageName,
                  flags, userId);
          
          if (packageInfo == null) {
              return null;
          }

          // Null is returned for an unknown package, missing signing info, missing signers or any
          // exception, so callers cannot tell these cases apart.
          if (packageInfo.signingInfo != null) {
              Signature[] signature = packageInfo.signingInfo
                      .getApkContentsSigners();

              if (signature == null) {
                  return null;
              }

              ArrayList<String> list = new ArrayList<String>();

              // Produces one string per APK contents signer, in the order the array gives them.
              for (int i = 0; i < signature.length; i++) {
                  list.add(signature[i].toCharsString());
              }
              return list;
          }

      } catch (Exception e) {
          e.printStackTrace();
      }
      return null;
  }
  
  
  private static String getValidStr(String v) {
    String r = null;
      try {
          if (v == null) {
              return r;
          }

          // Surrounding whitespace is dropped, so "  pkg " becomes "pkg", while a blank string
          // yields null just like a null one.
          v = v.trim();
          if (v.length() > 0) {
              r = v;
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return r;
  }

  private static String[] hashset_to_str_array(HashSet<String> p_set) {

    String[] temp_res = null;
    int i = 0;
    if (SEAMSPolicy.DEBUG)
      Slog.w("ResourceManager", "Entered hashset_to_str_array in ResourceManager");

    // A null or empty set gives null rather than an empty array, so callers must check for null.
    if (p_set == null || p_set.size() == 0) {
      if (SEAMSPolicy.DEBUG)
        Slog.w("ResourceManager", " hashset_to_str_array returning null");
      return null;
    }

    temp_res = new String[p_set.size()];
      
    // Element order follows the set's iteration order, which is not guaranteed.
    for (String tmp : p_set) {
      temp_res[i] = tmp;
      i++;
    }

    return temp_res;
  }

  private int loadContainerSetting(String packageName, int userId, String signature, boolean status) {
    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "loadContainerSetting_begin");
    }
    int r = -1;


    if (packageName == null) {
      mSKLog.logAll("ResourceManager", "loadContainerSetting, packageName is null");
      return r;
    }

    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "loadContainerSetting, before calling updateAppInfo");
    }
    
    // The package service is looked up on every call and kept in the field.
    mPms = (PackageManagerService)ServiceManager.getService("package");
    // Only a true result from the package update counts as success and returns 0; everything else
    // returns -1.
    if (mPms.getPackageManagerSEAMS().updateAppInfoForPackage(packageName, signature, status)) {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", "loadContainerSetting, done with updateAppInfoForPackage");
      }
      r = 0;
    }

    return r;
  }
  
  private int removeAppFromBlacklistInternal(int userId, String packageName, int storageType) {
    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "enter removeAppFromBlacklist");
    }
    // Only the SD card storage type, 0, is handled; any other value fails at once.
    if (storageType != SDCARD_TYPE)
    {
      return -1;
    }

    int r = -1;
    String tempPackage = getValidStr(packageName);
        if (tempPackage == null) {
      mSKLog.logAll("ResourceManager", " removeAppFromBlacklist failed, no packageName found");
      return -1;
    }

    // The package must be installed, because its signature is required before anything is removed.
    ArrayList<String> signatureList = getSignatureFromPackage(tempPackage, userId);
    if (signatureList == null) {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", "removeAppFromWhitelist, signature is null, package not installed yet");
      }
      return -1;
    }
         
    File whiteListFile = new File(WHITELIST_MAC_PERM);

    try {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", " removeAppFromBlacklist tempPackage = " + tempPackage);
        mSKLog.logAll("ResourceManager", "removeAppFromBlacklist ok!11");
      }
      
      // The entry is taken out of the policy file before the package info is updated, so a failed
      // update leaves the file already changed.
      if (removeBlacklistEntryFromMac(whiteListFile, tempPackage, userId, storageType)) {
        // Only the first signer is passed on.
        r = loadContainerSetting(tempPackage, userId, signatureList.get(0), false);
        if (r == -1) {
          r = -1;
          return r;
        }
      } else {
        mSKLog.logAll("ResourceManager", "removeEntryFromMac failed");
        return r;
      }
    }
    catch (Exception e) {
      return -1;
    }

    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "leave removeAppFromBlacklist");
    }
    return 0;
  }  
}
