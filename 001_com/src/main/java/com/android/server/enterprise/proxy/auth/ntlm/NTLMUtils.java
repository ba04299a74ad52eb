package com.android.server.enterprise.proxy.auth.ntlm;

import com.android.internal.org.bouncycastle.crypto.digests.MD4Digest;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Byte layout of NTLM messages (little-endian fields, security buffers) and the NTLM (v1) responses. */
final class NTLMUtils {
    /** Flag NEGOTIATE_UNICODE: strings are UTF-16LE, else the OEM code page. */
    static final int NEGOTIATE_UNICODE = 0x1;

    private NTLMUtils() {
    }

    /** Writes value's low size bytes at offset, least significant first. */
    static void setUnsignedValue(byte[] message, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            message[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    static int getUnsignedValue(byte[] message, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value |= (message[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    /** Writes a security buffer (length, allocated length, offset) at fieldOffset and its data at dataOffset. */
    static void setSecurityDataAndAttributes(byte[] message, int fieldOffset, int dataOffset, byte[] data) {
        int length = data == null ? 0 : data.length;
        setUnsignedValue(message, fieldOffset, length, 2);
        setUnsignedValue(message, fieldOffset + 2, length, 2);
        setUnsignedValue(message, fieldOffset + 4, dataOffset, 4);
        if (length > 0) {
            System.arraycopy(data, 0, message, dataOffset, length);
        }
    }

    /** The data of the security buffer at fieldOffset. */
    static byte[] getSecurityData(byte[] message, int fieldOffset) {
        int length = getUnsignedValue(message, fieldOffset, 2);
        int offset = getUnsignedValue(message, fieldOffset + 4, 4);
        byte[] data = new byte[length];
        System.arraycopy(message, offset, data, 0, length);
        return data;
    }

    static Charset charset(int flags) {
        return (flags & NEGOTIATE_UNICODE) != 0 ? StandardCharsets.UTF_16LE : Charset.forName("Cp850");
    }

    /** A DES key from 7 bytes: each byte gets 7 of the bits, the low bit left for parity. */
    private static byte[] desKey(byte[] bytes, int offset) {
        byte[] key = new byte[8];
        long bits = 0;
        for (int i = 0; i < 7; i++) {
            bits = (bits << 8) | (bytes[offset + i] & 0xff);
        }
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7f) << 1);
        }
        return key;
    }

    private static byte[] des(byte[] key7, int offset, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(key7, offset), "DES"));
        return cipher.doFinal(data);
    }

    /** The 24-byte response: the challenge encrypted under the three keys of the (zero-padded) 16-byte hash. */
    static byte[] response(byte[] hash, byte[] challenge) throws GeneralSecurityException {
        byte[] keys = new byte[21];
        System.arraycopy(hash, 0, keys, 0, 16);
        byte[] result = new byte[24];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(des(keys, 7 * i, challenge), 0, result, 8 * i, 8);
        }
        return result;
    }

    /** The LM hash: "KGS!@#$%" encrypted under the upper-cased OEM password, cut or padded to 14 bytes. */
    static byte[] lmHash(String password) throws GeneralSecurityException {
        byte[] key = new byte[14];
        byte[] oem = password.toUpperCase().getBytes(Charset.forName("Cp850"));
        System.arraycopy(oem, 0, key, 0, Math.min(14, oem.length));
        byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
        byte[] hash = new byte[16];
        System.arraycopy(des(key, 0, magic), 0, hash, 0, 8);
        System.arraycopy(des(key, 7, magic), 0, hash, 8, 8);
        return hash;
    }

    /** The NT hash: MD4 of the UTF-16LE password. */
    static byte[] ntHash(String password) {
        byte[] unicode = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicode, 0, unicode.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        return hash;
    }
}
