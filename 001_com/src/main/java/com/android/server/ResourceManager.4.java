package com.android.server;
import com.samsung.android.knox.seams.SEAMSPolicy;

import java.io.File;
import java.io.IOException;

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

public class ResourceManager {
    private static int APM_TYPE = 0;
    private static int SDCARD_TYPE = 0;
    private static SKLogger mSKLog;

    /**
     * Removes this user's whitelist grant for packageName from the mac permissions XML file and
     * rewrites the file on a match. Returns true once an entry was changed; a missing file returns
     * false.
     */
    protected static boolean removeWhitelistEntryFromMac(File macpermFile, String packageName, int userId, int resourceType) {
        // The class lock makes the parse, edit and rewrite of the file one step for every caller
        // of this method.
        synchronized (ResourceManager.class) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac_begin");
            }
            boolean match = false;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                if (!macpermFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, " + macpermFile.getPath() + " does not exist, creating file");
                    }
                    return false;
                }
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "macpermfile exists");
                }
                // The file is made writable before editing and set read-only again at the end. An
                // exception skips the read-only step.
                if (!macpermFile.canWrite()) {
                    macpermFile.setWritable(true);
                }
                Document doc = documentBuilder.parse(macpermFile);
                doc.getDocumentElement().normalize();
                // Only the first policy element is searched. If there is none, the exception is
                // caught below and false is returned.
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
                        // The attribute equals this user's id exactly, so the whole attribute is
                        // dropped. If no apmWL grant remains, the entry element is removed from
                        // its signer.
                        if (entry.getAttribute("sdcarduserid").equals(String.valueOf(userId))) {
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll("ResourceManager", "removeWhitelistEntryFrommac - User ID Match");
                            }
                            entry.removeAttribute("sdcarduserid");
                            match = true;
                            if (entry.getAttribute("apmWL") == null || entry.getAttribute("apmWL").equals("")) {
                                signerlist.item(j).removeChild(entry);
                            }
                            break;
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "it is for Generic Trusted with partial space match");
                        }
                        // Otherwise this user is one of several listed. A non-null result from
                        // removeUser becomes the new attribute value.
                        String uid = removeUser(entry.getAttribute("sdcarduserid"), String.valueOf(userId));
                        if (uid != null) {
                            entry.setAttribute("sdcarduserid", uid);
                            match = true;
                            break;
                        }
                    }
                    // Reached for other resource types and for SD card entries left unchanged
                    mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, resourceType = " + resourceType);
                    // Both type constants are 0 here, so a resourceType of 0 reaches this APM
                    // check too when the SD card branch neither returned nor broke out.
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
                    // This mirrors the SD card case. The entry is removed only when no
                    // sdcarduserid grant is left on it.
                    if (entry.getAttribute("apmWL").equals(String.valueOf(userId))) {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeWhitelistEntryFrommac - User ID Match");
                        }
                        entry.removeAttribute("apmWL");
                        match = true;
                        if (entry.getAttribute("sdcarduserid") == null || entry.getAttribute("sdcarduserid").equals("")) {
                            signerlist.item(j).removeChild(entry);
                        }
                        break;
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "it is for Trusted with partial space match");
                    }
                    String uid = removeUser(entry.getAttribute("apmWL"), String.valueOf(userId));
                    if (uid != null) {
                        entry.setAttribute("apmWL", uid);
                        match = true;
                        break;
                    }
                }
                if (match) {
                    // currentSigner is the signer the loop broke on. It is dropped from the policy
                    // once it holds no service elements.
                    if (currentSigner.getElementsByTagName("service").getLength() == 0) {
                        policy.removeChild(currentSigner);
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "removeWhitelistEntryFromMac, Match found..deleted elem...writing to file");
                    }
                    doc.getDocumentElement().normalize();
                    // The whole document is serialized back over the same file.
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
}
