/*
 * Keeps per-user grants for packages in an XML policy file under the data directory. In that file
 * each signer element, keyed by its signature attribute, holds service entries whose sdcarduserid,
 * apmWL and sdcarduseridBL attributes carry comma-separated user ids. The public add methods check
 * the caller's first certificate against the installed package's first signer, resolve an seinfo
 * label through SELinuxMMAC, write the entry, and then ask the package manager service's SEAMS
 * component to reload the package; if that reload fails, they undo the file edit. The remove
 * methods edit the file first and then reload the same way. Every file edit holds the class lock,
 * parses the whole file into a DOM, rewrites it, and marks it non-writable afterwards, while the
 * whitelist queries read SELinuxMMAC.getWhitelist instead of the file.
 */
package com.android.server;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Slog;

import com.samsung.android.knox.seams.SEAMSPolicy;
import com.samsung.android.server.pm.PackageManagerService;
import com.samsung.android.server.pm.SELinuxMMAC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Edits an XML policy file whose signer entries carry a comma-separated "sdcarduseridBL" user
 * list.
 *
 * Maintains per-user whitelist entries in the whitelist mac_permissions file. Results are 0 for
 * success and -1 for failure; adding also returns -13 for a certificate mismatch and -14 for a
 * null certificate list.
 */
public class ResourceManager {
    /**
     * Resource type codes that the public methods take as flag. 1 selects the apmWL list and 0
     * selects sdcarduserid, or sdcarduseridBL for the blacklist. The public methods reject any
     * other value with -1 or null.
     */
    private static int APM_TYPE = 1;
    private static int SDCARD_TYPE = 0;
    private static final String TAG = "ResourceManager";
    /**
     * Both paths are prefixed at each use with the program.root system property, which is empty
     * when unset.
     */
    private static String WHITELIST_MAC_PERM = (Environment.getDataDirectory() + "/security/whitelist/mac_permissions.xml");
    private static String WHITELIST_SEANDROID_FOLDER = (Environment.getDataDirectory() + "/security/whitelist/");
    /**
     * Created lazily by getInstance while it holds the class lock.
     */
    private static ResourceManager instance = null;
    private static SKLogger mSKLog = SKLogger.getLogger();
    /**
     * Looked up again on every loadContainerSetting call; only that method reads it.
     */
    private PackageManagerService mPms;

