/*
 * Stand-in for the native library libsec_skpm and the key provisioning trusted application behind
 * it (TrustZone is not rebuilt). Keys live in files under /efs/skpm/ (below the program root), one
 * per destination, type and alias, holding the X.509 chain written for it; the OTA server setting
 * is the file ota_server. Results: 0 ok, -1 no open session, -2 a session is already open,
 * -3 no such key, -4 not a certificate chain, -5 the issuer does not match, -6 file error.
 */
package com.samsung.android.service.SamsungKeyProvisioningManagerService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SkpmNative {
    /** Read at each use: the program root may change. */
    private static File dir() {
        return new File(System.getProperty("program.root", "") + "/efs/skpm");
    }

    private static String sSession;

    private SkpmNative() {
    }

    public static synchronized int createGetSessionKey(byte keyType, String location, byte[] keyAlias, byte method) {
        if (sSession != null) {
            return -2;
        }
        sSession = keyType + "_" + location + "_" + new String(keyAlias, StandardCharsets.UTF_8);
        return 0;
    }

    public static synchronized int releaseGetSessionKey() {
        if (sSession == null) {
            return -1;
        }
        sSession = null;
        return 0;
    }

    /** Generates the device's service key pair (EC P-256), kept as service_key (PKCS#8). */
    public static synchronized int generateServiceKey() {
        try {
            dir().mkdirs();
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(256);
            Files.write(new File(dir(), "service_key").toPath(), g.generateKeyPair().getPrivate().getEncoded());
            return 0;
        } catch (Exception e) {
            return -6;
        }
    }

    public static synchronized int injectKey(byte dest, byte keyType, String keyAlias, byte[] certificate, byte method) {
        if (sSession == null) {
            return -1;
        }
        if (chain(certificate) == null) {
            return -4;
        }
        try {
            dir().mkdirs();
            Files.write(file(dest, keyType, keyAlias).toPath(), certificate);
            return 0;
        } catch (Exception e) {
            return -6;
        }
    }

    public static synchronized int verifyKey(byte dest, byte keyType, String keyAlias) {
        File f = file(dest, keyType, keyAlias);
        try {
            return !f.isFile() ? -3 : chain(Files.readAllBytes(f.toPath())) == null ? -4 : 0;
        } catch (Exception e) {
            return -6;
        }
    }

    /** 0 when the key exists and its first certificate's issuer is issuerName (UTF-8 X.500 name; null or empty: any). */
    public static synchronized int readKeyUID(byte dest, byte keyType, String keyAlias, byte[] issuerName) {
        int verified = verifyKey(dest, keyType, keyAlias);
        if (verified != 0 || issuerName == null || issuerName.length == 0) {
            return verified;
        }
        try {
            X509Certificate first = chain(Files.readAllBytes(file(dest, keyType, keyAlias).toPath()));
            return first.getIssuerX500Principal().getName().equals(new String(issuerName, StandardCharsets.UTF_8)) ? 0 : -5;
        } catch (Exception e) {
            return -6;
        }
    }

    public static synchronized int changeOtaServer(String otaServer, String pathName) {
        try {
            dir().mkdirs();
            Files.write(new File(dir(), "ota_server").toPath(), (otaServer + "\n" + pathName + "\n").getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return -6;
        }
    }

    private static File file(byte dest, byte keyType, String keyAlias) {
        return new File(dir(), dest + "_" + keyType + "_" + keyAlias);
    }

    private static X509Certificate chain(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(der)).iterator().next();
        } catch (Exception e) {
            return null;
        }
    }
}
