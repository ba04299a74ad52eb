/*
 * Holds the tracked status of one package as a mutable record of public fields, with no behaviour
 * beyond construction. The full constructor copies identity (name, user, uid, version name, shared
 * uid name), an initial state and a reset time, then sets every other field to zero, false, null
 * or a -1 sentinel. The no-arg constructor leaves all fields at Java defaults instead. Groups of
 * integer constants give the values used for the state, the package-restart action, the freecess
 * state and the autorun-trigger reason.
 */
package com.android.server.am;

import java.util.ArrayList;

public class MARsPackageStatus
{
	/**
	 * Restriction state values run 1, 2, then 4 for disabled, because DISABLED is EXPIRED + 2; the
	 * value 3 is skipped.
	 */
	public static final int PACKAGE_STATE_RESTRICT_AUTO = 1;
	public static final int PACKAGE_STATE_RESTRICT_AUTO_EXPIRED = PACKAGE_STATE_RESTRICT_AUTO + 1;
	public static final int PACKAGE_STATE_RESTRICT_AUTO_DISABLED = PACKAGE_STATE_RESTRICT_AUTO_EXPIRED + 2;

	/**
	 * Values for isSendPackageRestart; both its initializer and the full constructor start it at
	 * DEFAULT, 0.
	 */
	public static final int ACTION_PACKAGE_RESTARTED_DEFAULT = 0;
	public static final int ACTION_PACKAGE_RESTARTED_SEND = 1;
	public static final int ACTION_PACKAGE_RESTARTED_NOSEND = 2;

	/**
	 * Values for freecessState start at 1, so the 0 that the no-arg constructor leaves there
	 * matches none of them.
	 */
	public static final int FREECESS_STATE_DEFAULT = 1;
	public static final int FREECESS_STATE_FREEZEABLE = 2;
	public static final int FREECESS_STATE_FROZEN = 3;
	
    /**
     * Values for isAutorunTriggeredReason; the full constructor sets that field to -1, outside
     * this 0 to 4 range.
     */
    public static final int REASON_AUTORUN_TRIGGERED_NORMAL = 0;
    public static final int REASON_AUTORUN_TRIGGERED_SMART_MANAGER = 1;
    public static final int REASON_AUTORUN_TRIGGERED_RECENT_KILL    = 2;
    public static final int REASON_AUTORUN_TRIGGERED_EMERGENCY_KILL_NORMAL = 3;
    public static final int REASON_AUTORUN_TRIGGERED_EMERGENCY_KILL_DEVELOPER = 4;  


	public String  name;
	public int     userId;
	public int     uid;
	/**
	 * Left null by both constructors, so code reading it has to handle null.
	 */
	public ArrayList<Integer> isolatedPids;
	public int     packageType;

    public String  versionName;
    public String  sharedUidName;


	public int     state;
	public long    resetTime;
	public boolean needUpdateTime;  //Flag to indicate resetTime is needed to be updated.

	/**
	 * The full constructor starts this at -1.0, so a real reading of 0 stays distinct from the
	 * unset value.
	 */
	public double  batteryUsage;
	public MARsPolicyManager.Policy  appliedPolicy;
	public int     autorun;
	public long    lastUsedTime;
	public long    forceStopTime;
	public int     isSendPackageRestart = 0;

	public boolean isFreezed;
	public long    freezedTime;
	public long    unfreezedTime;
	public String  freezedReason;
	public String  unfreezedReason;
	public boolean isLcdOnPolicy;
	public int     freecessState;
	/**
	 * A two-slot array, zero-filled by the full constructor but null after the no-arg one.
	 */
	public long[]  freezedTimeForLevelUp;
	public int     unfreezedCount;
	public int     currentLevel;
	public int     maxLevel;
	/**
	 * Starts true in the full constructor, unlike every other boolean here.
	 */
	public boolean canLevelUpToDisable;
	public int     isAutorunTriggeredReason;
	public boolean hasAppIcon;
	public int     runningWidgets;
    public String  skipReason;
    public String  skipRestrictionReason;

    	
    /**
     * The full constructor starts forceStopReason, disableType and disableTime at -1 rather than
     * 0.
     */
    public int     forceStopReason;
    public boolean isFASEnabled;
    public int     fasType;
    public String  fasReason;
   	public long    fasEnabledTime;
    public boolean isDisabled;
    public int     disableType;
    public long    disableTime;
    public int     triggerCnt;
    public int     triggerSkipCnt;
    public int     restrictionCnt;
    public int     restrictionSkipCnt;


