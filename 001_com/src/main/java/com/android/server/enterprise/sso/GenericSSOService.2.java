package com.android.server.enterprise.sso;
import android.os.Binder;
import android.util.Log;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.application.ApplicationPolicy;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {

    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;

    // Validates the SSO config sent by the calling MDM, installs it as the user's request config and pushes it to the enrolled vendor.
    private int _configureSSOByFile(final ContextInfo contextInfo, final byte[] configBytes, final int userId) {
        final int mCallerUid = contextInfo.mCallerUid;
        if (!this.isCallingMDMMatch(userId, mCallerUid)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: MDM uid is not matched = " + mCallerUid);
            }
            return -10;
        }
        if (configBytes == null || configBytes.length == 0) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: config is null or is empty");
            }
            return -3;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Retrieves the package name of the previously enrolled SSO vendor.
            final Node enrolledSSOVendor = this.getSSOConfigForUserId(userId).getEnrolledSSOVendor();
            String textContent = null;
            if (enrolledSSOVendor != null) {
                textContent = enrolledSSOVendor.getAttributes().getNamedItem("servicepackagename").getTextContent();
            }
            // Creates a temporary request config file and writes the passed in byte array into the file.
            final String tempConfigFilePath = this.getTempConfigFilePath(userId);
            final File file = new File(tempConfigFilePath);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            bufferedOutputStream.write(configBytes);
            bufferedOutputStream.flush();
            // Creates an xml document from the temp file.
            final Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            xmlDoc.getDocumentElement().normalize();
            final RequestConfigDocument requestConfigXMLDoc = new RequestConfigDocument(xmlDoc);
            // Adds the callers uid as mdmuid to the xml document and updates the document.
            final Element element = (Element) requestConfigXMLDoc.getEnrolledSSOVendor();
            element.setAttribute("mdmuid", new StringBuilder().append("").append(mCallerUid).toString());
            final String servicePackageName = element.getAttribute("servicepackagename");
            final String servicePackageSignature = element.getAttribute("servicepackagesignature");
            requestConfigXMLDoc.update();
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder().append("In _configureSSOByFile: tmp sso config doc is updated in ").append(tempConfigFilePath).toString());
            }
            // Saves the xml document back to the temp file.
            saveConfigToFile(requestConfigXMLDoc.XMLDoc, tempConfigFilePath);
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder().append("In _configureSSOByFile: updated sso config doc is saved at ").append(tempConfigFilePath).append(" for userId ").append(userId).toString());
            }
            // Checks if the enrolled vendor is installed and if the vendors app signature matches what the MDM defined in the xml.
            final long clearCallingIdentity = Binder.clearCallingIdentity();
            final ApplicationPolicy applicationPolicy = (ApplicationPolicy)EnterpriseDeviceManagerService.getPolicyService("application_policy");
            if (applicationPolicy != null) {
                if (!applicationPolicy.isApplicationInstalled(servicePackageName, userId)) {
                    if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In _configureSSOByFile: Authenticator not installed");}
                    file.delete();
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                    return -12;
                }
                Binder.restoreCallingIdentity(clearCallingIdentity);
                String packageCert = this.getPackageCertForPkgname(userId, servicePackageName);
                if (!this.isNullOrEmpty(servicePackageSignature) && !servicePackageSignature.equals(packageCert)) {
                    file.delete();
                    if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In _configureSSOByFile: Authenticator signature is not matched");}
                    return -13;
                }
            }
            Binder.restoreCallingIdentity(clearCallingIdentity);
            // If no vendor is enrolled yet or the enrolling vendor is the same one, the temp file replaces the request config,
            // the cached doc is reloaded and the config is pushed to the vendor. Otherwise the temp file is discarded.
            if (this.isNullOrEmpty(textContent) || servicePackageName.equals(textContent)) {
                final File file2 = new File(this.getRequestConfigFilePath(userId));
                if (file2.exists()) {
                    file2.delete();
                }
                if (!file.renameTo(file2)) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In _configureSSOByFile: tempConfigFile failed to be saved to ssoconfig.xml");
                    }
                    return -1;
                }
                requestConfigXMLDocs.remove(userId);
                this.initRequestConfigDoc(userId);
                if (this.pushAuthenticatorConfig(userId, servicePackageName, this.getConfigDataForSSOVendor(userId)) == 0) {
                    return 0;
                }
                if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In configureSSOByFile: failed because of pushAuthenticatorConfig()");}
                return -16;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: there's already one sso vendor enrolled for userId " + userId + ", please unenroll the existing one first");
            }
            file.delete();
            return -9;
        } catch (FileNotFoundException ex2) {
            Log.e("GenericSSOService", "In _configureSSOByFile: File not found exception in configureSSOByFile", ex2);
            return -5;
        } catch (IOException ex3) {
            Log.e("GenericSSOService", "In configureSSOByFile: IO exception in configureSSOByFile", ex3);
            return -1;
        } catch (Exception ex4) {
            Log.e("GenericSSOService", "In configureSSOByFile: Exception", ex4);
            return -1;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ex5) {
                    ex5.printStackTrace();
                }
            }
        }
    }
}
