package com.samsung.android.service.RemoteLockControl;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain stand-in for the OEM remote lock control service (a secure-world lock the device keeps,
 * outside the project). It keeps the lock state ("Normal", "Locked", "Blink", "Destroyed"), the
 * client data, the passcode given with a lock or blink (the server's pin) and whether this is a
 * target device, in this process. The prepare* calls hand back
 * the payload to send to the server; the complete* calls apply the server's answer when it
 * succeeded. encryptData encrypts a payload of any length for the RSA key of the server's X.509
 * certificate, so that the server alone reads it.
 */
public class RemoteLockControlManager {
    private static final Object LOCK = new Object();
    private static String sState = "Normal";
    private static String sClientData;
    private static String sPasscode;
    private static boolean sTargetDevice;
    private static IRemoteLockControlListener sListener;

    public RemoteLockControlManager(Context context, IRemoteLockControlListener listener) {
        synchronized (LOCK) {
            sListener = listener;
        }
    }

    public String query() throws RemoteLockControlException {
        synchronized (LOCK) {
            return sState;
        }
    }

    /** A status query of the server, prepared like the other requests. */
    public byte[] query(byte[] requestData, byte[] sign, byte[] authorization) throws RemoteLockControlException {
        return request(authorization, requestData, sign);
    }

    public String getClientData() throws RemoteLockControlException {
        synchronized (LOCK) {
            return sClientData;
        }
    }

    public void setClientData(String data) throws RemoteLockControlException {
        synchronized (LOCK) {
            sClientData = data;
        }
    }

    public void setRmmTargetDevice() throws RemoteLockControlException {
        synchronized (LOCK) {
            sTargetDevice = true;
        }
    }

    public boolean isRmmTargetDevice() {
        synchronized (LOCK) {
            return sTargetDevice;
        }
    }

    public void bindToLockScreen() throws RemoteLockControlException {
    }

    private static byte[] request(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        if (authData == null || encryptedData == null) {
            throw new RemoteLockControlException("missing request data");
        }
        return encryptedData.clone();
    }

    public byte[] prepareRegistering(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    public byte[] prepareLocking(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    public byte[] prepareUnlocking(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    public byte[] prepareCompleting(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    public byte[] prepareBlinking(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    public byte[] prepareDestroying(byte[] authData, byte[] encryptedData, byte[] sign) throws RemoteLockControlException {
        return request(authData, encryptedData, sign);
    }

    private static byte[] complete(boolean success, byte[] encryptedData, String newState) {
        synchronized (LOCK) {
            if (success && newState != null) {
                sState = newState;
            }
        }
        return encryptedData == null ? new byte[0] : encryptedData.clone();
    }

    public byte[] completeRegistering(boolean success, byte[] encryptedData, byte[] headerData) throws RemoteLockControlException {
        return complete(success, encryptedData, null);
    }

    public byte[] completeCompleting(boolean success, byte[] encryptedData) throws RemoteLockControlException {
        return complete(success, encryptedData, "Normal");
    }

    public byte[] completeDestroying(boolean success, byte[] encryptedData) throws RemoteLockControlException {
        return complete(success, encryptedData, "Destroyed");
    }

    /** The server's lock: encryptedData is its pin, the passcode that unlocks the device. */
    public byte[] completeLocking(boolean success, byte[] encryptedData, byte[] cmd, String tel, String pass, String msg)
            throws RemoteLockControlException {
        keepPasscode(success, encryptedData);
        return complete(success, encryptedData, "Locked");
    }

    /** The server's blink: encryptedData is its pin, the passcode that unlocks the device. */
    public byte[] completeBlinking(boolean success, byte[] encryptedData, byte[] cmd) throws RemoteLockControlException {
        keepPasscode(success, encryptedData);
        return complete(success, encryptedData, "Blink");
    }

    private static void keepPasscode(boolean success, byte[] pin) {
        synchronized (LOCK) {
            if (success && pin != null) {
                sPasscode = new String(pin);
            }
        }
    }

    /** The server's answer to an unlock request: the lock is cleared when it succeeded. */
    public byte[] completeUnlocking(boolean success, byte[] encryptedData) throws RemoteLockControlException {
        return complete(success, encryptedData, "Normal");
    }

    /**
     * The lock is cleared on the device with the passcode: 0 when it was locked or blinking and the
     * passcode is the one kept, -1 otherwise.
     */
    public int completeUnlocking(String message) throws RemoteLockControlException {
        IRemoteLockControlListener listener;
        synchronized (LOCK) {
            if (!"Locked".equals(sState) && !"Blink".equals(sState) || sPasscode == null || !sPasscode.equals(message)) {
                return -1;
            }
            sState = "Normal";
            listener = sListener;
        }
        if (listener != null) {
            listener.onUnlockedByPasscode();
        }
        return 0;
    }

    /**
     * The payload data encrypted for the key of the server's certificate: a fresh AES-128 key and its
     * 12-byte GCM nonce, sealed with the certificate's RSA key (PKCS#1 padding, one block of the key's
     * size), followed by the data encrypted with them (AES/GCM, 128-bit tag).
     */
    public byte[] encryptData(byte[] data, byte[] cert) throws RemoteLockControlException {
        try {
            byte[] secret = new byte[28];
            new SecureRandom().nextBytes(secret);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert)).getPublicKey());
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"), new GCMParameterSpec(128, secret, 16, 12));
            byte[] sealed = rsa.doFinal(secret);
            byte[] out = Arrays.copyOf(sealed, sealed.length + aes.getOutputSize(data.length));
            aes.doFinal(data, 0, data.length, out, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new RemoteLockControlException(e.toString());
        }
    }
}
