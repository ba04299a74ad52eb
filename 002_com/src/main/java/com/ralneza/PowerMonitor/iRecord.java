/*
 * Contract for recorders that attach and detach their broadcast receiver on a context.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;

public interface iRecord {
	
	void registerReceiver(Context context);
	
	void unregisterReceiver(Context context);
}
