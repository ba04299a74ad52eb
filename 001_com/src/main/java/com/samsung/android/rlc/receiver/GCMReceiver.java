/*
 * Receives push-service broadcasts and acts on them only after two checks: the GSF package must be
 * installed, and one of its signing certificates must equal the one held in SIGNATURES.
 * Registration broadcasts then go to GCMHandler.handleRegistration. Incoming messages take a wake
 * lock and pass the "message" extra string to GCMHandler.handlePushMsg. Both static checks look up
 * the same package separately and run in order on every broadcast. Any exception from a handler is
 * logged rather than thrown back to the system.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.samsung.android.rlc.receiver.handler.GCMHandler;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.WakeLockUtil;

public class GCMReceiver extends BroadcastReceiver {

    private static final String TAG = GCMReceiver.class.getName();
    
    /**
     * These are the action strings the receiver dispatches on; any other action that passes the
     * checks is ignored without effect.
     */
    private static final String ACTION_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION"; 
    private static final String ACTION_GCM_RECIEVE = "com.google.android.c2dm.intent.RECEIVE"; 
    
    /**
     * Extra key read from RECEIVE intents; a message without this string extra is dropped after
     * the wake lock has already been taken.
     */
    private static final String MESSAGE = "message";

    protected static final String GSF_PACKAGE_NAME = "com.google.android.gsf";
    /**
     * A GSF signature must equal this certificate for isSignatureMatch to pass; Signature.equals
     * compares the encoded bytes, so the hex text must stay exactly as written.
     */
    private static final Signature[] SIGNATURES={
        new Signature("308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a")
    };

    /**
     * Returns true when the package manager finds GSF_PACKAGE_NAME and false on
     * NameNotFoundException; the signatures it requests are not inspected here.
     */
    public static boolean isInstalled(Context context) {
        PackageInfo packageInfo; 
        try { 
            packageInfo = context.getPackageManager().getPackageInfo( GSF_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            Log.d(TAG, "PACKAGE NAME :" + packageInfo.packageName);
        
        } catch (NameNotFoundException e) {
            Log.d(TAG, "Exception : " +e.toString());
            return false;
        }
        
        return true; 
    }
    
    /**
     * Asks for the GSF package with its signatures and returns true if any of them equals any
     * entry in SIGNATURES; a null signatures array or a missing package yields false.
     */
    public static boolean isSignatureMatch(Context context){       
        try {
            PackageInfo packageinfo =   context.getPackageManager().getPackageInfo( GSF_PACKAGE_NAME, PackageManager.GET_SIGNATURES);              
            boolean signatureMatch = false; 
            if ( packageinfo.signatures != null ){
                // Logs only the length of the first signature's hex text, not its content.
                Log.d(TAG, "Signature :"+ packageinfo.signatures[0].toCharsString().length());                 
                for(Signature signature : packageinfo.signatures) {
                    for(Signature s : SIGNATURES) {
                        // The break leaves only the inner loop; the outer loop keeps going, but
                        // the flag stays true once set.
                        if(s.equals(signature)) {
                            signatureMatch = true;
                            break;                         
                        }
                    }
                }                
            }
            return signatureMatch;            
        } catch (NameNotFoundException e) {
            Log.d(TAG, "Can't find my package "+e.getMessage());
            return false;
        }
    }
    
    /**
     * Checks run in a fixed order: null intent or action, then install, then signature; each
     * failure logs a warning and returns before any handler or wake lock is touched.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }        

        if(!isInstalled(context)) {            
            Log.w(TAG, "GSF package's not been installed"); 
            return; 
        }
         
        if(!isSignatureMatch(context)) {
            Log.w(TAG, "GSF package's signature not been matched"); 
            return;
        }        

        String action = intent.getAction();
      
        Log.i(TAG, "[onReceive] - " + action);
        
        if(ACTION_GCM_REGISTRATION.equals(action)) {
            // Actions for registration
            Log.d(TAG, "ACTION_GCM_REGISTRATION");
            try {
                GCMHandler.handleRegistration(context, intent);
            } catch (Exception e) {
                Log.e(TAG, "GCMHandler.handleRegistration: " + e.getMessage());
            }
        } else if(ACTION_GCM_RECIEVE.equals(action)) {
            // The wake lock is taken before the message extra is checked, so it is acquired even
            // when the extra is missing.
            WakeLockUtil.acquireWakeLock(context);
            // Both getExtras() and the "message" string must be non-null; otherwise the branch
            // ends without calling the handler.
            if(intent != null && intent.getExtras() != null && intent.getExtras().getString(MESSAGE) != null ) {
            String msg = intent.getExtras().getString(MESSAGE);
            Log.d(TAG, "GCM_RECIEVE");
            Log.d(TAG, "CHECKPOINT1 - RECEIVED PUSH MESSAGE WITH GCM");

            Log.v(TAG, "\tmsg : " + msg);
            
            try {
                // Handler exceptions are caught and only their message is logged, so onReceive
                // always returns normally.
                GCMHandler.handlePushMsg(context, msg);
            } catch (Exception e) {
                Log.e(TAG, "GCMHandler.handleMsg: " + e.getMessage());
            }
            }
        }        
    }
}
