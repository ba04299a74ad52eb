/*
 * Handles SPP push registration results and incoming push messages, and extends PushMsgHandler for
 * the shared message dispatch. registerAtSPP and deregisterFromSPP call SppAPI with a fixed app
 * id, and the agent's replies arrive as intents that handleRegistration sorts by status. A
 * successful registration stores the new id and starts RmmTask 6 with an MG registration bundle. A
 * retryable failure retries through PushUtil.retryBackoff with code 10. A successful
 * deregistration clears the stored id, the backoff and the registered mark. handlePushMsg passes a
 * non-empty "msg" extra to handleMsg, tagged "SPP".
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.rlc.common.Extra;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.SppAPI;

public class SPPHandler extends PushMsgHandler {
    
    private static final String TAG = SPPHandler.class.getName();
    
    public static void registerAtSPP(Context context) {
        // The same app id is passed to deregistration. The package name goes along as the second
        // value.
        SppAPI.registration(context, "eb850acb179b3447", context.getPackageName());         // package name
    }
    
    public static void deregisterFromSPP(Context context){
        SppAPI.deregistration(context, "eb850acb179b3447");
    }
    
    public static void handleRegistration(Context context, Intent intent) {
        
        Log.i(TAG,"[handleRegistration]");
        
        // status defaults to -1 when it is missing, which falls to the default branch and is only
        // logged.
        int status = intent.getIntExtra("com.sec.spp.Status", -1);
        // errorCode defaults to UNDEFINED's value so that valueOf can map it. UNDEFINED is among
        // the ignored codes below, so a failure without an "Error" extra never retries.
        int errorCode = intent.getIntExtra("Error", Extra.PushErrorCode.UNDEFINED.getValue());
        String appId = intent.getStringExtra("appId");
        String regId = intent.getStringExtra("RegistrationID");
        
        Log.d(TAG, "status = " + status);
        Log.d(TAG, "errorCode = " + errorCode + " (" + Extra.PushErrorCode.valueOf(errorCode).name() + ")");
        Log.v(TAG, "appId = " + appId);
        Log.v(TAG, "regId = " + regId);
        
        switch (status) {
        
        case 0:
            
            Log.d(TAG, "Config.PUSH_REGISTRATION_SUCCESS");
            
            // A registration id that is null, empty or only whitespace counts as a failure and
            // triggers a retry instead of being saved.
            if (regId != null && !TextUtils.isEmpty(regId.trim())) {
                
                Log.d(TAG, "Registration Completed.");
                PreferencesUtil.clearSPPBackoff(context);
                
                String savedRegId = PreferencesUtil.getRegistraionID(context, "SPP");
                Log.w(TAG, "[SPP]Saved Registration ID :" + savedRegId);
                Log.w(TAG, "[SPP]New Registration ID :" + regId);

                // The new id replaces the saved one whether or not they differ. Both are logged
                // only for comparison.
                PreferencesUtil.setRegistraionID(context, regId, "SPP");
                
                // Builds the MG registration bundle for the SPP channel and starts it as RmmTask
                // 6, so the new id is passed on after it is saved.
                Bundle bundle = MgRegistrationHandler.makeMgRegistrationBundle(context, "SPP");
                RmmTask.startTask(context, bundle, 6);
                
            } else {
                
                Log.e(TAG, "Registration ID is null or empty!!");
                
                // retry register
                Bundle retryBundle = new Bundle();
                // Retries with an empty bundle under code 10, the same code used for the retryable
                // failures below.
                PushUtil.retryBackoff(context, retryBundle, 10);
            }
            
            break;
        
        case 1:
            
            // Registration with Sec Push Agent is failed
            Log.e(TAG, "Config.PUSH_REGISTRATION_FAIL");
            
            // The listed codes are treated as permanent and only logged. Any other code schedules
            // a registration retry with code 10.
            switch (Extra.PushErrorCode.valueOf(errorCode)) {
            
            case BAD_REQUEST_FOR_PROVISION:
            case FAIL_TO_AUTHENTICATE:
            case INVALID_APP_ID:
            case INVALID_REG_ID:
            case WRONG_APP_ID:
            case WRONG_REG_ID:
            case UNDEFINED:
                
                Log.e(TAG, "ignored!!");
                
                break;
            
            default:
                
                // retry register
                Bundle retryBundle = new Bundle();
                PushUtil.retryBackoff(context, retryBundle, 10);
                
                break;
            }
            
            break;
        
        case 2:
            
            // Successfully de-registered
            Log.d(TAG, "Config.PUSH_DEREGISTRATION_SUCCESS");
            
            // Clears the backoff, the stored id and the MG-registered mark, so no SPP id or
            // registered flag remains after deregistration.
            PreferencesUtil.clearSPPBackoff(context);
            PreferencesUtil.clearRegistraionID(context, "SPP");
            PreferencesUtil.unmarkMGRegistered(context, "SPP");
            
            break;
        
        // A failed deregistration is only logged. The stored id and the registered mark stay set.
        case 3:
            // Failed to de-register.
            
            Log.e(TAG, "Config.PUSH_DEREGISTRATION_FAIL");
            
            break;
        
        default:
            Log.w(TAG, "ignored!!");
            break;
        }
        
        return;
        
    }
    
    public static void handlePushMsg(Context context, Intent intent) {
        
        Log.i(TAG,"[handlePushMsg]");
        
        // Every extra except "msg" is read only for logging. The defaults (false, 0) matter only
        // for those log lines.
        String appId = intent.getStringExtra("appId");
        String notiId = intent.getStringExtra("notificationId");
        String msg = intent.getStringExtra("msg");
        boolean ackable = intent.getBooleanExtra("ack", false);
        String sender = intent.getStringExtra("sender");
        String appData = intent.getStringExtra("appData");
        long timestamp = intent.getLongExtra("timeStamp", 0);
        String sessionInfo = intent.getStringExtra("sessionInfo");
        int connTerm = intent.getIntExtra("connectionTerm", 0);
        
        Log.v(TAG, "appId = " + appId);
        Log.v(TAG, "notiId = " + notiId);
        Log.v(TAG, "msg = " + msg);
        Log.v(TAG, "ack = " + ackable);
        Log.v(TAG, "sender = " + sender);
        Log.v(TAG, "appData = " + appData);
        Log.v(TAG, "timestamp = " + timestamp);
        Log.v(TAG, "sessionInfo = " + sessionInfo);
        Log.v(TAG, "connectionTerm = " + connTerm);
        
        
        // An empty or missing message is logged and dropped. Exceptions from handleMsg are caught
        // and logged, so they do not reach the caller.
        if (!TextUtils.isEmpty(msg)) {
            
            try {
                handleMsg(context, msg, "SPP");
            } catch (Exception e) {
                Log.e(TAG, "Exception is occured in PushMsgHandler.handleMsg : " + e.getMessage());
            }
            
        } else {
            Log.e(TAG, "message is null");
        }
    }

}
