/*
 * Stand-in for the JNI natives of the Trustfence service. The CAAM crypto engine is not rebuilt:
 * a blob is the data sealed with AES-256-GCM under a fresh random blob key, followed by that key
 * wrapped (AES) with a key derived from this device's master key and the caller's key modifier:
 * 48 bytes more than the data (32 wrapped key + 16 tag), as a CAAM blob. The master key is random
 * for each run, as a device's would be for each device. Results are the TrustfenceError indexes
 * (0 success, 2 encrypt error, 3 decrypt error).
 * The tamper wait blocks until the IIO node /dev/iio:deviceN (under program.root) grows, which is
 * how an event arrives, and then returns 0 ("file changed").
 */
package com.android.server.trustfence;

import com.android.server.DeviceFiles;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TrustfenceNative {
    private static final int KEY_SIZE = 32;
    private static final int TAG_SIZE = 16;
    private static final byte[] MASTER_KEY = new byte[KEY_SIZE];

    static {
        new SecureRandom().nextBytes(MASTER_KEY);
    }

    private TrustfenceNative() {
    }

    public static int caamBlobEncrypt(byte[] data, int dataLen, byte[] key, byte[] outData) {
        try {
            byte[] blobKey = new byte[KEY_SIZE];
            new SecureRandom().nextBytes(blobKey);
            byte[] sealed = gcm(Cipher.ENCRYPT_MODE, blobKey).doFinal(data, 0, dataLen);
            byte[] wrapped = wrap(Cipher.ENCRYPT_MODE, key).doFinal(blobKey);
            System.arraycopy(wrapped, 0, outData, 0, KEY_SIZE);
            System.arraycopy(sealed, 0, outData, KEY_SIZE, sealed.length);
            return 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            return 2;
        }
    }

    public static int caamBlobDecrypt(byte[] data, int dataLen, byte[] key, byte[] outData) {
        try {
            byte[] blobKey = wrap(Cipher.DECRYPT_MODE, key).doFinal(data, 0, KEY_SIZE);
            byte[] plain = gcm(Cipher.DECRYPT_MODE, blobKey).doFinal(data, KEY_SIZE, dataLen - KEY_SIZE);
            System.arraycopy(plain, 0, outData, 0, plain.length);
            return 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            return 3;
        }
    }

    public static int waitForEvent(int devIndex) {
        File node = DeviceFiles.file("/dev/iio:device" + devIndex);
        long start = node.length();
        while (node.length() <= start) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return 0;
    }

    private static Cipher gcm(int mode, byte[] blobKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Each blob key seals one blob only, so a fixed nonce is safe.
        cipher.init(mode, new SecretKeySpec(blobKey, "AES"), new GCMParameterSpec(TAG_SIZE * 8, new byte[12]));
        return cipher;
    }

    private static Cipher wrap(int mode, byte[] keyModifier) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(MASTER_KEY);
        digest.update(keyModifier != null ? keyModifier : new byte[0]);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest.digest(), KEY_SIZE), "AES"));
        return cipher;
    }
}
