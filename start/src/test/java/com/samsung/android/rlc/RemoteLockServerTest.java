package com.samsung.android.rlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.android.internal.org.bouncycastle.x509.X509V3CertificateGenerator;
import com.samsung.android.rlc.db.MGRegDBHandler;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.DeviceUtil;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.service.RemoteLockControl.RemoteLockControlManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import start.Part001Core;
import start.Start;

/**
 * The remote lock client against its server, which the test plays on this machine over HTTPS (its
 * certificate a user CA of the host's store), at the address of the client's rlc.prop setting.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the played server and the client both on the JVM's own TLS
public class RemoteLockServerTest {
    private static final String RLC_ID = "RLC0000000000001";
    private final List<String> mCalls = new CopyOnWriteArrayList<>();
    private HttpsServer mServer;
    /** The server's key pair and its certificate, the cert it hands out; each call's payload as it reads it. */
    private KeyPair mKeys;
    private X509Certificate mCert;
    private final Map<String, String> mPayloads = new ConcurrentHashMap<>();
    /** The server refuses the registration check (403 RDM-4030: the device is not supported). */
    private boolean mRefuseCheck;

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The server's answer to each call, by path. */
    private String answer(String path, String imeiHash) throws Exception {
        String cert = Base64.encodeToString(mCert.getEncoded(), Base64.NO_WRAP);
        switch (path) {
            case "/dm/v1/dev/getCert5":
                return "<response><cert>" + cert + "</cert><imeiHash>" + imeiHash + "</imeiHash></response>";
            case "/dm/v1/dev/check5":
                return "<response><rlcId>" + RLC_ID + "</rlcId></response>";
            case "/dm/v1/dev/register":
                return "<response><mgAddr>mg</mgAddr></response>";
            case "/dm/v1/dev/getCmd":
                return "<response><cmd>Locking</cmd><oprtId>OP1</oprtId><cert>" + cert
                        + "</cert><nonceSvr>" + b64("nonce") + "</nonceSvr></response>";
            case "/dm/v1/dev/cmd/lock":
                return "<response><resultSvr>OK</resultSvr><oprtId>OP1</oprtId><pin>" + b64("4321") + "</pin><token>"
                        + b64("token") + "</token><message>" + b64("Call me") + "</message><tel>0101234</tel><requestor>"
                        + b64("Owner") + "</requestor></response>";
            default:
                return "<response><resultSvr>OK</resultSvr></response>";
        }
    }

    private void serve(File root, String imeiHash) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair keys = g.generateKeyPair();
        mKeys = keys;
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(new X500Principal("CN=localhost"));
        gen.setSubjectDN(new X500Principal("CN=localhost"));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate cert = gen.generate(keys.getPrivate());
        mCert = cert;
        // the server's certificate as a CA the user added to the host's store
        File added = new File(root, "data/misc/user/0/cacerts-added/5ed36f99.0");
        added.getParentFile().mkdirs();
        Files.write(added.toPath(), cert.getEncoded());

        KeyStore store = KeyStore.getInstance("JKS", "SUN");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), new char[0], new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mCalls.add(path);
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = request.replaceAll("(?s).*<data>(.*)</data>.*", "$1");
            mPayloads.put(path, read(data));
            boolean refused = mRefuseCheck && path.equals("/dm/v1/dev/check5");
            byte[] body;
            try { // a refusal is signed over the request's payload with the server's key
                body = (refused ? "<ErrorResponseVO><code>RDM-4030</code><data>" + sign(data) + "</data></ErrorResponseVO>"
                        : answer(path, imeiHash)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(refused ? 403 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        File prop = new File(root, "data/data/com.samsung.android.rlc/files/rlc.prop");
        prop.getParentFile().mkdirs();
        String host = "localhost:" + mServer.getAddress().getPort();
        Files.write(prop.toPath(), ("rlc.dm.url=" + host + "\nrlc.mg.url=" + host + "\n").getBytes());
    }

    /** The server reads a payload encrypted for its key: an AES key and nonce sealed with it, then the AES/GCM data. */
    private String read(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
            byte[] secret = rsa.doFinal(bytes, 0, 256);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"), new GCMParameterSpec(128, secret, 16, 12));
            return new String(aes.doFinal(bytes, 256, bytes.length - 256), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "unreadable: " + e;
        }
    }

    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA/PSS");
        signature.initSign(mKeys.getPrivate());
        signature.update(Base64.decode(data, Base64.NO_WRAP));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Each test's device starts new: the client's singletons and the secure-world lock's data of an earlier one go. */
    @Before
    public void freshClient() {
        ReflectionHelpers.setStaticField(RmmTask.class, "rmmTask", null);
        ReflectionHelpers.setStaticField(RLCUtil.class, "rlcUtil", null);
        ReflectionHelpers.setStaticField(PreferencesUtil.class, "handler", null);
        ReflectionHelpers.setStaticField(MGRegDBHandler.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RemoteLockControlManager.class, "sClientData", null);
        ReflectionHelpers.setStaticField(RemoteLockControlManager.class, "sState", "Normal");
    }

    /** The device as the client finds it at boot, its server played on this machine. */
    private Application device(String pushId) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File root = context.getDir("root", 0);
        System.setProperty("program.root", root.getPath());
        // a development build reads the server's address from rlc.prop
        ShadowBuild.setDebuggable(true);
        serve(root, DeviceUtil.getDualSIMDeviceID(context, true)[0]);
        // set up before: the push agent (SPP) is installed and gave its registration id
        ComponentName spp = new ComponentName("com.sec.spp.push", "com.sec.spp.push.RequestReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(spp);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(spp, new IntentFilter("com.sec.spp.action.SPP_REQUEST"));
        PreferencesUtil.setString(context, "factoryReset", "N");
        PreferencesUtil.setRegistraionID(context, pushId, "SPP");
        return context;
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && (item.msg.contains("requestHttp") || item.msg.contains("URL :"))) {
                log.append(item.msg).append('\n');
            }
        }
        assertTrue(log.toString(), condition.getAsBoolean());
    }

    @Test
    public void registersTakesTheServersLockAndUnlocksOnlyWithItsPasscode() throws Exception {
        String pushId = "r".repeat(200); // a push registration id as long as a real one
        Application context = device(pushId);
        String imeiHash = DeviceUtil.getDualSIMDeviceID(context, true)[0];

        Start.boot(context, new Part001Core());
        // registration check: the server gives the device its id; then the message gateway registration
        waitFor(() -> PreferencesUtil.isMGRegistered(context, "SPP"));
        assertEquals(RLC_ID, RLCUtil.getInstance(context).getRLCID());
        assertTrue(mCalls.toString(), mCalls.containsAll(List.of("/dm/v1/dev/getCert5", "/dm/v1/dev/check5", "/dm/v1/dev/register")));
        // the check's payload, encrypted for the server's key: the token of the device's registered IMEI hash
        assertEquals(HMACUtil.encryption(imeiHash, imeiHash), mPayloads.get("/dm/v1/dev/check5"));
        // the registration's payload, read with the server's key: "<signature>,<json>" naming the push id
        String register = mPayloads.get("/dm/v1/dev/register");
        assertEquals(pushId, new JSONObject(register.substring(register.indexOf(',') + 1)).getString("spp"));

        // a server command pushed to the device: delivered, fetched, run (lock with pin 4321), reported
        String messageId = RLC_ID + "0".repeat(60 - RLC_ID.length());
        context.sendBroadcast(new Intent("eb850acb179b3447").putExtra("msg", messageId + "|OP1"));
        waitFor(() -> mCalls.contains("/dm/v1/dev/report/lock"));
        assertTrue(mCalls.toString(), mCalls.contains("/mg/v1/push/deliveryreport"));
        assertEquals("Locked", RLCUtil.getInstance(context).getRLCStatus());

        // the lock screen's passcode: a wrong one leaves the device locked, the server's pin unlocks it
        context.sendBroadcast(new Intent("com.samsung.android.action.RMM_BLINK_UNLOCK").putExtra("passcode", "0000"));
        ShadowLooper.idleMainLooper();
        assertEquals("Locked", RLCUtil.getInstance(context).getRLCStatus());
        context.sendBroadcast(new Intent("com.samsung.android.action.RMM_BLINK_UNLOCK").putExtra("passcode", "4321"));
        ShadowLooper.idleMainLooper();
        assertEquals("Normal", RLCUtil.getInstance(context).getRLCStatus());
        waitFor(() -> mCalls.contains("/dm/v1/dev/unlocked"));

        // a time change starts the time task while the final check is not done: it notes the boot time
        PreferencesUtil.setString(context, "boot_time", "");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(() -> !PreferencesUtil.getString(context, "boot_time").isEmpty());
    }

    /** A check the server refuses with 403 RDM-4030, signed with its key: the device is not supported. */
    @Test
    public void checkRefusedWithRdm4030MarksTheDeviceNotSupported() throws Exception {
        mRefuseCheck = true;
        Application context = device("reg-1");
        Start.boot(context, new Part001Core());
        waitFor(() -> RLCUtil.getInstance(context).getRegiStatus() == RLCUtil.NOT_SUPPORTED);
        assertTrue(PreferencesUtil.isRlcClear(context));
    }
}
