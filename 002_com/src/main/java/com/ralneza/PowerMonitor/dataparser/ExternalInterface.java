/*
 * Static hooks for lists of abnormal-app info: isInit returns a flag that starts false, and both
 * filters return leaving the list as passed.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.List;

public class ExternalInterface {
	private static boolean isInit = false;
	
	public static boolean isInit() {
		return isInit;
	}
	
	public static void filterNotExistApp(List<LogProfile.AbnormalInfo> appList) {return;}
	public static void filterPreloadApp(List<LogProfile.AbnormalInfo> appList) {return;}
}
