package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.util.Slog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The knox sensitive data protection (SDP) service ("sdp"): here its helpers that the lock settings
 * code uses and the legacy (knox 2) password-reset token of a user that enterprise identity
 * migrates. A legacy token is the one an older SDP left in the user's directory
 * (/data/system/users/&lt;user&gt;/sdp_legacy_token); a fresh device has none. Its master key for a
 * type is derived from the token; a generational shift seals that key with the user's new secret
 * (/data/system/users/&lt;user&gt;/sdp_master_key: AES-GCM under SHA-256 of the secret). (Own class:
 * the OEM service is not in the decompiled code.)
 */
public class SdpManagerService extends Binder {
    private static final String TAG = "SdpManagerService";
    private final Context mContext;

    public SdpManagerService(Context context) {
        mContext = context;
    }

    private static File userFile(int userId, String name) {
        return new File(System.getProperty("program.root", "") + "/data/system/users/" + userId, name);
    }

    public boolean hasLegacyToken(int userId) {
        return userFile(userId, "sdp_legacy_token").isFile();
    }

    /** The user's legacy reset token, null when it has none. */
    public byte[] getResetTokenViaTrusted(int userId) {
        try {
            File token = userFile(userId, "sdp_legacy_token");
            return token.isFile() ? Files.readAllBytes(token.toPath()) : null;
        } catch (IOException e) {
            Slog.w(TAG, "getResetTokenViaTrusted " + userId, e);
            return null;
        }
    }

    /** The legacy master key of the type: only for the user's own token; null otherwise. */
    public byte[] getLegacyMasterKey(byte[] resetToken, int userId, int type) {
        byte[] token = getResetTokenViaTrusted(userId);
        if (SecureUtil.isEmpty(resetToken) || token == null || !MessageDigest.isEqual(token, resetToken)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token, "HmacSHA256"));
            return mac.doFinal(("sdp-master-key:" + userId + ":" + type).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            Slog.w(TAG, "getLegacyMasterKey " + userId, e);
            return null;
        }
    }

    public boolean removeLegacyToken(int userId) {
        return userFile(userId, "sdp_legacy_token").delete();
    }

    /** Seals the legacy master key with the user's new secret; false without secret or key. */
    public boolean generationalShift(byte[] secret, byte[] legacyKey, int userId) {
        if (SecureUtil.isEmpty(secret) || SecureUtil.isEmpty(legacyKey)) {
            return false;
        }
        try {
            byte[] iv = SecureUtil.generateRandomBytes(12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES"),
                    new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(legacyKey);
            File out = userFile(userId, "sdp_master_key");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
            return true;
        } catch (GeneralSecurityException | IOException e) {
            Slog.w(TAG, "generationalShift " + userId, e);
            return false;
        }
    }

    /** Checks and key material of the SDP code. */
    public static class SecureUtil {
        private static final SecureRandom sRandom = new SecureRandom();

        /** True for null and for an array without elements. */
        public static boolean isEmpty(Object value) {
            return value == null || (value.getClass().isArray() && Array.getLength(value) == 0);
        }

        public static byte[] generateRandomBytes(int length) {
            byte[] bytes = new byte[length];
            sRandom.nextBytes(bytes);
            return bytes;
        }
    }
}
