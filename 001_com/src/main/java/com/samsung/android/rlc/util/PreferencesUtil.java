package com.samsung.android.rlc.util;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.rlc.db.MGRegDBHandler;

/**
 * Static accessors over the key/value and registration records kept through MGRegDBHandler. Every
 * call fetches the handler again for the given context and keeps it in the shared static field.
 */
public class PreferencesUtil {
	public static final String TAG = PreferencesUtil.class.getName();
	private static final String MG_STATE_REGISTRATION = "MGRegistered";
	private static final String DELIVERY_URLKEY = "delivery_urlkey";
	private static final String DM_URLKEY = "dm_urlkey";

	public static final String DOWNLOAD_ICON = "image_url";
	public static final String CALL_CHECK_API = "callcheckapi";
	public static final String BOOT_TIME = "boot_time";
	public static final String CHECK_BACKOFF = "check_backoff";
	public static final String VALID_ID = "valid_Id";
	public static final String FIRST_CHECK = "1st_check";
	
	private static MGRegDBHandler handler = null;

	private static final String PCW_CLIENT_VERSION = "rlc_client_version";

	/* PCW feature related preferences START */
	private static final String REGISTRATION = "registration";
	public static final String GCM_BACKOFF = "gcm_backoff";
	public static final String SPP_BACKOFF = "spp_backoff";
	public static final String GCM_MG_REGISTRATION_BACKOFF = "gcm_mg_registration_backoff";
	public static final String SPP_MG_REGISTRATION_BACKOFF = "spp_mg_registration_backoff";
	public static final String UNLOCK_BACKOFF = "unlock_backoff";
	public static final String UNLOCK_REPORT = "unlock_report";
	public static final String RMM_CERT = "cert";
	public static final String RMM_FINAL_CHECK = "finalchecked";
	public static final String RMM_THEFT_PROTECTION_ENABLE = "theftptc";
	public static final String RMM_REG_IMEI = "registeredimei";
	public static final String DELIVERY_BACKOFF = "delivery_backoff";
	public static final String RESULT_REPORT_BACKOFF = "report_backoff";
	public static final String RESULT_THEFT_BACKOFF = "theft_backoff";
	/* PCW feature related preferences END */

	public static final int BACKOFF_MAX_VALUE = 72000000;

	private static final String PREFERENCE = "com.samsung.android.rlc";

	public static final String DEFAULT_VALUE = "";
	public static final String DEFAULT_BACKOFF = "180000";
	public static final boolean DEFAULT_VALUE_BOOLEAN = false;
	private static final String CLEAR_RLC_KEY = "clear_rlc";
	
	private static final int EMPTY = -1;
	private static final int FALSE = 0;
	private static final int TRUE = 1;

	/*
	 * Method to mark the client as MG registered i.e it saves the
	 * registration status "Y" in the database
	 * 
	 */
	public static void markMGRegistered(Context context, String client,
			String registrationId) {
		// Locking on the class serializes this write with unmarkMGRegistered and isMGRegistered,
		// which take the same lock. The other methods here run without it.
		synchronized (PreferencesUtil.class) {
			saveMGRegistrationStatus(context, TRUE, client, registrationId);
		}
	}

	private static void saveMGRegistrationStatus(Context context, int status,
			String client, String registrationId) {
		handler = MGRegDBHandler.getInstance(context);
		// Only TRUE maps to "Y". Any other status, FALSE included, is stored as "N".
		handler.updateRegStatus((status == TRUE ? "Y" : "N"), client,
				registrationId);

	}

	/*
	 * Method to check whether the client is MG registered or not
	 * 
	 */
	public static boolean isMGRegistered(Context context, String client) {
		synchronized (PreferencesUtil.class) {
			handler = MGRegDBHandler.getInstance(context);
			String isRegistered = handler.isRegistered(client);
			// A null or empty status from the handler counts as not registered. Only the exact
			// string "Y" returns true.
			if (!TextUtils.isEmpty(isRegistered)) {
				if ("Y".equals(isRegistered)) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}

		}
	}

	/**
	 * Stores the flag telling whether RLC has been cleared
	 * 
	 * @param context
	 * @param isClear
	 */
	public static void setRlcClear(Context context, Boolean isClear) {
		
		
		Log.d(TAG, "setRlcClear  : " + isClear);
		handler = MGRegDBHandler.getInstance(context);
		// isClear is unboxed here, so a null Boolean throws NullPointerException before anything
		// is stored.
		handler.insertValue(CLEAR_RLC_KEY, isClear ? "true" : "false");
	}

