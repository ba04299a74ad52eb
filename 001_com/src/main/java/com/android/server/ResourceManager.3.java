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

/**
 * Edits an XML policy file whose signer entries carry a comma-separated "sdcarduseridBL" user
 * list.
 */
public class ResourceManager {
	private static int SDCARD_TYPE = 0;
	private static SKLogger mSKLog;
	/**
	 * Removes userId from the "sdcarduseridBL" list of the first signer entry matched for
	 * packageNameGID, then writes the file back. Returns true only when an entry changed. Only
	 * sdCardType equal to SDCARD_TYPE (0) can match, so any other type returns false. A missing
	 * file also returns false and is not created.
	 */
	protected static boolean removeBlacklistEntryFromMac(File xaclFile, String packageNameGID, int userId, int sdCardType) {
        // The class lock serializes the read-modify-write of the file across callers of this
        // class's static methods.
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
                if (xaclFile.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", "macpermfile exists");
                    }
                    // The file is made writable for the write-back below, and the normal path sets
                    // it read-only again afterwards.
                    if (!xaclFile.canWrite()) {
                        xaclFile.setWritable(true);
                    }
                    Document doc = dBuilder.parse(xaclFile);
                    doc.getDocumentElement().normalize();
                    // A file without a policy element throws here, and the catch-all returns
                    // false.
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
                        // A non-null result is treated as the entry for packageNameGID.
                        selectedTokenSigner = checkTrustedEntryExists(selectedSigner, packageNameGID);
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
                            // When the list is exactly this user, the attribute is dropped rather
                            // than left empty.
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
                            // For a list such as "0,10,11", removing "10" stores "0,11". A null
                            // result means the user was not listed, so the search moves on to the
                            // next signer.
                            remainingUsers = removeUser(selectedTokenSigner.getAttribute("sdcarduseridBL"), String.valueOf(userId));
                            if (remainingUsers != null) {
                                selectedTokenSigner.setAttribute("sdcarduseridBL", remainingUsers);
                                isAddUserResult = true;
                                break;
                            }
                        }
                        i++;
                    }
                    // After a break, selectedSigner is the signer holding the changed entry.
                    if (isAddUserResult) {
                        // A signer left without any service entry is dropped entirely
                        if (selectedSigner.getElementsByTagName("service").getLength() == 0) {
                            policy.removeChild(selectedSigner);
                        }
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac, Match found..deleted elem...writing to file");
                        }
                        doc.getDocumentElement().normalize();
                        // Overwrites the whole file with the edited document.
                        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xaclFile));
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("ResourceManager", " removeBlacklistEntryFromMac, entry removed from mac_permissions.xml");
                        }
                    } else {
                        mSKLog.logAll("ResourceManager", " removeBlacklistEntryFromMac, No match for packageName:" + packageNameGID + ". Please check again");
                    }
                    if (xaclFile.canWrite()) {
                        xaclFile.setWritable(false);
                    }
                    return isAddUserResult;
                } else if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "removeBlacklistEntryFromMac, " + xaclFile.getPath() + " does not exist, creating file");
                }
            } catch (SAXException e) {
                e.printStackTrace();
                // Each catch returns the flag as set so far, so a failure before any match yields
                // false.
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
     * Rebuilds the comma list without the entries equal to userId, keeping their order. Returns
     * null when userId is absent, and also when every entry equals userId.
     */
    private static String removeUser(String existUsers, String userId) {
        if (SEAMSPolicy.DEBUG) {
            SKLogger sKLogger = mSKLog;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("existUsers: ");
            stringBuilder.append(existUsers);
            sKLogger.logAll("ResourceManager", stringBuilder.toString());
        }
        String ret = null;
        String[] users = existUsers.split(",");
        int length = users.length;
        boolean match = false;
        for (int index = 0; index < length; index++) {
            String str = users[index];
            if (str.equals(userId)) {
                match = true;
            } else if (ret == null) {
                ret = str;
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(ret);
                stringBuilder2.append(",");
                stringBuilder2.append(str);
                ret = stringBuilder2.toString();
            }
        }
        if (match) {
            if (SEAMSPolicy.DEBUG) {
                SKLogger sKLogger2 = mSKLog;
                StringBuilder sb = new StringBuilder();
                sb.append("removeUser, return: ");
                sb.append(ret);
                sKLogger2.logAll("ResourceManager", sb.toString());
            }
            return ret;
        }
        return null;
	}
}
