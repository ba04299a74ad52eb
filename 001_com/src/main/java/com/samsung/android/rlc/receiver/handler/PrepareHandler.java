/*
 * Fetches the pending command for a pushed message and turns it into a completion Bundle.
 * getPrepareBody builds a request holding the RLC ID, operation ID and message ID. run reads "MID"
 * and "OID" from the intent extras (the keys PushMsgHandler.checkCommand puts in the Bundle for
 * task 9) and posts the request to the DM getCmd endpoint. On HTTP 200 it copies cmd, oprtId, cert
 * and nonceSvr from the response into JSON for CompleteHandler.makeCompleteBundle.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;
import com.samsung.android.rlc.vo.DeviceApiResponseVO;

import org.json.JSONObject;

public class PrepareHandler {

	private static final String TAG = PrepareHandler.class.getName();

	private static DeviceApiRequestVO getPrepareBody(String msgID, String oprtID, Context c) {
		Log.d(TAG,"[getPrepareBody]");
		DeviceApiRequestVO requestVO = new DeviceApiRequestVO();
		requestVO.setRlcId(RLCUtil.getInstance(c).getRLCID());
		requestVO.setOprtId(oprtID);
		Log.d(TAG,"[getPrepareBody]msgId "+msgID);
		requestVO.setMsgId(msgID);
		
		return requestVO;
	}
	
	/**
	 * Only "body" is put in this Bundle; no "MID" or "OID" keys are added.
	 */
	public static Bundle makePrepareBundle(String msgID, String oprtID, Context c) {

		Bundle taskBundle = new Bundle();
		DeviceApiRequestVO requestVO = getPrepareBody(msgID, oprtID, c);
		
		taskBundle.putSerializable("body", requestVO);
		
		return taskBundle;
	}

	/**
	 * Returns null for a null response, any status other than 200, or any exception.
	 */
	public static Bundle run(Context context, Intent intent) {

		Log.d(TAG, "RLC_PrepareHandler run");

		// Fetch the pending command from DM and build the completion bundle from it
		try {

			Bundle taskBundle = intent.getExtras();
			String messageID = taskBundle.getString("MID");

			DeviceApiRequestVO requestVO = getPrepareBody(messageID, taskBundle.getString("OID") ,context);
			
		    String url  = PushUtil.getDMURL(context, "https://%s/dm/v1/dev/getCmd");
		    
			HttpRequestHandler.RESPONSE response = HttpRequestHandler.httpRequest(context, requestVO, url);
		    
			if (response != null){
				// The four response fields are copied as returned; any null value passes straight
				// into the JSON.
				if(response.getHttpStatusCode() == 200){
					JSONObject jsonObj = new JSONObject();
					
					DeviceApiResponseVO resMsgVO = response.getResponseBean();
					
					jsonObj.put("cmd", resMsgVO.getCmd());
					jsonObj.put("oprtId", resMsgVO.getOprtId());
					jsonObj.put("cert", resMsgVO.getCert()); 
					jsonObj.put("nonceSvr", resMsgVO.getNonceSvr());
					return CompleteHandler.makeCompleteBundle(jsonObj, context);
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			return null;
		}

		return null;
	}
}