	/**
	 * Returns the flag telling whether RLC has been cleared
	 * 
	 * @param context
	 */
	public static Boolean isRlcClear(Context context) {
		handler = MGRegDBHandler.getInstance(context);
		// Anything but the exact string "true", including a missing value, reads as false.
		return ("true".equals(handler.getValue(CLEAR_RLC_KEY))) ? true : false;

	}

	/*
	 * Method to mark the client as not MG registered i.e it saves the
	 * registration status "N" in the database
	 * 
	 */
	public static void unmarkMGRegistered(Context context, String client) {
		synchronized (PreferencesUtil.class) {
			// Unregistering stores "N" together with an empty registration id for the client.
			saveMGRegistrationStatus(context, FALSE, client, "");
		}
	}

	public static String getMessageGatewayURL(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
		// Only the delivery URL stored for "GCM" is looked up.
		return handler.getDeliveryURL("GCM");
	}

	/* PCW feature related functions START */
	public static void setString(Context context, String key, String value) {
	    handler = MGRegDBHandler.getInstance(context);
	    handler.insertValue(key, value);
		Log.d(TAG, "Set Key : " + key + " Value : " + value);
	}

	public static String getString(Context context, String key) {
	    handler = MGRegDBHandler.getInstance(context);
		String value = handler.getValue(key);
		Log.d(TAG, "Get Key : " + key + " Value : " + value);
		return value;
	}

	public static void setRetryBackoff(Context context, String key, int value) {
	    handler = MGRegDBHandler.getInstance(context);
	    // The value is stored as decimal text so that getRetryBackoff can parse it back.
	    handler.insertValue(key, String.valueOf(value));
	}

	public static int getRetryBackoff(Context context, String key) {
	    handler = MGRegDBHandler.getInstance(context);
		String value = handler.getValue(key);
		// A missing or empty value falls back to DEFAULT_BACKOFF, so "180000" parses to 180000. A
		// stored value that isn't a decimal integer makes Integer.parseInt throw
		// NumberFormatException.
		if (TextUtils.isEmpty(value))
			return Integer.parseInt(DEFAULT_BACKOFF);
		else
			return Integer.parseInt(value);
	}

	/**
	 * To store the registration id of the given client in the database
	 * 
	 * @param context
	 */
	public static void setRegistraionID(Context context, String regId, String devName) {
	    handler = MGRegDBHandler.getInstance(context);
	    // The key is devName with "registration" appended, so devName "GCM" gives
	    // "GCMregistration". getRegistraionID and clearRegistraionID must build the key the same
	    // way.
	    handler.insertValue(devName + PreferencesUtil.REGISTRATION, regId);
	}
  
    /**
     * To get the registration id of the given client from the database
     */
    public static String getRegistraionID(Context context, String devName) {
        handler = MGRegDBHandler.getInstance(context);
        return handler.getValue(devName + PreferencesUtil.REGISTRATION); 
    }

    public static void clearRegistraionID(Context context, String devName) {
        handler = MGRegDBHandler.getInstance(context);
        // Clearing stores an empty string under the key rather than removing it.
        handler.insertValue(devName + PreferencesUtil.REGISTRATION, "");
    }
  
	/**
	 * to clear backoff for register to google/samsung server
	 * 
	 * @param context
	 */
	public static void clearGCMBackoff(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
	    // Clearing a backoff resets it to DEFAULT_BACKOFF, the same value getRetryBackoff returns
	    // when nothing is stored.
	    handler.insertValue(GCM_BACKOFF, DEFAULT_BACKOFF);
	}

	/**
	 * to clear backoff for register to google/samsung server
	 * 
	 * @param context
	 */
	public static void clearSPPBackoff(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
	    handler.insertValue(SPP_BACKOFF, DEFAULT_BACKOFF);
	}

	/**
	 * to clear backoff for register to google/samsung server
	 * 
	 * @param context
	 */
	public static void clearGCMMgRegistrationBackoff(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
	    handler.insertValue(GCM_MG_REGISTRATION_BACKOFF, DEFAULT_BACKOFF);
	}

	/**
	 * to clear backoff for register to google/samsung server
	 * 
	 * @param context
	 */
	public static void clearSPPMgRegistrationBackoff(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
	    handler.insertValue(SPP_MG_REGISTRATION_BACKOFF, DEFAULT_BACKOFF);
	}

	public static void clearDeliveryBackoff(Context context) {
	    handler = MGRegDBHandler.getInstance(context);
	    handler.insertValue(DELIVERY_BACKOFF, DEFAULT_BACKOFF);
	}

  public static void clearCheckBackoff(Context context) {
      handler = MGRegDBHandler.getInstance(context);
      handler.insertValue(CHECK_BACKOFF, DEFAULT_BACKOFF);
  }

	/* PCW feature related functions END */
}
