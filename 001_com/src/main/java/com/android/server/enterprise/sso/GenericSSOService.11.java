package com.android.server.enterprise.sso;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserManager;
import android.util.Log;
import android.util.SparseArray;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.authrequest.IGenericSSOCallback;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;
import com.samsung.android.knox.sso.config.GenericSSOConfig;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import javax.crypto.SecretKey;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {

    /**
     * Static key material shared by every user and instance. ScreenOffReceiver clears it.
     */
    private static KeyStore mKeystore;

    private static KeyPair mKeyPair;
    private static SecretKey sSecretKeyFromAndroidKeyStore;
    private static Key mSecretKey;
    /**
     * Keyed by user id.
     */
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;
    /**
     * Keyed by user id. An entry is present only while that user's service is connected.
     */
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap;
    private static CountDownLatch countDownLatch;
    private static CountDownLatch countDownLatchNTP;

    private Context mContext;

    /**
     * Stays at this initial value unless RetrieveFeedTask receives an NTP reply.
     */
    private long initUTCTime = -10000;

    private final class GenericSSOHandler extends Handler {
        public GenericSSOHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int userId = msg.arg1;
            Bundle bundle = msg.getData();

            switch (msg.what) {
                // remove the SSO keys once no other user has an enrolled vendor
                case 6:
                    try {
                        boolean enrolledVendorExists = false;
                        List<android.content.pm.UserInfo> list = new ArrayList<android.content.pm.UserInfo>();
                        UserManager userManager =(UserManager)mContext.getSystemService(Context.USER_SERVICE);
                        if (userManager != null)
                            list = userManager.getUsers(true);
                        if (list != null && list.size() > 0) {
                            for (android.content.pm.UserInfo userInfo: list) {
                                int curId = userInfo.id;
                                // The user in msg.arg1 is skipped. Only other users' enrollments
                                // keep the shared keys.
                                if (curId == userId)
                                    continue;
                                // get the SSO configuration
                                RequestConfigDocument requestConfig = getSSOConfigForUserId(curId);
                                if (requestConfig != null) {
                                    if (requestConfig.getEnrolledSSOVendor() != null) {
                                        enrolledVendorExists = true;
                                        if(GenericSSOConstants.DEBUG) {
                                            Log.d("GenericSSOService", "In handleMessage: Enrolled vendor exists" + curId);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // The keys are static and shared by all users, so they are removed only
                        // when no other user has an enrolled vendor.
                        if(!enrolledVendorExists) {
                            // Keystore and file operations run with this process's identity
                            // instead of the caller's.
                            final long token = Binder.clearCallingIdentity();
                            initKeyStore();
                            // The key is stored under a different alias per keystore type. For
                            // AndroidKeyStore, the secret key file on disk is removed along with
                            // the alias.
                            if (mKeystore.getType().equalsIgnoreCase("timakeystore")) {
                                if (mKeystore.containsAlias("GenericSSOService")) {
                                    mKeystore.deleteEntry("GenericSSOService");
                                    Log.d("GenericSSOService", "In handleMessage: SecretKey is deleted from TIMAKeystore");
                                }
                            } else if (mKeystore.getType().equalsIgnoreCase("androidkeystore")) {
                                if (mKeystore.containsAlias("KnoxSSOKey")) {
                                    mKeystore.deleteEntry("KnoxSSOKey");
                                    File SSO_SecretKeyFilePath = new File("/data/system/KnoxSSO_SCKF");
                                    SSO_SecretKeyFilePath.delete();

                                    if(GenericSSOConstants.DEBUG) {
                                        Log.d("GenericSSOService", "In handleMessage: KeyPair is deleted from AndroidKeyStore, and SecretKey file is deleted");
                                    }
                                }
                            }
                            Binder.restoreCallingIdentity(token);
                        }
                    } catch (SecurityException securityException) {
                        Log.e("GenericSSOService", "In handleMessage: SecurityException", securityException);
                    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                        Log.e("GenericSSOService", "In handleMessage: NoSuchAlgorithmException", noSuchAlgorithmException);
                    } catch (KeyStoreException keyStoreException) {
                        Log.e("GenericSSOService", "In handleMessage: KeyStoreException", keyStoreException);
                    } catch (IOException ioException) {
                        Log.e("GenericSSOService", "In handleMessage: IOException", ioException);
                    } catch (Exception exception) {
                        Log.e("GenericSSOService", "In handleMessage: Exception", exception);
                    }
                    break;
                case 2: {
                    try {
                        IGenericSSOCallback callback = (IGenericSSOCallback)msg.obj;
                        TokenInfo tokenInfo = getTokenFromConfigData(userId, bundle);
                        // The token is fetched even when the callback is null; the result is then
                        // not reported. Any null token is reported as onFail(-1).
                        if (callback != null) {
                            if (tokenInfo != null) {
                                callback.tokenInfoSuccess(tokenInfo);
                                Log.d("GenericSSOService", "In handleMessage: Getting a token successfully");
                            } else {
                                callback.onFail(-1);
                                Log.d("GenericSSOService", "In handleMessage: Failed to get a token");
                            }
                        }
                    } catch (RemoteException remoteException) {
                        Log.e("GenericSSOService", "In handleMessage: RemoteException", remoteException);
                    }
                } break;
                case 3: {
                    try {
                        IGenericSSOCallback callback = (IGenericSSOCallback)msg.obj;
                        UserInfo userInfo = acquireUserInfo(userId, bundle);
                        if (callback != null) {
                            if (userInfo != null)
                                callback.userInfoSuccess(userInfo);
                            else
                                callback.onFail(-1);
                        }
                    } catch (RemoteException re) {
                        Log.e("GenericSSOService", "In handleMessage: RemoteException", re);
                    }
                } break;
                // apply a GenericSSOConfig for the given user
                case 5: {
                    int ret = 0;
                    boolean usedFile = false;
                    GenericSSOConfig config = (GenericSSOConfig)msg.obj;
                    // In this message, arg1 carries the calling uid and arg2 the target user. In
                    // the other cases, arg1 is the user id.
                    int callingUid = msg.arg1;
                    int userIdx = msg.arg2;
                    ContextInfo stContext = new ContextInfo(callingUid, userIdx);
                    // A config file takes precedence. When it is set, the package name, signature,
                    // authenticator config and whitelist are not used.
                    if (config.getSSOConfigFile() != null) {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: Calling configureSSOByFile2");
                        }
                        ret = configureSSOByFile2(stContext, config.getSSOConfigFile(), userIdx);
                        usedFile = true;
                    } else {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: Calling enrollSSOVendor2");
                        }
                        ret = enrollSSOVendor2(stContext, config.getAuthenticatorPkgName(), config.getAuthenticatorPkgSignature(), config.getAuthenticatorConfig(), userIdx);
                    }

                    if (ret < 0) {
                        Log.d("GenericSSOService", "In handleMessage: Enrollment is failed.");
                    }

                    // The whitelist is applied only after a successful enrollment without a file.
                    // If adding it fails, the vendor is unenrolled so the enrollment does not
                    // remain without its whitelist.
                    if (!usedFile && ret == 0 && config.getWhiteListPackages() != null) {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: getWhiteListPackages is not null");
                        }
                        int res = addWhiteListPackages2(stContext, config.getWhiteListPackages(), userIdx);
                        if (res < 0) {
                            Log.d("GenericSSOService", "In handleMessage: Add whitelist failed. Unenrolling.");
                            ret = unenrollSSOVendor2(stContext, config.getAuthenticatorPkgName(), userIdx);
                        }
                    }
                } break;
            }
        }
    };

    class RetrieveFeedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                SntpClient client = new SntpClient();
                // Uses a 2000 ms socket timeout. On any failure, initUTCTime keeps its initial
                // value.
                if (client.requestTime("north-america.pool.ntp.org", 2000)) {
                    initUTCTime = client.getNtpTime();
                    if(GenericSSOConstants.DEBUG) {
                        Log.d("utc time",initUTCTime+"");
                    }
                }
            } catch (Exception e) {
                if(GenericSSOConstants.DEBUG) {
                    Log.e("GenericSSOService","In RetrieveFeedTask",e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Counts down whether or not the request succeeded, so a thread waiting on
            // countDownLatchNTP is released in both cases.
            if (countDownLatchNTP != null)
                countDownLatchNTP.countDown();
        }
    }

    static class SntpClient {

        private static final String TAG = "SntpClient";

        private static final int NTP_PORT = 123;
        private static final int NTP_MODE_CLIENT = 3;
        private static final int NTP_VERSION = 3;

        private static final int NTP_PACKET_SIZE = 48;

        private static final int ORIGINATE_TIME_OFFSET = 24;
        private static final int RECEIVE_TIME_OFFSET = 32;
        private static final int TRANSMIT_TIME_OFFSET = 40;

        private static final int REFERENCE_TIME_OFFSET = 16;

        /**
         * Seconds between the NTP epoch (1900) and the Unix epoch (1970): 70 years of 365 days
         * plus 17 leap days, (25550 + 17) * 86400 = 2208988800.
         */
        private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        private long mNtpTime;
        private long mNtpTimeReference;
        private long mRoundTripTime;

        private long read32(byte[] buffer, int offset) {
            byte b0 = buffer[offset];
            byte b1 = buffer[offset+1];
            byte b2 = buffer[offset+2];
            byte b3 = buffer[offset+3];

            // Turns the signed Java byte into its unsigned value 0..255. For example, (byte)0xF0 =
            // -16 becomes 240.
            int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
            int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
            int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
            int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;

            // Big-endian order. The long casts keep i0 << 24 from turning negative when i0 is 128
            // or more.
            return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + (long)i3;
        }

        private long readTimeStamp(byte[] buffer, int offset) {
            long seconds = read32(buffer, offset);
            long fraction = read32(buffer, offset + 4);
            // Converts an NTP timestamp to Unix milliseconds. The fraction counts 1/2^32 of a
            // second, so 0x80000000 becomes 500 ms.
            return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
        }

        private void writeTimeStamp(byte[] buffer, int offset, long time) {
            long seconds = time / 1000L;
            long milliseconds = time - seconds * 1000L;
            seconds += OFFSET_1900_TO_1970;

            int pos = offset;
            buffer[pos++] = (byte)(seconds >> 24);
            buffer[pos++] = (byte)(seconds >> 16);
            buffer[pos++] = (byte)(seconds >> 8);
            buffer[pos++] = (byte)(seconds >> 0);

            // Milliseconds are scaled to a 1/2^32-second fraction, so 500 ms gives 0x80000000.
            // Only its top three bytes are written.
            long fraction = milliseconds * 0x100000000L / 1000L;
            buffer[pos++] = (byte)(fraction >> 24);
            buffer[pos++] = (byte)(fraction >> 16);
            buffer[pos++] = (byte)(fraction >> 8);
            // low-order bits of the fraction are filled with random data
            buffer[pos++] = (byte)(Math.random() * 255.0);
        }

        public boolean requestTime(String host, int timeout) {
            try {
                DatagramSocket socket = new DatagramSocket();
                socket.setSoTimeout(timeout);
                InetAddress address = InetAddress.getByName(host);
                byte[] buffer = new byte[NTP_PACKET_SIZE];
                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

                // Leap indicator 0, version 3 in bits 3-5 and mode 3 (client): 3 | (3 << 3) =
                // 0x1B.
                buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

                // The wall clock is used only for the transmit timestamp. Elapsed time comes from
                // elapsedRealtime, which a clock change during the exchange cannot skew.
                long requestTime = System.currentTimeMillis();
                long requestTicks = SystemClock.elapsedRealtime();
                writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

                socket.send(request);

                // The reply is received into the request buffer, so the timestamps read below are
                // the ones the server sent back.
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);
                long responseTicks = SystemClock.elapsedRealtime();
                // Local wall time at reception is derived from the monotonic delta, so it stays
                // consistent with requestTime.
                long responseTime = requestTime + (responseTicks - requestTicks);

                socket.close();

                long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
                long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
                long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
                // Round trip is measured on the monotonic clock, minus the time the server held
                // the packet (transmit - receive).
                long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
                // Standard NTP clock offset, ((receive - originate) + (transmit - response)) / 2.
                // With originate 1000, receive 1600, transmit 1610 and response 1020 ms, the
                // offset is (600 + 590) / 2 = 595 ms.
                long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

                // Server-corrected time at the moment of responseTicks. mNtpTimeReference records
                // that moment.
                mNtpTime = responseTime + clockOffset;
                mNtpTimeReference = responseTicks;
                mRoundTripTime = roundTripTime;
            } catch (Exception e) {
                if (GenericSSOConstants.DEBUG) {
                    Log.e(TAG, "In requestTime: Exception", e);
                }
                return false;
            }

            return true;
        }

        public long getNtpTime() {
            return mNtpTime;
        }

        public long getNtpTimeReference() {
            return mNtpTimeReference;
        }

        public long getRoundTripTime() {
            return mRoundTripTime;
        }
    }

    static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Cached keys are dropped on screen off and must be obtained again on next use.
                sSecretKeyFromAndroidKeyStore = null;
                mSecretKey = null;
                mKeyPair = null;
                if (GenericSSOConstants.DEBUG)   Log.d("GenericSSOService", "In onReceive: Action Screen Off (keys are cleared from memory)");
            } else if (action.equals("android.security.STORAGE_CHANGED")) {
                if (GenericSSOConstants.DEBUG)   Log.d("GenericSSOService", "In onReceive: Action Credential Storage Changed");
                try {
                    KeyStore aKeyStore = KeyStore.getInstance("AndroidKeyStore");
                    // AndroidKeyStore must be loaded with null before its aliases can be queried.
                    aKeyStore.load(null);
                    // Once the key alias is gone, the secret key file and every user's stored
                    // token file are deleted together with the cached documents.
                    if (!aKeyStore.containsAlias("KnoxSSOKey")) {
                        File SSO_SecretKeyFilePath = new File("/data/system/KnoxSSO_SCKF");
                        if (SSO_SecretKeyFilePath.exists()) {
                            SSO_SecretKeyFilePath.delete();
                            if (tokenConfigXMLDocs != null) {
                                // Iterates backwards so removing entries does not disturb the
                                // indices still to be visited.
                                for (int userIdx = tokenConfigXMLDocs.size() - 1; userIdx >= 0; userIdx--) {
                                    int userId = tokenConfigXMLDocs.keyAt(userIdx);
                                    tokenConfigXMLDocs.delete(userId);
                                    File ssoTokenFile = new File ("/data/system/users/" + userId + "/" + "ssotoken.xml" );
                                    ssoTokenFile.delete();
                                }
                            }
                            mSecretKey = null;
                            mKeyPair = null;
                            sSecretKeyFromAndroidKeyStore = null;
                            // Drops the cached keystore instance along with the keys after the
                            // storage change.
                            mKeystore = null;
                        }
                    }
                } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: NoSuchAlgorithmException", noSuchAlgorithmException);
                } catch (KeyStoreException keyStoreException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: KeyStoreException", keyStoreException);
                } catch (IOException ioException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: IOException", ioException);
                } catch (CertificateException certificateException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: CertificateException", certificateException);
                } catch (Exception exception) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: General Exception", exception);
                }
            }
        }
    }


    /**
     * Index over a token XML document. It maps apptoken elements by their packagename attribute
     * and keeps the last devicecertificate and usercertificate elements found under the root.
     */
    static class TokenConfigDocument {
        HashMap<String, Node> tokens = null;
        Document XMLDoc = null;
        Node deviceCert = null;
        Node userCert = null;

        TokenConfigDocument(Document doc) {
            XMLDoc = doc;
            tokens = new HashMap<String, Node>();
            update();
        }

        private Node getDeviceCertificate() {
            return deviceCert;
        }

        private Node getSSOTokenNode(String packageName) {
            if (packageName != null)
                return tokens.get(packageName);
            return null;
        }

        private Node getUserCertificate() {
            return userCert;
        }

        /**
         * Errors are swallowed. After a failure, the index holds only what was read before it, and
         * without DEBUG nothing is logged.
         */
        private void update() {
            try {
                updateToken();
            } catch (NullPointerException nullPointerException) {
                if(GenericSSOConstants.DEBUG) {
                    Log.e("GenericSSOService", "In update: Exception", nullPointerException);
                }
            } catch (Exception exception) {
                if(GenericSSOConstants.DEBUG) {
                    Log.e("GenericSSOService", "In update: Exception", exception);
                }
            }
        }

        private void updateToken() {
            // The document's first child is taken as the root element.
            Node root = XMLDoc.getFirstChild();
            // Cleared first so a rescan never keeps entries from an earlier state of the document.
            tokens.clear();
            deviceCert = null;
            userCert = null;
            NodeList nodeList = root.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node nd = nodeList.item(i);
                if ((nd.getNodeType() == Node.ELEMENT_NODE)
                        && (nd.getNodeName().equals("apptoken"))) {
                    // An apptoken without a packagename throws here, which ends the scan inside
                    // update().
                    String key = nd.getAttributes()
                                    .getNamedItem("packagename").getTextContent();
                    // A duplicate packagename replaces the earlier node.
                    tokens.put(key, nd);
                } else if (nd.getNodeType() == Node.ELEMENT_NODE
                        && nd.getNodeName().equals("devicecertificate")) {
                    deviceCert = nd;
                } else if (nd.getNodeType() == Node.ELEMENT_NODE
                        && nd.getNodeName().equals("usercertificate")) {
                    userCert = nd;
                }
            }
        }
    }

    /**
     * Only the first ssoprovider element under the root counts as the enrolled vendor.
     */
    static class RequestConfigDocument {
        Document XMLDoc = null;
        private Node enrolledVendor = null;

        RequestConfigDocument(Document XMLDoc) {
            this.XMLDoc = XMLDoc;
            update();
        }

        private String getEnrolledSSOPackageName() {
            if (enrolledVendor == null)
                return null;
            return enrolledVendor.getAttributes().getNamedItem("servicepackagename").getTextContent();
        }

        private Node getEnrolledSSOVendor() {
            return enrolledVendor;
        }

        private void update() {
            try {
                updateEnrolledSSOVendor();
            } catch (NullPointerException nullPointerException) {
                if(GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In update: Exception", nullPointerException);
            } catch (Exception exception) {
                if(GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In update: Exception", exception);
            }
        }

        private void updateEnrolledSSOVendor() {
            Node root = XMLDoc.getFirstChild();
            enrolledVendor = null;

            NodeList nodeList = root.getChildNodes();
            // No children means no enrolled vendor; enrolledVendor was already reset above.
            if (nodeList == null || nodeList.getLength() == 0) {
                return;
            }
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node currentNode = nodeList.item(i);
                if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("ssoprovider")) {
                    enrolledVendor = currentNode;
                    return;
                }
            }
        }
    }

    static class SSOServiceConnection implements
            ServiceConnection {
        private GenericSSOSupportSolution mService;
        private int mUserId;


        public SSOServiceConnection(int userId) {
            mUserId = userId;
        }

        public GenericSSOSupportSolution getService() {
            return mService;
        }

        @Override
        public void onServiceConnected(ComponentName cName, IBinder boundService) {
            Log.d("GenericSSOService", "onServiceConnected SSOServiceConnection");
            mService = GenericSSOSupportSolution.Stub.asInterface(
                    boundService);
            mSSOInterfaceMap.remove(mUserId);
            // Points this user's map entry at this connection once the service is bound.
            mSSOInterfaceMap.put(mUserId, this);
            if (countDownLatch != null)
                countDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("GenericSSOService", "onServiceDisConnected SSOServiceConnection");
            mService = null;
            mSSOInterfaceMap.remove(mUserId);
            // Counting down on disconnect as well keeps a waiter from blocking when the binding
            // ends without a usable service.
            if (countDownLatch != null)
                countDownLatch.countDown();
        }
    }
}
