/*
 * Stores byte-array keys per alias and user in files, each sealed under one device-wide 32-byte
 * AES key that protectorKey creates on first use and reads back afterwards. protect writes a fresh
 * 12-byte IV followed by the ciphertext and tag. releaseMinor splits that layout again and returns
 * the plain key, and delete removes the file. The alias is bound in as additional authenticated
 * data, so an entry only opens under the alias it was written for.
 */
package com.android.server;

import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps container keys protected at rest: each key is sealed with AES-GCM under the device's
 * protector key and stored as /data/system/users/<user>/keyprotector/<alias>. protect() stores,
 * releaseMinor() unseals, delete() forgets a key.
 */
public final class KeyProtector {
    private static final String TAG = "KeyProtector";
    private static KeyProtector sInstance;

    private KeyProtector() {
    }

    /**
     * The single instance holds no state; all data lives in files.
     */
    public static synchronized KeyProtector getInstance() {
        if (sInstance == null) {
            sInstance = new KeyProtector();
        }
        return sInstance;
    }

    private static File entry(String alias, int userId) {
        // When the program.root property is unset, the prefix is empty and the path starts at
        // /data.
        return new File(System.getProperty("program.root", "") + "/data/system/users/" + userId + "/keyprotector", alias);
    }

    /** The device's protector key, made on first use. */
    private static synchronized SecretKeySpec protectorKey() throws Exception {
        File f = new File(System.getProperty("program.root", "") + "/data/system/keyprotector_key");
        // The key is only created when its file is absent. If that file is replaced, every stored
        // entry stops opening, because releaseMinor would then decrypt with a different key.
        if (!f.isFile()) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), key);
        }
        return new SecretKeySpec(Files.readAllBytes(f.toPath()), "AES");
    }

    public boolean protect(byte[] key, String alias, int userId) {
        if (key == null || alias == null) {
            return false;
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits. A new random IV is drawn on every call, because GCM
            // must not reuse an IV under the same key.
            c.init(Cipher.ENCRYPT_MODE, protectorKey(), new GCMParameterSpec(128, iv));
            c.updateAAD(alias.getBytes());
            byte[] sealed = c.doFinal(key);
            File f = entry(alias, userId);
            f.getParentFile().mkdirs();
            // For example, a 32-byte key gives 32 ciphertext bytes plus a 16-byte tag, so the file
            // holds 12 + 48 = 60 bytes.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            Files.write(f.toPath(), out);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "protect " + alias + " failed", e);
            return false;
        }
    }

    /** The key stored under alias for the user, or null when there is none or it cannot be unsealed. */
    public byte[] releaseMinor(String alias, int userId) {
        try {
            byte[] in = Files.readAllBytes(entry(alias, userId).toPath());
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes of the file are the IV; the rest, ciphertext plus tag, is
            // decrypted starting at offset 12.
            c.init(Cipher.DECRYPT_MODE, protectorKey(), new GCMParameterSpec(128, in, 0, 12));
            c.updateAAD(alias.getBytes());
            // doFinal checks the tag, so an altered file or a different alias throws, and the
            // catch turns that into null. A missing file ends the same way.
            return c.doFinal(in, 12, in.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean delete(String alias, int userId) {
        return entry(alias, userId).delete();
    }
}