    /**
     * The context is not stored; construction only logs in debug builds.
     */
    protected ResourceManager(Context context) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter ResourceManager");
        }
    }

    /**
     * Accepts only SDCARD_TYPE. callingUid is both the user id for the package lookup and the user
     * written into sdcarduseridBL. Returns -14 for a null certificate array and -13 when the
     * package is installed and inputCert[0] differs from its first signer. Returns 0 once both the
     * file edit and the reload succeed, and -1 in every other case.
     */
    private int addAppToBlacklistInternal(int callingUid, String packageName, String[] inputCert, int whitelistType) {
        boolean packageNotInstalled = false;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter addAppToBlacklist");
        }
        try {
            if (whitelistType != SDCARD_TYPE) {
                return -1;
            }
            // mkdir creates only the last directory level and its result is not checked; ownerOnly
            // true limits the read and write bits to the owner.
            File whitelistDir = new File(System.getProperty("program.root", "") + WHITELIST_SEANDROID_FOLDER);
            if (!whitelistDir.exists()) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, whitelistDir.getPath() + " does not exist. Creating dir");
                }
                whitelistDir.mkdir();
                whitelistDir.setReadable(true, true);
                whitelistDir.setWritable(true, true);
            }
        } catch (Exception e) {
            mSKLog.logAll(TAG, "Issue with whitelistDir directory", e);
            e.printStackTrace();
            return -1;
        }
        String pkgname = getValidStr(packageName);
        if (pkgname == null) {
            mSKLog.logAll(TAG, " addAppToBlacklist failed, no packageName found");
            return -1;
        }
        String signature = null;
        boolean certMatch = false;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addAppToBlacklist");
        }
        // Fetched before the null check on inputCert. A null result means the package is not
        // installed for that user, or its signing info could not be read.
        ArrayList<String> pms_signatures = getSignatureFromPackage(pkgname, callingUid);
        if (inputCert == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, " Input Certificate is null");
            }
            return -14;
        }
        // With no installed package there is nothing to compare against, so the caller's first
        // certificate becomes the signer key. The reload is also told that the package is not
        // installed yet.
        if (pms_signatures == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "addAppToBlacklist, signature is null, package not installed yet");
            }
            signature = inputCert[0];
            packageNotInstalled = true;
        } else {
            // Only the first signer on each side is compared: a package signed A,B passes with
            // input A,C but fails with input C,A.
            signature = pms_signatures.get(0);
            if (inputCert[0].equals(signature)) {
                certMatch = true;
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, certMatch: " + certMatch);
                }
            }
            if (!certMatch) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, input certificate does not match the certificate extracted from package");
                }
                return -13;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addAppToBlacklist - open whitelist/mac_permissions file");
        }
        File macFile = new File(System.getProperty("program.root", "") + WHITELIST_MAC_PERM);
        try {
            // SELinuxMMAC supplies the seinfo label for this package and certificate list. A null
            // label returns -1 before the file is touched.
            ApplicationInfo appInfo = SELinuxMMAC.getApplicationInfo(pkgname, inputCert);
            if (appInfo.seInfo == null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, " + pkgname + " seInfo is null");
                }
                return -1;
            }
            mSKLog.logAll(TAG, "addAppToBlacklist, Got Application Info, Seinfo is not null");
            // An entry created here therefore carries "untrusted" in place of "default".
            if ("default".equals(appInfo.seInfo)) {
                appInfo.seInfo = "untrusted";
            }
            // The file is edited first and the reload second. The rollback after a failed reload
            // ignores the result of removeBlacklistEntryFromMac and still returns -1.
            if (addBlacklistEntryToMac(macFile, signature, pkgname, callingUid, appInfo, whitelistType) != 0) {
                mSKLog.logAll(TAG, "addBlacklistEntryToMac failed");
                return -1;
            } else if (loadContainerSetting(pkgname, callingUid, signature, packageNotInstalled) == -1) {
                // roll back the MAC entry when the container setting could not be loaded
                removeBlacklistEntryFromMac(macFile, pkgname, callingUid, whitelistType);
                return -1;
            } else if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "load container setting is done");
            }
        } catch (Exception e2) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "leave addAppToBlacklist: Exception: Returning Policy Failed");
            }
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "leave addAppToBlacklist");
        }
        return 0;
    }


  /**
   * Scans only the direct children of a signer, in document order, and returns the first child
   * whose tag is not "seinfo" and whose name attribute equals packageName exactly. Both a null
   * signer and no match give null. Each child node is cast to Element, so the signer's children
   * are expected to be elements.
   */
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

  /**
   * Compares each comma-separated item exactly. For "0,10", "10" matches but "1" does not, and "0,
   * 10" does not match "10" because items are not trimmed.
   */
  private static boolean checkUser(String existUsers, String newUser)
  {
      boolean match = false;
    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "checkUser: existUsers=" + existUsers + ", newUser=" + newUser);
    }
    String[] userlist = existUsers.split(",");
    for (String curuser: userlist){
      if(newUser.equals(curuser)) {
        match = true;
        break;
      }
    }
    return match;
  }
  
  /**
   * The class lock ensures one instance. Later calls ignore their context and return the first
   * instance.
   */
  public static ResourceManager getInstance(Context context) {
    synchronized(ResourceManager.class) {
              if (instance == null)
                instance = new ResourceManager(context);
              return instance;
    }
  }

  /**
   * Returns the package's APK content signers as toCharsString text, in the order the platform
   * reports them. The result is null when the name is null, the package is unknown for that user,
   * signing info or its signer array is missing, or the lookup throws.
   */
  private static ArrayList<String> getSignatureFromPackage(String packageName, int userId) {

    if (packageName == null) {
          if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "getSignatureFromPackage: packageName is null");
          }
          return null;
      }

      // GET_SIGNING_CERTIFICATES is the flag that makes the platform fill signingInfo in the
      // returned PackageInfo.
      int flags = PackageManager.GET_SIGNING_CERTIFICATES;
      IPackageManager mPackageManager = AppGlobals.getPackageManager();
      try {
          
          PackageInfo packageInfo = null;
          packageInfo = mPackageManager.getPackageInfo(packageName,
                  flags, userId);
          
          if (packageInfo == null) {
              return null;
          }

          if (packageInfo.signingInfo != null) {
              Signature[] signature = packageInfo.signingInfo
                      .getApkContentsSigners();

              if (signature == null) {
                  return null;
              }

              ArrayList<String> list = new ArrayList<String>();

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
  
  
  /**
   * Trims surrounding whitespace and returns null for null or blank input: "  com.a.b " becomes
   * "com.a.b", and "   " becomes null.
   */
  private static String getValidStr(String v) {
    String r = null;
      try {
          if (v == null) {
              return r;
          }

          v = v.trim();
          if (v.length() > 0) {
              r = v;
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return r;
  }

  /**
   * Copies the set into an array in its iteration order, which HashSet does not define. A null or
   * empty set gives null, not an empty array.
   */
  private static String[] hashset_to_str_array(HashSet<String> p_set) {

    String[] temp_res = null;
    int i = 0;
    if (SEAMSPolicy.DEBUG)
      Slog.w("ResourceManager", "Entered hashset_to_str_array in ResourceManager");

    if (p_set == null || p_set.size() == 0) {
      if (SEAMSPolicy.DEBUG)
        Slog.w("ResourceManager", " hashset_to_str_array returning null");
      return null;
    }

    temp_res = new String[p_set.size()];
      
    for (String tmp : p_set) {
      temp_res[i] = tmp;
      i++;
    }

    return temp_res;
  }

  /**
   * Returns 0 only when updateAppInfoForPackage accepts this package and signature, and -1
   * otherwise, including for a null name. status carries the callers' flag that the package is not
   * installed yet.
   */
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
    
    mPms = PackageManagerService.getService();
    if (mPms.getPackageManagerSEAMS().updateAppInfoForPackage(packageName, signature, status)) {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", "loadContainerSetting, done with updateAppInfoForPackage");
      }
      r = 0;
    }

    return r;
  }
  
  /**
   * Unlike removeAppFromWhitelist, this requires the package to be installed for userId, because
   * the reload is given its first signer. Returns -1 for a non-SDCARD type, a blank name, an
   * uninstalled package, no matching entry, a failed reload or an exception.
   */
  private int removeAppFromBlacklistInternal(int userId, String packageName, int storageType) {
    if (SEAMSPolicy.DEBUG) {
      mSKLog.logAll("ResourceManager", "enter removeAppFromBlacklist");
    }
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

    ArrayList<String> signatureList = getSignatureFromPackage(tempPackage, userId);
    if (signatureList == null) {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", "removeAppFromWhitelist, signature is null, package not installed yet");
      }
      return -1;
    }
         
    File whiteListFile = new File(System.getProperty("program.root", "") + WHITELIST_MAC_PERM);

    try {
      if (SEAMSPolicy.DEBUG) {
        mSKLog.logAll("ResourceManager", " removeAppFromBlacklist tempPackage = " + tempPackage);
        mSKLog.logAll("ResourceManager", "removeAppFromBlacklist ok!11");
      }
      
      // The file is edited before the reload. If the reload fails, -1 is returned and the user
      // stays removed from the file.
      if (removeBlacklistEntryFromMac(whiteListFile, tempPackage, userId, storageType)) {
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

	/**
	 * Removes userId from the sdcarduseridBL list of the package's service entry. It searches
	 * signers in document order and stops at the first one whose list actually changes. The file
	 * is rewritten only after such a change. A missing file returns false, and a caught exception
	 * returns whether a change had already been found.
	 */
	protected static boolean removeBlacklistEntryFromMac(File xaclFile, String packageNameGID, int userId, int sdCardType) {
        synchronized(ResourceManager.class) {
            boolean isAddUserResult = false;
            Element selectedSigner = null;
            Element selectedTokenSigner = null;
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac_begin");
            }
            try {
                String remainingUsers;
                DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dBF.newDocumentBuilder();
                // A missing file skips to the final return false, and nothing is created.
                if (xaclFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "macpermfile exists");
                    }
                    // Each edit leaves the file read-only, so it is made writable before parsing
                    // and reset after the edit.
                    if (!xaclFile.canWrite()) {
                        xaclFile.setWritable(true);
                    }
                    Document doc = dBuilder.parse(xaclFile);
                    doc.getDocumentElement().normalize();
                    // Only the first policy element is used. getElementsByTagName returns signers
                    // at any depth below it, in document order.
                    Element policy = (Element) doc.getElementsByTagName("policy").item(0);
                    NodeList signers = policy.getElementsByTagName("signer");
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "Looking for matching entry in /data/security/whitelist/mac_permissions.xml");
                        mSKLog.logAll("ResourceManager", "the signer length is " + signers.getLength());
                    }
                    int i = 0;
                    while (true) {
                        if (i >= signers.getLength()) {
                            break;
                        }
                        selectedSigner = (Element) signers.item(i);
                        selectedTokenSigner = checkTrustedEntryExists(selectedSigner, packageNameGID);
                        // Only SDCARD_TYPE is examined. Any other type runs through all signers
                        // without a change and returns false.
                        if (selectedTokenSigner != null && sdCardType == SDCARD_TYPE) {
                            if (selectedTokenSigner.getAttribute("sdcarduseridBL") == null) {
                                if (SEAMSPolicy.DEBUG) {
                                    mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac, no match found for" + packageNameGID);
                                }
                                return false;
                            }
                            if (SEAMSPolicy.DEBUG) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("removeBlacklistEntryFromMac, ");
                                stringBuilder.append(selectedTokenSigner.getTagName());
                                stringBuilder.append(" match found for ");
                                stringBuilder.append(packageNameGID);
                                mSKLog.logAll("ResourceManager", stringBuilder.toString());
                            }
                            // Whole-list equality handles the one-user case, for example "10" with
                            // user 10, for which removeUser would return null and the caller would
                            // read it as no match.
                            if (selectedTokenSigner.getAttribute("sdcarduseridBL").equals(String.valueOf(userId))) {
                                if (SEAMSPolicy.DEBUG) {
                                    mSKLog.logAll("ResourceManager", "removeBlacklistEntryFrommac - User ID Match");
                                }
                                selectedTokenSigner.removeAttribute("sdcarduseridBL");
                                isAddUserResult = true;
                                break;
                            }
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll("ResourceManager", "it is for Generic Trusted with partial space match");
                            }
                            // For "0,10,11" and user 10, remainingUsers is "0,11". A list without
                            // the user gives null, and the search moves on to the next signer.
                            remainingUsers = removeUser(selectedTokenSigner.getAttribute("sdcarduseridBL"), String.valueOf(userId));
                            if (remainingUsers != null) {
                                selectedTokenSigner.setAttribute("sdcarduseridBL", remainingUsers);
                                isAddUserResult = true;
                                break;
                            }
                        }
                        i++;
                    }
                    // selectedSigner is the signer at which the loop broke, so the check for
                    // remaining service children applies to the signer that was edited.
                    if (isAddUserResult) {
                        // A signer left without any service entry is dropped entirely
                        if (selectedSigner.getElementsByTagName("service").getLength() == 0) {
                            policy.removeChild(selectedSigner);
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac, Match found..deleted elem...writing to file");
                        }
                        doc.getDocumentElement().normalize();
                        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xaclFile));
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", " removeBlacklistEntryFromMac, entry removed from mac_permissions.xml");
                        }
                    } else {
                        mSKLog.logAll("ResourceManager", " removeBlacklistEntryFromMac, No match for packageName:" + packageNameGID + ". Please check again");
                    }
                    // Runs whether or not a change was written, so the file is read-only again on
                    // every path that gets here.
                    if (xaclFile.canWrite()) {
                        xaclFile.setWritable(false);
                    }
                    return isAddUserResult;
                } else if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac, " + xaclFile.getPath() + " does not exist, creating file");
                }
            } catch (SAXException e) {
                e.printStackTrace();
                return isAddUserResult;
            } catch (ParserConfigurationException e2) {
                e2.printStackTrace();
                return isAddUserResult;
            } catch (TransformerException tfe) {
                tfe.printStackTrace();
                return isAddUserResult;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return isAddUserResult;
            } catch (Exception ex) {
                ex.printStackTrace();
                return isAddUserResult;
            }
            return false;
        }
    }

    /**
     * Rebuilds the list without any copy of userId and keeps the other items in order; returns
     * null when userId is absent. When no items remain the result is also null, so "10,10" with
     * user 10 returns null like a miss, which is why callers test the one-user case first.
     */
    private static String removeUser(String existUsers, String userId) {
        if (SEAMSPolicy.DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("existUsers: ");
            stringBuilder.append(existUsers);
            mSKLog.logAll("ResourceManager", stringBuilder.toString());
        }
        String ret = null;
        String[] users = existUsers.split(",");
        int length = users.length;
        boolean match = false;
        for (int index = 0; index < length; index++) {
            String user = users[index];
            if (user.equals(userId)) {
                match = true;
            } else if (ret == null) {
                ret = user;
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(ret);
                stringBuilder2.append(",");
                stringBuilder2.append(user);
                ret = stringBuilder2.toString();
            }
        }
        if (match) {
            if (SEAMSPolicy.DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("removeUser, return: ");
                sb.append(ret);
                mSKLog.logAll("ResourceManager", sb.toString());
            }
            return ret;
        }
        return null;
	}


    /**
     * Removes userId from the sdcarduserid list for SDCARD_TYPE or the apmWL list for APM_TYPE,
     * stopping at the first signer whose list changes. When the attribute is removed outright, the
     * service element is dropped too unless another list still holds users. The signer is then
     * dropped once it has no services left. Returns false for a missing file or no change, and a
     * caught exception returns whether a change had been found.
     */
    protected static boolean removeWhitelistEntryFromMac(File macpermFile, String packageName, int userId, int resourceType) {
        synchronized (ResourceManager.class) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac_begin");
            }
            boolean match = false;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                // Unlike the blacklist version, this returns false directly, and nothing is
                // created.
                if (!macpermFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, " + macpermFile.getPath() + " does not exist, creating file");
                    }
                    return false;
                }
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "macpermfile exists");
                }
                if (!macpermFile.canWrite()) {
                    macpermFile.setWritable(true);
                }
                Document doc = documentBuilder.parse(macpermFile);
                doc.getDocumentElement().normalize();
                Element policy = (Element) doc.getElementsByTagName("policy").item(0);
                NodeList signerlist = policy.getElementsByTagName("signer");
                Element currentSigner = null;
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "Looking for matching entry in /data/security/whitelist/mac_permissions.xml");
                    mSKLog.logAll("ResourceManager", "the signer length is " + signerlist.getLength());
                }
                // The first entry that is updated ends the search
                for (int j = 0; j < signerlist.getLength(); j++) {
                    currentSigner = (Element) signerlist.item(j);
                    Element entry = checkTrustedEntryExists(currentSigner, packageName);
                    if (entry == null) {
                        continue;
                    }
                    if (resourceType == SDCARD_TYPE) {
                        if (entry.getAttribute("sdcarduserid") == null) {
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, no match found for" + packageName);
                            }
                            return false;
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, " + entry.getTagName() + " match found for " + packageName);
                        }
                        if (entry.getAttribute("sdcarduserid").equals(String.valueOf(userId))) {
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll("ResourceManager", "removeWhitelistEntryFrommac - User ID Match");
                            }
                            entry.removeAttribute("sdcarduserid");
                            match = true;
                            // The service element survives while apmWL or sdcarduseridBL still
                            // lists users, so removing the SD card grant leaves the other grants
                            // in place.
                            if ((entry.getAttribute("apmWL") == null || entry.getAttribute("apmWL").equals("")) && entry.getAttribute("sdcarduseridBL").isEmpty()) {
                                signerlist.item(j).removeChild(entry);
                            }
                            break;
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "it is for Generic Trusted with partial space match");
                        }
                        // For "0,5" and user 5 this leaves "0". A miss returns null and falls
                        // through to the type check below.
                        String uid = removeUser(entry.getAttribute("sdcarduserid"), String.valueOf(userId));
                        if (uid != null) {
                            entry.setAttribute("sdcarduserid", uid);
                            match = true;
                            break;
                        }
                    }
                    // Reached for other resource types and for SD card entries left unchanged
                    mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, resourceType = " + resourceType);
                    // SD card entries that were neither removed nor narrowed go on to the next
                    // signer here, since they are not of APM_TYPE.
                    if (resourceType != APM_TYPE) {
                        continue;
                    }
                    if (entry.getAttribute("apmWL") == null) {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, no match found for" + packageName);
                        }
                        return false;
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, " + entry.getTagName() + " match found for " + packageName);
                    }
                    // Mirrors the SD card case: "7" with user 7 removes apmWL, and the entry
                    // itself is dropped only if sdcarduserid and sdcarduseridBL are both empty.
                    if (entry.getAttribute("apmWL").equals(String.valueOf(userId))) {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeWhitelistEntryFrommac - User ID Match");
                        }
                        entry.removeAttribute("apmWL");
                        match = true;
                        if ((entry.getAttribute("sdcarduserid") == null || entry.getAttribute("sdcarduserid").equals("")) && entry.getAttribute("sdcarduseridBL").isEmpty()) {
                            signerlist.item(j).removeChild(entry);
                        }
                        break;
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "it is for Trusted with partial space match");
                    }
                    // For "0,7,9" and user 7 the list becomes "0,9".
                    String uid = removeUser(entry.getAttribute("apmWL"), String.valueOf(userId));
                    if (uid != null) {
                        entry.setAttribute("apmWL", uid);
                        match = true;
                        break;
                    }
                }
                if (match) {
                    // currentSigner is the signer where the loop broke; after a match it is the
                    // edited one, and it goes once no service children remain.
                    if (currentSigner.getElementsByTagName("service").getLength() == 0) {
                        policy.removeChild(currentSigner);
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, Match found..deleted elem...writing to file");
                    }
                    doc.getDocumentElement().normalize();
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(macpermFile));
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", " removeWhitelistEntryFromMac, entry removed from mac_permissions.xml");
                    }
                } else {
                    mSKLog.logAll("ResourceManager", " removeWhitelistEntryFromMac, No match for packageName:" + packageName + ". Please check again");
                }
                if (macpermFile.canWrite()) {
                    macpermFile.setWritable(false);
                }
                return match;
            } catch (SAXException e) {
                e.printStackTrace();
                return match;
            } catch (ParserConfigurationException e2) {
                e2.printStackTrace();
                return match;
            } catch (TransformerException e3) {
                e3.printStackTrace();
                return match;
            } catch (IOException e4) {
                e4.printStackTrace();
                return match;
            } catch (Exception e5) {
                e5.printStackTrace();
                return match;
            }
        }
    }


    /**
     * Adds userId to this package's whitelist grant in the mac permissions XML file: the
     * "sdcarduserid" list for SDCARD_TYPE, the "apmWL" list for APM_TYPE. The entry is created under
     * the signer with this signature (created too, when missing) with the app's seinfo. A user
     * already listed leaves the file as it is. Returns 0 on success and -1 on failure.
     */
    protected static int addWhitelistEntryToMac(File macpermFile, String signature, String packageName, int userId,
            ApplicationInfo app, int resourceType) {
        return addUserEntryToMac(macpermFile, signature, packageName, userId, app,
                resourceType == APM_TYPE ? "apmWL" : "sdcarduserid");
    }

    /**
     * Adds userId to the "sdcarduseridBL" list of this package's entry, as addWhitelistEntryToMac
     * does for the whitelist. Only SDCARD_TYPE is kept in a blacklist.
     */
    protected static int addBlacklistEntryToMac(File xaclFile, String signature, String packageName, int userId,
            ApplicationInfo appInfo, int sdCardType) {
        if (sdCardType != SDCARD_TYPE) {
            return -1;
        }
        return addUserEntryToMac(xaclFile, signature, packageName, userId, appInfo, "sdcarduseridBL");
    }

    /**
     * Finds the signer whose signature attribute equals signature exactly, or appends a new one.
     * It then finds the package's service entry there, or appends one named packageName with
     * app.seInfo; an entry that already exists keeps its seinfo. userId is appended to the
     * userAttribute list unless already present. The whole file is rewritten even when nothing
     * changed; returns 0, or -1 on any exception.
     */
    private static int addUserEntryToMac(File macpermFile, String signature, String packageName, int userId,
            ApplicationInfo app, String userAttribute) {
        synchronized (ResourceManager.class) {
            try {
                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                // An existing file is made writable before parsing because each edit leaves it
                // read-only. A missing file starts as a bare policy root, and the final write
                // creates it.
                if (macpermFile.exists()) {
                    if (!macpermFile.canWrite()) {
                        macpermFile.setWritable(true);
                    }
                    doc = documentBuilder.parse(macpermFile);
                } else {
                    doc = documentBuilder.newDocument();
                    doc.appendChild(doc.createElement("policy"));
                }
                doc.getDocumentElement().normalize();
                Element policy = (Element) doc.getElementsByTagName("policy").item(0);
                NodeList signerlist = policy.getElementsByTagName("signer");
                Element signer = null;
                for (int j = 0; j < signerlist.getLength(); j++) {
                    // Signature strings must match character for character; any other string gets
                    // a new signer of its own.
                    if (((Element) signerlist.item(j)).getAttribute("signature").equals(signature)) {
                        signer = (Element) signerlist.item(j);
                        break;
                    }
                }
                if (signer == null) {
                    signer = doc.createElement("signer");
                    signer.setAttribute("signature", signature);
                    policy.appendChild(signer);
                }
                Element entry = checkTrustedEntryExists(signer, packageName);
                if (entry == null) {
                    entry = doc.createElement("service");
                    entry.setAttribute("name", packageName);
                    entry.setAttribute("seinfo", app.seInfo);
                    signer.appendChild(entry);
                }
                // A missing attribute reads as "" and counts as an empty list: "" becomes "10",
                // "0" becomes "0,10", and "0,10" stays as it is.
                String users = entry.getAttribute(userAttribute);
                if (users.isEmpty()) {
                    entry.setAttribute(userAttribute, String.valueOf(userId));
                } else if (!checkUser(users, String.valueOf(userId))) {
                    entry.setAttribute(userAttribute, users + "," + userId);
                }
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(macpermFile));
                if (macpermFile.canWrite()) {
                    macpermFile.setWritable(false);
                }
                return 0;
            } catch (Exception e) {
                mSKLog.logAll("ResourceManager", "add " + userAttribute + " entry to mac failed", e);
                return -1;
            }
        }
    }

    /**
     * Delegates unchanged, so flag must be SDCARD_TYPE.
     */
    public int addAppToBlacklist(int userId, String packageName, String[] certList, int flag) {
        return addAppToBlacklistInternal(userId, packageName, certList, flag);
    }

    /**
     * Follows the blacklist add, but accepts SDCARD_TYPE or APM_TYPE and stores the user in
     * sdcarduserid or apmWL. Returns -14 for a null certList, -13 when an installed package's
     * first signer differs from certList[0], 0 on success and -1 otherwise.
     */
    public int addAppToWhitelist(int userId, String packageName, String[] certList, int flag) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "enter addAppToWhitelist");
        }
        try {
            if (flag == SDCARD_TYPE || flag == APM_TYPE) {
                File whitelistDir = new File(System.getProperty("program.root", "") + WHITELIST_SEANDROID_FOLDER);
                if (!whitelistDir.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", whitelistDir.getPath() + " does not exist. Creating dir");
                    }
                    whitelistDir.mkdir();
                    whitelistDir.setReadable(true, true);
                    whitelistDir.setWritable(true, true);
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            mSKLog.logAll("ResourceManager", "Issue with whitelistDir directory", ex);
            ex.printStackTrace();
            return -1;
        }
        String tempPackage = getValidStr(packageName);
        if (tempPackage == null) {
            mSKLog.logAll("ResourceManager", " addAppToWhitelist failed, no packageName found");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "addAppToWhitelist");
        }
        boolean verified = false;
        boolean install = false;
        // The empty list is replaced at once; a null result means the package is not installed for
        // userId.
        ArrayList<String> signature_list = new ArrayList();
        signature_list = getSignatureFromPackage(tempPackage, userId);
        String signature = null;
        if (certList == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", " Input Certificate is null");
            }
            return -14;
        } else if (signature_list == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "addAppToWhitelist, signature is null, package not installed yet");
            }
            // When the package is not installed, certList[0] becomes the signer key, and install
            // tells the reload so.
            signature = certList[0];
            install = true;
        } else {
            signature = signature_list.get(0);
            if (certList[0].equals(signature)) {
                verified = true;
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, certMatch: " + true);
                }
            }
            if (!verified) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, input certificate does not match the certificate extracted from package");
                }
                return -13;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "addAppToWhitelist - open whitelist/mac_permissions file");
        }
        File macFile = new File(System.getProperty("program.root", "") + WHITELIST_MAC_PERM);
        try {
            ApplicationInfo app = SELinuxMMAC.getApplicationInfo(tempPackage, certList);
            if (app.seInfo == null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, " + tempPackage + " seInfo is null");
                }
                return -1;
            }
            mSKLog.logAll("ResourceManager", "addAppToWhitelist, Got Application Info, Seinfo is not null");
            if ("default".equals(app.seInfo)) {
                app.seInfo = "untrusted";
            }
            // This is applied after the "default" mapping, so a newly created APM entry carries
            // "apm"; an entry that already exists keeps its seinfo.
            if (flag == APM_TYPE) {
                app.seInfo = "apm";
            }
            if (addWhitelistEntryToMac(macFile, signature, tempPackage, userId, app, flag) != 0) {
                mSKLog.logAll("ResourceManager", "addWhitelistEntryToMac failed");
                return -1;
            }
            // A failed reload undoes the edit by removing this user from the same list. The
            // removal's result is not checked, and -1 is returned.
            int ret = loadContainerSetting(tempPackage, userId, signature, install);
            if (ret == -1) {
                removeWhitelistEntryFromMac(macFile, tempPackage, userId, flag);
                return ret;
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "load container setting is done");
            }
        } catch (Exception e) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "leave addAppToWhitelist: Exception: Returning Policy Failed");
            }
            return -1;
        }
        if (!SEAMSPolicy.DEBUG) {
            return 0;
        }
        mSKLog.logAll("ResourceManager", "leave addAppToWhitelist");
        return 0;
    }

    /**
     * Removes each package SELinuxMMAC lists for this user and flag through
     * removeAppFromWhitelist, iterating over a copy of the returned set. The first failure returns
     * -1, and removals already done stay done. A null list and any exception both return 0.
     */
    public int clearWhitelist(int userId, int flag) {
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return -1;
        }
        try {
            HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
            if (policyList == null) {
                return 0;
            }
            Iterator it = new HashSet<>(policyList).iterator();
            while (it.hasNext()) {
                if (removeAppFromWhitelist(userId, (String) it.next(), flag) != 0) {
                    return -1;
                }
            }
            return 0;
        } catch (Exception e) {
            mSKLog.logAll("ResourceManager", "clearWhitelist exception", e);
            return 0;
        }
    }

    /**
     * Returns null for an unknown flag, or when SELinuxMMAC lists no package for this user and
     * flag.
     */
    public String[] getPackagesFromWhitelist(int userId, int flag) {
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return null;
        }
        HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
        return hashset_to_str_array(policyList);
    }

    /**
     * Returns 0 only when the package is listed for this user and flag. An unknown flag, a missing
     * list, an absent name and an exception all give -1. The name is compared untrimmed.
     */
    public int isWhitelistApp(int userId, String packageName, int flag) {
        try {
            if (flag != SDCARD_TYPE && flag != APM_TYPE) {
                return -1;
            }
            HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
            if (policyList == null) {
                return -1;
            }
            if (policyList.contains(packageName)) {
                return 0;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int removeAppFromBlacklist(int userId, String packageName, int flag) {
        return removeAppFromBlacklistInternal(userId, packageName, flag);
    }

    /**
     * Unlike the blacklist removal, this accepts an uninstalled package; the reload then gets a
     * null signature and install set to true. The file entry is removed first, and if the reload
     * then fails, -1 is returned and the entry stays removed.
     */
    public int removeAppFromWhitelist(int userId, String packageName, int flag) {
        String signature;
        int ret;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "enter removeAppFromWhitelist");
        }
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return -1;
        }
        String tempPackage = getValidStr(packageName);
        if (tempPackage == null) {
            mSKLog.logAll("ResourceManager", " removeAppFromWhitelist failed, no packageName found");
            return -1;
        }
        boolean install = false;
        ArrayList<String> signature_list = new ArrayList();
        signature_list = getSignatureFromPackage(tempPackage, userId);
        if (signature_list == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeAppFromWhitelist, signature is null, package not installed yet");
            }
            install = true;
        }
        File macFile = new File(System.getProperty("program.root", "") + WHITELIST_MAC_PERM);
        try {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", " removeAppFromWhitelist tempPackage = " + tempPackage);
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeAppFromWhitelist ok!11");
            }
            if (!removeWhitelistEntryFromMac(macFile, tempPackage, userId, flag)) {
                mSKLog.logAll("ResourceManager", "removeEntryFromMac failed");
                return -1;
            }
            // Only the first signer of an installed package is passed to the reload.
            signature = signature_list == null ? null : signature_list.get(0);
            ret = loadContainerSetting(tempPackage, userId, signature, install);
        } catch (Exception e) {
            return -1;
        }
        if (ret == -1) {
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "leave removeAppFromWhitelist");
        }
        return 0;
    }
}
