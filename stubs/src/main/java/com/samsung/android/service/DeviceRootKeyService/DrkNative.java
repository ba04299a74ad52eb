/*
 * Stand-in for the native libraries libdk_native (DeviceRootKeyService) and libdevkwcmd
 * (DevRootKeyATCmd) and the device key trusted application behind them (TrustZone is not
 * rebuilt). Device keys live below the program root in /efs/prov/key<index>: the private key
 * (PKCS#8 DER) followed by its X.509 chain (DER, concatenated). Index 1 (RSA type, the Google
 * attestation key), 4 (EC type, StrongBox), 0 DRK v1, 2 DRK v2, 3 Samsung attestation key. Factory
 * blobs arrive as hex text; a certificate signing request makes a pending key (key<index>.pending)
 * whose certificate is installed later. issued_list logs each issue, pdp marks the PDP data set.
 * Service keys are issued by the device key of the requested type: the blob is the new private key
 * followed by [service certificate, device key chain]. Results: 0 ok, -1 no such key, -2 bad
 * blob, -3 the certificate does not match the pending key, -4 I/O error.
 */
package com.samsung.android.service.DeviceRootKeyService;

import com.android.internal.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;

public final class DrkNative {
    /** Read at each use: the program root may change. */
    private static File dir() {
        return new File(System.getProperty("program.root", "") + "/efs/prov");
    }

    public static final int OK = 0;
    public static final int NO_KEY = -1;
    public static final int BAD_BLOB = -2;
    public static final int MISMATCH = -3;
    public static final int IO_ERROR = -4;
    private static final Map<Integer, byte[]> sTlv = new TreeMap<>();

    private DrkNative() {
    }

    public static synchronized void init() {
        dir().mkdirs();
    }

    private static File key(int index) {
        return new File(dir(), "key" + index);
    }

