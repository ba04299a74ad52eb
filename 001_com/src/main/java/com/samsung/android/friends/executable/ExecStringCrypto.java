/*
 * Runs the encrypt and decrypt actions by handing strings from the argument bundle to
 * UtilStringCrypto. The constructor fixes which action id encrypts. execute decrypts for any other
 * id it is given, and fills a new bundle for whichever input keys the request held.
 */
package com.samsung.android.friends.executable;

import android.os.Bundle;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.util.UtilStringCrypto;

import java.util.ArrayList;
import java.util.List;

/**
 * Encrypts (ACTION_ENCRYPT) or decrypts (ACTION_DECRYPT) the strings the caller passes: one string
 * under encryptData/decryptData, a list under encryptMultipleData/decryptMultipleData. The results
 * come back under the matching *Result keys; an item that fails becomes null.
 */
public class ExecStringCrypto implements ActionExecutable {
    /**
     * The one action id that selects encryption; every other id takes the decrypt branch.
     */
    private final int mEncryptAction;

    public ExecStringCrypto(int encryptAction) {
        this.mEncryptAction = encryptAction;
    }

    public static void _lambda$getEncryptedMultipleData$0(ArrayList result, String data) {
        result.add(UtilStringCrypto.encryption(data));
    }

    public static void _lambda$getDecryptedMultipleData$1(ArrayList result, String data) {
        result.add(UtilStringCrypto.decryption(data));
    }

    private static ArrayList<String> getEncryptedMultipleData(List<String> data) {
        ArrayList<String> result = new ArrayList<>();
        // The consumer object is built on result, which is returned once forEach has offered it
        // every item of data.
        data.forEach(new _$$Lambda$ExecStringCrypto$8UxYyVVMhkQ75kzpjqFUamq6RpM(result));
        return result;
    }

    private static ArrayList<String> getDecryptedMultipleData(List<String> data) {
        ArrayList<String> result = new ArrayList<>();
        data.forEach(new _$$Lambda$ExecStringCrypto$xqv6Udqk07UkSi13xYJz90Pf4No(result));
        return result;
    }

    @Override
    public Bundle execute(Bundle args, int flag, int action) {
        // Null arguments give a null result rather than an empty bundle.
        if (args == null) {
            return null;
        }
        Bundle result = new Bundle();
        if (action == mEncryptAction) {
            // containsKey rather than a null check: a key present with a null value is still
            // passed to encryption.
            if (args.containsKey(BundleFrs.SECURITY_ENCRYPT_DATA)) {
                result.putString(BundleFrs.SECURITY_ENCRYPT_RESULT,
                        UtilStringCrypto.encryption(args.getString(BundleFrs.SECURITY_ENCRYPT_DATA)));
            }
            // Single and list inputs are independent, so one request may carry both and get both
            // results; with neither key the returned bundle is empty.
            List<String> many = args.getStringArrayList(BundleFrs.SECURITY_ENCRYPT_MULTIPLE_DATA);
            if (many != null) {
                result.putStringArrayList(BundleFrs.SECURITY_ENCRYPT_MULTIPLE_RESULT, getEncryptedMultipleData(many));
            }
        } else {
            if (args.containsKey(BundleFrs.SECURITY_DECRYPT_DATA)) {
                result.putString(BundleFrs.SECURITY_DECRYPT_RESULT,
                        UtilStringCrypto.decryption(args.getString(BundleFrs.SECURITY_DECRYPT_DATA)));
            }
            List<String> many = args.getStringArrayList(BundleFrs.SECURITY_DECRYPT_MULTIPLE_DATA);
            if (many != null) {
                result.putStringArrayList(BundleFrs.SECURITY_DECRYPT_MULTIPLE_RESULT, getDecryptedMultipleData(many));
            }
        }
        return result;
    }
}
