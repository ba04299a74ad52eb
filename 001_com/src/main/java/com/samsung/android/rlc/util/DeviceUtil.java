/*
 * Builds device identifiers and environment checks from telephony, system properties and
 * connectivity services. getDeviceID and getDualSIMDeviceID both read the raw modem id through
 * getIMEIorMEID. getIMEIorMEID keeps ids starting with a letter as they are and extends 14-digit
 * numeric ids with a check digit. When no usable id exists, the methods fall back to serial-number
 * properties. getTelephonyManagerWithException supplies the TelephonyManager for every telephony
 * read, and getHashString turns identifiers into SHA-256 digests when raw values are not wanted.
 */
package com.samsung.android.rlc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;

public class DeviceUtil {
	private static final String TAG = DeviceUtil.class.getName();

	
	private static final String MEID = "MEID:";
	private static final String IMEI = "IMEI:";
	private static final String TWID = "TWID:";

	private static final String UTF = "UTF-8";

	/**
	 * Returns true only when the sales code is one of the four listed codes. A non-empty
	 * "rlc.sales" debug property, read through PushUtil, overrides the system sales code, so it
	 * can force either result.
	 */
	public static boolean getCISSalesCode(Context mContext) {
		String salesCode = PushUtil.getRlcDebugProp(mContext,	"rlc.sales");
		if(TextUtils.isEmpty(salesCode)){
			salesCode = getSalesCodeRegion();
		}
		
		if(!("SER".equals(salesCode)) && !("SKZ".equals(salesCode))
				&& !("CAC".equals(salesCode)) && !("SEK".equals(salesCode)))	
		{
			return false;
		}
		return true;
	}

	/**
	 * Appends a Luhn-style check digit to a 14-digit numeric id. Digits at even indexes are added
	 * as they are. Digits at odd indexes are doubled and, when the double reaches 10, reduced to
	 * the sum of its digits (7 gives 14, then 4+1=5). Ids starting with a character at or above
	 * 'A', and numeric ids of any other length, are returned unchanged. An empty id throws at
	 * charAt(0).
	 */
	public static String Checksum(String id) {
		char DeviceID[];
		int Count = 0;
		int CharCheck, CheckSum = 0;
		char first = id.charAt(0);

		if (first >= 'A') {
			return id;
		}

		DeviceID = id.toCharArray();
		if (DeviceID.length == 14) {
			while (Count < 14) {
				if (Count % 2 == 0)
					CheckSum += DeviceID[Count] - 48;
				else {
					CharCheck = (DeviceID[Count] - 48) * 2;
					if (CharCheck < 10)
						CheckSum += CharCheck;
					else
						CheckSum += (CharCheck % 10) + 1;
				}
				Count++;
			}
			// For "10000000000000" the sum is 1, so 10-1=9 is appended and the result is
			// "100000000000009". A sum already divisible by 10 appends 0 rather than 10.
			if (CheckSum % 10 == 0) {
				StringBuilder result = new StringBuilder();
				result.append(id);
				result.append(0);
				return result.toString();
			} else {
				StringBuilder result = new StringBuilder();
				result.append(id);
				result.append((10 - (CheckSum % 10)));
				return result.toString();
			}
		} else {
			return id;
		}
	}

	/**
	 * Skips the first 16 bytes and formats bytes 5 and 6 of the remainder (input bytes 21 and 22)
	 * as hex through libToHexString. The input must therefore hold at least 23 bytes, and fewer
	 * than 16 makes the array size negative.
	 */
	public static String getData(byte[] byteToken) {
		String device = null;

		byte[] token = new byte[byteToken.length - 16];

		for (int i = 0; i < byteToken.length - 16; i++) {
			token[i] = byteToken[16 + i];
		}
		byte[] real_token = new byte[token.length];

		for (int i = 0; i < token.length; i++) {
			real_token[i] = token[i];
		}

		device = libToHexString(real_token);

		return device;
	}

