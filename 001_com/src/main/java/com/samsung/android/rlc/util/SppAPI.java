/*
 * Builds a broadcast Intent with the action "com.sec.spp.action.SPP_REQUEST" and sends it to ask
 * for registration or deregistration of an app id. The two static methods differ only in the
 * reqType value and in the extra userdata.
 */
package com.samsung.android.rlc.util;

import android.content.Context;
import android.content.Intent;

public class SppAPI {
	
	private static final String Tag = SppAPI.class.getName();
	
	/**
	 * Sends reqType 2 with only the appId. A null context skips the broadcast and just logs.
	 */
	public static void deregistration(Context context, String appId) {
		Log.i(Tag, "[deregistration]");
		Log.v(Tag, "appId : (" + appId + ")");
		
		if(context != null) {
			Intent intent = new Intent("com.sec.spp.action.SPP_REQUEST");
			intent.putExtra("reqType", 2);
			intent.putExtra("appId", appId);
			// Must run before sendBroadcast, since the Intent is delivered as it stands at that
			// call.
			PushUtil.addIntentFlagStoppedPackages(intent);
			// 소벤트 뿌리기 
			context.sendBroadcast(intent);
        	Log.d(Tag,"[SPP] broadcast intent for unreg : success");
        }
		else {
        	Log.d(Tag, "[SPP] broadcast intent for unreg : fail");
        }
	}
	
	/**
	 * Sends the same request as deregistration, but with reqType 1 and the userData under the
	 * lowercase key "userdata". A null context logs an error instead of sending.
	 */
	public static void registration(Context context, String appId, String userData) {
		
		Log.i(Tag, "[registration]");
		Log.v(Tag, "appId : (" + appId + ")");
		Log.v(Tag, "userData : (" + userData + ")");
		
		if(context != null) {
			Intent intent = new Intent("com.sec.spp.action.SPP_REQUEST"); 
			intent.putExtra("reqType", 1);
			intent.putExtra("appId", appId); 
			intent.putExtra("userdata", userData); 
			PushUtil.addIntentFlagStoppedPackages(intent);
			// 소벤트 뿌리기
			context.sendBroadcast(intent);
			Log.d(Tag,"[SPP] broadcast intent for regid : success");
		}
		else {
			Log.e(Tag,"[SPP] broadcast intent for regid :  failed");
		}
	}
}
