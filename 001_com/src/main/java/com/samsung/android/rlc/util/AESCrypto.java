/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and derives a content
 * key. encryptAES takes UTF-8 text, encrypts it under the UTF-8 bytes of the key string with the
 * class-wide IV and returns Base64; decryptAES undoes these steps in reverse order.
 * generateContentKey hashes a seed string joined with the device id and returns the digest in
 * Base64.
 */
package com.samsung.android.rlc.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {
    private static final String AESCrypto_Log = "AESCrypto";
    private static final String UTF = "UTF-8";
    private static final String algorithm = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes, one AES block; encrypt and decrypt share it, so text is readable only with
     * the same IV it was encrypted with.
     */
    private static final byte[] iv = {0x3e, (byte) 0xb5, 0x1, 0x45, (byte) 0xe4, (byte) 0xf8, 0x75, 0x3f, 0x8, (byte) 0x9d, (byte) 0x9f, 0x57, 0x3b, 0x63, (byte) 0xef, 0x4b};

    public static String decryptAES(String key, String str) throws Exception {
        try {
            Log.d(AESCrypto_Log, "decryptAES begin");

            // The input must be the Base64 text that encryptAES produced.
            byte[] paramString = Base64.decode(str.getBytes(UTF), Base64.DEFAULT);

            if (paramString == null)
                return null;

            // The key's UTF-8 bytes must number 16, 24 or 32, or cipher.init throws
            // InvalidKeyException.
            byte[] paramKey = key.getBytes(UTF);

            SecretKeySpec keySpec = new SecretKeySpec(paramKey, algorithm);
            IvParameterSpec IvPS = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, IvPS);
            // A wrong key or damaged data usually makes doFinal throw on the padding check, and
            // that exception reaches the caller.
            byte[] decodeValue = cipher.doFinal(paramString);
            String decData = new String(decodeValue, UTF);
            Log.d(AESCrypto_Log, "decryptAES end");
            return decData;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged and rethrown unchanged, so callers must handle it.
            throw e;
        }
    }

    public static String encryptAES(String key, String str) throws Exception {
        try {
            Log.d(AESCrypto_Log, "encryptAES begin");

            byte[] paramKey;
            paramKey = key.getBytes(UTF);

            SecretKeySpec keySpec = new SecretKeySpec(paramKey, algorithm);
            IvParameterSpec IvPS = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvPS);
            byte[] encodedValue = cipher.doFinal(str.getBytes(UTF));
            // PKCS5 pads to whole blocks: 16 bytes of text become 32 bytes of ciphertext, which
            // encode to 44 Base64 characters plus the newline the DEFAULT flag appends.
            String encData = new String(Base64.encode(encodedValue, Base64.DEFAULT), UTF);

            Log.d(AESCrypto_Log, "encryptAES end");
            return encData;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static String generateContentKey(Context context) throws Exception {
        try {
            String seedText = SecureStringData.getSecureString(SecureStringData.CONTENT_ENCRYPT_KEY_SEED_TEXT);
            String deviceId = DeviceUtil.getDeviceID(context);
            // The seed comes first and the device id follows, so the key is tied to this device.
            String input = seedText + deviceId;

            // The digest algorithm name is read from SecureStringData rather than written here.
            MessageDigest md = MessageDigest.getInstance(SecureStringData.getSecureString(SecureStringData.MD5));
            md.update(input.getBytes(UTF));
            // The DEFAULT flag leaves a trailing newline on the returned key text.
            return new String(Base64.encode(md.digest(), Base64.DEFAULT), UTF);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
