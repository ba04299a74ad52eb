/*
 * Stand-in for the native library libtlc_tz_ocf_jni and the OCF key trusted application behind it
 * (TrustZone is not rebuilt). The "TA" keeps one key per type in a file under
 * /data/misc/tz_ocf/ (below the program root): an installed blob is the key type (one byte), the
 * private key (PKCS#8 DER) and its certificate chain (X.509 DER, concatenated). Status codes are
 * the TA's: 0 ok, 0xc no key of that type, 0x10001 TA not loaded, 0x10005 bad blob.
 */
package com.samsung.android.service.OcfKeyService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public final class OcfKeyNative {
    /** Read at each use: the program root may change. */
    private static File dir() {
        return new File(System.getProperty("program.root", "") + "/data/misc/tz_ocf");
    }

    public static final int OK = 0;
    public static final int NO_KEY = 0xc;
    public static final int NOT_LOADED = 0x10001;
    public static final int BAD_BLOB = 0x10005;
    private static boolean sLoaded;

    private OcfKeyNative() {
    }

    public static synchronized int loadOcfTa() {
        dir().mkdirs();
        sLoaded = true;
        return OK;
    }

    public static synchronized int unloadOcfTa() {
        if (!sLoaded) {
            return NOT_LOADED;
        }
        sLoaded = false;
        return OK;
    }

    public static synchronized int installKey(byte[] wrappedDer) {
        if (!sLoaded) {
            return NOT_LOADED;
        }
        try {
            if (wrappedDer == null || wrappedDer.length < 3) {
                return BAD_BLOB;
            }
            int keyLength = derLength(wrappedDer, 1);
            PrivateKey key = privateKey(Arrays.copyOfRange(wrappedDer, 1, 1 + keyLength));
            byte[] chain = Arrays.copyOfRange(wrappedDer, 1 + keyLength, wrappedDer.length);
            if (key == null || CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(chain)).isEmpty()) {
                return BAD_BLOB;
            }
            Files.write(new File(dir(), "key" + wrappedDer[0]).toPath(), wrappedDer);
            return OK;
        } catch (Exception e) {
            return BAD_BLOB;
        }
    }

    public static synchronized int getWrappedKeyStatus(int certIndex) {
        if (!sLoaded) {
            return NOT_LOADED;
        }
        return new File(dir(), "key" + certIndex).isFile() ? OK : NO_KEY;
    }

    /** The installed chain of that type, re-encoded as concatenated DER; null when there is none. */
    public static synchronized byte[] getCertificateChain(int certIndex) {
        byte[] blob = read(certIndex);
        if (blob == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(
                    new ByteArrayInputStream(blob, 1 + derLength(blob, 1), blob.length))) {
                out.write(c.getEncoded());
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Signs the message with the key of that type; hash 1 SHA-1, 3 SHA-384, 4 SHA-512, else SHA-256. */
    public static synchronized byte[] sign(int certIndex, int hash, byte[] message) {
        byte[] blob = read(certIndex);
        if (blob == null) {
            return null;
        }
        try {
            PrivateKey key = privateKey(Arrays.copyOfRange(blob, 1, 1 + derLength(blob, 1)));
            String digest = hash == 1 ? "SHA1" : hash == 3 ? "SHA384" : hash == 4 ? "SHA512" : "SHA256";
            Signature s = Signature.getInstance(digest + "with" + (key.getAlgorithm().equals("EC") ? "ECDSA" : "RSA"));
            s.initSign(key);
            s.update(message);
            return s.sign();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(int certIndex) {
        File f = new File(dir(), "key" + certIndex);
        try {
            return sLoaded && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey privateKey(byte[] pkcs8) {
        for (String alg : new String[] {"EC", "RSA"}) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            } catch (Exception e) {
                // try the next algorithm
            }
        }
        return null;
    }

    /** Whole length (tag, length and value) of the DER element at off. */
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
}
