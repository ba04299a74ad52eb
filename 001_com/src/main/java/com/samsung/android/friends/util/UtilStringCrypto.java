/*
 * Wraps RSA encryption and decryption of strings and byte arrays using two embedded DER keys. The
 * public methods encrypt with the X.509 public key and decrypt with the PKCS#8 private key, and
 * they rebuild the key through KeyFactory on every call. The string forms add Base64: encryption
 * turns text into bytes, runs the cipher, then Base64-encodes; decryption reverses that order.
 * Every public method returns null instead of throwing when key parsing, Base64 decoding or the
 * cipher fails, including when a null cipher result reaches the Base64 or String step.
 */
package com.samsung.android.friends.util;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class UtilStringCrypto {
    // DER-encoded PKCS#8 RSA private key
    private static final byte[] PRIVATE_KEY = new byte[]{0};
    // DER-encoded X.509 RSA public key
    private static final byte[] PUBLIC_KEY = new byte[]{0};

    private static byte[] decrypt(Key key, byte[] contents) {
        try {
            Cipher decryptCipher = Cipher.getInstance("RSA");
            // Mode 2 is Cipher.DECRYPT_MODE.
            decryptCipher.init(2, key);
            return decryptCipher.doFinal(contents);
        } catch (Throwable th) {
            return null;
        }
    }

    private static String decryptFromBase64(Key key, String content) {
        // Flag 0 is Base64.DEFAULT. Malformed input throws here and is turned into null by
        // decryption.
        return stringify(decrypt(key, Base64.decode(content, 0)));
    }

    public static String decryption(String content) {
        try {
            return decryptFromBase64(getRSAPrivateKeyFromByte(PRIVATE_KEY), content);
        } catch (Throwable th) {
            return null;
        }
    }

    public static byte[] decryption(byte[] content) {
        try {
            return decrypt(getRSAPrivateKeyFromByte(PRIVATE_KEY), content);
        } catch (Throwable th) {
            return null;
        }
    }

    private static byte[] encrypt(Key key, byte[] contents) {
        try {
            Cipher encryptCipher = Cipher.getInstance("RSA");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            encryptCipher.init(1, key);
            return encryptCipher.doFinal(contents);
        } catch (Throwable th) {
            return null;
        }
    }

    private static String encryptToBase64(Key key, String content) {
        // getBytes uses the platform default charset, matching the new String call used on the
        // decryption side.
        return Base64.encodeToString(encrypt(key, content.getBytes()), 0);
    }

    public static String encryption(String content) {
        try {
            return encryptToBase64(getRSAPublicKeyFromByte(PUBLIC_KEY), content);
        } catch (Throwable th) {
            return null;
        }
    }

    public static byte[] encryption(byte[] content) {
        try {
            return encrypt(getRSAPublicKeyFromByte(PUBLIC_KEY), content);
        } catch (Throwable th) {
            return null;
        }
    }

    private static PrivateKey getRSAPrivateKeyFromByte(byte[] byteKey) throws Exception {
        // Nothing is cached, so each call parses the key bytes again.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(byteKey));
    }

    private static PublicKey getRSAPublicKeyFromByte(byte[] byteKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(byteKey));
    }

    /**
     * Copies the string one character at a time; the result has the same content as the input.
     */
    private static String stringify(String str) {
        String strReturn = "";
        for (int i = 0; i < str.length(); i++) {
            strReturn = strReturn + str.charAt(i);
        }
        return strReturn;
    }

    /**
     * Decodes with the platform default charset. A null array throws, which the public callers
     * turn into null.
     */
    private static String stringify(byte[] str) {
        return stringify(new String(str));
    }
}
