/*
 * Builds, sends and retries the push-registration request for this device.
 * makeMgRegistrationBundle signs a JSON description of the push ID, client version, model and
 * sales code, and packs it with the push type into a Bundle. run later reads that Bundle from the
 * alarm intent's extras, passes the body through CertHandler.encryptData, posts it to the
 * registration URL and branches on the HTTP status. A 200 marks the push type registered, a 403
 * whose response verifies starts RmmTask task 12, and other outcomes schedule a backoff retry,
 * some after wiping the stored certificate. The "body" and "pushType" keys must match between the
 * builder and run.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.DeviceUtil;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.json.JSONException;
import org.json.JSONObject;

public class MgRegistrationHandler {

	private static final String TAG = MgRegistrationHandler.class.getName();
	
	/**
	 * Returns null when either the stored registration ID for this push type or the RLC ID is
	 * missing. The push ID is stored under "gcm" or "spp", and any other push type adds no ID key
	 * at all.
	 */
	private static DeviceApiRequestVO getMgRegistrationBody(Context context, String pushType) {
		String pushRegID = PreferencesUtil.getRegistraionID(context, pushType);
		String rlcid = RLCUtil.getInstance(context).getRLCID();

		String signedData = null;
		JSONObject registerData = new JSONObject();

		if (rlcid == null || pushRegID == null) {
			return null;
		}

		switch (pushType) {

			case "GCM" :
				try {registerData.put("gcm", pushRegID); } catch (JSONException e) {e.printStackTrace();}
				break;

			case "SPP" :
				try {
					registerData.put("spp", pushRegID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default : break;
		}


		// The JSON is HMAC-signed with the RLC ID as key. If signing or a put throws, the error is
		// only printed and signedData stays null, so the data string starts with the text "null".
		try {
			registerData.put("ver", PushUtil.getRLCClientVersionName(context));
			registerData.put("model", Build.MODEL);
			registerData.put("csc", DeviceUtil.getSalesCodeRegion());
			signedData = HMACUtil.encryption(registerData.toString(), rlcid);

		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DeviceApiRequestVO requestVO = new DeviceApiRequestVO();
		requestVO.setRlcId(rlcid);
		// Data is the signature, a comma, then the plain JSON text, for example
		// "<signature>,{"spp":"<id>","ver":...}".
		requestVO.setData(signedData+","+registerData.toString());
		Log.d(TAG, "[ REG_ID]"+pushRegID);
		Log.v(TAG, "["+pushType+"]"+"registPUSH: " + registerData.toString());
		Log.v(TAG, "[RegisterURL: " + PushUtil.getMGRegisterURL(context));

		return requestVO;
	}

	/**
	 * The body is stored even when getMgRegistrationBody returned null.
	 */
	public static Bundle makeMgRegistrationBundle(Context context, String pushType) {

		Bundle taskBundle = new Bundle();
		DeviceApiRequestVO requestVO = getMgRegistrationBody(context, pushType);

		taskBundle.putSerializable("body", requestVO);
		taskBundle.putString("pushType", pushType);
		
		return taskBundle;
	}

	/**
	 * Expects the alarm intent's extras to hold a Bundle made by makeMgRegistrationBundle.
	 */
	public static void run(Context context, Intent alarmIntent) {
		Log.d(TAG, "MgRegistrationManager run");
		Bundle taskBundle = alarmIntent.getExtras();

		DeviceApiRequestVO requestVO = (DeviceApiRequestVO) taskBundle.getSerializable("body");
		String pushType = taskBundle.getString("pushType");


		String url = PushUtil.getMGRegisterURL(context);

	
		CertHandler certHandler = new CertHandler();
		HttpRequestHandler.RESPONSE response;
			
		try {
			
			DeviceApiRequestVO certRequestVO = null;

			// On an encryption exception the certificate is cleared and a retry is set.
			// certRequestVO then stays null, so the branch below also sets the backoff and calls
			// setRetry a second time.
			try {
				certRequestVO = certHandler.encryptData(context, requestVO);
			} catch (Exception e) {
				Log.d(TAG, "MgRegistrationManager : retry long term alam set, "+e.toString());
				setRetry(context, alarmIntent, pushType, true);
			}

			if(certRequestVO == null) {
				Log.d(TAG, "MgRegistrationManager : retry alam set ");


				// The backoff preference key follows the push type: "spp_backoff" for SPP, and
				// "gcm_backoff" for anything else.
				if ("SPP".equals(pushType)) // SPP
				{
					PreferencesUtil.setRetryBackoff(context, "spp_backoff", 72000000);
				} else { // GCM
					PreferencesUtil.setRetryBackoff(context, "gcm_backoff", 72000000);
				}

				setRetry(context, alarmIntent, pushType, false);

			} else {

				// An empty push type drops the request after encryption, with no retry scheduled.
				if (true == TextUtils.isEmpty(pushType)) {
					Log.w(TAG, "unrecognized push type!! delivery repory ignored!!");
					return;
				}

				response = HttpRequestHandler.httpRequest(context, certRequestVO, url);

				Log.d(TAG, pushType+"MgRegistrationManager: " + (response != null ? response.getHttpStatusCode() : "null"));
				if (response == null) {
					setRetry(context, alarmIntent, pushType, false);

				} else if (response.getHttpStatusCode() == 401) {
					Log.d(TAG, pushType+"MgRegistrationManager: DM_CLIENT_AUTH_FAIL");
					setRetry(context, alarmIntent, pushType,true);

				}else if (response.getHttpStatusCode() == 403) {
					String mgData = response.getResponseBean().getData();
					byte[] decodeSignedData = Base64.decode(mgData.getBytes(), Base64.NO_WRAP);

					byte[] byteCert = PreferencesUtil.getString(context,"cert").getBytes();
					byte[] decodeCert = Base64.decode(byteCert, Base64.NO_WRAP);
					byte[] byteData = certRequestVO.getData().getBytes();
					byte[] decodeData = Base64.decode(byteData, Base64.NO_WRAP);
					HMACUtil.generatePublicKey(decodeCert);
					boolean verifyok = HMACUtil.verify(decodeData, decodeSignedData);

					Log.i(TAG, "verify signed Data : " + verifyok);

					if (verifyok == true) {
						Bundle rmmBundle = new Bundle();
						rmmBundle.putBoolean("clearOp", false);
						RmmTask.startTask(context, rmmBundle, 12);
					} else {
						setRetry(context, alarmIntent, pushType,true);
					}

					Log.d(TAG, "MgRegistrationManager : not supported device ");

				} else if (response.getHttpStatusCode() == 200) {

					// Success clears the retry_13 (SPP) or retry_12 (other) preference, records
					// the returned address for this push type and saves the current client version
					// under PKG_VER.
					if ("SPP".equals(pushType)) // SPP
					{
						PreferencesUtil.setString(context, "retry_13", "");
					} else { // GCM
						PreferencesUtil.setString(context, "retry_12", "");
					}

					PreferencesUtil.markMGRegistered(context, pushType, response.getResponseBean().getMgAddr());
					RLCUtil.getInstance(context).setStringInSecure(RLCUtil.PKG_VER,PushUtil.getRLCClientVersionName(context));

				} else {
					// Any other status code wipes the certificate and retries.
					setRetry(context, alarmIntent, pushType,true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "MgRegistrationManager : retry alam set, "+e.toString());

			// Unexpected exceptions back off directly, without clearing the certificate.
			PushUtil.retryMgBackOff(context, alarmIntent, pushType);

		}
	}

	/**
	 * When checkCert is true, the stored certificate is reset to an empty string before the
	 * backoff is scheduled. Exceptions are logged and swallowed, so callers cannot tell whether a
	 * retry was set.
	 */
	static void setRetry(Context context, Intent alarmIntent, String pushType, boolean checkCert) {
		Log.i(TAG,"[setRetry]");

		try {
			if(checkCert){
					
				// Clear the stored certificate
				PreferencesUtil.setString(context,"cert", "");
				
			}
			PushUtil.retryMgBackOff(context, alarmIntent, pushType);
			
			
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
