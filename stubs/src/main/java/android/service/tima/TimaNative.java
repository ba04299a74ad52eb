/*
 * Stand-in for the TIMA native library and the TIMA trusted application behind it (TrustZone is
 * not rebuilt): a software ("fake") TIMA 3.0, version "F3.0". Its state is in files below the
 * program root: the TIMA3 keystores under /data/misc/tima/keystore3 and keystore3_fips (one file
 * per alias, the value sealed with AES-GCM under a PBKDF2 key of the entry's password), the device
 * key and id under /efs/tima (the key also binds encrypted passwords), the KAP driver node /dev/knox_kap ("<license><kap>", "1"/"0" each),
 * and the kernel measurement state that the measured kernel leaves in /sys/kernel/tima/pkm_state.
 */
package android.service.tima;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class TimaNative {
    /** Files below the program root, read at each use. */
    private static File file(String path) {
        return new File(System.getProperty("program.root", "") + path);
    }

    private TimaNative() {
    }

    public static String get_tima_Version() {
        return "F3.0";
    }

    /** One TIMA3 keystore; fips selects the FIPS one. */
    private static File store(boolean fips) {
        File dir = file("/data/misc/tima/" + (fips ? "keystore3_fips" : "keystore3"));
        dir.mkdirs();
        return dir;
    }

    private static File entry(boolean fips, String alias) {
        return new File(store(fips), Base64Name.encode(alias));
    }

    public static synchronized int keyStoreInit(boolean fips) {
        return store(fips).isDirectory() ? 0 : -1;
    }

    /** Seals value under password; 0 on success, -1 on failure. */
    public static synchronized int keyStorePut(boolean fips, String alias, byte[] value, char[] password) {
        try {
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(salt);
            out.write(iv);
            out.write(c.doFinal(value));
            Files.write(entry(fips, alias).toPath(), out.toByteArray());
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The value, or null when there is no such alias or the password is wrong. */
    public static synchronized byte[] keyStoreGet(boolean fips, String alias, char[] password) {
        try {
            byte[] b = Files.readAllBytes(entry(fips, alias).toPath());
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key(password, Arrays.copyOf(b, 16)),
                    new GCMParameterSpec(128, Arrays.copyOfRange(b, 16, 28)));
            return c.doFinal(b, 28, b.length - 28);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized boolean keyStoreDel(boolean fips, String alias) {
        return entry(fips, alias).delete();
    }

    public static synchronized boolean keyStoreExist(boolean fips, String alias) {
        return entry(fips, alias).isFile();
    }

    /** The aliases that start with prefix. */
    public static synchronized Object[] keyStoreSaw(boolean fips, String prefix) {
        List<String> aliases = new ArrayList<>();
        String[] names = store(fips).list();
        for (String name : names == null ? new String[0] : names) {
            String alias = Base64Name.decode(name);
            if (alias.startsWith(prefix)) {
                aliases.add(alias);
            }
        }
        return aliases.toArray();
    }

    /** Last change of the entry in ms, or -1 when there is none. */
    public static synchronized long keyStoreGetmtime(boolean fips, String alias) {
        File f = entry(fips, alias);
        return f.isFile() ? f.lastModified() : -1;
    }

    private static SecretKeySpec key(char[] password, byte[] salt) throws Exception {
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password, salt, 1000, 256)).getEncoded();
        return new SecretKeySpec(k, "AES");
    }

    /** The device's attestation key (EC P-256), made on first use. */
    private static synchronized PrivateKey deviceKey() throws Exception {
        File f = new File(file("/efs/tima"), "attestation_key");
        if (!f.isFile()) {
            file("/efs/tima").mkdirs();
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(256);
            KeyPair kp = g.generateKeyPair();
            Files.write(f.toPath(), kp.getPrivate().getEncoded());
            Files.write(new File(file("/efs/tima"), "attestation_key.pub").toPath(), kp.getPublic().getEncoded());
        }
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(f.toPath())));
    }

    /**
     * The attestation blob: length-prefixed (2 bytes each) challenge, ISV blob, IMEI, ODE flag (one
     * byte) and MAC, then the length-prefixed SHA256withECDSA signature over all of it by the
     * device key.
     */
    public static byte[] timaAttestation(byte[] challenge, byte[] isvBlob, byte[] imei, int odeEnabled, byte[] mac) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (byte[] part : new byte[][] {challenge, isvBlob, imei, {(byte) odeEnabled}, mac}) {
                out.writeShort(part.length);
                out.write(part);
            }
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(deviceKey());
            s.update(body.toByteArray());
            byte[] sig = s.sign();
            out.writeShort(sig.length);
            out.write(sig);
            return body.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** A password bound to this device: hex of HMAC-SHA256 under the device's attestation key bytes. */
    public static char[] tima_encryptPassword(String pass) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(deviceKey().getEncoded(), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(pass.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString().toCharArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The device id: SHA-256 of the attestation public key. */
    public static byte[] timaGetDeviceID() {
        try {
            deviceKey();
            return MessageDigest.getInstance("SHA-256").digest(
                    Files.readAllBytes(new File(file("/efs/tima"), "attestation_key.pub").toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized String kapState() {
        try {
            String s = new String(Files.readAllBytes(file("/dev/knox_kap").toPath()), StandardCharsets.US_ASCII).trim();
            return s.length() == 2 ? s : "00";
        } catch (Exception e) {
            return "00";
        }
    }

    public static boolean is_kap_on() {
        return kapState().charAt(1) == '1';
    }

    /** Writes the license bit of the KAP node; true on success. */
    public static synchronized boolean timaSetLicenseStatus(boolean enabled) {
        try {
            file("/dev/knox_kap").getParentFile().mkdirs();
            Files.write(file("/dev/knox_kap").toPath(), ((enabled ? "1" : "0") + kapState().charAt(1)).getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The kernel measurement result "TIMA_STATUS=<s>;[MSG=<m>;]": the measured kernel's state, status 0 when it left none. */
    public static String timaCheckEvent(int opCode, int subCode) {
        try {
            return new String(Files.readAllBytes(file("/sys/kernel/tima/pkm_state").toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "TIMA_STATUS=0;";
        }
    }

    /** File names for aliases: URL-safe Base64 without padding. */
    private static final class Base64Name {
        static String encode(String alias) {
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(alias.getBytes(StandardCharsets.UTF_8));
        }

        static String decode(String name) {
            return new String(java.util.Base64.getUrlDecoder().decode(name), StandardCharsets.UTF_8);
        }
    }
}
