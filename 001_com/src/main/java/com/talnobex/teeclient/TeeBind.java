package com.talnobex.teeclient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TeeBind {
    private static final String LOG_TAG = TeeBind.class.getSimpleName()+"_JAVA";
    /**
     * One session list is shared by every caller in the process, so binds and unbinds of a target
     * share state.
     */
    private static BindSessionList session_list_ = new BindSessionList();
	/**
	 * Stays null until registerContext runs, and bind and broadcastIntent both use it.
	 */
	private static Context cont_;

	/*
	 * Call the native bind for the given target name
	 * Arguments:
	 * 		target: name of the wanted target
	 * Return:
	 * 		0 if successful
	 * 		1 if the bind returned OVERLOAD
	 * 		2 for any other result
	 */
	public static int bind(String target){
		Log.i(LOG_TAG, "bind target : " + target);

		BindSession.BindReturnCode ret = session_list_.bind(cont_,target);

		// Every code other than OK and OVERLOAD falls through to 2.
		switch(ret){
			case OK:
				return 0; // OK
			case OVERLOAD:
				return 1; // target overloaded
		}
		return 2; // any other result
	}
    /*
     * Call the native unbind for the given target name
     * Arguments:
     * 		target: name of the wanted target
     * Return:
     * 		0 if successful
     * 		1 if the unbind returned OVERLOAD
     * 		2 for any other result
     */
    public static int unbind(String target){
		Log.i(LOG_TAG, "unbind target : " + target);

		BindSession.BindReturnCode ret = session_list_.unbind(target);
		switch(ret){
			case OK:
				return 0; // OK
			case OVERLOAD:
				return 1; // target overloaded
		}
		return 2; // any other result
    }

	public static void broadcastIntent(String action){
		Log.i(LOG_TAG, "broadcastIntent " + action);
		Intent intent = new Intent(action);
		// Throws NullPointerException if registerContext was never called.
		cont_.sendBroadcast(intent);
	}
    
    /*
     * Register the context used for binding and broadcasting
     * Arguments:
     * 		context: a context of the registering class; its application context is kept
     */
    public static void registerContext(final Context context) {
		Log.i(LOG_TAG, "registerContext");
        // The application context is kept so the static field does not hold the caller's
        // shorter-lived context.
        TeeBind.cont_ = context.getApplicationContext();
    }
	
}
