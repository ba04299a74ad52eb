package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Binder service behind IGenericSSO. Request and token config documents are cached per Knox user
 * in static SparseArrays keyed by userId, and are written to per-user files through
 * saveConfigToFile. The statics are shared by every instance.
 */
public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {

    // Lock guarding writes of the config files
    private static final Object mCacheLock = new Object();

    private static KeyStore mKeystore;
    private static Key mSecretKey;
    private static KeyPair mKeyPair;

    private String WHITELIST_ALL_APPS_STATE;
    /**
     * The value -10000 means no NTP time has been received. It stays that way until
     * RetrieveFeedTask stores a time, so it can still hold -10000 after setInitTime returns.
     */
    private long initUTCTime = -10000;
    /**
     * Taken in setInitTime just before the NTP request starts, so it pairs with initUTCTime to
     * within the 2000 ms request window.
     */
    private long initElapsedTime;
    private Context mContext;
    private static CountDownLatch countDownLatchNTP;

    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;

    /**
     * Runs the NTP query off the calling thread. The urls argument is ignored. Any failure is only
     * logged and leaves initUTCTime unchanged.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            try {
                SntpClient client = new SntpClient();
                // 2000 ms as timeout
                if (client.requestTime("north-america.pool.ntp.org", 2000)) {
                    initUTCTime = client.getNtpTime();
                    if (GenericSSOConstants.DEBUG) Log.d("utc time", initUTCTime + "");
                }

            } catch (Exception e) {
                if (GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In RetrieveFeedTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // setInitTime creates the latch only after execute(), so the latch may still be null
            // when this runs.
            if (countDownLatchNTP != null) {
                countDownLatchNTP.countDown();
            }
        }
    }

    /**
     * Check if network is available or not.
     *
     * @return boolean - true if network is available false if not
     */
    private boolean isNetworkAvailable() {
        // The system service is queried under this service's identity, not the binder caller's.
        final long token = Binder.clearCallingIdentity();
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetworkInfo;
        boolean result;

        connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (activeNetworkInfo != null && GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "Network type detected = " + activeNetworkInfo.getType());
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Check if bundle is null or empty
     *
     * @param input bundle input
     * @return boolean - true if bundle is null of empty false if it is not
     */
    private boolean isNullOrEmpty(Bundle input) {
        return (input == null || input.isEmpty());
    }

    /**
     * Check if string is null or empty
     *
     * @param input string input
     * @return boolean - true if string is null of empty false if it is not
     */
    private boolean isNullOrEmpty(String input) {
        return (input == null || input.length() == 0);
    }

    /**
     * Loads the SecretKey into mSecretKey if it's not already loaded
     *
     * @param key alias of the secret key in the keystore
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    private void loadKey(String key) throws IOException, GeneralSecurityException,
            KeyStoreException, NoSuchAlgorithmException {
        // The key is held in a static field, so it is shared across instances and calls. Once it
        // is loaded, the alias passed in is ignored.
        if (mSecretKey != null) {
            // secret key used to encrypt/decrypt the xml configuration doc
            // is already loaded
            if (GenericSSOConstants.DEBUG)
                Log.d("GenericSSOService", "In loadKey: SecretKey is already loaded.");
            return;
        }
        // Without a keystore, mSecretKey stays null and callers must cope with that.
        if (mKeystore == null) {
            if (GenericSSOConstants.DEBUG)
                Log.d("GenericSSOService", "In loadKey: loadkey() failed, because keystore is not initialized");
            return;
        }
        // clearing calling identity
        final long token = Binder.clearCallingIdentity();
        // The keystore type picks the path. Any type other than these two leaves mSecretKey null.
        if (mKeystore.getType().equalsIgnoreCase("timakeystore")) {
            // The first use under this alias creates and stores the key. Later calls read that
            // same entry back with the same password.
            if (!mKeystore.containsAlias(key)) {
                // if secret key is not already present in the TIMA key store
                // it is first created and then stored in the key store
                mSecretKey = createSecretKey();
                mKeystore.setKeyEntry(key, mSecretKey, "password_for_secret_key".toCharArray(),
                        null);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In loadKey: keystore doesn't contain key with alias " + key +
                            ", so a new one is stored");
                }
            } else {
                // read the secret key from the TIMA key store
                mSecretKey = mKeystore.getKey(key, "password_for_secret_key".toCharArray());
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In loadKey: secreteKey got from TIMAKeystore");
            }
        } else if (mKeystore.getType().equalsIgnoreCase("androidkeystore")) {
            // the key is obtained through the Android KeyStore
            mSecretKey = getSecretKeyFromAndroidKeyStore();
            if (GenericSSOConstants.DEBUG && mSecretKey != null && mSecretKey.getEncoded() != null) {
                Log.d("GenericSSOService", "In loadKey: secreteKey protected by AndroidKeyStore is loaded");
            }
        }
        // restoring calling identity
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Returns a random string to be used as session id
     *
     * @return Random string
     */
    private String nextSessionId() {
        SecureRandom random = new SecureRandom();
        // 130 random bits written in base 32 give at most 26 characters (130 / 5 = 26). Leading
        // zero digits are dropped, so the id can be shorter.
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Method to send authentication configuration to SSO provider service
     *
     * @param userId            current Knox user Id
     * @param packageName       package name of the SSO provider service to send authentication data
     * @param authenticatorData
     * @return An error code in case of failure or 0 if success
     */
    private int pushAuthenticatorConfig(int userId, String packageName, Bundle authenticatorData) {
        // Returns -1 when no intent is found, when the service is not bound, or on any exception.
        // Otherwise it returns the vendor's own result code.
        try {
            Intent intent = getSSOServiceIntent(packageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In pushAuthenticatorConfig: cannot get SSO Service intent");
                return -1;
            }
            // Binding and the vendor call run under the system identity, not the caller's.
            final long token = Binder.clearCallingIdentity();
            bindToService(userId, intent);
            GenericSSOSupportSolution mService = getSSOService(userId);
            if (mService == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso service is not ready to use");
                return -1;
            }

            int result = mService.pushAuthenticatorConfig(authenticatorData);

            Binder.restoreCallingIdentity(token);

            if (GenericSSOConstants.DEBUG) {
                if (result == 0) {
                    Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso vendor " + packageName +
                            " successfully complete this request");
                } else {
                    Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso vendor " + packageName +
                            " fails to complete this request with error code " + result);
                }
            }
            return result;
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In pushAuthenticatorConfig: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In pushAuthenticatorConfig: Exception", e);
        }
        return -1;
    }

    /**
     * Method to re-authenticate with SSO provider
     *
     * @param userId current Knox user Id
     * @return Error code
     */
    private int reAuthenInAuthenticator(int userId) {
        try {
            // A null config, vendor node or attribute along this chain ends in the
            // NullPointerException handler, which returns -1.
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId)
                    .getEnrolledSSOVendor();
            // get enrolled vendor service package name
            Bundle vendorBundle = new Bundle();
            String servicePackageName = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename").getTextContent();
            String servicePackageSignature = null;
            vendorBundle.putString("servicepackagename", servicePackageName);
            // The signature is optional. When it is absent, the bundle carries no signature key at
            // all.
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                servicePackageSignature = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
                vendorBundle.putString("servicepackagesignature", servicePackageSignature);
            }
            // check installed servicepackage and the wrapped servicepackage storing on disk
            if (!installedServiceIsPermitted(userId, vendorBundle)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: Fail to pass the service package cert check");
                return -13;
            }
            // get intent for binding SSO service
            Intent intent = getSSOServiceIntent(servicePackageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: cannot get SSO Service intent");
                return -1;
            }
            // binding SSO service
            bindToService(userId, intent);
            GenericSSOSupportSolution mService = getSSOService(userId);
            if (mService == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: sso service is not ready to use");
                return -1;
            }
            // get callinpackage which provide the user names enrolled in SSO
            // vendor
            ArrayList<Node> arrElementWhiteList = getWhitelistAppNode(enrolledSSOVendorNode);
            String clientPackageName = null;
            if (arrElementWhiteList != null && arrElementWhiteList.size() > 0) {
                Node firstNode = arrElementWhiteList.get(0);
                clientPackageName = getAttributeNode(firstNode, "clientpackagename")
                        .getTextContent();
            }

            return mService.forceAuthenticate(getConfigData(userId, clientPackageName));
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: NullPointerException", npe);
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: Exception", e);
        }
        return -1;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. An empty file gives a zero-length
     * array. The stream is closed in finally even when a read throws.
     */
    private static byte[] readKeyData(File keyFile) throws IOException {
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In readKeyData: Reading key data from a file");
        InputStream is = new FileInputStream(keyFile);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int actual = is.read(buf);
                if (actual == -1)
                    break;
                baos.write(buf, 0, actual);
            }
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }

    /**
     * Registered for UserHandle.ALL so that these broadcasts from every user reach the receiver.
     */
    private void registerReceiverForKeyClear() {
        // SCREEN_OFF & STORAGE_CHANGED is received only by registerReceiver, not by receiver in manifest file
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.security.STORAGE_CHANGED");
        mContext.registerReceiverAsUser(new ScreenOffReceiver(), UserHandle.ALL, filter, null, null);
    }

    /**
     * Saves the xml configuration to the file.
     *
     * @param xmlDoc
     * @param encryptedFile
     */
    private void saveConfigToFile(Document xmlDoc,
            String encryptedFile) {
        // The lock is static, so writes of request and token files from any instance never
        // interleave. The file is opened with append false, so each save replaces the old
        // contents.
        synchronized (mCacheLock) {
            try
            {
                TransformerFactory tranFactory = TransformerFactory.newInstance();
                Transformer aTransformer = tranFactory.newTransformer();
                aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
                FileOutputStream fos = new FileOutputStream(encryptedFile, false);

                DOMSource source;
                // if xml doc contents are null, a new empty xml document
                // will be created for writing an empty document
                if (xmlDoc == null) {
                    source = new DOMSource();
                } else {
                    source = new DOMSource(xmlDoc);
                }
                aTransformer.transform(source, new StreamResult(fos));
                fos.close();
            }
            catch (TransformerConfigurationException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: TransformerConfigurationException", e);
            }
            catch (TransformerException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: TransformerException", e);
            }
            catch (FileNotFoundException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: FileNotFoundException", e);
            }
            catch (NullPointerException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: NullPointerException", e);
            }
            catch (IOException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: IOException", e);
            }
        }
    }

    /**
     * Method to initialize the current UTC and elapsed times
     */
    private void setInitTime() {
        // Recorded before the NTP task is started, so it is never later than the moment the
        // request begins.
        initElapsedTime = SystemClock.elapsedRealtime();
        new RetrieveFeedTask().execute();

        try {
            // await returns false on timeout. The task keeps running after that and may still set
            // initUTCTime later.
            countDownLatchNTP = new CountDownLatch(1);
            // Wait maximum of 2 seconds for the NTP request to finish.
            if (!countDownLatchNTP.await(2000, TimeUnit.MILLISECONDS)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: CountDownLatch return false");
            }
        } catch (InterruptedException e) {
            Log.e("GenericSSOService", "In setInitTime: exception " + e);
        }
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: UTC time when service is up is " + initUTCTime);
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: elapsedRealtime() when service is up is " + initElapsedTime);
    }

    /**
     * Persists whether all applications are whitelisted or not
     *
     * @param value true if apps are whitelisted false if not
     * @param userId current Knox user Id
     * @return success or failure
     */
    private boolean setWhitelistAllAppsState(boolean value, int userId) {
        final long token = Binder.clearCallingIdentity();
        // Stored as 1 or 0 under the WHITELIST_ALL_APPS_STATE key for the given user. The secure
        // settings write runs under this service's identity.
        boolean result = Settings.Secure.putIntForUser(mContext.getContentResolver(),
                WHITELIST_ALL_APPS_STATE, value ? 1 : 0, userId);
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Gets the Activity manager for the authenticator application; the application is not stopped.
     * @param packageName Context App's package name
     * @param userId  - User Id of admin
     */
    private void stopAuthenticatorApplication(String packageName, int userId) {
        if (packageName == null) {
            if (GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In stopAuthenticatorApplication: packageName is null");
            return;
        }

        final long token = Binder.clearCallingIdentity();

        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In stopAuthenticatorApplication: could not stop app " + e.toString());
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Method to un-register the account in the SSO
     * provider service given by the package name.
     *
     * @param userId      - User Id of the admin
     * @param packageName - SSO provider service package name
     * @param data        - data required for un-registration
     * @return - an error code in case of faliure or 0 if success
     */
    private int unRegisterInAuthenticator(int userId, String packageName, Bundle data) {
        // This method does not clear the calling identity itself. unregisterByAuthenticator clears
        // it around this call.
        try {
            Intent intent = getSSOServiceIntent(packageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unRegisterInAuthenticator: cannot get SSO Service intent");
                return -1;
            }

            bindToService(userId, intent);
            GenericSSOSupportSolution mService = getSSOService(userId);
            if (mService == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unRegisterInAuthenticator: sso service is not ready to use");
                return -1;
            }

            return mService.unregister(data);
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator: NullPointerException", npe);
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator", e);
        }
        return -1;
    }

    /**
     * Method to unregister the login data in the enrolled SSO provider service.
     *
     * @param userId current Knox user Id
     * @return an error code in case of failure or 0 if success
     */
    private int unregisterByAuthenticator(int userId) {
        int result = -1;
        try {
            // get enrolled vendor service package name and signature
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId)
                    .getEnrolledSSOVendor();
            // No enrolled vendor means there is nothing to unregister, which counts as success.
            if (enrolledSSOVendorNode == null) {
                return 0;
            }
            String servicePackageName = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename").getTextContent();
            String servicePackageSignature = null;
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                servicePackageSignature = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
            }
            Bundle vendorBundle = new Bundle();
            vendorBundle.putString("servicepackagename", servicePackageName);
            // The signature may be null here, in which case the key is present with a null value.
            vendorBundle.putString("servicepackagesignature", servicePackageSignature);

            // check installed servicepackage and the wrapped servicepackage storing on disk
            if (!installedServiceIsPermitted(userId, vendorBundle)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unregisterByAuthenticator: " +
                        "Fail to pass the service package cert check");
                return -13;
            }

            // get callinpackage which provide the user names enrolled in SSO
            // vendor
            ArrayList<Node> arrElementWhiteList = getWhitelistAppNode(enrolledSSOVendorNode);
            String clientPackageName = null;
            if (arrElementWhiteList != null && arrElementWhiteList.size() > 0) {
                Node firstNode = arrElementWhiteList.get(0);
                clientPackageName = getAttributeNode(firstNode, "clientpackagename")
                        .getTextContent();
            }

            // The config is built from the first whitelisted client only, the same way as in
            // reAuthenInAuthenticator.
            Bundle configData = getConfigData(userId, clientPackageName);

            final long token = Binder.clearCallingIdentity();
            result = unRegisterInAuthenticator(userId, servicePackageName, configData);
            Binder.restoreCallingIdentity(token);
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In unregisterByAuthenticator: NullPointerException", npe);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In unregisterByAuthenticator: Exception", e);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private SecretKey unwrap(Cipher cipher, byte[] key) throws GeneralSecurityException {
        // mKeyPair must be set before this is called. The cipher is re-initialised on every call,
        // so any earlier mode or state is discarded. The wrapped bytes must hold an AES key.
        cipher.init(Cipher.UNWRAP_MODE, mKeyPair.getPrivate());
        return (SecretKey) cipher.unwrap(key, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Update the cache and a file with given userId and updated document
     *
     * @param userId
     *            userId of the knox user
     * @param document
     *            requestConfigXMLDocument
     */
    private void updateCacheAndFile(int userId, RequestConfigDocument document) {

        // update() runs before the cache and file writes so that both hold the updated state.
        // saveConfigToFile only logs its errors, so the cache entry is replaced even when the file
        // write does not complete.
        document.update();
        // save the request document in cache
        requestConfigXMLDocs.put(userId, document);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso config doc is "
                + "updated in requestConfigXMLDocs array");
        // persists request config data on disk
        String requestConfigFile = getRequestConfigFilePath(userId);
        saveConfigToFile(document.XMLDoc, requestConfigFile);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso "
                    + "request config doc is saved at " + requestConfigFile
                    + " for userId " + userId);
    }

    /**
     * Update the cache and a file with given userId and updated document
     *
     * @param userId   userId of the knox user
     * @param document tokenConfigXMLDocument
     */
    private void updateCacheAndFile(int userId, TokenConfigDocument document) {

        // Same order as the request-document overload: update, then cache, then file.
        document.update();
        // save the token document in cache
        tokenConfigXMLDocs.put(userId, document);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso token doc is "
                    + "updated in tokenConfigXMLDocs array");
        // persists token config data on disk
        String tokenConfigFile = getTokenConfigFilePath(userId);
        saveConfigToFile(document.XMLDoc, tokenConfigFile);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso "
                    + "token config doc is saved at " + tokenConfigFile
                    + " for userId " + userId);
    }

    /**
     * Vendor permission check. The calling package should have the same package name and
     * signature as the enrolled SSO vendor service; with shared device enabled, the shared
     * device keyguard package is permitted as well.
     *
     * @param userId
     *            current Knox user Id
     * @param callingPackage
     *            calling package
     * @return true if pass vendor permission check or false if failure
     */
    private boolean vendorPermissionCheck(int userId, String callingPackage) {
        // When the enrolled vendor has a stored signature, both the package name and the signing
        // certificate must match. Without one, the name alone decides. Any exception, including
        // one from a missing enrollment, falls through to the shared-device check.
        try {
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId).getEnrolledSSOVendor();
            Node servicePackageNameElement = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename");
            String enrollServicePackageName = null;
            if(servicePackageNameElement != null)
                enrollServicePackageName = servicePackageNameElement.getTextContent(); 
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                String enrolledServicePackageSign = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
                String callingPackageSign = getPackageCertForPkgname(userId, callingPackage);
                // A null enrolled name never matches. A null callingPackage throws here and is
                // handled by the catch below.
                if (callingPackage.equals(enrollServicePackageName)
                        && enrolledServicePackageSign.equals(callingPackageSign)) {
                    return true;
                }
            } else {
                if (callingPackage.equals(enrollServicePackageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("GenericSSOService", "In vendorPermissionCheck: exception " + e);
        }
        boolean isSharedDeviceEnabled = false;
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext
                .getSystemService("enterprise_policy_new");
        if (edm != null && edm.getEnterpriseSharedDevicePolicy() != null) {
            isSharedDeviceEnabled = edm.getEnterpriseSharedDevicePolicy().isSharedDeviceEnabled();
            Log.d("GenericSSOService", "SharedDevice: " + isSharedDeviceEnabled);
        }

        // With shared device enabled, the keyguard package passes whether or not any vendor is
        // enrolled.
        if (isSharedDeviceEnabled) {
            if ("com.sec.enterprise.knox.shareddevice.keyguard".equals(callingPackage)) {
                return true;
            }
        }
        Log.d("GenericSSOService", "UserId:" + userId + " pkgName:" + callingPackage);
        return false;
    }
}