    /** The stored key of that index as {private key, chain...}, or null. */
    private static Object[] load(int index) {
        try {
            return parse(Files.readAllBytes(key(index).toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    /** A key blob (PKCS#8 DER then certificates) as {PrivateKey, X509Certificate...}; null when malformed. */
    private static Object[] parse(byte[] blob) {
        try {
            int keyLength = derLength(blob, 0);
            PrivateKey pk = privateKey(Arrays.copyOf(blob, keyLength));
            List<Object> out = new ArrayList<>();
            out.add(pk);
            out.addAll(CertificateFactory.getInstance("X.509").generateCertificates(
                    new ByteArrayInputStream(blob, keyLength, blob.length - keyLength)));
            return pk == null || out.size() < 2 ? null : out.toArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey privateKey(byte[] pkcs8) {
        for (String alg : new String[] {"EC", "RSA"}) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            } catch (Exception e) {
                // next algorithm
            }
        }
        return null;
    }

    private static int derLength(byte[] b, int off) {
        int len = b[off + 1] & 0xff;
        if (len < 0x80) {
            return 2 + len;
        }
        int n = len & 0x7f;
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (b[off + 2 + i] & 0xff);
        }
        return 2 + n + value;
    }

    private static byte[] unhex(byte[] text) {
        String s = new String(text, StandardCharsets.US_ASCII).trim();
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static boolean matches(PrivateKey key, PublicKey pub) {
        try {
            String alg = pub.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
            Signature s = Signature.getInstance(alg);
            s.initSign(key);
            s.update(new byte[] {1, 2, 3});
            byte[] sig = s.sign();
            s.initVerify(pub);
            s.update(new byte[] {1, 2, 3});
            return s.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    // libdk_native

    public static int isExistDRK(int keyType) {
        return load(keyType) != null ? OK : NO_KEY;
    }

    /** The UID of the device key: the CN of its certificate's subject (its serial number in hex when it has none). */
    public static String readDrkUID(int keyType) {
        Object[] k = load(keyType);
        if (k == null) {
            return null;
        }
        X509Certificate c = (X509Certificate) k[1];
        for (String rdn : c.getSubjectX500Principal().getName().split(",")) {
            if (rdn.startsWith("CN=")) {
                return rdn.substring(3);
            }
        }
        return c.getSerialNumber().toString(16);
    }

    /** The device key's chain, DER concatenated. */
    public static byte[] getDrkCertificate(int keyType) {
        Object[] k = load(keyType);
        if (k == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 1; i < k.length; i++) {
                out.write(((Certificate) k[i]).getEncoded());
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized int tlvInit() {
        sTlv.clear();
        return OK;
    }

    public static synchronized int tlvAdd(int tag, byte[] value) {
        if (value == null) {
            return BAD_BLOB;
        }
        sTlv.put(tag, value.clone());
        return OK;
    }

    public static synchronized void releaseSession() {
        sTlv.clear();
    }

    /**
     * Issues a service key of that type (1 RSA 2048, 4 EC P-256) with the subject CN=serviceName,
     * signed by the device key of that type; with useTlv the added tag/values go into its subject
     * as OU=tag:hexvalue entries.
     */
    public static synchronized byte[] generateServiceKey(String serviceName, int keyType, boolean useTlv) {
        Object[] drk = load(keyType);
        if (drk == null || serviceName == null) {
            return null;
        }
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(keyType == 4 ? "EC" : "RSA");
            g.initialize(keyType == 4 ? 256 : 2048);
            KeyPair kp = g.generateKeyPair();
            StringBuilder subject = new StringBuilder("CN=" + serviceName);
            if (useTlv) {
                for (Map.Entry<Integer, byte[]> e : sTlv.entrySet()) {
                    subject.append(",OU=").append(e.getKey()).append(':').append(hex(e.getValue()));
                }
            }
            X509Certificate issuer = (X509Certificate) drk[1];
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
            gen.setIssuerDN(issuer.getSubjectX500Principal());
            gen.setSubjectDN(new X500Principal(subject.toString()));
            gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
            gen.setNotAfter(issuer.getNotAfter());
            gen.setPublicKey(kp.getPublic());
            gen.setSignatureAlgorithm(issuer.getPublicKey().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA");
            X509Certificate cert = gen.generate((PrivateKey) drk[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(kp.getPrivate().getEncoded());
            out.write(cert.getEncoded());
            for (int i = 1; i < drk.length; i++) {
                out.write(((Certificate) drk[i]).getEncoded());
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks a service key blob: its key matches its certificate, which the next one in the chain signed; returns that certificate. */
    public static byte[] verifyProvBlob(byte[] blob) {
        Object[] k = blob == null ? null : parse(blob);
        if (k == null || k.length < 3) {
            return null;
        }
        try {
            X509Certificate leaf = (X509Certificate) k[1];
            leaf.verify(((X509Certificate) k[2]).getPublicKey());
            return matches((PrivateKey) k[0], leaf.getPublicKey()) ? leaf.getEncoded() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** "name:type:uid:PHN-D:yyyyMMdd:1" for the survey log. */
    public static String getBigDataMessage(String serviceName) {
        for (int type : new int[] {1, 4}) {
            String uid = readDrkUID(type);
            if (uid != null) {
                return serviceName + ":" + type + ":" + uid + ":PHN-D:"
                        + new java.text.SimpleDateFormat("yyyyMMdd").format(new Date()) + ":1";
            }
        }
        return null;
    }

    /** "RSA=<uid or ->;EC=<uid or ->" */
    public static byte[] getDeviceInformation() {
        String rsa = readDrkUID(1);
        String ec = readDrkUID(4);
        return ("RSA=" + (rsa == null ? "-" : rsa) + ";EC=" + (ec == null ? "-" : ec)).getBytes(StandardCharsets.UTF_8);
    }

    /** The process name of pid: this process is the system server, others from /proc/<pid>/cmdline. */
    public static String getProcessName(int pid) {
        if (pid == android.os.Process.myPid()) {
            return "system_server";
        }
        try {
            String s = new String(Files.readAllBytes(new File(System.getProperty("program.root", "") + "/proc/" + pid + "/cmdline").toPath()), StandardCharsets.UTF_8);
            int end = s.indexOf('\0');
            return end < 0 ? s.trim() : s.substring(0, end);
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized boolean updateCertificateIssuedList(String entry) {
        dir().mkdirs();
        try (FileWriter w = new FileWriter(new File(dir(), "issued_list"), true)) {
            w.write(entry);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A pseudo AT command for the test service: "AT+DEVROOTK=<params>" gives "<params>"; anything else null. */
    public static String verifyTestDrkCommand(String command) {
        return command != null && command.startsWith("AT+DEVROOTK=") ? command.substring(12) : null;
    }

    // libdevkwcmd

    /** Installs a factory key blob (hex text of PKCS#8 key then chain). */
    public static synchronized int installDeviceUnboundKey(int keyIndex, byte[] keyBlob) {
        try {
            byte[] blob = unhex(keyBlob);
            Object[] k = parse(blob);
            if (k == null || !matches((PrivateKey) k[0], ((X509Certificate) k[1]).getPublicKey())) {
                return BAD_BLOB;
            }
            dir().mkdirs();
            Files.write(key(keyIndex).toPath(), blob);
            return OK;
        } catch (Exception e) {
            return BAD_BLOB;
        }
    }

    /** Makes the key pair of seqNumber (EC P-256) and returns its request: hex of the public key, ':', hex of its signature over date and branch. */
    public static synchronized byte[] generateCertificateSigningRequest(int seqNumber, String date, String branch) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(256);
            KeyPair kp = g.generateKeyPair();
            dir().mkdirs();
            Files.write(new File(dir(), "key" + seqNumber + ".pending").toPath(), kp.getPrivate().getEncoded());
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(kp.getPrivate());
            s.update((date + branch).getBytes(StandardCharsets.US_ASCII));
            return (hex(kp.getPublic().getEncoded()) + ":" + hex(s.sign())).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return null;
        }
    }

    /** Installs the chain (hex text) for the pending key of keyIndex. */
    public static synchronized int installDeviceBoundCertificate(int keyIndex, byte[] keyBlob) {
        File pending = new File(dir(), "key" + keyIndex + ".pending");
        if (!pending.isFile()) {
            return NO_KEY;
        }
        try {
            byte[] chain = unhex(keyBlob);
            List<? extends Certificate> certs = new ArrayList<>(CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(chain)));
            byte[] pkcs8 = Files.readAllBytes(pending.toPath());
            if (certs.isEmpty()) {
                return BAD_BLOB;
            }
            if (!matches(privateKey(pkcs8), certs.get(0).getPublicKey())) {
                return MISMATCH;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(pkcs8);
            out.write(chain);
            Files.write(key(keyIndex).toPath(), out.toByteArray());
            pending.delete();
            return OK;
        } catch (java.io.IOException e) {
            return IO_ERROR;
        } catch (Exception e) {
            return BAD_BLOB;
        }
    }

    public static int validateDeviceKey(int seqNumber) {
        Object[] k = load(seqNumber);
        if (k == null) {
            return NO_KEY;
        }
        return matches((PrivateKey) k[0], ((X509Certificate) k[1]).getPublicKey()) ? OK : MISMATCH;
    }

    public static synchronized int setPdpData() {
        try {
            dir().mkdirs();
            Files.write(new File(dir(), "pdp").toPath(), new byte[] {1});
            return OK;
        } catch (Exception e) {
            return IO_ERROR;
        }
    }

    /** 0 once the PDP data is set, NO_KEY before. */
    public static int checkPdpStatus() {
        return new File(dir(), "pdp").isFile() ? OK : NO_KEY;
    }

    /** This TA takes device-bound (DRK v2) certificates. */
    public static boolean isSupportedDrkV2() {
        return true;
    }
}