	/**
	 * Returns the id prefixed by its kind: an id of 14 characters is tagged MEID and one of 15 is
	 * tagged IMEI. A failure to read the id is logged and treated as no id.
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager tm = getTelephonyManagerWithException(context);

		int phoneType = tm.getPhoneType();

		String deviceID = null;
		String format = "NONE";

		try {
			deviceID = getDeviceIdWithException(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a device without a phone radio, a missing or all-zero id is replaced by the
		// "ro.serialno" property (or "unknown") and tagged TWID. Any other length gets the prefix
		// "NONE" without a colon.
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			if (deviceID == null || deviceID.equals("000000000000000")) {
				deviceID = SemSystemProperties.get("ro.serialno",	"unknown");
				format = TWID;
			} else if (deviceID.length() == 14) {
				format = MEID;
			} else if (deviceID.length() == 15) {
				format = IMEI;
			} else {
				format = "NONE";
			}
		} else {
			// With a phone radio there is no serial fallback, and a null id is appended as the
			// text "null" after "NONE:".
			if (deviceID != null && deviceID.length() == 14) {
				format = MEID;
			} else if (deviceID != null && deviceID.length() == 15) {
				format = IMEI;
			} else {
				format = "NONE:";
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append(format);
		builder.append(deviceID);
		return builder.toString();
		
	}

	/**
	 * Returns the raw id with the same serial-number fallback as getDeviceID, but with no prefix
	 * and no phone-type check.
	 */
	private static String getDeviceIDWithoutPrefix(Context context) {
		String deviceID = null;

		try {
			deviceID = getDeviceIdWithException(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (deviceID == null || deviceID.equals("000000000000000")) {
			deviceID = SemSystemProperties.get("ro.serialno", "unknown");
		}

		return deviceID;
	}

	public static String getDeviceIdWithException(Context context) throws Exception {
		return getIMEIorMEID(context);
	}

	/**
	 * Returns one id per SIM slot, hashed when needHashCode is set, or null if any step throws.
	 * IMEIs stored through RLCUtil for the slot count take precedence over the modem.
	 */
	public static String[] getDualSIMDeviceID(Context context, boolean needHashCode) {
		String[] deviceIDs = null;

		try {
			TelephonyManager tm = getTelephonyManagerWithException(context);

			int numberOfPhone = tm.getPhoneCount();
			deviceIDs = RLCUtil.getInstance(context).getIMEI(numberOfPhone);

			if (deviceIDs != null) {
				Log.i(TAG, "There are imeis in rmm area");
				if(needHashCode){
					for (int i = 0; i < deviceIDs.length; i++) {
						deviceIDs[i] = getHashString(deviceIDs[i]);
					}
				}
				return deviceIDs;
			}

			// Multi-slot devices read each slot's id directly from the modem, without the
			// check-digit step that getIMEIorMEID applies.
			if (numberOfPhone > 1) {
				deviceIDs = new String[numberOfPhone];

				for (int i = 0; i < numberOfPhone; i++) {
					if(needHashCode){
						deviceIDs[i] = getHashString(tm.getDeviceId(i));
					}else{
						deviceIDs[i] = tm.getDeviceId(i);
					}
				}
			} else if (numberOfPhone == 0) {
				// A phone count of zero means Wi-Fi only. "ril.serialnumber" is used unless it is
				// empty or all zeros; otherwise "ro.serialno" is used. Only the first 10
				// characters are kept, so a shorter serial throws and the method returns null.
				String realSerialNoBySystemProgerty = SemSystemProperties.get("ril.serialnumber");

				String customSerialno =
						(!TextUtils.isEmpty(realSerialNoBySystemProgerty) && !"00000000000".equals(realSerialNoBySystemProgerty))
						? "ril.serialnumber" : "ro.serialno";
				String strSerialNo = SemSystemProperties.get(customSerialno);

				Log.i(TAG, "WIFI only device : " + strSerialNo);
				deviceIDs = new String[1];
				if(needHashCode){
					deviceIDs[0] = getHashString(strSerialNo.substring(0, 10));
				}else{
					deviceIDs[0] = strSerialNo.substring(0, 10);
				}
			} else {
				// Single-slot devices use the same id as getDeviceIDWithoutPrefix.
				deviceIDs = new String[1];
				if(needHashCode){
					deviceIDs[0] = getHashString(getDeviceIDWithoutPrefix(context));
				}else{
					deviceIDs[0] = getDeviceIDWithoutPrefix(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return deviceIDs;
	}

	/**
	 * Hashes the UTF-8 bytes with SHA-256 and Base64-encodes the digest. The DEFAULT flag inserts
	 * newlines, which are stripped, leaving a 44-character string for the 32-byte digest. Null
	 * input or any failure returns null.
	 */
	public static String getHashString(String in) {
		String hash = null;

		if (in == null) {
			return null;
		} 
		
		try {
               MessageDigest md = MessageDigest.getInstance("SHA-256");
               byte[] array = md.digest(in.getBytes(UTF));
               hash = new String(android.util.Base64.encode(array,	android.util.Base64.DEFAULT), UTF).replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return hash;
	}

	public static String getIMEIorMEID(Context context) throws Exception {

		TelephonyManager telephonyManager = getTelephonyManagerWithException(context);
		String deviceid = telephonyManager.getDeviceId();
		String modifiedID = null;

		if (deviceid != null) {

			// An empty id throws here. The callers getDeviceID and getDeviceIDWithoutPrefix catch
			// the exception and continue as if no id had been read.
			char first = deviceid.charAt(0);
			if (first >= 'A') {
				return deviceid;
			} else if (deviceid != null) {
				modifiedID = Checksum(deviceid);
			}

		} else {

			return null;

		}

		return modifiedID;
	}

	public static String getSalesCodeRegion() {
		String mSalesCodeRegion = SemSystemProperties.get("ro.csc.sales_code");
		Log.i(TAG, "getSalesCodeRegion :" + mSalesCodeRegion);
		return mSalesCodeRegion;
	}

	/**
	 * On the models listed in isGetFirstExcpetedModel, the default manager is replaced by the
	 * result of its "getFirst" method, called by reflection. Reflection failures are logged and
	 * keep the default, and a null result falls back to a fresh system-service lookup.
	 */
	public static TelephonyManager getTelephonyManagerWithException(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (isGetFirstExcpetedModel()) {
			try {
				telephonyManager = (TelephonyManager) TelephonyManager.class
						.getMethod("getFirst").invoke(telephonyManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * Returns true only below API level 19, and only for the four listed model names.
	 */
	public static boolean isGetFirstExcpetedModel() {
		if (android.os.Build.VERSION.SDK_INT < 19) {
			String sCurModel = android.os.Build.MODEL;
			String[] GET_FIRST_MODELS = { "GT-N7102", "GT-I9502", "SM-N9002", "SM-G9052" };
			for (String model : GET_FIRST_MODELS) {
				if (model.equals(sCurModel)) {
					Log.i(TAG, "Get First Model is true");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Wi-Fi is checked before mobile data. Either one being available and connected or connecting
	 * is enough.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (isNetworkAvailable(context, ConnectivityManager.TYPE_WIFI)) {
			Log.d(TAG, "Wifi is available");
			return true;
		} else if (isNetworkAvailable(context, ConnectivityManager.TYPE_MOBILE)) {
			Log.d(TAG, "3G is available");
			return true;
		}

		Log.w(TAG, "Network access is not available");
		return false;
	}

	/**
	 * A missing ConnectivityManager, a null NetworkInfo for the type, or any exception from the
	 * query yields false.
	 */
	private static boolean isNetworkAvailable(Context context, int type) {
		ConnectivityManager connManager = (ConnectivityManager)	context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager != null) {
			try {
				NetworkInfo networkInfo = connManager.getNetworkInfo(type);
				if (networkInfo == null) {
					return false;
				}
				return networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
			} catch (Exception e) {
				Log.e(TAG, "Network access is not available: " + e.getMessage());
				return false;
			}
		}

		try {
			Log.e(TAG, "Network access is not available.");
			return false;
		} catch (Exception e) {
			Log.e(TAG, "Network access is not available: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Unlike isNetworkAvailable, looks only at the currently active network, whatever its type.
	 */
	public static boolean isNetworkAvailableVer(Context context) {
		ConnectivityManager connManager = (ConnectivityManager)	context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager != null) {
			try {
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				if (networkInfo == null) {
					return false;
				}
				return networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
			} catch (Exception e) {
				Log.e(TAG, "Network access is not available: " + e.getMessage());
				return false;
			}
		}

		try {
			Log.e(TAG, "Network access is not available.");
			return false;
		} catch (Exception e) {
			Log.e(TAG, "Network access is not available: " + e.getMessage());
			return false;
		}
	}

	private static final char HEX_DIGITS[] = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Reads only data[5] and data[6], writes each as two uppercase hex digits, then drops leading
	 * '0' characters. For example, bytes 0x00 and 0x1A give "001A" and then "1A". Four zero digits
	 * return "0".
	 */
	public static String libToHexString(byte[] data) {
		char str[] = new char[2 * 2];
		for (int i = 5, j = 0; i < 5 + 2; i++) {
			byte byte0 = data[i];
			str[j++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
			str[j++] = HEX_DIGITS[byte0 & 0xf];
		}
		int i = 0;
		while (i < str.length && str[i] <= '0') {
			i++;
		}
		if (i == str.length) return new String("0");
		else return String.valueOf(str, i, str.length - i);

	}

	/**
	 * Compares the version stored under RLCUtil.PKG_VER in secure storage with the current client
	 * version name. With nothing stored the result is false, so a first run does not count as a
	 * change.
	 */
	public static boolean versionChanged(Context context) {
		boolean changed = false;

		if (RLCUtil.getInstance(context).getStringInSecure(RLCUtil.PKG_VER) != null
			&& !RLCUtil.getInstance(context).getStringInSecure(RLCUtil.PKG_VER).equals(PushUtil.getRLCClientVersionName(context))) {
			Log.i(TAG, "Package version changed");
			changed = true;
		}

		return changed;
	}
}
