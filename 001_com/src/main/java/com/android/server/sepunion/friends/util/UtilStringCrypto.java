/*
 * Encrypts and decrypts with RSA using two embedded DER key byte arrays. The encryption methods
 * parse PUBLIC_KEY as an X.509 spec and encrypt with it, and the decryption methods parse
 * PRIVATE_KEY as PKCS#8 and decrypt with it. The String variants add Base64 with DEFAULT flags on
 * the ciphertext side and default-charset text conversion on the plaintext side. Keys are parsed
 * again on every call, and the public methods catch every Throwable and return null instead.
 */
package com.android.server.sepunion.friends.util;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class UtilStringCrypto {
    // DER-encoded PKCS#8 RSA private key (placeholder)
    private static final byte[] PRIVATE_KEY = new byte[] {
        0x00,
    };

    // DER-encoded X.509 RSA public key (placeholder)
    private static final byte[] PUBLIC_KEY = new byte[] {
        0x00,
    };

    private static byte[] decrypt(Key key, byte[] data) {
        try {
            Cipher Cipher = javax.crypto.Cipher.getInstance("RSA");
            // Mode 2 is Cipher.DECRYPT_MODE; "RSA" alone leaves mode and padding to the provider's
            // defaults, so both ends need matching providers.
            Cipher.init(2, key);
            return Cipher.doFinal(data);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String decryptFromBase64(Key key, String base64EncryptedString) {
        // If decrypt returns null, new String(null) in stringify throws, and decryption(String)
        // turns that into a null result.
        return stringify(decrypt(key, Base64.decode(base64EncryptedString, 0)));
    }

    public static String decryption(String base64Data) {
        try {
            return decryptFromBase64(getRSAPrivateKeyFromByte(PRIVATE_KEY), base64Data);
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] decryption(byte[] data) {
        try {
            return decrypt(getRSAPrivateKeyFromByte(PRIVATE_KEY), data);
        } catch (Throwable e) {
            return null;
        }
    }

    private static byte[] encrypt(Key key, byte[] data) {
        try {
            Cipher Cipher = javax.crypto.Cipher.getInstance("RSA");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            Cipher.init(1, key);
            return Cipher.doFinal(data);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String encryptToBase64(Key key, String str) {
        // getBytes uses the platform default charset, and stringify decodes with that same
        // default, so a round trip relies on both ends sharing it.
        return Base64.encodeToString(encrypt(key, str.getBytes()), 0);
    }

    public static String encryption(String str) {
        try {
            return encryptToBase64(getRSAPublicKeyFromByte(PUBLIC_KEY), str);
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] encryption(byte[] data) {
        try {
            return encrypt(getRSAPublicKeyFromByte(PUBLIC_KEY), data);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Throws on bytes that are not a valid PKCS#8 encoding, and every caller catches this and
     * returns null.
     */
    private static PrivateKey getRSAPrivateKeyFromByte(byte[] Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Key));
    }

    private static PublicKey getRSAPublicKeyFromByte(byte[] Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Key));
    }

    /**
     * Rebuilds the string one character at a time, so the result always equals the input.
     */
    private static String stringify(String str) {
        String s = "";
        for (int i = 0; i < str.length(); i++) {
            s = s + str.charAt(i);
        }
        return s;
    }

    private static String stringify(byte[] b) {
        // new String(b) decodes the plaintext bytes with the platform default charset.
        return stringify(new String(b));
    }
}
