/*
 * Maintains a mac permissions policy file in XML form and supplies default container operations
 * for SEAMS container classes. Most instance operations here just return -1 or null. The working
 * parts are static helpers that parse the policy file into a DOM, find a signer element by
 * signature and a service element by package name and space, then add, trim or remove that entry
 * and write the whole tree back. Every helper that reads or rewrites the file holds the
 * SEAMSContainer class lock, so edits from different instances are serialized. Space strings are
 * comma-separated lists of numbers or "low-high" ranges. Other members map a binder caller to its
 * package and signing certificate, check running processes, and delete clipboard-table rows
 * through the storage provider.
 */
package com.android.server;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.seams.SEAMSPolicy;
import com.samsung.android.server.pm.PackageManagerService;
import com.samsung.android.server.pm.SELinuxMMAC;
import com.samsung.android.server.pm.SeamsApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class SEAMSContainer {

    private static final String      TAG = "SEAMSContainer";
    /**
     * Set from PackageManagerService.getService() on each loadContainerSetting call, so it need
     * not be assigned beforehand.
     */
    protected PackageManagerService mPms;
    /**
     * Not assigned in this class; deleteSEContainerClipboardTableEntry dereferences it, so it must
     * be set before that call.
     */
    protected EdmStorageProvider mEdmStorageProvider;
    /**
     * Static, so one context is shared by all instances; isProcessRunning and getMDMID both
     * dereference it and need it set first.
     */
    protected static Context mContext;
    /**
     * Results of getContainerType: SEAMSCONTAINER for space numbers 200 through 500 and 1023, NONE
     * for all others.
     */
    public static final int NONE = 0;
    public static final int SEAMSCONTAINER = 1;
    private static SKLogger  mSKLog = SKLogger.getLogger();
    public static final String               ACTION_SECONTAINER_ADDED         = "com.samsung.intent.action.SECONTAINER_ADDED";
    public static final String               ACTION_SECONTAINER_REMOVED       = "com.samsung.intent.action.SECONTAINER_REMOVED";
    /**
     * Space-number bounds of the start/end kind that checkSpaceRange takes; no code in this class
     * reads them.
     */
    public static final int KNOXCONTAINER_START_SPACE = 1;
    public static final int OTHER_CONTAINER_START_SPACE = 102;
    public static final int OTHER_CONTAINER_END_SPACE = 700;
    public static final int REMOVE_SEAMSCONTAINER_TYPE = 0;
    public static final int USER_VALUE = 98;

    /**
     * Base implementation does nothing and returns -1, the failure code this class uses
     * throughout; the other operations below whose body is a bare return -1 behave the same way.
     */
    public int createSEContainer(int containerType, int user) {
        return -1;
    }

    public int removeSEContainer(int containerID, int user, int mode) {
        return -1;
    }

    public int addAppToContainer(String packageName, String[] certList, int containerID, int user) {
        return -1;
    }

    public int removeAppFromContainer(String packageName, String[] certList, int containerID, int user) {
        return -1;
    }

    public int updateAppToContainer(String packageName, String[] certList, int containerID, int type, int user, boolean bindAppToContainer) {
        return -1;
    }

    public boolean isProcessRunning(String processName) {
        // Clears the binder calling identity so the ActivityManager query runs as this process
        // rather than as the caller, and restores it before the scan. The match is an exact,
        // case-sensitive compare of process names, and the first hit returns true.
        long token = Binder.clearCallingIdentity();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        Binder.restoreCallingIdentity(token);
        for (int i = 0; i < runningProcesses.size(); i++) {
            if (runningProcesses.get(i).processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base implementation returns null; getPackageNamesFromSEContainer,
     * getSEContainerIDsFromPackageName and getSEContainerIDs below do the same.
     */
    public String getSignatureFromMac(String packageName) {
        return null;
    }

    public int restartApp(String packageName) {
        return -1;
    }

    public int addAgentEntryAfterFotaAndReload() {
        return -1;
    }

    public int updateSeappContextsAndReload() {
        return -1;
    }

    public String[] getPackageNamesFromSEContainer(int containerID, int user) {
        return null;
    }

    public int[] getSEContainerIDsFromPackageName(String packageName, int user) {
        return null;
    }

    public int activateDomain(int containerID, boolean createContainer) {
        return -1;
    }

    public int deActivateDomain(int containerID) {
        return -1;
    }

    public int getActivationStatus() {
        return -1;
    }

    public int changeAppDomain(String packageName, int containerID, String label, boolean action) {
        return -1;
    }

    public HashSet<Integer> getSEContainerIDs() {
        return null;
    }

    /**
     * containerID appears only in the debug log. The real work is updateAppInfoForPackage on the
     * package manager's SEAMS helper, using the given label and action flag. Returns 0 when that
     * call reports true, and -1 when it reports false or the package name is null or empty.
     */
    public int loadContainerSetting(String packageName, int containerID, String label, boolean action) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG,"loadContainerSetting_begin packageName = "+packageName+"containerID = "+containerID);
        }
        int ret = -1;
        if (packageName != null && !packageName.isEmpty()) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG,"loadContainerSetting, before calling updateAppInfo");
            }
            mPms = PackageManagerService.getService();
            if (mPms.getPackageManagerSEAMS().updateAppInfoForPackage(packageName, label, action)) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG,"loadContainerSetting, done with updateAppInfoForPackage");
                }
                ret = 0;
            }
            return ret;
        }
        mSKLog.logAll(TAG,"loadContainerSetting, packageName is null or empty");
        return -1;
    }

    /**
     * Base implementation takes and at once releases the instance monitor, does no work and
     * reports -1; removeSEAppContext below follows the same pattern.
     */
    protected int addSEAppContext(String packageName, String processName,
                                  String selabel, String domain, String type,
                                  String certs, int userID) {
        synchronized (this) {}
        return -1;
    }

    protected int removeSEAppContext(String packageName, String processName,
                                     String selabel, String domain, String type,
                                     String certs, int userID) {
        synchronized (this) {}
        return -1;
    }

    /**
     * Base implementation returns null.
     */
    protected String getSEAppContextLine(String packageName, String processName,
                                         String selabel, String domain,
                                         String certs, int userID) {
        return null;
    }

    /**
     * Identifies the caller of the current binder transaction. ServiceKeeper maps its pid and uid
     * to a package name, and the first signing certificate string from getSignatureFromPackage
     * becomes certs. Returns null when either the name or any certificate is missing, so callers
     * get both fields set or nothing.
     */
    protected SELinuxMMAC.MDMID getMDMID() {

        if (SEAMSPolicy.DEBUG)
            mSKLog.logAll(TAG, "entered getMDMID");
        int callingPackageUid = Binder.getCallingUid();
        int callingPackagePid = Binder.getCallingPid();
        SELinuxMMAC.MDMID mdmid = new SELinuxMMAC.MDMID();

        mdmid.packageName = ServiceKeeper.getPackageName(mContext, callingPackagePid, callingPackageUid);

        if (mdmid.packageName != null) {
            ArrayList<String> certs = getSignatureFromPackage(mdmid.packageName);
            // Only the first signer is kept; when an APK has several signers, the rest are
            // dropped.
            if (certs != null && certs.size() != 0) {
                mdmid.certs = certs.get(0);
            }
            else  {
                mSKLog.logAll(TAG,"MDMID certs are null");
                return null;
            }
        }
        else {
            mSKLog.logAll(TAG,"MDMID package name is null");
            return null;
        }
        return mdmid;
    }

    /**
     * Looks the package up for the calling user and returns one string per APK-contents signer,
     * each from Signature.toCharsString, the hex form of the signature bytes. Returns null for a
     * null name, an unknown package, missing signing info or any exception. A package with zero
     * signers yields an empty list, which getMDMID treats the same as null.
     */
    public static ArrayList<String> getSignatureFromPackage(String packageName) {
        // Derived from the binder calling uid, so the lookup runs in the caller's user rather than
        // the system user.
        final int userId = UserHandle.getCallingUserId();

        if (packageName == null)
        {
            mSKLog.logAll(TAG,"getSignatureFromPackage: packageName is null");
            return null;
        }

        IPackageManager pm = AppGlobals.getPackageManager();
        try {

            PackageInfo pInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES, userId);
            if (pInfo == null || pInfo.signingInfo == null)
                return null;

            Signature[] sign = pInfo.signingInfo.getApkContentsSigners();

            if (sign == null)
                return null;

            int len = sign.length;
            ArrayList<String> certs = new ArrayList<String>();

            for (int i = 0; i < len; i++) {
                certs.add(sign[i].toCharsString());
            }
            return certs;

        } catch (Exception e) {
            // Remote and lookup failures alike are swallowed here and fall through to the null
            // return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Classifies a numeric space: 200 through 500 inclusive, or exactly 1023, is SEAMSCONTAINER;
     * anything else, for example 199, 501 or 1022, is NONE.
     */
    private static int getContainerType(int contID) {
        if( (contID > 199 && contID <= 500) || contID == 1023)
            return SEAMSCONTAINER;
        else
            return NONE;
    }

    /**
     * Reports whether any category in the comma-separated list overlaps [startRange, endRange].
     * Returns 1 on the first overlap, 0 when none overlaps, and -1 if a token is not an integer. A
     * single number overlaps when it lies inside the bounds. A range a-b overlaps when a or b lies
     * inside, or when it spans the whole window (a below start and b above end). Example with
     * 102..700: '50,150-160' checks 50 (outside), then 150-160 (150 is inside) and returns 1;
     * '50,701-1023' returns 0.
     */
    public static int checkSpaceRange (String contAllowCat,int startRange, int endRange, int apptype) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG,"checkSpace: existingContAllowSpace="+contAllowCat+ ", startRange="+startRange);
        }
        // Multiple categories are separated by ","
        String[] categories = contAllowCat.split(",");
        try {
            for (String category : categories) {
                // A token containing '-' is treated as a low-high range, and only the first two
                // pieces of its split are read; any other token must be a single integer.
                if(category.contains("-")){
                    String otherContainerSpace[] = category.split("-");
                    if( (Integer.parseInt(otherContainerSpace[0]) >= startRange && Integer.parseInt(otherContainerSpace[0]) <= endRange) ||
                        (Integer.parseInt(otherContainerSpace[1]) >= startRange && Integer.parseInt(otherContainerSpace[1]) <= endRange) ||
                        (Integer.parseInt(otherContainerSpace[0]) < startRange && Integer.parseInt(otherContainerSpace[1]) > endRange)
                      ) {
                        mSKLog.logAll(TAG,"Found other container space:"+category+" in contAllowCat is :"+
                                contAllowCat);
                        return 1;
                    }
                }
                else {
                    if (Integer.parseInt(category) >= startRange && Integer.parseInt(category) <= endRange) {
                        mSKLog.logAll(TAG,"Found other container space:"+category+" in contAllowCat:"+contAllowCat);
                        return 1;
                    }
                }
            }
        }
        catch(NumberFormatException e) {
            mSKLog.logAll(TAG,"NumberFormatException in checkSpaceRange");
            return -1;
        }

        mSKLog.logAll(TAG,"checkSpaceRange, FALSE is returned");
        return 0;
    }

    /**
     * Exact token match only, with no range expansion: space '205' is not found in '200-210', and
     * '20' is not found in '201'.
     */
    private static boolean checkSpace (String contAllowCat, String space){
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG,"checkSpace: existingContAllowSpace="+contAllowCat+ ", newSpace="+space);
        }
        // Multiple categories are separated by ","
        String[] categories = contAllowCat.split(",");

        for (String category : categories) {
            if (space.equals(category)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the trimmed string, or null for null input or input that is blank after trimming;
     * for example '  abc ' gives 'abc' and '   ' gives null.
     */
    public static String getValidStr(String s) {
        String validStr = null;
        try {
            if (s != null) {
                String tmpString = s.trim();
                if (tmpString.length() > 0) {
                    validStr = tmpString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validStr;
    }

    /**
     * Walks the direct children of a signer element, skipping seinfo children. Returns the first
     * child whose name attribute equals packageName and which is a non-agent entry: it has no
     * agent attribute and a seinfo attribute other than generic_mdm. Children are cast to Element,
     * so the signer is expected to hold element children only.
     */
    private static Element checkTrustedEntryExists(Element curElem, String packageName) {
        Element resultElem = null;
        if(curElem == null){
            mSKLog.logAll(TAG,"checkTrustedEntryExists: curElem is null");
            return null;
        }
        Element firstEntry = (Element)curElem.getFirstChild();
        while(firstEntry != null){
            if(firstEntry.getTagName().equals("seinfo")) {
                //do nothing
            }
            else if (firstEntry.getAttribute("name").equals(packageName)) {
                if(!(firstEntry.hasAttribute("agent")) && !firstEntry.getAttribute("seinfo").equals("generic_mdm")){
                    resultElem = firstEntry;
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"checkTrustedEntryExists, Match found..returning elem");
                    }
                    break;
                }
            }
            firstEntry = (Element)firstEntry.getNextSibling();
        }
        return resultElem;
    }

    /**
     * Like checkTrustedEntryExists, but the entry's space attribute must also equal containerID.
     * appType 0 accepts only agent entries (agent='true' or seinfo generic_mdm); any other appType
     * accepts only non-agent entries. Returns the first match, or null when nothing matches or the
     * signer itself is null.
     */
    private static Element checkContainerIDEntryExists(Element curElem, String packageName, String containerID, int appType) {
        Element resultElem = null;
        if(curElem == null){
            mSKLog.logAll(TAG,"checkContainerIDEntryExists: curElem is null");
            return null;
        }
        Element firstEntry = (Element)curElem.getFirstChild();
        if(appType == 0) {
            while(firstEntry != null){
                if(firstEntry.getTagName().equals("seinfo")) {
                    //do nothing
                }
                else if(firstEntry.getAttribute("name").equals(packageName)) {
                    if(firstEntry.getAttribute("space").equals(containerID)) {
                        if((firstEntry.hasAttribute("agent") && firstEntry.getAttribute("agent").equals("true"))
                                  || firstEntry.getAttribute("seinfo").equals("generic_mdm")) {
                            resultElem = firstEntry;
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll(TAG,"checkContainerIDEntryExists, Match found..returning elem");
                            }
                            break;
                        }
                    }
                }
                firstEntry = (Element)firstEntry.getNextSibling();
            }
        }
        else {
            while(firstEntry != null){
                if(firstEntry.getTagName().equals("seinfo")) {
                    //do nothing
                }
                else if(firstEntry.getAttribute("name").equals(packageName)) {
                    if(firstEntry.getAttribute("space").equals(containerID)) {
                        if(!(firstEntry.hasAttribute("agent")) && !firstEntry.getAttribute("seinfo").equals("generic_mdm")) {
                            resultElem = firstEntry;
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll(TAG,"checkContainerIDEntryExists, Match found..returning elem");
                            }
                            break;
                        }
                    }
                }
                firstEntry = (Element)firstEntry.getNextSibling();
            }
        }
        return resultElem;
    }

    /**
     * Inserts entry to mac permission xml file.
     * @param macPermFile mac permission xml file
     * @param signature signature of the sender
     * @param packageName package name of the sender
     * @param seinfo seinfo value of the sender
     * @param space policy space ID of the sender
     * @param appType type of the app entry
     * @param agent true if it agent
     *
     * @return 0 - Success, -9 - entry already present, -1 - Failure
     */
    @SuppressWarnings("deprecation")

    protected static int addEntryToMac(File macPermFile, String signature,
            String packageName, String seinfo, String space, int appType, boolean agent) {
        // sigExists records that the new service was merged into an existing signer with the same
        // signature, so no new signer is appended. macFileParsed records whether the file existed
        // before this call, which decides both the cleanup on early rejection and what gets
        // serialized.
        boolean sigExists = false;
        boolean macFileParsed = false;

        // The class lock serializes every read-modify-write cycle on policy files, so two calls
        // cannot interleave a parse and a write and lose an entry.
        synchronized(SEAMSContainer.class) {

           if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG,"addEntryToMac_begin");
            mSKLog.logAll(TAG,"packageName: "+packageName+", seinfo: "+seinfo+", space: "+space+
                ", appType: "+appType+", agent: "+agent);
           }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // A missing file is created empty and given a fresh document holding only a policy
                // root; if the space check below rejects the request, that new file is deleted
                // again.
                if (!macPermFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG, "addEntryToMac,"+macPermFile.getPath()+" does not exist, creating file");
                    }
                    macPermFile.createNewFile();

                    if (!macPermFile.canWrite()) {
                        macPermFile.setWritable(true);
                    }
                    doc = db.newDocument();

                    Element packages = doc.createElement("policy");
                    doc.appendChild(packages);

                } else {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"macPermFile exists "+ macPermFile.getPath());
                    }
                    // The file is made writable for the rewrite and set read-only again after a
                    // successful write.
                    if (!macPermFile.canWrite()) {
                        macPermFile.setWritable(true);
                    }
                    doc = db.parse(macPermFile);
                    macFileParsed = true;
                }

                doc.getDocumentElement().normalize();
                // Assumes a policy element exists; an existing file without one leaves root null,
                // and the call ends in the generic exception handler with -1.
                Element root = (Element) doc.getElementsByTagName("policy")
                        .item(0);
                NodeList signer = root.getElementsByTagName("signer");

                Element seInfo = null;
                Element allowSpace = null;
                Element serviceElement = null;
                int containerType;
                // space must be a decimal integer; for example '205' gives SEAMSCONTAINER, while
                // '600' gives NONE and is rejected just below with -1.
                try {
                    containerType = getContainerType(Integer.parseInt(space));
                } catch(NumberFormatException e) {
                    mSKLog.logAll(TAG,"space: "+space+" integer parse failed");
                    if (!macFileParsed) macPermFile.delete();
                    return -1;
                }

                // Past this check containerType is always SEAMSCONTAINER (1), so the containerType
                // == 1 tests further down always hold.
                if(containerType != SEAMSCONTAINER) {
                    mSKLog.logAll(TAG,"addEntryToMac is not supported for containertype:"+containerType);
                    if (!macFileParsed) macPermFile.delete();
                    return -1;
                }

                // appType 4 builds a shared service entry that lives in space 1023 and records the
                // requesting container's space in containerAllowSpace; later containers are
                // prepended to that list instead of getting a new entry. Only appTypes 3 and 4
                // build a service element.
                if(appType == 4) {
                    serviceElement = doc.createElement("service");
                    serviceElement.setAttribute("name", packageName);
                    serviceElement.setAttribute("seinfo", seinfo);
                    serviceElement.setAttribute("space", "1023");
                    serviceElement.setAttribute("allowSpace", "0,701-1023");
                    serviceElement.setAttribute("containerAllowSpace", space);
                }
                else if(appType == 3) {
                    serviceElement = doc.createElement("service");
                    serviceElement.setAttribute("name", packageName);
                    serviceElement.setAttribute("seinfo", seinfo);
                    serviceElement.setAttribute("space", space);

                    if(space.equals("1023")) {
                        serviceElement.setAttribute("allowSpace", "0,701-1023");
                    }
                    else {
                    serviceElement.setAttribute("allowSpace", "0,"+space);
                    }

                    if(agent) {
                        serviceElement.setAttribute("agent", String.valueOf(agent));
                    }
                }

                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG,"addentrytomac - done with preparing entry");
                }
                SeamsApplicationInfo macPermInfo = null;

                // Asks SELinuxMMAC for an existing entry for this signature and package. The
                // answer decides whether the new signer copies that entry's seinfo, space and
                // allowSpace or is marked untrusted.
                macPermInfo = SELinuxMMAC.findMacPermEntry(signature, packageName);
                seInfo = doc.createElement("signer");
                allowSpace = doc.createElement("seinfo");
                Element allowAll = doc.createElement("allow-all");

                // A found entry is used unless its seinfo is 'default'; a default or missing entry
                // takes the untrusted branch below.
                if (macPermInfo != null
                        && !(containerType == 1 && macPermInfo.seInfo.equals("default"))) {
                    if(containerType == 1) {
                        seInfo.setAttribute("signature", signature);
                        allowSpace.setAttribute("value", macPermInfo.seInfo);
                        allowSpace.setAttribute("space", Integer.toString(macPermInfo.space));
                        allowSpace.setAttribute("allowSpace", macPermInfo.allowSpace);
                    }
                    // Append to an existing signer with the same signature, if any
                    for (int i = 0; i < signer.getLength(); i++) {
                        Element signerEntry = (Element) signer.item(i);

                        if (!signerEntry.getAttribute("signature").equals(signature)) {
                            continue;
                        }

                        // Only a non-agent entry for the package under this signer counts as
                        // already present.
                        Element serviceEntry = checkTrustedEntryExists(signerEntry, packageName);

                        // An app already placed in a specific container space (anything but 1023)
                        // cannot be added again: -9 is returned and the file is not rewritten.
                        if(serviceEntry != null && containerType == 1 && appType == 3
                                && !"1023".equals(serviceEntry.getAttribute("space"))) {
                            mSKLog.logAll(TAG,"addEntryToMac, ERROR_ALREADY_CONTAINER_APP is returned_1");
                            return -9;
                        }

                        // For a shared entry, -9 is returned when it has no containerAllowSpace or
                        // already lists this space. Otherwise the space is prepended: '201' plus
                        // space '202' gives '202,201'.
                        if(serviceEntry != null && containerType == 1 && appType == 4) {
                            if(serviceEntry.getAttribute("containerAllowSpace").isEmpty()) {
                                mSKLog.logAll(TAG,"addEntryToMac, ERROR_ALREADY_CONTAINER_APP is returned_2");
                                return -9;
                            }
                            if(checkSpace(serviceEntry.getAttribute("containerAllowSpace"),space)) {
                                mSKLog.logAll(TAG,"addEntryToMac, Existing "+serviceEntry.getTagName()+ " entry for "
                                          +packageName+", return true and continue with next step");
                                return -9;
                            }

                            serviceEntry.setAttribute("containerAllowSpace",space+ ","+serviceEntry.getAttribute("containerAllowSpace"));
                        }
                        else {
                            // With no existing entry, or an appType 3 entry in space 1023, the new
                            // service joins this signer and the prepared signer element goes
                            // unused.
                            signer.item(i).appendChild(serviceElement);
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll(TAG,"addEntryToMac, signature match found. Appending elem of ContainerType:"+containerType);
                            }
                        }
                        // Only the first signer with a matching signature is used.
                        sigExists = true;
                        break;
                    }
                }
                else {
                    // An unknown or default entry gets a signer whose seinfo is 'untrusted', in
                    // space 1023 with allowSpace '0,701-1023'. sigExists stays false, so this
                    // signer is appended as new even when one with the same signature already
                    // exists.
                    seInfo.setAttribute("signature", signature);
                    allowSpace.setAttribute("value", "untrusted");
                    allowSpace.setAttribute("space", "1023");
                    allowSpace.setAttribute("allowSpace", "0,701-1023");
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG, "addEntryToMac seandroidinfo = null");
                    }
                }

                // New signers are built in the order allow-all, seinfo, service; the lookup
                // helpers skip the seinfo child by tag name.
                if (!sigExists) {
                    seInfo.appendChild(allowAll);
                    seInfo.appendChild(allowSpace);
                    seInfo.appendChild(serviceElement);
                    root.appendChild(seInfo);
                }

                doc.getDocumentElement().normalize();

                TransformerFactory transformerFactory = TransformerFactory
                        .newInstance();
                Transformer transformer = transformerFactory
                        .newTransformer();
                DOMSource source = null;
                // A file created by this call is serialized from its root element, an existing one
                // from the whole document.
                if (macFileParsed) {
                    source = new DOMSource(doc);
                } else {
                    source = new DOMSource(root);
                }

                StreamResult result = new StreamResult(macPermFile);

                // Overwrites the file in place with the complete tree.
                transformer.transform(source, result);

                if (macPermFile.canWrite()) {
                    // Leaves the file read-only; the next add or remove makes it writable again
                    // before parsing.
                    macPermFile.setWritable(false);
                }
            } catch (SAXException e) {
                // Each exception type is logged in the same way and maps to -1.
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                mSKLog.logAll(TAG,exceptionAsString);
                mSKLog.logAll(TAG,"addEntryToMac, POLICY_FAILED is returned");
                return -1;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                mSKLog.logAll(TAG,exceptionAsString);
                mSKLog.logAll(TAG,"addEntryToMac, POLICY_FAILED is returned");
                return -1;
            } catch (TransformerException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                mSKLog.logAll(TAG,exceptionAsString);
                mSKLog.logAll(TAG,"addEntryToMac, POLICY_FAILED is returned");
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                mSKLog.logAll(TAG,exceptionAsString);
                mSKLog.logAll(TAG,"addEntryToMac, POLICY_FAILED is returned");
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                mSKLog.logAll(TAG,exceptionAsString);
                mSKLog.logAll(TAG,"addEntryToMac, POLICY_FAILED is returned");
                return -1;
            }
        }
        // Reached on success, including when an existing shared entry only had its
        // containerAllowSpace extended.
        return 0;
    }

    /**
     * @return the signature of the first signer that holds an entry for the package name, or null.
     */

    protected static String getSignatureEntryFromMac(File macPermFile,
            String packageName) {
        // Reads under the same class lock as the writers in this class, so it never sees a file
        // halfway through one of their rewrites.
        synchronized(SEAMSContainer.class) {
        DocumentBuilderFactory dbf = null;
        String matchSignature = null;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG,"getSignatureEntryFromMac packageName = "+packageName);
        }
            try {

                dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                db = dbf.newDocumentBuilder();

                Document doc;
                if (macPermFile.exists()) {
                    if (SEAMSPolicy.DEBUG)
                        mSKLog.logAll(TAG, "macpermfile exists");
                    doc = db.parse(macPermFile);

                    doc.getDocumentElement().normalize();
                    Element root = (Element) doc.getElementsByTagName("policy")
                            .item(0);
                    NodeList signer = root.getElementsByTagName("signer");
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,
                                "Looking for matching entry in /data/security/<container>/mac_permissions.xml");
                        mSKLog.logAll(TAG,"the signer length is " + signer.getLength());
                    }
                    /* Check if there is a match on the package name */
                    for (int i = 0; i < signer.getLength(); i++) {
                        Element seInfo = null;
                        Element allowSpace = null;
                        seInfo = (Element) signer.item(i);

                        // Scans each signer's element children, skipping the seinfo child, and
                        // returns on the first name match. No signature is compared, so when
                        // several signers list the package, the first in document order wins.
                        allowSpace = (Element) seInfo.getFirstChild();
                        while (allowSpace != null) {
                            if (!allowSpace.getTagName().equals("seinfo")) {

                                if (allowSpace.getAttribute("name").equals(packageName)) {
                                    matchSignature = seInfo.getAttribute("signature");
                                    return matchSignature;
                                }
                            }
                            allowSpace = (Element) allowSpace.getNextSibling();
                        }
                    }
                } else {
                    mSKLog.logAll(TAG,"getSignatureEntryFromMac, "+macPermFile.getPath()+" does not exist, creating file");
                }
            } catch (Exception e) {
                // Parse and I/O failures are swallowed, and the method returns null, the same as
                // when nothing matches.
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Removes the entry from mac permission file.
     * @param macPermFile mac permission file
     * @param signature signature of the sender
     * @param packageName package name of the sender
     * @param space policy space ID of the sender
     * @param appType type of the app entry
     * @return true - Success false - Failure
     */
    protected static boolean removeEntryFromMac(File macPermFile,
                                                String signature, String packageName, String space,
                                                int appType) {

        // Set once an entry is removed or trimmed in the DOM; it is the return value and also
        // decides whether the file is rewritten.
        boolean policyRemoved = false;

        synchronized(SEAMSContainer.class) {
            if (SEAMSPolicy.DEBUG)
                mSKLog.logAll(TAG,"removeEntryFromMac_begin");
            int containerType;
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                try {
                    // Any integer is accepted; unlike in addEntryToMac, NONE spaces are not
                    // rejected and only change which lookup is used. A non-integer space returns
                    // false before the file is touched.
                    containerType = getContainerType(Integer.parseInt(space));
                } catch(NumberFormatException e) {
                    mSKLog.logAll(TAG,"space: "+space+" integer parse failed");
                    return policyRemoved;
                }

                if (macPermFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"macpermfile exists");
                    }
                    if (!macPermFile.canWrite()) {
                        macPermFile.setWritable(true);
                    }
                    doc = db.parse(macPermFile);
                    doc.getDocumentElement().normalize();
                    Element root = (Element) doc.getElementsByTagName("policy")
                            .item(0);
                    NodeList signer = root.getElementsByTagName("signer");
                    Element seInfo = null;
                    Element serviceEntry;
                    Element parentNode = null;
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"Looking for matching entry in /data/security/<container>/mac_permissions.xml");
                        mSKLog.logAll(TAG,"the signer length is " + signer.getLength());
                    }
                    // Check if there is a match on the signature
                    for (int i = 0; i < signer.getLength(); i++) {
                        seInfo = (Element) signer.item(i);
                        // parentNode tracks the signer in hand; after the loop breaks, it is the
                        // signer that was edited.
                        parentNode = seInfo;
                        if (!seInfo.getAttribute("signature").equals(signature)) {
                            continue;
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll(TAG,
                                "matched signature found " + signature);
                        }

                        // appType 0, and appType 3 in a SEAMSCONTAINER space, must match both
                        // package and space. Other cases, such as appType 4 or appType 3 in a NONE
                        // space, take the package's first non-agent entry regardless of space.
                        if(containerType == 1 && (appType == 3 || appType == 0)) {
                            serviceEntry = checkContainerIDEntryExists(seInfo, packageName, space, appType);
                        }
                        else if(appType == 0)
                            serviceEntry = checkContainerIDEntryExists(seInfo, packageName, space, appType);
                        else
                            serviceEntry = checkTrustedEntryExists(seInfo,packageName);

                        // For appTypes 0 and 3 the entry is removed only if its space equals the
                        // requested one. A mismatch can arise only through the non-agent lookup,
                        // and it stops the search with false.
                        if(serviceEntry != null && (appType == 3 || appType == 0)) {
                            if(serviceEntry.getAttribute("space").equals(space)) {
                                if (SEAMSPolicy.DEBUG) {
                                    mSKLog.logAll(TAG,
                                        "removeEntryFromMac, " + serviceEntry.getTagName() + " match found for "+packageName+"..deleting elem");
                                }
                                signer.item(i).removeChild(serviceEntry);
                                policyRemoved = true;
                            }
                            else {
                                mSKLog.logAll(TAG,
                                            "removeEntryFromMac, no match found for"  +packageName);
                                return policyRemoved;
                            }
                        }
                        else if(serviceEntry != null && appType == 4){
                            // Shared entries are handled only for SEAMSCONTAINER spaces; otherwise
                            // the next signer with the same signature is tried.
                            if(containerType != 1) {
                                continue;
                            }
                            // If this space is the only one listed, the whole entry is removed.
                            // Otherwise removeSpace drops just this token, so '203,202,201' minus
                            // '202' becomes '203,201'. When the space is not in the list, the
                            // search moves on to the next matching signer.
                            if(serviceEntry.getAttribute("containerAllowSpace").equals(space)) {
                                if (SEAMSPolicy.DEBUG) {
                                    mSKLog.logAll(TAG,
                                        "removeEntryFromMac, " + serviceEntry.getTagName() + " match found for "+packageName+"..deleting elem");
                                }
                                signer.item(i).removeChild(serviceEntry);
                                policyRemoved = true;
                            }
                            else {
                                // Only drop this space from containerAllowSpace
                                if (SEAMSPolicy.DEBUG ) {
                                    mSKLog.logAll(TAG,"it is for Generic Trusted with partial space match");
                                }
                                String newAllowSpace = removeSpace(
                                                                   serviceEntry.getAttribute("containerAllowSpace"), space);
                                if(newAllowSpace != null) {
                                    serviceEntry.setAttribute("containerAllowSpace",newAllowSpace);
                                    policyRemoved = true;
                                }
                                else
                                    continue;
                            }
                        }
                        else {
                            // An entry of a different kind than requested, or no entry at all,
                            // ends the search with false and leaves the file content unchanged.
                            mSKLog.logAll(TAG,
                                      "Signature matches but no entry for "  +packageName);
                            return policyRemoved;
                        }

                        // Stops after the first signer that was edited.
                        break;
                    }

                    if (policyRemoved) {
                        // A signer left with no service elements is removed together with its
                        // allow-all and seinfo children.
                        if (parentNode.getElementsByTagName("service").getLength() == 0) {
                            root.removeChild(parentNode);
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll(TAG,"removeEntryFromMac, Match found..deleted elem...writing to file");
                        }

                        doc.getDocumentElement().normalize();

                        TransformerFactory transformerFactory = TransformerFactory
                                .newInstance();
                        Transformer transformer = transformerFactory
                                .newTransformer();
                        DOMSource source = new DOMSource(doc);

                        StreamResult result = new StreamResult(macPermFile);

                        transformer.transform(source, result);
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll(TAG," removeEntryFromMac, entry removed from mac_permissions.xml");
                        }
                    } else {
                        mSKLog.logAll(TAG," removeEntryFromMac, No match for packageName:" + packageName
                            + ". Please check again");
                    }

                    // Reached both after a rewrite and when no entry matched.
                    if (macPermFile.canWrite()) {
                        macPermFile.setWritable(false);
                    }
                } else {
                    mSKLog.logAll(TAG,"removeEntryFromMac, "+macPermFile.getPath()+" does not exist, creating file");
                }

            } catch (ParserConfigurationException e) {
                // Failures are only printed, and the current policyRemoved value is returned.
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return policyRemoved;
    }

    /**
     * Rebuilds the comma-separated list without the tokens equal to spaceToBeRemoved, keeping the
     * rest in order; a repeated token is dropped every time. Returns null when the space was
     * absent, and also when it was the only token, since nothing is left. Examples: '201,202'
     * minus '202' gives '201'; '201' minus '201' gives null; '201' minus '205' gives null.
     */
    private static String removeSpace(String existingContAllowSpace, String spaceToBeRemoved) {
        String newAllowSpace = null;
        boolean spaceRemoved = false;
        String categories[] = existingContAllowSpace.split(",");
        for (String category: categories) {
            if (category.equals(spaceToBeRemoved)) {
                spaceRemoved = true;
            }
            else {
                if(newAllowSpace == null) {
                    newAllowSpace = category;
                }
                else {
                    newAllowSpace = newAllowSpace + "," + category;
                }
            }
        }
        if(spaceRemoved) {
           if (SEAMSPolicy.DEBUG)
               mSKLog.logAll(TAG,"removeSpace, return: "+newAllowSpace);
           return newAllowSpace;
        }
        else {
           mSKLog.logAll(TAG,"removeSpace, null is returned");
           return null;
        }
    }

    /**
     * Returns 1 when the file has exactly one signer with the given signature, and its service
     * elements either number two and are both named packageName, or, for appType 1, number one or
     * two with at least one named packageName. Returns 0 for zero or several signers or a
     * different service count. Returns -1 for a signature mismatch, wrong service names, a missing
     * file or any exception.
     */
    protected static int isContainerEmpty(File macPermFile, String packageName,
            String signature, int appType) {
        synchronized(SEAMSContainer.class) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG,"Entered isContainerEmpty in SEAMSContainer");
            }
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db;
            Document doc;
            dbf = DocumentBuilderFactory.newInstance();
            try {
                db = dbf.newDocumentBuilder();
                 if (macPermFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"macpermfile exists");
                    }
                    doc = db.parse(macPermFile);
                    doc.getDocumentElement().normalize();
                    Element root = (Element) doc.getElementsByTagName("policy")
                            .item(0);
                    NodeList signerList = root.getElementsByTagName("signer");
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"the signer length is " + signerList.getLength());
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG,"Check if there is a package name match");
                    }
                    if (signerList.getLength() == 1) {
                        Element seInfo = (Element) signerList.item(0);
                        if (seInfo.getAttribute("signature").equals(signature)) {
                            // getElementsByTagName counts service descendants at any depth under
                            // the signer.
                            NodeList list = seInfo.getElementsByTagName("service");
                            if(list.getLength() == 2 || (appType == 1 && list.getLength() == 1)) {
                                int agentSignMatch = 0;
                                for (int i = 0; i < list.getLength(); i++) {
                                    Element curElem = (Element) list.item(i);
                                    if (SEAMSPolicy.DEBUG){
                                        mSKLog.logAll(TAG,"isContainerEmpty, curElem name: " + curElem.getAttribute("name"));
                                    }

                                    if((curElem.getAttribute("name")).equals(packageName)) {
                                        if(SEAMSPolicy.DEBUG)
                                            mSKLog.logAll(TAG,"isContainerEmpty, agent packagename with generic_mdm seinfo");
                                        agentSignMatch ++;
                                    }
                                }
                                if(agentSignMatch == 2 || (agentSignMatch == 1 && appType == 1))
                                    return 1;
                                else {
                                    mSKLog.logAll(TAG,"isContainerEmpty, POLICY_FAILED is returned");
                                    return -1;
                                }
                            } else {
                                mSKLog.logAll(TAG,"service entry different than expected");
                                return 0;
                            }
                        } else {
                            mSKLog.logAll(TAG,"Container has signature mis-match with agent");
                            return -1;
                        }
                    } else {
                        mSKLog.logAll(TAG,"Container non-empty");
                        return 0;
                    }

                }

                 else {
                    mSKLog.logAll(TAG,"isContainerEmpty, "+macPermFile.getPath()+" does not exist, return failed ");
                    return -1;
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSKLog.logAll(TAG,"isContainerEmpty, POLICY_FAILED is returned");
            return -1;
        }
    }
    /**
     * Checks that SeamsClipboardTable holds a mode value for this containerID and returns -1 if
     * not. It then deletes the rows matching both containerID and the given mode; the looked-up
     * value serves only as an existence test, not as the mode to delete. Returns 0 only when the
     * delete reports success; any exception gives -1.
     */
    protected int deleteSEContainerClipboardTableEntry(int containerId, int mode) {
        ContentValues values = new ContentValues();
        values.put("containerID", containerId);
        ContentValues cvOld;
        boolean ret;
        try {
            cvOld = mEdmStorageProvider.getValue("SeamsClipboardTable", "mode", values);

            if(cvOld == null || cvOld.size() == 0) {
                mSKLog.logAll(TAG,"cvOld null or size 0");
                mSKLog.logAll(TAG,"no entry in database to delete");
                return  -1;
            }
            else  {
                mSKLog.logAll(TAG,"Checking if entry already exists:"+cvOld.size());
            }

            ret = mEdmStorageProvider.deleteDataByFields("SeamsClipboardTable", new String[] {"containerID", "mode"},
                new String[] {String.valueOf(containerId), String.valueOf(mode)});

            mSKLog.logAll(TAG,"updateSEContainerClipboardTable: ret = "+ret);
        }
        catch(Exception e) {
            mSKLog.logAll(TAG,"updateSEContainerClipboardTable Exception "+e);
            return  -1;
        }

        if(ret)
            return 0;
        else
           return -1;

    }
}
