/*
 * Reads per-container password and device-restriction policy values from the PASSWORD_POLICY table
 * through an EcppStorageHelper, and returns them as ints, longs and booleans. The constructor gets
 * the helper with a corruption handler that only logs, then turns on write-ahead logging, and logs
 * any failure to open the database instead of throwing it. Each public getter names a column and
 * hands it to one of three readers. getColumnValue returns the raw string, getLongColumnValue
 * returns a number, and getColumnValueForBoolean returns a flag. The readers build a where clause
 * from the container id and, when one is given, the admin's "package/class" name, then read the
 * first row of the result.
 */
package com.android.server.enterprise.storage;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public  class EcppStorageProvider {
	protected static final String TAG = "EcppStorageProvider";
	/**
	 * Comes from EcppStorageHelper.getInstance; every query in this class goes through its select
	 * or dbExist.
	 */
	protected EcppStorageHelper mEcppDbHelper;
	static final int PW_ENCODED_LENTH = 9;

	public EcppStorageProvider(Context ctx) {
		// The handler passed here replaces the framework's default corruption handling, so its
		// logging is the only reaction to a corrupt file.
		mEcppDbHelper = EcppStorageHelper.getInstance(ctx, new EcppDbErrorHandler());
        try {
        	// Opens or creates the database before turning on write-ahead logging; the catches
        	// below let the provider still be built when this fails.
        	mEcppDbHelper.getWritableDatabase().enableWriteAheadLogging();
        }
        catch(SQLiteException e)
        {
           Log.w(TAG, "Failed to OPEN/CREATE the database. getWritableDatabase SQLiteException: " + Log.getStackTraceString(e));
        }
        catch (IllegalStateException e1)
        {
           Log.w(TAG, "Failed to OPEN/CREATE the database. enableWriteAheadLogging IllegalStateException:" + Log.getStackTraceString(e1));
        }
        catch (Exception e2)
        {
            Log.w(TAG, "Failed to OPEN/CREATE the database. " + Log.getStackTraceString(e2));
        }
     }

	/**
	 * Logs a banner on corruption and does nothing else, so the database file is left as it is.
	 */
	static class EcppDbErrorHandler implements DatabaseErrorHandler {
		public EcppDbErrorHandler() {
		}

		@Override
		public void onCorruption(SQLiteDatabase db) {
		    Log.e(TAG, "##########################################################");
            Log.e(TAG, "##########################################################");
            Log.e(TAG, "############                                  ############");
            Log.e(TAG, "######### !! ECPP DATABASE CORRUPTION OCCURED !! #########");
            Log.e(TAG, "############                                  ############");
            Log.e(TAG, "##########################################################");
            Log.e(TAG, "##########################################################");
		}
	}

	/**
	 * A null admin gives an empty name, which callers use to mean "any admin of the container".
	 * Otherwise the name is package and class joined by a slash.
	 */
	private String getAdminName(ComponentName admin) {
		if (admin == null) {
			return "";
		}

		String pkg = admin.getPackageName();
		String cls = admin.getClassName();
		
		String componentName = pkg + "/" + cls;
		if (componentName != null) {
			// The name is placed inside a single-quoted SQL literal, so quotes are dropped; for
			// example com.a/O'X becomes com.a/OX.
			componentName = componentName.replaceAll("'", "");
		} else {
			componentName = "";
		}
		return componentName;
	}


	/**
	 * Returns true when at least one PASSWORD_POLICY row matches the container. With a null admin,
	 * a row stored by any admin counts.
	 */
	public boolean findContainerAdmin(int containerId, ComponentName admin) {
		Log.d(TAG, "findContainerAdmin(): containerId = " + containerId +
		" admin = " + admin);
		boolean result = false;
		String whereClause = "passwordContainerID=" + containerId ;
		// The admin filter is added only for a non-blank name, so a null admin leaves the query
		// keyed on the container alone.
		if (!getAdminName(admin).trim().equals("")) {
			whereClause = whereClause + " AND componentName='" + getAdminName(admin) + "'";
		}

		if (mEcppDbHelper.dbExist("PASSWORD_POLICY", whereClause)){
			result = true;
		}
		return result;
	}

	public int getAllowBluetoothMode(int containerId, ComponentName admin) {
		// The default of 2 applies only when select returns no cursor; an existing container with
		// no row reads as 0.
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "allowBluetoothMode", containerId, admin, 2);
		return result;
	}

	/**
	 * All of these allow getters treat a missing row as allowed (true) and a stored 0 as not
	 * allowed.
	 */
	public boolean getAllowBrowser(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowBrowser", containerId, admin, true);
		return result;
	}

	public boolean getAllowCamera(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowCamera", containerId, admin, true);
		return result;
	}

	public boolean getAllowDesktopSync(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowDesktopSync", containerId, admin, true);
		return result;
	}

	public boolean getAllowInternetSharing(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowInternetSharing", containerId, admin, true);
		return result;
	}

	public boolean getAllowIrDA(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowIrDA", containerId, admin, true);
		return result;
	}

	public boolean getAllowPOPIMAPEmail(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowPOPIMAPEmail", containerId, admin, true);
		return result;
	}

	public boolean getAllowStorageCard(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowStorageCard", containerId, admin, true);
		return result;
	}

	public boolean getAllowTextMessaging(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowTextMessaging", containerId, admin, true);
		return result;
	}

	public boolean getAllowWifi(int containerId, ComponentName admin) {
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowWifi", containerId, admin, true);
		return result;
	}

	/**
	 * Returns "0" when there is no row or no cursor, so callers that parse the result get 0 in
	 * both cases.
	 */
	protected String getColumnValue(String tableName, String columnToSelect, int containerId, ComponentName admin) {
		// Unlike the other readers, this one always filters on componentName. A null admin would
		// match only rows with an empty name, which is why callers use it only for a non-null
		// admin.
		String whereClause = "passwordContainerID" + "=" + containerId + " AND " + "componentName" + "='" + getAdminName(admin) + "'";
		String columnValue = "0";
		Cursor dbCursor = mEcppDbHelper.select(tableName,
			new String[]{columnToSelect},
			whereClause,
			null);

		if (dbCursor != null) {
			if (dbCursor.moveToNext()) {
				columnValue = dbCursor.getString(0);
			}
			dbCursor.close();
		} else {
			Log.e(TAG,"The setting " + columnToSelect + " is not available on this policy set yet");
		}
		return columnValue;
	}

	/**
	 * When several admins have rows for the container and admin is null, only the first returned
	 * row decides the result.
	 */
	protected boolean getColumnValueForBoolean(String tableName, String columnToSelect, int containerId,
			ComponentName admin, boolean defaultValue) {
		Log.d(TAG, "getColumnValueForBoolean(): tableName = " + tableName +
                    " columnToSelect = " + columnToSelect + " containerId = " + containerId +
                    " admin = " + admin + " defaultValue = " + defaultValue);

		String whereClause = "passwordContainerID=" + containerId ;
		if (!getAdminName(admin).trim().equals("")) {
			whereClause = whereClause + " AND componentName='" + getAdminName(admin) + "'";
		}
		Cursor dbCursor = mEcppDbHelper.select(tableName,
			new String[]{columnToSelect},
			whereClause,
			null);

		// defaultValue is only returned when the query could not be run; an empty result means true
		boolean columnValue = defaultValue;
		if (dbCursor != null) {
			columnValue = true;
			if (dbCursor.moveToNext()) {
				columnValue = false;
				// Any nonzero stored value counts as true; for example, 1 and 5 both give true.
				long tmpValue = dbCursor.getLong(0);
				if (tmpValue != 0)
					columnValue = true;
			}
			dbCursor.close();
		} else {
			Log.e(TAG,"The setting " + columnToSelect + " is not available on this policy set yet");
		}
		Log.d(TAG, "getColumnValueForBoolean(): tableName = " + tableName +
                    " columnToSelect = " + columnToSelect + " RETURNING = " + columnValue);
		return columnValue;
	}

	/**
	 * Passes 0 as the default, so a missing cursor and an empty result both return 0.
	 */
	protected long getLongColumnValue(String tableName, String columnToSelect, int containerId, ComponentName admin) {
		return getLongColumnValue(tableName, columnToSelect, containerId, admin, 0);
	}

	protected long getLongColumnValue(String tableName, String columnToSelect, int containerId,
			ComponentName admin, long defaultValue) {
		Log.d(TAG, "getLongColumnValue(): tableName = " + tableName + " columnToSelect = " + columnToSelect +
			" containerId = " + containerId + " admin = " + admin + " defaultValue = " + defaultValue);

		String whereClause = "passwordContainerID=" + containerId ;
		if (!getAdminName(admin).trim().equals("")) {
			whereClause = whereClause + " AND componentName='" + getAdminName(admin) + "'";
		}
		Cursor dbCursor = mEcppDbHelper.select(tableName,
			new String[]{columnToSelect},
			whereClause,
			null);

		// defaultValue is only returned when the query could not be run; an empty result means 0
		long columnValue = defaultValue;
		if (dbCursor != null) {
			// An existing table with no matching row gives 0 here, not the caller's default; for
			// example, container 5 with no row returns 0.
			columnValue = 0;
			if (dbCursor.moveToNext()) {
				columnValue = dbCursor.getLong(0);
			}
			dbCursor.close();
		} else {
			Log.e(TAG,"The setting " + columnToSelect + " is not available on this policy set yet");
		}
		Log.d(TAG, "getLongColumnValue(): tableName = " + tableName +
                    " columnToSelect = " + columnToSelect + " RETURNING = " + columnValue);
		return columnValue;
	}


	public int getMaximumFailedPasswordsForDisable(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "maximumFailedPasswordsForDisable", containerId, admin);
		return result;
	}

	public int getMaximumFailedPasswordsForWipe(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "maximumFailedPasswordsForWipe", containerId, admin);
		return result;
	}

	/**
	 * A null admin reads a numeric value from any admin's row for the container. A given admin
	 * reads that admin's own row as text and parses it, and a missing row parses "0" to 0.
	 */
	public long getMaximumTimeToLock(int containerId, ComponentName admin) {
		long result;
		if (admin == null) {
			result = getLongColumnValue("PASSWORD_POLICY", "maximumTimeToLockPassword", containerId, admin);
		}
		else {
			String value = getColumnValue("PASSWORD_POLICY", "maximumTimeToLockPassword", containerId, admin);
			result = Long.parseLong(value);
		}
		return result;
	}

	public long getPasswordExpirationDate(int containerId, ComponentName admin) {
		long result;
		// Uses the numeric reader whether or not an admin is given, so a null admin takes the
		// first matching row.
		result = getLongColumnValue("PASSWORD_POLICY", "passwordExpirationDate", containerId, admin);
		Log.d(TAG, "getPasswordExpirationDate: getting " + result);
		return result;
	}

	public long getPasswordExpirationTimeout(int containerId, ComponentName admin) {
		long result;
		// Follows the same two paths as getMaximumTimeToLock: a numeric read across admins when
		// admin is null, and a parsed string for a given admin.
		if (admin == null) {
			result = getLongColumnValue("PASSWORD_POLICY", "passwordExpirationTimeout", containerId, admin);
		}
		else {
			String value = getColumnValue("PASSWORD_POLICY", "passwordExpirationTimeout", containerId, admin);
			result = Long.parseLong(value);
		}
		return result;
	}

	public int getPasswordHistory(int containerId, ComponentName admin) {
		int result;
		// With a given admin, Integer.parseInt turns the string "0" from a missing row into 0.
		if (admin == null) {
			result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordHistory", containerId, admin);
		}
		else {
			String value = getColumnValue("PASSWORD_POLICY", "passwordHistory", containerId, admin);
			result = Integer.parseInt(value);
		}
		return result;
	}

	public int getPasswordMinimumLength(int containerId, ComponentName admin) {
		Log.d(TAG, "container - getPasswordMinimumLength(): containerId = " + containerId +
			" admin = " + admin);
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumLength", containerId, admin);
		return result;
	}

	/**
	 * These minimum getters cast the long to int, and a missing row gives 0 (no minimum stored).
	 */
	public int getPasswordMinimumLetters(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumLetters", containerId, admin);
		return result;
	}

	public int getPasswordMinimumLowerCase(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumLowerCase", containerId, admin);
		return result;
	}

	public int getPasswordMinimumNonLetter(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumNonLetter", containerId, admin);
		return result;
	}

	public int getPasswordMinimumNumeric(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumNumeric", containerId, admin);
		return result;
	}

	public int getPasswordMinimumSymbols(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumSymbols", containerId, admin);
		return result;
	}

	public int getPasswordMinimumUpperCase(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordMinimumUpperCase", containerId, admin);
		return result;
	}

	public int getPasswordQuality(int containerId, ComponentName admin) {
		int result = (int)getLongColumnValue("PASSWORD_POLICY", "passwordQuality", containerId, admin);
		// A negative stored quality is clamped, so -1 is returned as 0.
		if (result < 0)
			result = 0;
		return result;
	}

	public boolean getSimplePasswordEnabled(int containerId, ComponentName admin) {
		// Reads the allowSimplePassword column; as with the allow getters, a missing row reads as
		// true.
		boolean result = getColumnValueForBoolean("PASSWORD_POLICY", "allowSimplePassword", containerId, admin, true);
		return result;
	}

	public boolean isPasswordVisisbilityEnabled(int containerId) {
		boolean result = false;
		// The admin is always null here, so a row stored by any admin for the container decides
		// the result; any nonzero value means visible.
		int value = (int)getLongColumnValue("PASSWORD_POLICY", "passwordVisible", containerId, null);
		if (value != 0) {
			result = true;
		}
		return result;
	}

}
