package com.android.server.enterprise.sso;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;

    private void initRequestConfigDoc(int userId) {
        String configFilePath = getRequestConfigFilePath(userId);
        if (requestConfigXMLDocs.get(userId) == null) {
            FileInputStream fis = null;
            try {
                Document xmlDocument = null;
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                if (isFileExist(configFilePath) && new File(configFilePath).length() != 0) {
                    Log.d("GenericSSOService", "In initRequestConfigDoc: ssoconfig.xml does exist");
                    fis = new FileInputStream(configFilePath);
                    xmlDocument = docBuilder.parse(fis);
                    xmlDocument.getDocumentElement().normalize();
                    requestConfigXMLDocs.put(userId, new RequestConfigDocument(xmlDocument));
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In initRequestConfigDoc: ssoconfig.xml doesn't exist for userId " + userId + ", an empty config file is created");
                    }
                    // Missing or empty file: start from an empty configuration and persist it
                    xmlDocument = docBuilder.newDocument();
                    Element element = xmlDocument.createElement("configuration");
                    xmlDocument.appendChild(element);
                    xmlDocument.getDocumentElement().normalize();
                    updateCacheAndFile(userId, new RequestConfigDocument(xmlDocument));
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", configFilePath + " is loaded for userId " + userId);
                }
            } catch (IOException e) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: IOException", e);
            } catch (ParserConfigurationException e2) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: ParserConfigurationException", e2);
            } catch (SAXException e3) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: SAXException", e3);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }

    private void initTokenConfigDoc(int userId) {
        String tokenConfigFilePath = getTokenConfigFilePath(userId);
        if (tokenConfigXMLDocs.get(userId) == null) {
            FileInputStream fis = null;
            try {
                Document xmlDocument = null;
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                if (isFileExist(tokenConfigFilePath) && new File(tokenConfigFilePath).length() != 0) {
                    Log.d("GenericSSOService", "In initTokenConfigDoc: ssotoken.xml does exist");
                    fis = new FileInputStream(tokenConfigFilePath);
                    xmlDocument = docBuilder.parse(fis);
                    xmlDocument.getDocumentElement().normalize();
                    tokenConfigXMLDocs.put(userId, new TokenConfigDocument(xmlDocument));
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In initTokenConfigDoc: ssotoken.xml doesn't exist for userId " + userId + ", an empty config file is created");
                    }
                    // Missing or empty file: start from an empty token document and persist it
                    xmlDocument = docBuilder.newDocument();
                    Element element = xmlDocument.createElement("ssotoken");
                    xmlDocument.appendChild(element);
                    xmlDocument.getDocumentElement().normalize();
                    updateCacheAndFile(userId, new TokenConfigDocument(xmlDocument));
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initTokenConfigDoc: " + tokenConfigFilePath + " is loaded for userId " + userId);
                }
            } catch (IOException e) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: IOException", e);
            } catch (ParserConfigurationException e2) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: ParserConfigurationException", e2);
            } catch (SAXException e3) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: SAXException", e3);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean installedServiceIsPermitted(int userId, Bundle requestData) {
        try {
            String pkgSignatureInConfig = requestData.getString("servicepackagesignature");
            String pkgName = requestData.getString("servicepackagename");
            if (pkgSignatureInConfig == null) {
                Log.d("GenericSSOService", "In installedServiceIsPermitted: service package cert is" + pkgSignatureInConfig);
                return true;
            }
            String servicePkgSignatureOnDevice = getPackageCertForPkgname(userId, pkgName);
            if (pkgSignatureInConfig.equals(servicePkgSignatureOnDevice)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In installedServiceIsPermitted: service package cert is matched between configured and installed");
                }
                return true;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In installedServiceIsPermitted: Fail to pass the servicePkg cert check: (ondevice vs config) " + servicePkgSignatureOnDevice + " vs " + pkgSignatureInConfig);
            }
            return false;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In installedServiceIsPermitted: Exception", e);
            return false;
        }
    }

    private boolean isCallingMDMMatch(int userId, int callingUid) {
        try {
            RequestConfigDocument configDoc = getSSOConfigForUserId(userId);
            if (configDoc == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the configDoc is null, return true");
                }
                return true;
            }
            Node nNodeSSOVendor = configDoc.getEnrolledSSOVendor();
            if (nNodeSSOVendor == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the enrolledVendor is null, return true");
                }
                return true;
            }
            Node mDmUidNode = getAttributeNode(nNodeSSOVendor, "mdmuid");
            if (mDmUidNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the mDmUidNode is null, return false");
                }
                return false;
            } else if (mDmUidNode.getTextContent().equals("" + callingUid)) {
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In isCallingMDMMatch: NullPointerException", e);
            return false;
        }
    }

    private boolean isFileExist(String configFilePath) {
        return new File(configFilePath).exists();
    }
}
