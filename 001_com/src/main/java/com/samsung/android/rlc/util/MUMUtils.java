/*
 * Detects whether the foreground user is someone other than user 0, and switches the device back
 * to user 0 through reflection on ActivityManagerNative and IActivityManager. changeMUMToOwner
 * relies on isGuestUser, which reads the foreground user, while isOwnner checks the user of the
 * calling process instead.
 */
package com.samsung.android.rlc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserHandle;

import java.lang.reflect.Method;

public class MUMUtils {
	private static final String TAG = "PCWCLIENTTRACE_MUMUtils";
	public static final int USER_OWNNER = 0;
	
	/**
	 * Any reflection or permission failure is logged and ignored, so the caller cannot tell
	 * whether the switch happened.
	 */
	public static void changeMUMToOwner(Context context ){		
		try {
			if(isGuestUser(context)){
				Log.d(TAG,"MUM changeMUMToOwner to Owner from Guest mode.");
				Object am = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault", new Class[]{}).invoke(null);
				Class<?> cAM = Class.forName("android.app.IActivityManager");
				Method mSwitchUser = cAM.getMethod("switchUser", new Class[]{int.class});
				mSwitchUser.invoke(am,USER_OWNNER);
			}	
		} catch (Exception e) {
			Log.d(TAG, "MUM Exception changeMUMToOwner : "+e.toString());
	
		}
	}
	
	/**
	 * Any non-zero foreground user counts as a guest. A failure to read the user id also returns
	 * true, so changeMUMToOwner then attempts the switch.
	 */
	public static boolean isGuestUser(Context context){
		int currentUserId = 0; 
		try {
			currentUserId = ActivityManager.getCurrentUser();
			Log.d(TAG, "MUM Current User ID : "+currentUserId);
			Log.d(TAG, "MUM isGuestUser : "+(currentUserId != USER_OWNNER));
		} catch (Exception e) {
			Log.d(TAG, "MUM Exception changeMUMToOwner : "+e.toString());
			
			return true;
		}
		
		return currentUserId != USER_OWNNER;
	}
	
	public static boolean isOwnner(Context context){	
		StringBuilder sb = new StringBuilder();
		sb.append("MUM IsOwner : ");
		sb.append(UserHandle.myUserId() == 0);
		Log.d(TAG, sb.toString());
		return UserHandle.myUserId() == 0;
	}
}
