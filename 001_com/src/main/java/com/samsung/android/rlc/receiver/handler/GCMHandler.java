/*
 * Drives registration with Google Cloud Messaging and handles its replies. registerAtGCM and
 * deregisterFromGCM send REGISTER and UNREGISTER intents as service calls, each with a
 * PendingIntent in the "app" extra. The reply intent goes to handleRegistration. That method
 * stores or clears the "GCM" registration ID, the registered mark and the backoff state through
 * PreferencesUtil. When a new ID arrives, it starts an RmmTask with the bundle from
 * MgRegistrationHandler. handlePushMsg passes message payloads to the shared PushMsgHandler logic
 * under the label "GCM".
 */
package com.samsung.android.rlc.receiver.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;

/**
 * GCM Handler
 */
public class GCMHandler extends PushMsgHandler {

    private static final String TAG = GCMHandler.class.getName();

    private static final String APP = "app";

    private static final String SENDER = "sender";

    private static final String REGISTRATION_ID = "registration_id";

    private static final String ERROR = "error";

    private static final String UNREGISTERED = "unregistered";

    private static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";

    private static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";

    private static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";

    private static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";

    private static final String ERR_INVALID_SENDER = "INVALID_SENDER";

    private static final String GCM_REGISTER = "com.google.android.c2dm.intent.REGISTER";

    private static final String GCM_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";

    /**
     * Unregister from GCM
     * 
     * @param context Context
     */
    public static void deregisterFromGCM(Context context) {
        Log.d(TAG, "[decertifyGCM]");
        Intent unregIntent = new Intent(GCM_UNREGISTER);
        unregIntent.setPackage("com.google.android.gsf");
        // FLAG_IMMUTABLE stops whoever holds this PendingIntent from filling in or altering its
        // empty Intent. The same construction is used for registering, so both requests carry an
        // equivalent "app" extra.
        unregIntent.putExtra(APP, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(unregIntent);
    }

    /**
     * Handle Push Messages
     * 
     * @param context
     * @param message
     * @throws Exception
     */
    public static void handlePushMsg(Context context, String message) throws Exception {
        // Exceptions thrown by handleMsg reach the caller unchanged.
        handleMsg(context, message, "GCM");
    }

    /**
     * Handle GCM Registration
     * 
     * @param context
     * @param intent
     * @throws Exception
     */
    public static void handleRegistration(Context context, Intent intent) throws Exception {

        // The ID is read before the error check so it can be logged even when the reply reports a
        // failure.
        String regid = intent.getStringExtra(REGISTRATION_ID);

        Log.d(TAG, "[handleRegistration]");
        Log.v(TAG, "\tregistrationID : " + regid);

        String err = intent.getStringExtra(ERROR);

        // An error reply is logged and the method returns, so the stored ID, the registered mark
        // and the backoff state are left as they were. Only SERVICE_NOT_AVAILABLE,
        // PHONE_REGISTRATION_ERROR and AUTHENTICATION_FAILED schedule a retry through
        // PushUtil.retryBackoff. The other named codes, and any unknown code, are only logged.
        if (err != null) {
            Log.e(TAG, "Registration failed, should try again later. Error: "
                    + intent.getStringExtra(ERROR));
            if (ERR_SERVICE_NOT_AVAILABLE.equals(err) || ERR_PHONE_REGISTRATION_ERROR.equals(err)) {
                Log.e(TAG, "Error :" + err);

                PushUtil.retryBackoff(context, new Bundle(), 11);
            } else if (ERR_ACCOUNT_MISSING.equals(err)) {
                Log.e(TAG, ERR_ACCOUNT_MISSING);
            } else if (ERR_AUTHENTICATION_FAILED.equals(err)) {
                Log.e(TAG, ERR_AUTHENTICATION_FAILED);
                PushUtil.retryBackoff(context, new Bundle(), 11);
            } else if (ERR_TOO_MANY_REGISTRATIONS.equals(err)) {
                Log.e(TAG, ERR_TOO_MANY_REGISTRATIONS);
            } else if (ERR_INVALID_SENDER.equals(err)) {
                Log.e(TAG, ERR_INVALID_SENDER);
            }
            return;
        }

        String unreg = intent.getStringExtra(UNREGISTERED);

        // Unregistration is checked first. A reply carrying "unregistered" clears the ID, the mark
        // and the backoff, even if it also has a registration_id. A reply with neither extra
        // changes nothing.
        if (unreg != null) {
            Log.d(TAG, "Unregistration done.");

            PreferencesUtil.clearRegistraionID(context, "GCM");
            PreferencesUtil.unmarkMGRegistered(context, "GCM");
            PreferencesUtil.clearGCMBackoff(context);

        } else if (regid != null) {
            Log.d(TAG, "Registration_id complete");

            PreferencesUtil.clearGCMBackoff(context);

            String oldID = PreferencesUtil.getRegistraionID(context, "GCM");

            Log.w(TAG, "[GCM]Saved Registration ID :" + oldID);
            Log.w(TAG, "[GCM]New Registration ID :" + regid);

            // The new ID overwrites the saved one whether or not they differ. The registration
            // task is started on every success, even when the ID is unchanged.
            PreferencesUtil.setRegistraionID(context, regid, "GCM");

            RmmTask.startTask(context,
                    MgRegistrationHandler.makeMgRegistrationBundle(context, "GCM"), 5);
        }

    }

    /**
     * Register at GCM
     * 
     * @param context Context
     */
    public static void registerAtGCM(Context context) {

        Log.d(TAG, "[certifyGCM]");
        Log.v(TAG, "certifyGCM: YOUR_GCM_SENDER_ID");
        Intent regIntent = new Intent(GCM_REGISTER);
        regIntent.setPackage("com.google.android.gsf");
        regIntent.putExtra(APP, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        regIntent.putExtra(SENDER, "YOUR_GCM_SENDER_ID");
        context.startService(regIntent);
    }

}