    public int     restrictionCnt_Activity;
    public int     restrictionCnt_Provider;
    public int     restrictionCnt_Broadcast;
    public int     restrictionCnt_Service;

    public int     restrictionSkipCnt_Activity;
    public int     restrictionSkipCnt_Provider;
    public int     restrictionSkipCnt_Broadcast;
    public int     restrictionSkipCnt_Service;

    /**
     * These call counts are doubles, unlike the int restriction counters above, and start at 0.0.
     */
    public double activityCallCnt;
    public double serviceCallCnt;
    public double broadcastCallCnt;
    public double providerCallCnt;

    public int    uds;
    public int    sbike;
    public int specialApp;

    public boolean isReportedbyResetTime;
    public boolean isReportedbyFASTime;
    public boolean isReportedbyTrigger;
    public boolean isReportedbyRestriction;

    /**
     * Leaves freecessState at 0, batteryUsage at 0.0, the -1 sentinels at 0 and
     * canLevelUpToDisable false, so this start state differs from the full constructor's.
     */
    public MARsPackageStatus() {}

    /**
     * Sets every field that has no initializer; a field added to the class also needs a line here,
     * or it keeps its Java default.
     */
    public MARsPackageStatus(String name, int state, long resetTime, int userId, int uid, String versionName,
            String sharedUidName) {
        this.name = name;
        this.userId = userId;
        this.uid = uid;
        isolatedPids = null;
        this.versionName = versionName;
        this.sharedUidName = sharedUidName;
        this.state = state;
        this.resetTime = resetTime;
        needUpdateTime = false;
        batteryUsage = -1.0;
        appliedPolicy = null;
        autorun = 0;
        lastUsedTime = 0L;
        forceStopTime = 0L;
        isSendPackageRestart = ACTION_PACKAGE_RESTARTED_DEFAULT;
        isFreezed = false;
        freezedTime = 0L;
        unfreezedTime = 0L;
        freezedReason = null;
        unfreezedReason = null;
        isLcdOnPolicy = false;
        freecessState = FREECESS_STATE_DEFAULT;
        freezedTimeForLevelUp = new long[2];
        unfreezedCount = 0;
        currentLevel = 0;
        maxLevel = 0;
        canLevelUpToDisable = true;
        // -1 lies outside the REASON_AUTORUN_TRIGGERED range of 0 to 4.
        isAutorunTriggeredReason = -1;
        hasAppIcon = false;
        runningWidgets = 0;
        skipReason = null;
        skipRestrictionReason = null;
        forceStopReason = -1;
        isFASEnabled = false;
        fasType = 0;
        fasReason = null;
        fasEnabledTime = 0L;
        isDisabled = false;
        disableType = -1;
        disableTime = -1L;
        triggerCnt = 0;
        triggerSkipCnt = 0;
        restrictionCnt = 0;
        restrictionSkipCnt = 0;
        restrictionCnt_Activity = 0;
        restrictionCnt_Provider = 0;
        restrictionCnt_Broadcast = 0;
        restrictionCnt_Service = 0;
        restrictionSkipCnt_Activity = 0;
        restrictionSkipCnt_Provider = 0;
        restrictionSkipCnt_Broadcast = 0;
        restrictionSkipCnt_Service = 0;
        activityCallCnt = 0.0;
        serviceCallCnt = 0.0;
        broadcastCallCnt = 0.0;
        providerCallCnt = 0.0;
        isReportedbyResetTime = false;
        isReportedbyFASTime = false;
        isReportedbyTrigger = false;
        isReportedbyRestriction = false;
    }
}
