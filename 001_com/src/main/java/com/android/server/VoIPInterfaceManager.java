/*
 * Keeps a registry of VoIP call sessions, one per app package, and serves it over Binder so VoIP
 * apps can report call state and other system components can query or drive those calls. An app
 * registers with createCallSession and supplies a callback. It then pushes each change through the
 * setVoIP* methods, which update that session's CallState and, when the session has opted into
 * Bluetooth, broadcast a call-changed intent. Query methods scan callTypeList in list order and
 * map CallState to integer codes. Control methods such as hangupVoIPCall pick a session by a fixed
 * state priority and forward the request to that session's callback. Every public method first
 * passes one of two permission checks, and the read-only check accepts more callers.
 */
package com.android.server;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetExt;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IVoIPCallbackInterface;
import android.os.IVoIPInterface;
import android.os.Process;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import com.android.internal.telephony.ITelephonyRegistry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A Binder stub, so the public methods run on Binder threads, and
 * Binder.getCallingUid/getCallingPid inside them identify the remote caller rather than this
 * process.
 */
public class VoIPInterfaceManager extends IVoIPInterface.Stub {

    private static final boolean DBG = true;
    /**
     * Holding this permission passes both the full check and the read-only check, before any
     * package or signature test is made.
     */
    private static final String PERMISSION_VOIP_INTERFACE = "com.sec.android.permission.VOIP_INTERFACE";
    private static final String TAG = "VoIPInterfaceManager";
    /**
     * Sentinel that every index lookup returns when nothing matches; callers compare against it
     * before calling callTypeList.get, which would otherwise throw for -1.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * List position matters: state lookups return the lowest matching index, so an earlier session
     * wins ties, and getCallSessionInfo reports position + 1 as the call index.
     */
    private ArrayList<CallSessionInfo> callTypeList;
    private Context mContext;

    /**
     * Fetched lazily by startVoIPCheckBC; it is non-null whenever pIntent is non-null, because
     * pIntent is only assigned after this field is set.
     */
    AlarmManager alarms;

    /**
     * Threshold for log(msg, level): a message prints only when its level is below this value.
     * With the default of 1, only level 0 messages print; setEngMode can change it.
     */
    private int dbg_level = 1;

    private StatusBarManager mStatusBarManager;

    /**
     * Assigned and cleared only by mProfileListener. It stays null until the headset proxy
     * connects, so every Bluetooth method checks it first and returns false while it is null.
     */
    private BluetoothHeadset mBluetoothHeadset;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Receives the asynchronous result of getProfileProxy from the constructor; only HEADSET
     * events touch mBluetoothHeadset, and other profiles are ignored.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };
    /**
     * Set true only when setEngMode receives the matching code; every other setEngMode call sets
     * it false.
     */
    private boolean dbg_exception = false;

    /**
     * Per-session call state. The predicates below are plain equality tests that
     * getCallTypeIndex_w_callstate uses to match one state at a time.
     */
    private enum CallState {
        IDLE, ACTIVE, HOLDING, DIALING, RINGING, ALERTING, INCOMING, WAITING, DISCONNECTED, DISCONNECTING;

        public boolean isCallActive() {
            return this == ACTIVE;
        }

        public boolean isCallAlerting() {
            return this == ALERTING;
        }

        public boolean isCallDialing() {
            return this == DIALING;
        }

        public boolean isCallDisconnected() {
            return this == DISCONNECTED;
        }

        public boolean isCallDisconnecting() {
            return this == DISCONNECTING;
        }

        public boolean isCallHold() {
            return this == HOLDING;
        }

        public boolean isCallIdle() {
            return this == IDLE;
        }

        public boolean isCallIncoming() {
            return this == INCOMING;
        }

        public boolean isCallRinging() {
            return this == RINGING;
        }

        public boolean isCallWaiting() {
            return this == WAITING;
        }
    }

    /**
     * One registered app's session: its identity fields, its callback, its current state and its
     * per-session flags. Most accessors lock CallSessionInfo.class, a single lock shared by every
     * instance and by dump_calltype_w_index, not a per-object lock.
     */
    public class CallSessionInfo {
        private String packageName = null;
        private String actionName = null;
        private String callNumber = null;
        private String remotePartyNumber = null;
        private CallState mCurrCallState = CallState.IDLE;

        /**
         * Boxed Booleans, but the constructor sets all three to false, so the booleanValue() calls
         * in the getters never unbox a null.
         */
        private Boolean useBTCall;
        private Boolean useHoldCall;
        private Boolean isIncoming;

        /**
         * Stored exactly as given by setVoIPCallCount and returned by getVoIPCallCount; no range
         * is enforced and it starts at 0.
         */
        private int callCountInThisSession;

        /**
         * Remote interface that answer, hangup, hold, resume, mute and moveVoIPToTop forward to;
         * createCallSession rejects a session whose callback is null.
         */
        IVoIPCallbackInterface clientCallback = null;

        public CallSessionInfo() {
            useBTCall = false;
            useHoldCall = false;
            isIncoming = false;
            callCountInThisSession = 0;
        }

        /**
         * Nulls only the three identity strings and leaves the callback, state, remote number and
         * flags in place; afterwards isValidSessionInfo returns false.
         */
        public void clearCallSessionInfo() {
            synchronized (CallSessionInfo.class) {
                packageName = null;
                actionName = null;
                callNumber = null;
            }
        }

        /**
         * Returns the flag set through setUseBTInVoIP; the setVoIP* state methods send the
         * call-changed broadcast only when it is true.
         */
        public boolean getBTStatus() {
            log("getBTStatus:" + useBTCall);
            return useBTCall.booleanValue();
        }

        public int getCallCountInThisSession() {
            synchronized (CallSessionInfo.class) {
                return callCountInThisSession;
            }
        }

        public IVoIPCallbackInterface getClientCallbackInstance() {
            synchronized (CallSessionInfo.class) {
                return clientCallback;
            }
        }

        public CallState getCurrentCallState() {
            synchronized (CallSessionInfo.class) {
                return this.mCurrCallState;
            }
        }

        public boolean getDirection() {
            synchronized (CallSessionInfo.class) {
                return isIncoming.booleanValue();
            }
        }

        public boolean getHoldStatus() {
            return useHoldCall.booleanValue();
        }

        public String getPackageName() {
            synchronized (CallSessionInfo.class) {
                return packageName;
            }
        }

        public String getRegisteredCallNumber() {
            synchronized (CallSessionInfo.class) {
                return callNumber;
            }
        }

        public String getRemotePartyNumber() {
            synchronized (CallSessionInfo.class) {
                return remotePartyNumber;
            }
        }

        public String getactionName() {
            synchronized (CallSessionInfo.class) {
                return actionName;
            }
        }

        /**
         * Only null checks are made, so empty strings count as filled in; both branches log every
         * field to help trace a rejected createCallSession.
         */
        public boolean isValidSessionInfo() {
            synchronized (CallSessionInfo.class) {
                if (packageName == null || actionName == null || callNumber == null
                        || clientCallback == null) {
                    log("    ** YOU SHOULD FILL OUT ALL FIELD ** ");
                    log("    isValidSessionInfo() : pakageName : " + this.packageName + ", "
                            + "actionName : " + this.actionName + ", " + "callNumber :"
                            + this.callNumber + ", " + "clientCallback : " + this.clientCallback);
                    return false;
                } else {
                    log("    isValidSessionInfo() : All session field is valid");
                    log("    isValidSessionInfo() : pakageName : " + this.packageName + ", "
                            + "actionName : " + this.actionName + ", " + "callNumber :"
                            + this.callNumber + ", " + "clientCallback : " + this.clientCallback);
                    return true;
                }
            }
        }

        public void setBTStatus(boolean useBT) {
            log("setBTStatus:" + useBT);
            this.useBTCall = useBT;
        }

        public void setCallCountInThisSession(int callcount) {
            synchronized (CallSessionInfo.class) {
                this.callCountInThisSession = callcount;
            }
        }

        /**
         * Writes all four identity fields under the class lock so a concurrent reader never sees a
         * mix of old and new values from this call.
         */
        public void setCallSessionInfo(String packageName, String actionName, String callNumber,
                IVoIPCallbackInterface clientCall) {
            synchronized (CallSessionInfo.class) {
                this.packageName = packageName;
                this.actionName = actionName;
                this.callNumber = callNumber;
                this.clientCallback = clientCall;
            }
        }

        /**
         * The setVoIP* methods call this right after looking the session up by package; the query
         * methods read the value back through getCurrentCallState.
         */
        public void setCallState(CallState callState) {
            synchronized (CallSessionInfo.class) {
                this.mCurrCallState = callState;
            }
        }

        /**
         * true marks an incoming call (ringing, incoming or waiting) and false an outgoing one
         * (dialing); getCallSessionInfo turns it into 1 or 0.
         */
        public void setDirection(boolean bIncoming) {
            log("setDirection:" + bIncoming);
            this.isIncoming = bIncoming;
        }

        public void setRemotePartyNumber(String voipNumber) {
            synchronized (CallSessionInfo.class) {
                this.remotePartyNumber = voipNumber;
            }
        }
    }

    /**
     * Starts with an empty session list. When the device has no Bluetooth adapter, no headset
     * proxy is requested, so mBluetoothHeadset stays null and every Bluetooth method returns
     * false.
     */
    public VoIPInterfaceManager(Context context) {
        log("VoIPInterfaceManager()...");
        mContext = context;
        callTypeList = new ArrayList<CallSessionInfo>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "BluetoothAdapter is null");
        } else {
            // Asynchronous: the proxy arrives later through mProfileListener.onServiceConnected,
            // not by the time the constructor returns.
            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
        }
        log("START VOIPINTERFACE SERVICE");
    }

    /**
     * Prefixes the number without escaping, e.g. "1234" becomes "tel:1234"; a null or empty number
     * gives null so callInVoIP can stop early.
     */
    private String createTelUrl(String number) {
        log("createTelUrl()...");

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        StringBuilder buf = new StringBuilder("tel:");
        buf.append(number);
        return buf.toString();
    }

    /**
     * Logs one session's fields while holding the CallSessionInfo.class lock for the whole block,
     * so the five values come from one consistent moment; the getters take the same lock again,
     * which Java monitors allow.
     */
    private void dump_calltype_w_index(int index) {
        synchronized (CallSessionInfo.class) {
            // ArrayList.get throws for an index outside 0..size-1 rather than returning null, so
            // callers pass either a loop index or a checked lookup result.
            CallSessionInfo info = callTypeList.get(index);

            if (info == null) {
                return;
            }

            log("###########################");
            log("PKG NAME     : " + info.getPackageName());
            log("ACTION NAME  : " + info.getactionName());
            log("CALL NUMBER  : " + info.getRegisteredCallNumber());
            log("CALL STATE   : " + info.getCurrentCallState());

            log("REMOTE NUM   : " + info.getRemotePartyNumber());
        }
    }

    /**
     * Full-access gate used by every method that changes state or controls a call. The system UID
     * and holders of the permission pass straight away; any other caller must run in a process
     * whose package list holds a package that isAllowedVoIP accepts. Otherwise a SecurityException
     * naming the method and the caller's pid is thrown.
     */
    private void enforceCallingPermission(String func) {
        if (Binder.getCallingUid() == Process.SYSTEM_UID) {
            return;
        }

        if (mContext.checkCallingPermission(PERMISSION_VOIP_INTERFACE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        boolean bAllowed = false;
        int callerPID = Binder.getCallingPid();
        // The caller is resolved from its pid through the running-process list; a pid missing from
        // that list gives null, and with no packages to test the caller is denied.
        String[] packageName = getPackageNameByPID(callerPID);

        if (packageName != null) {
            int N = packageName.length;

            // One accepted package is enough. A process can host several packages, so each one is
            // tried until a match is found.
            for (int i = 0; i < N; i++) {
                if (isAllowedVoIP(packageName[i])) {
                    bAllowed = true;
                    break;
                }
            }
        }

        if (!bAllowed) {
            StringBuilder builder = new StringBuilder();
            builder.append("Permission denied:");
            builder.append(func);
            builder.append(" pid=");
            builder.append(callerPID);
            builder.append(", you do not have voip permission.");

            throw new SecurityException(builder.toString());
        }
    }

    /**
     * Read-only gate for the query methods. Besides the system UID and the permission, it also
     * accepts callers holding READ_PHONE_STATE or READ_PRIVILEGED_PHONE_STATE, and its package
     * fallback uses isAllowedVoIPGetStateOnly, which also admits system apps.
     */
    private void enforceCallingPermissionGetStateOnly(String func) {
        if (Binder.getCallingUid() == Process.SYSTEM_UID) {
            return;
        }

        if (mContext.checkCallingPermission(PERMISSION_VOIP_INTERFACE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mContext.checkCallingPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mContext.checkCallingPermission(android.Manifest.permission.READ_PRIVILEGED_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        boolean bAllowed = false;
        int callerPID = Binder.getCallingPid();
        String[] packageName = getPackageNameByPID(callerPID);

        if (packageName != null) {
            int N = packageName.length;

            for (int i = 0; i < N; i++) {
                if (isAllowedVoIPGetStateOnly(packageName[i])) {
                    bAllowed = true;
                    break;
                }
            }
        }

        if (!bAllowed) {
            StringBuilder builder = new StringBuilder();
            builder.append("Permission denied:");
            builder.append(func);
            builder.append(" pid=");
            builder.append(callerPID);
            builder.append(", you do not have voip permission.");

            throw new SecurityException(builder.toString());
        }
    }

    /**
     * Thin wrapper that turns an index lookup by package into the session object, giving null when
     * the package has no session; the setVoIP* and flag methods rely on that null to return false.
     */
    private CallSessionInfo getCallSessionInfo_w_pkgName(String pkgName) {
        CallSessionInfo retSession = null;
        int index = getCallTypeIndex_w_pkgName(pkgName);

        if (index == INVALID_INDEX) {
            log("    getCallSessionInfo_w_pkgName() : Can not find session index with " + pkgName);
            return null;
        } else {
            log("    getCallSessionInfo_w_pkgName() : Find session index with " + pkgName);
        }

        retSession = callTypeList.get(index);

        return retSession;
    }

    /**
     * Returns the lowest index whose state equals callState, or INVALID_INDEX when none does. For
     * example, with sessions [IDLE, ACTIVE, ACTIVE], asking for ACTIVE gives 1. The branches
     * differ only in which predicate they test.
     */
    private int getCallTypeIndex_w_callstate(CallState callState) {
        log("getCallTypeIndex_w_callstate()...callState[" + callState + "]");
        int index = INVALID_INDEX;

        // An empty list short-circuits here. existValidCall also runs the read-only permission
        // check against the same Binder caller.
        if (existValidCall() == false) {
            return INVALID_INDEX;
        }

        if (callState == CallState.DIALING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallDialing()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.RINGING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallRinging()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.ACTIVE) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallActive()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.IDLE) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallIdle()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.HOLDING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallHold()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.ALERTING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallAlerting()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.INCOMING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallIncoming()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.WAITING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallWaiting()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.DISCONNECTING) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallDisconnecting()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        } else if (callState == CallState.DISCONNECTED) {
            for (int i = 0; i < callTypeList.size(); i++) {
                if (callTypeList.get(i).getCurrentCallState().isCallDisconnected()) {
                    index = i;
                    log("    Find session for " + callState);
                    break;
                }
            }
        }

        return index;
    }

    /**
     * The loop has no break, so when several sessions share a package the highest index wins.
     * createCallSession removes duplicates first, so at most one normally matches.
     */
    private int getCallTypeIndex_w_pkgName(String pkgName) {
        int index = INVALID_INDEX;
        int cnt = callTypeList.size();

        for (int i = 0; i < cnt; i++) {
            if ((callTypeList.get(i).getPackageName().equals(pkgName))) {
                log("    getCallTypeIndex_w_pkgName() : Find session index with " + pkgName);
                index = i;
            }
        }

        if (index == INVALID_INDEX) {
            log("    getCallTypeIndex_w_pkgName() : Can not find session index with " + pkgName);
        }

        return index;
    }

    /**
     * Scans ActivityManager's running processes and returns the package list of the first process
     * whose pid matches and whose list is non-empty; returns null when nothing matches or when the
     * process list itself is null.
     */
    private String[] getPackageNameByPID(int pid) {
        ActivityManager actMngr = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = actMngr.getRunningAppProcesses();

        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo info : procList) {
                if ((info.pid == pid) && (info.pkgList.length > 0)) {
                    return info.pkgList;
                }
            }
        }

        return null;
    }

    /**
     * Maps every running package name, and each process name not already present, to its pid, then
     * logs each registered session whose package is absent from that map. It returns false only
     * for an empty session list and true otherwise; the isVoIP* callers ignore the result.
     */
    private boolean isVoIPRunningAndDeregi() {
        log("isVoIPRunningAndDeregi()...");

        if (callTypeList.size() <= 0) {
            return false;
        }

        ActivityManager actMngr = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = actMngr.getRunningAppProcesses();
        Hashtable<String, Integer> hashChecker = new Hashtable<String, Integer>();

        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo info : procList) {
                for (int i = 0; i < info.pkgList.length; i++) {
                    hashChecker.put(info.pkgList[i], info.pid);
                }

                // A process name is added only when it is not already a key, so a pid recorded
                // from a package list is not overwritten.
                if (hashChecker.containsKey(info.processName) == false) {
                    hashChecker.put(info.processName, info.pid);
                }
            }
        }

        for (int i = 0, size = callTypeList.size(); i < size; i++) {
            if (hashChecker.get(callTypeList.get(i).getPackageName()) == null) {
                log("The session is in DB. but, process is not running.. It will be destroyed..");
            }
        }

        return true;
    }

    private void log(String msg) {
        Slog.d(TAG, msg);
    }

    /**
     * Level-filtered variant of log, e.g. with dbg_level 3 the levels 0, 1 and 2 print and level 3
     * does not.
     */
    private void log(String msg, int level) {
        if (level < dbg_level) {
            Slog.d(TAG, msg);
        }
    }

    /**
     * Sends a fixed call-changed action with no extras or target package. A failure to send is
     * logged and not rethrown, so a state update never fails because of this broadcast.
     */
    private void notifyVoIPCallStateChangeIntoTelephony() {
        log("    notifyVoIPCallStateChangeIntoTelephony()...notify to BT");
        Intent intent;

        try {
            intent = new Intent("com.samsung.server.telecom.action.FMC_CALL_CHANGED");
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            log("    notifyVoIPCallStateChangeIntoTelephony()" + e);
        }
    }

    /**
     * When pkgName is given, setPackage limits delivery to that app; with null the intent goes to
     * every receiver of actionName. The action string travels in the VOIP_ACTION extra.
     */
    private void sendVoIPBroadcast(String pkgName, String actionName, String action) {
        log("sendVoIPBroadcast()..." + "pkgName[" + pkgName + "] " + "actionName[" + actionName
                + "] " + "extraDataValue[" + action + "]");

        Intent intent = new Intent(actionName);

        if (pkgName != null) {
            intent.setPackage(pkgName);
        }

        intent.putExtra("VOIP_ACTION", action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds a StatusBarManager disable mask from the two booleans; passing (false, false) sends
     * 0, which clears any earlier restriction. reenableStatusBarforVoIP relies on that.
     */
    private void updateStatusBar(boolean secondLevel, boolean thirdLevel) {
        // Drops the caller's identity so the StatusBarManager call runs as this service, not as
        // the calling app; the finally block restores it even if disable throws.
        long token = Binder.clearCallingIdentity();

        try {
            mStatusBarManager = (StatusBarManager) mContext.getSystemService("statusbar");
            int disableStatusBar = 0;

            if (secondLevel) {
                disableStatusBar |= StatusBarManager.DISABLE_EXPAND;
            }

            if (thirdLevel) {
                disableStatusBar |= StatusBarManager.DISABLE_NOTIFICATION_ALERTS;
            }
            mStatusBarManager.disable(disableStatusBar);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Picks the first session that is RINGING, then INCOMING, then WAITING, in that order, and
     * asks its callback to answer. Returns the callback's answer, or false when no session matches
     * or the callback throws.
     */
    public boolean answerVoIPCall() {
        enforceCallingPermission("answerVoIPCall");

        log("answerVoIPCall()...");

        if (existValidCall() == false) {
            return false;
        }

        CallSessionInfo info;
        // The lookup happens under this object's lock, the same lock createCallSession and
        // destroyCallSession take. The remote callback below runs after the lock is released, so a
        // slow client does not hold up other session changes.
        synchronized (this) {
            int index = INVALID_INDEX;
            index = getCallTypeIndex_w_callstate(CallState.RINGING);

            if (index == INVALID_INDEX) {
                index = getCallTypeIndex_w_callstate(CallState.INCOMING);

                if (index == INVALID_INDEX) {
                    index = getCallTypeIndex_w_callstate(CallState.WAITING);

                    if (index == INVALID_INDEX) {
                        log("    Can not find RINGING session");
                        return false;
                    }
                }
            }

            info = callTypeList.get(index);
        }

        // Any exception from the remote call, such as a dead client process, is turned into false.
        try {
            if (info.getClientCallbackInstance().answerVoIPCall()) {
                log("    answerVoIPCall() : answerVoIPCall() is true in callback");
                return true;
            } else {
                log("    answerVoIPCall() : answerVoIPCall() is false in callback");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts a privileged call activity for the number, so the call goes through the regular
     * dialer. A null or empty number does nothing.
     */
    public void callInVoIP(String voipNumber) {
        enforceCallingPermission("callInVoIP");

        log("callInVoIP()... : number is " + voipNumber);
        String url = createTelUrl(voipNumber);

        if (url == null) {
            log("    callInVoIP() : url == null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.parse(url));

        try {
            // NEW_TASK is needed because the service context is not an Activity; a failure to
            // start is logged rather than thrown back to the Binder caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to start intent activity", e);
        }
    }

    /**
     * Returns the Bluetooth flag stored for that package's session, or false when the package has
     * no session.
     */
    public boolean canUseBTInVoIP(String pkgName) {
        enforceCallingPermissionGetStateOnly("canUseBTInVoIP");

        log("canUseBTInVoIP()... : " + pkgName);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    canUseBTInVoIP() : session != null");
            return retInfo.getBTStatus();
        } else {
            log("    canUseBTInVoIP() : session == null");
            return false;
        }
    }

    /**
     * Looks only at the first ACTIVE session and returns its hold flag set through
     * setUseHoldInVoIP; returns false when no session is ACTIVE.
     */
    public boolean canUseHoldInVoIP() {
        enforceCallingPermissionGetStateOnly("canUseHoldInVoIP");

        log("canUseHoldInVoIP()...");

        if (existValidCall() == false) {
            log("    canUseHoldInVoIP() : There is no valid active voip call");
            return false;
        }

        int index = INVALID_INDEX;

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

        if (index != INVALID_INDEX) {
            log("    canUseHoldInVoIP() : session == null");
            return callTypeList.get(index).getHoldStatus();
        }

        log("    canUseHoldInVoIP() : There is no valid active voip call");

        return false;
    }

    /**
     * Maps the session at the given list position to an integer code: IDLE 0, ACTIVE 1, HOLDING 2,
     * DIALING 3, ALERTING 4, RINGING and INCOMING both 5, WAITING 6, DISCONNECTED 7, DISCONNECTING
     * 8. For example, a session at index 1 in HOLDING gives 2. An index outside the list makes
     * ArrayList.get throw.
     */
    public int convertVoIPStateToCallState(int index) {
        enforceCallingPermissionGetStateOnly("convertVoIPStateToCallState");

        int phoneCallState = 0;

        log("convertVoIPStateToCallState index(" + index + ")");

        switch (callTypeList.get(index).getCurrentCallState()) {
            case IDLE: {
                phoneCallState = 0;
                break;
            }
            case ACTIVE: {
                phoneCallState = 1;
                break;
            }
            case HOLDING: {
                phoneCallState = 2;
                break;
            }
            case DIALING: {
                phoneCallState = 3;
                break;
            }
            // RINGING and INCOMING share code 5, so callers of this mapping cannot tell those two
            // states apart.
            case RINGING: {
                phoneCallState = 5;
                break;
            }
            case ALERTING: {
                phoneCallState = 4;
                break;
            }
            case INCOMING: {
                phoneCallState = 5;
                break;
            }
            case WAITING: {
                phoneCallState = 6;
                break;
            }
            case DISCONNECTED: {
                phoneCallState = 7;
                break;
            }
            case DISCONNECTING: {
                phoneCallState = 8;
                break;
            }
            default: {
                break;
            }
        }

        log("convertVoIPStateToCallState index(" + index + ")  state(" + phoneCallState + ")");

        return phoneCallState;
    }

    /**
     * Registers a session for apkName in IDLE state. Sessions already registered for the same
     * package are removed first, so each package has at most one entry. Returns false when any of
     * the four arguments is null; in that case the old session has already been removed and
     * nothing replaces it.
     */
    public boolean createCallSession(String apkName, String actionName, String voipPhoneNumber,
            IVoIPCallbackInterface cb) {
        enforceCallingPermission("createCallSession");

        log("createCallSession()... apkName = " + apkName + ", actionName = " + actionName
                + ", voipPhoneNumber = " + voipPhoneNumber + ", cb = " + cb);

        synchronized (this) {
            int idxCallType = INVALID_INDEX;
            idxCallType = getCallTypeIndex_w_pkgName(apkName);

            // Repeats the lookup after each removal because getCallTypeIndex_w_pkgName returns
            // only one index, and removal shifts later entries down.
            while (idxCallType != INVALID_INDEX) {
                log("\t This session already exists !! delete the same session !! apkName = "
                        + apkName + ", idxCallType = " + idxCallType + ", callTypeList.count = "
                        + getSessionCount());
                this.callTypeList.remove(idxCallType);
                idxCallType = getCallTypeIndex_w_pkgName(apkName);
            }

            CallSessionInfo newCallSessionInfo = new CallSessionInfo();
            newCallSessionInfo.setCallState(CallState.IDLE);
            newCallSessionInfo
                    .setCallSessionInfo(apkName, actionName, voipPhoneNumber, cb);

            // Validation runs before the add, so an invalid session never enters the list.
            if (newCallSessionInfo.isValidSessionInfo() == false) {
                log("    Fail adding callSession");
                return false;
            }

            // Appended at the end, so older sessions keep their lower indexes and still win the
            // first-match state lookups.
            this.callTypeList.add(newCallSessionInfo);

            log("    createCallSession() : newCallSessionInfo.isValidSessionInfo() is true");
            return true;
        }
    }

    /**
     * Removes the one entry that getCallTypeIndex_w_pkgName finds; returns false when the package
     * has no session.
     */
    public boolean destroyCallSession(String pkgName) {
        enforceCallingPermission("destroyCallSession");

        log("destroyCallSession()...");

        synchronized (this) {
            int index = INVALID_INDEX;
            index = getCallTypeIndex_w_pkgName(pkgName);

            if (index != INVALID_INDEX) {
                log("    destroyCallSession() : find session with " + pkgName + "index value is "
                        + index);
                callTypeList.remove(index);

                return true;
            } else {
                log("    destroyCallSession() : Invalid packageName. Please check the package..");
                return false;
            }
        }
    }

    /**
     * Blocks only status bar expansion; notification alerts stay enabled.
     */
    public void disableStatusBarforVoIP() {
        enforceCallingPermission("disableStatusBarforVoIP");

        log("disableStatusBarforVoIP()...");

        updateStatusBar(true, false);
    }

    /**
     * With null, dumps every session in list order; otherwise only the named package's session,
     * and nothing when that package is not registered.
     */
    public void dumpCallSessionInfoDB(String callpackageName) {
        enforceCallingPermission("dumpCallSessionInfoDB");

        log("SESSION DB SIZE : " + callTypeList.size());

        if (callpackageName == null) {
            for (int index = 0; index < callTypeList.size(); index++) {
                dump_calltype_w_index(index);
            }
        } else {
            int index = getCallTypeIndex_w_pkgName(callpackageName);
            if (index == -1) {
                return;
            }
            dump_calltype_w_index(index);
        }
    }

    /**
     * True as soon as any session is registered, whatever its state, so a list holding only IDLE
     * or DISCONNECTED sessions still counts. Most query and control methods call it first to skip
     * the state scans on an empty list.
     */
    public boolean existValidCall() {
        enforceCallingPermissionGetStateOnly("existValidCall");

        if (callTypeList.size() <= 0) {
            log("Not exist call session");
            return false;
        }

        log("existValidCall()... callTypeList.size() = " + callTypeList.size());

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        log("finalize()... ");
        super.finalize();
    }

    /**
     * Returns the first session in any live state (ACTIVE, DIALING, ALERTING, HOLDING, RINGING,
     * INCOMING or WAITING), skipping IDLE, DISCONNECTED and DISCONNECTING. For example, with
     * sessions [IDLE, HOLDING] it returns 1.
     */
    public int getActiveCallIndex() {
        enforceCallingPermissionGetStateOnly("getActiveCallIndex");

        if (existValidCall() == false) {
            return INVALID_INDEX;
        }

        for (int i = 0; i < callTypeList.size(); i++) {
            if ((callTypeList.get(i).getCurrentCallState() == CallState.ACTIVE)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.DIALING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.ALERTING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.HOLDING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.RINGING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.INCOMING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.WAITING)) {
                log("getActiveCallIndex() ActiveCallState index(" + i + ")");
                return i;
            }
        }

        log("getActiveCallIndex() return  INVALID_INDEX ");
        return INVALID_INDEX;
    }

    /**
     * Only ACTIVE, DIALING and ALERTING count as foreground here, so the result is 1, 3 or 4 from
     * the state mapping, or 0 when none match.
     */
    public int getActiveFgCallState() {
        enforceCallingPermissionGetStateOnly("getActiveFgCallState");

        log("getActiveFgCallState()...");

        if (existValidCall() == false) {
            return 0;
        }

        for (int i = 0; i < callTypeList.size(); i++) {
            if ((callTypeList.get(i).getCurrentCallState() == CallState.ACTIVE)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.DIALING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.ALERTING)) {
                log("ActiveCallState index(" + i + ")");
                return convertVoIPStateToCallState(i);
            }
        }

        return 0;
    }

    /**
     * Delegates to the headset extension and needs the headset proxy; returns false before the
     * proxy connects or after it disconnects.
     */
    public boolean isDualBTConnection() {
        enforceCallingPermissionGetStateOnly("isDualBTConnection");

        if (mBluetoothHeadset == null) {
            Log.e(TAG, "isDualBTConnection() : mBluetoothHeadset is null");
            return false;
        }
        log("isDualBTConnection()");

        return BluetoothHeadsetExt.isDualHfConnected(mBluetoothHeadset);
    }

    /**
     * Returns the mapped code of the first live session, or 0 when there is none.
     */
    public int getState() {
        enforceCallingPermissionGetStateOnly("getState");

        log("getState()...");

        int retState = 0;
        int index = INVALID_INDEX;

        try {
            index = getActiveCallIndex();

            if (index != INVALID_INDEX) {
                log("getState get " + callTypeList.get(index).getPackageName() + "index value is "
                        + index);
                retState = convertVoIPStateToCallState(index);
            }
        } catch (NullPointerException e) {
            log("NullPointerException occurred");
            dumpCallSessionInfoDB(null);
            retState = 0;
        }

        return retState;
    }

    /**
     * Snapshot of the last index given to getCallSessionInfo, plus one.
     */
    int mIndex;

    /**
     * Uses the same live-session choice as getState and returns that session's direction; false
     * also covers the case where no session is live.
     */
    public boolean isIncoming() {
        enforceCallingPermissionGetStateOnly("isIncoming");

        log("isIncoming()...");

        int index = getActiveCallIndex();

        if (index != INVALID_INDEX) {
            CallSessionInfo info = callTypeList.get(index);
            log("isIncoming get " + info.getPackageName());
            return info.getDirection();
        }

        return false;
    }

    public boolean isVoIPActivated() {
        enforceCallingPermissionGetStateOnly("isVoIPActivated");

        log("isVoIPActivated()...");

        // Called only for its log of sessions whose package is no longer running; its return value
        // is not used, and the list is not changed.
        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        // True when at least one session is ACTIVE, whichever package it belongs to.
        int index = getCallTypeIndex_w_callstate(CallState.ACTIVE);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with ACTIVE state");
        }

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for ALERTING.
     */
    public boolean isVoIPAlerting() {
        enforceCallingPermissionGetStateOnly("isVoIPAlerting");

        log("isVoIPDisconnecting()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.ALERTING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with ALERTING state");
        }

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for DIALING.
     */
    public boolean isVoIPDialing() {
        enforceCallingPermissionGetStateOnly("isVoIPDialing");

        log("isVoIPDialing()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.DIALING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with DIALING state");
        }

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for DISCONNECTING.
     */
    public boolean isVoIPDisconnecting() {
        enforceCallingPermissionGetStateOnly("isVoIPDisconnecting");

        log("isVoIPDisconnecting()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.DISCONNECTING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with DISCONNECTING state");
        }

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for HOLDING.
     */
    public boolean isVoIPHolding() {
        enforceCallingPermissionGetStateOnly("isVoIPHolding");

        log("isVoIPHolding()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.HOLDING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with HOLDING state");
        }

        return false;
    }

    /**
     * Idle means no session is in a live state. Sessions in IDLE, DISCONNECTED or DISCONNECTING do
     * not block a true result, and an empty list also counts as idle.
     */
    public boolean isVoIPIdle() {
        enforceCallingPermissionGetStateOnly("isVoIPIdle");

        log("isVoIPIdle()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            log("    isVoIPIdle() : No session in db ");
            return true;
        }

        int index = INVALID_INDEX;

        // Each live state is checked in turn; the first match returns false, and true is returned
        // only after all seven checks fail.
        index = getCallTypeIndex_w_callstate(CallState.DIALING);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.RINGING);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.HOLDING);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.ALERTING);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.INCOMING);
        if (index != INVALID_INDEX) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.WAITING);
        if (index != INVALID_INDEX) {
            return false;
        }

        return true;
    }

    /**
     * Same pattern as isVoIPActivated, but for INCOMING.
     */
    public boolean isVoIPIncoming() {
        enforceCallingPermissionGetStateOnly("isVoIPIncoming");

        log("isVoIPDisconnecting()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.INCOMING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with INCOMING state");
        }

        return false;
    }

    /**
     * RINGING is checked before DIALING, but either one gives true.
     */
    public boolean isVoIPRingOrDialing() {
        enforceCallingPermissionGetStateOnly("isVoIPRingOrDialing");

        log("isVoIPRingOrDialing()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index;

        index = getCallTypeIndex_w_callstate(CallState.RINGING);
        if (index != INVALID_INDEX) {
            return true;
        }

        index = getCallTypeIndex_w_callstate(CallState.DIALING);
        if (index != INVALID_INDEX) {
            return true;
        }

        log("    Can not find the session with RINGING or DIALING state");

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for RINGING.
     */
    public boolean isVoIPRinging() {
        enforceCallingPermissionGetStateOnly("isVoIPRinging");

        log("isVoIPRinging()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.RINGING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with RINGING state");
        }

        return false;
    }

    /**
     * Same pattern as isVoIPActivated, but for WAITING.
     */
    public boolean isVoIPWaiting() {
        enforceCallingPermissionGetStateOnly("isVoIPWaiting");

        log("isVoIPDisconnecting()...");

        isVoIPRunningAndDeregi();

        if (existValidCall() == false) {
            return false;
        }

        int index = getCallTypeIndex_w_callstate(CallState.WAITING);
        if (index != INVALID_INDEX) {
            return true;
        } else {
            log("    Can not find the session with WAITING state");
        }

        return false;
    }

    /**
     * Asks the first session that is DIALING, then RINGING, then ALERTING, then ACTIVE to bring
     * its UI to the front. HOLDING, INCOMING and WAITING sessions are never chosen here.
     */
    public boolean moveVoIPToTop() {
        enforceCallingPermission("moveVoIPToTop");

        log("moveVoIPToTop()...");

        int index = INVALID_INDEX;

        if (existValidCall() == false) {
            return false;
        }

        index = getCallTypeIndex_w_callstate(CallState.DIALING);

        if (index == INVALID_INDEX) {
            index = getCallTypeIndex_w_callstate(CallState.RINGING);

            if (index == INVALID_INDEX) {
                index = getCallTypeIndex_w_callstate(CallState.ALERTING);

                if (index == INVALID_INDEX) {
                    index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

                    if (index == INVALID_INDEX) {
                        log("    Can not find DIALING/RINGING/ACTIVE  session");
                        log("");
                        return false;
                    }
                }
            }
        }

        CallSessionInfo info = callTypeList.get(index);

        // Unlike answerVoIPCall, the lookup above runs without taking this object's lock.
        // Exceptions from the remote callback become false.
        try {
            if (info.getClientCallbackInstance().moveVoIPToTop()) {
                log("    moveVoIPToTop() : moveVoIPToTop() is true in callback");
                return true;
            } else {
                log("    moveVoIPToTop() : moveVoIPToTop() is false in callback");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forwards a mute request only to the first ACTIVE session; returns false when no session is
     * ACTIVE or the callback fails.
     */
    public boolean muteVoIPCall() {
        enforceCallingPermission("muteVoIPCall");

        log("muteVoIPCall()...");

        if (existValidCall() == false) {
            return false;
        }

        int index = INVALID_INDEX;

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

        if (index != INVALID_INDEX) {
            CallSessionInfo info = callTypeList.get(index);

            try {
                if (info.getClientCallbackInstance().muteVoIPCall()) {
                    log("    muteVoIPCall() : muteVoIPCall() is true in callback");
                    return true;
                } else {
                    log("    muteVoIPCall() : muteVoIPCall() is false in callback");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        log("    Can not find holding session");

        return false;
    }

    /**
     * Passes the given state and number to the telephony registry for all subscriptions, so
     * listeners of the platform phone state also see the VoIP call. The registry is looked up on
     * every call, and a missing registry makes this a no-op.
     */
    public void notifyCallStateforVoIP(int extraCallState, String tempIncomingVoIPNumber) {
        enforceCallingPermission("notifyCallStateforVoIP");

        log("notifyCallStateforVoIP()... :  = ");

        ITelephonyRegistry mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager
                .getService("telephony.registry"));
        // Identity is cleared so the registry checks this service's permissions rather than the
        // caller's; the finally block restores it.
        long ident = Binder.clearCallingIdentity();

        try {
            if (mRegistry != null) {
                mRegistry.notifyCallStateForAllSubs(extraCallState, tempIncomingVoIPNumber);
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyCallStateforVoIP() : failed to notify telephony registry", e);
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Packs the caller name, number, number label and missed time into a Bundle and broadcasts it
     * with a fixed missed-call action. Any exception is swallowed, and the caller gets no result.
     */
    public void notifyMissedCallforVoIP(String callerName, String callerNumber,
            String callerNumberType, long callMissedTime) {
        enforceCallingPermission("notifyMissedCallforVoIP");

        log("notifyMissedCallforVoIP()... :  = ");

        long ident = Binder.clearCallingIdentity();

        try {
            Bundle callMissedData = new Bundle();
            callMissedData.putString("NAME", callerName);
            callMissedData.putString("NUMBER", callerNumber);
            callMissedData.putString("LABEL", callerNumberType);
            callMissedData.putLong("DATE", callMissedTime);

            Intent callMissedIntent = new Intent(
                    "com.samsung.server.telecom.action.NOTIFY_MISSED_CALL");
            callMissedIntent.putExtra(
                    "com.android.server.telecom.extra.NOTIFY_MISSED_CALL_DATA",
                    callMissedData);
            // Lets the broadcast reach packages in the stopped state, which by default are left
            // out of implicit broadcasts.
            callMissedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            mContext.sendBroadcast(callMissedIntent);
        } catch (Exception e) {
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Passing false for both levels sends an empty disable mask, which undoes
     * disableStatusBarforVoIP.
     */
    public void reenableStatusBarforVoIP() {
        enforceCallingPermission("reenableStatusBarforVoIP");

        log("reenableStatusBarforVoIP()...");

        updateStatusBar(false, false);
    }

    /**
     * Cancels the repeating alarm set by startVoIPCheckBC; calling it again, or before any start,
     * does nothing.
     */
    public void resetVoIPCheckBC() {
        enforceCallingPermission("resetVoIPCheckBC");

        log("resetVoIPCheckBC()");

        if (pIntent != null) {
            alarms.cancel(pIntent);
            pIntent = null;
        }
    }

    /**
     * Forwards a resume request to the first HOLDING session only.
     */
    public boolean resumeVoIPCall() {
        enforceCallingPermission("resumeVoIPCall");

        log("resumeVoIPCall()...");

        if (existValidCall() == false) {
            return false;
        }

        int index = INVALID_INDEX;
        index = getCallTypeIndex_w_callstate(CallState.HOLDING);

        if (index != INVALID_INDEX) {
            CallSessionInfo info = callTypeList.get(index);

            try {
                if (info.getClientCallbackInstance().resumeVoIPCall()) {
                    log("    resumeVoIPCall() : resumeVoIPCall() is true in callback");
                    return true;
                } else {
                    log("    resumeVoIPCall() : resumeVoIPCall() is false in callback");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        log("    Can not find holding session");
        return false;
    }

    /**
     * Connects or disconnects headset audio and returns true only when the proxy reports
     * BluetoothStatusCodes.SUCCESS; any other status code gives false.
     */
    public boolean setBTUserWantsAudioOn(boolean bAudioOn) {
        enforceCallingPermission("setBTUserWantsAudioOn");

        if (mBluetoothHeadset == null) {
            Log.e(TAG, "setBTUserWantsAudioOn() : mBluetoothHeadset is null");
            return false;
        }
        log("setBTUserWantsAudioOn(" + bAudioOn + ")");

        if (bAudioOn) {
            return mBluetoothHeadset.connectAudio() == BluetoothStatusCodes.SUCCESS;
        } else {
            return mBluetoothHeadset.disconnectAudio() == BluetoothStatusCodes.SUCCESS;
        }

    }

    /**
     * Delegates to the headset extension to switch the audio route and returns its result; returns
     * false when the proxy is not connected.
     */
    public boolean setBTUserWantsSwitchAudio() {
        enforceCallingPermission("setBTUserWantsSwitchAudio");

        if (mBluetoothHeadset == null) {
            Log.e(TAG, "setBTUserWantsSwitchAudio() : mBluetoothHeadset is null");
            return false;
        }
        log("setBTUserWantsSwitchAudio()");

        return BluetoothHeadsetExt.switchAudio(mBluetoothHeadset);
    }

    /**
     * null sets dbg_level and clears dbg_exception. A code equal to the fixed string sets
     * dbg_level and sets dbg_exception. Any other code only clears dbg_exception and leaves
     * dbg_level unchanged.
     */
    public void setEngMode(String engcode, int debug_level) {
        enforceCallingPermission("setEngMode");
        log("setEngMode()...");

        if (engcode == null) {
            dbg_level = debug_level;
            dbg_exception = false;
            return;
        }

        if (engcode.equals("147268321478969")) {
            log("    you can use debug mode");
            dbg_level = debug_level;
            dbg_exception = true;
        } else {
            dbg_exception = false;
        }
    }

    /**
     * Stores the Bluetooth flag for an already registered package; it must be set before the state
     * changes it should affect, since only later setVoIP* calls read it. Returns false when the
     * package has no session.
     */
    public boolean setUseBTInVoIP(String pkgName, boolean bBTEnable) {
        enforceCallingPermission("setUseBTInVoIP");

        log("setUseBTInVoIP()... : pkgName : " + pkgName + ", btEnable : " + bBTEnable);
        int index = INVALID_INDEX;

        if (existValidCall() == true) {
            index = getCallTypeIndex_w_pkgName(pkgName);

            if (index == INVALID_INDEX) {
                log("    setUseBTInVoIP() : Can not access session db with this apk");
                return false;
            }

            // Writes the field directly, so the getBTStatus log line is skipped and the
            // CallSessionInfo.class lock is not taken.
            callTypeList.get(index).useBTCall = bBTEnable;
            log("    setUseBTInVoIP() : set BT flag in the session");

            return true;
        } else {
            log("    setUseBTInVoIP() : Can not access session db with this apk");
            return false;
        }
    }

    /**
     * Same as setUseBTInVoIP, but for the hold flag that canUseHoldInVoIP reads.
     */
    public boolean setUseHoldInVoIP(String pkgName, boolean bHoldEnable) {
        enforceCallingPermission("setUseHoldInVoIP");

        log("setUseHoldInVoIP()... : pkgName : " + pkgName + ", holdEnable : " + bHoldEnable);
        int index = INVALID_INDEX;

        if (existValidCall() == true) {
            index = getCallTypeIndex_w_pkgName(pkgName);

            if (index == INVALID_INDEX) {
                log("    setUseHoldInVoIP() : Can not access session db with this apk");
                return false;
            }

            callTypeList.get(index).useHoldCall = bHoldEnable;
            log("    setUseHoldInVoIP() : set hold flag in the session");
            return true;
        } else {
            log("    setUseHoldInVoIP() : Can not access session db with this apk");
            return false;
        }
    }

    /**
     * The setVoIP* methods below share one shape: find the session by package, set its state and
     * remote number, and broadcast the call change only if that session's Bluetooth flag is set.
     * Returns false when the package has no session.
     */
    public boolean setVoIPActive(String pkgName, String number) {
        enforceCallingPermission("setVoIPActive");

        log("setVoIPActive()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPActive() :temp != null");
            retInfo.setCallState(CallState.ACTIVE);
            retInfo.setRemotePartyNumber(number);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPActive() :temp == null");
            return false;
        }
    }

    public boolean setVoIPAlerting(String pkgName, String number) {
        enforceCallingPermission("setVoIPAlerting");

        log("setVoIPAlerting()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPAlerting() :temp != null");
            retInfo.setCallState(CallState.ALERTING);
            retInfo.setRemotePartyNumber(number);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPAlerting() :temp == null");
            return false;
        }
    }

    /**
     * Stores any int, negative values included, as the session's call count; returns false when
     * the package has no session.
     */
    public boolean setVoIPCallCount(String pkgName, int value) {
        enforceCallingPermission("setVoIPCallCount");

        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPCallCount() : temp != null, count : " + value);
            retInfo.setCallCountInThisSession(value);
            return true;
        } else {
            log("    setVoIPCallCount() : temp == null");
            return false;
        }
    }

    /**
     * Also records the call as outgoing, so isIncoming and the CLCC direction report 0 for it.
     */
    public boolean setVoIPDialing(String pkgName, String number) {
        enforceCallingPermission("setVoIPDialing");

        log("setVoIPDialing()... : " + pkgName + " with " + number);

        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPDialing() :temp != null");
            retInfo.setCallState(CallState.DIALING);
            retInfo.setRemotePartyNumber(number);
            retInfo.setDirection(false);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }

            return true;
        } else {
            log("    setVoIPDialing() :temp == null");
            return false;
        }
    }

    public boolean setVoIPDisconnected(String pkgName, String number) {
        enforceCallingPermission("setVoIPDisconnected");

        log("setVoIPDisconnected()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPDisconnected() :temp != null");
            retInfo.setCallState(CallState.DISCONNECTED);
            retInfo.setRemotePartyNumber(number);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPDisconnected() :temp == null");
            return false;
        }
    }

    public boolean setVoIPDisconnecting(String pkgName, String number) {
        enforceCallingPermission("setVoIPDisconnecting");

        log("setVoIPDisconnecting()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPDisconnecting() :temp != null");
            retInfo.setCallState(CallState.DISCONNECTING);
            retInfo.setRemotePartyNumber(number);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPDisconnecting() :temp == null");
            return false;
        }
    }

    public boolean setVoIPHolding(String pkgName, String number) {
        enforceCallingPermission("setVoIPHolding");

        log("setVoIPHolding()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPHolding() :temp != null");
            retInfo.setCallState(CallState.HOLDING);
            retInfo.setRemotePartyNumber(number);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPHolding() :temp == null");
            return false;
        }
    }

    /**
     * Changes no session state and always returns true. Its only effect is the call-changed
     * broadcast, which is sent even when no session has the Bluetooth flag set.
     */
    public boolean setVoIPIdle(String pkgName) {
        enforceCallingPermission("setVoIPIdle");

        log("setVoIPIdle()...");
        notifyVoIPCallStateChangeIntoTelephony();
        return true;
    }

    /**
     * Stored in the default shared preferences; apply() writes to disk asynchronously, but
     * getVoIPInCallAlert sees the new value straight away.
     */
    public void setVoIPInCallAlert(boolean bEnable) {
        enforceCallingPermission("setVoIPInCallAlert");

        log("setVoIPInCallAlert()...");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = prefs.edit();
        editor.putBoolean("pref_voip_alert_on_call", bEnable);
        editor.apply();
    }

    /**
     * Like setVoIPDialing, but marks the call incoming.
     */
    public boolean setVoIPIncoming(String pkgName, String number) {
        enforceCallingPermission("setVoIPIncoming");

        log("setVoIPIncoming()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPIncoming() :temp != null");
            retInfo.setCallState(CallState.INCOMING);
            retInfo.setRemotePartyNumber(number);
            retInfo.setDirection(true);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }
            return true;
        } else {
            log("    setVoIPIncoming() :temp == null");
            return false;
        }
    }

    /**
     * Marks the call incoming. answerVoIPCall checks RINGING first, so a RINGING session is
     * answered before INCOMING or WAITING ones.
     */
    public boolean setVoIPRinging(String pkgName, String number) {
        enforceCallingPermission("setVoIPRinging");

        log("setVoIPRinging()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPRinging() :temp != null");
            retInfo.setCallState(CallState.RINGING);
            retInfo.setRemotePartyNumber(number);
            retInfo.setDirection(true);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }

            return true;
        } else {
            log("    setVoIPRinging() :temp == null");
            return false;
        }
    }

    /**
     * Marks the call incoming; WAITING maps to 6, while RINGING and INCOMING both map to 5.
     */
    public boolean setVoIPWaiting(String pkgName, String number) {
        enforceCallingPermission("setVoIPWaiting");

        log("setVoIPWaiting()... : " + pkgName + " with " + number);
        CallSessionInfo retInfo = getCallSessionInfo_w_pkgName(pkgName);

        if (retInfo != null) {
            log("    setVoIPWaiting() :temp != null");
            retInfo.setCallState(CallState.WAITING);
            retInfo.setRemotePartyNumber(number);
            retInfo.setDirection(true);

            if (retInfo.getBTStatus() == true) {
                notifyVoIPCallStateChangeIntoTelephony();
            }

            return true;
        } else {
            log("    setVoIPWaiting() :temp == null");
            return false;
        }
    }

    /**
     * Schedules a repeating wall-clock broadcast of actionName, starting now and repeating every
     * setTimeInt milliseconds, and replaces any earlier schedule. resetVoIPCheckBC cancels it.
     */
    public void startVoIPCheckBC(long setTimeInt, String actionName) {
        enforceCallingPermission("startVoIPCheckBC");

        log("startVoIPCheckBC()...  " + "setTimeInt[" + setTimeInt + "] " + "actionName["
                + actionName + "]");
        // The alarm and PendingIntent are created under this service's identity, not the caller's;
        // the finally block restores the caller identity.
        long callingId = Binder.clearCallingIdentity();

        try {
            if (alarms == null) {
                alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            }

            if (pIntent != null) {
                alarms.cancel(pIntent);
            }

            long timeInt = setTimeInt;
            long firstTime = System.currentTimeMillis();
            Intent intent = new Intent(actionName);
            // The interval has a floor of one second, e.g. a requested 200 ms becomes 1000 ms,
            // while 5000 ms stays unchanged.
            if (timeInt < 1000) {
                timeInt = 1000;
            }
            // Request code 0 with an immutable intent. The previous alarm is cancelled above
            // before this new PendingIntent replaces it in the field.
            pIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            alarms.setRepeating(AlarmManager.RTC, firstTime, timeInt, pIntent);
        } finally {
            Binder.restoreCallingIdentity(callingId);
        }
    }

    /**
     * Handle of the active repeating alarm, or null when none is scheduled; used to cancel the old
     * alarm before a new one and in resetVoIPCheckBC.
     */
    PendingIntent pIntent;

    /**
     * Snapshot fields filled by getCallSessionInfo and read back by the get*ForClcc methods. A
     * caller selects a session with getCallSessionInfo and then reads these, and the values stay
     * as they were until the next getCallSessionInfo call.
     */
    int mDirection = 0;
    int mStatus = 0;
    int mMode = 0;
    boolean mMpty = false;
    String mNumber = "";
    int mType = 0;

    /**
     * Returns 1 for incoming and 0 for outgoing, as captured by the last getCallSessionInfo; the
     * getters below likewise return the last snapshot, and each still enforces full access.
     */
    public int getDirectionForClcc() {
        enforceCallingPermission("getDirectionForClcc");
        return mDirection;
    }

    public int getIndexForClcc() {
        enforceCallingPermission("getIndexForClcc");
        return mIndex;
    }

    public int getStatusForClcc() {
        enforceCallingPermission("getStatusForClcc");
        return mStatus;
    }

    public boolean getMptyForClcc() {
        enforceCallingPermission("getMptyForClcc");
        return mMpty;
    }

    public String getNumberForClcc() {
        enforceCallingPermission("getNumberForClcc");
        return mNumber;
    }

    /**
     * Copies the session at nIndex into the CLCC snapshot fields and returns true. It returns
     * false and leaves the fields unchanged when nIndex is past the end of the list.
     */
    public boolean getCallSessionInfo(int nIndex) {
        enforceCallingPermission("getCallSessionInfo");

        Log.d(TAG, "getCallSessionInfo is called. Index : " + nIndex
                + ", callTypeList.size is " + callTypeList.size());

        // Rejects any index at or beyond the size, e.g. with 2 sessions nIndex 2 fails because 2 <
        // 3.
        if (callTypeList.size() < nIndex + 1) {
            return false;
        }

        CallSessionInfo retInfo = callTypeList.get(nIndex);
        Log.d(TAG, "getCall(" + nIndex + ")");

        // CLCC indexes start at 1, so list position 0 is reported as 1.
        mIndex = nIndex + 1;
        mDirection = retInfo.getDirection() ? 1 : 0;
        mStatus = convertVoIPStateToCallState(nIndex);
        mMode = 0;
        // Multiparty is reported whenever more than one session is registered, whatever their
        // states, e.g. 2 sessions give true for either index.
        mMpty = callTypeList.size() > 1 ? true : false;
        mNumber = retInfo.getRemotePartyNumber();
        // The number type is always reported as unknown, since sessions do not store one.
        mType = PhoneNumberUtils.TOA_Unknown;

        Log.d(TAG, "mIndex : " + mIndex    + ", "  + "mDirection : " + mDirection + ", " + "mStatus : "
                + mStatus + ", " + "mMpty : " + mMpty + ", " + "mNumber : " + mNumber + ", "
                + "mType : " + mType);

        return true;
    }

    /**
     * Returns the remote party number of the first session found, checking ACTIVE, ALERTING,
     * INCOMING, WAITING, HOLDING, RINGING and DIALING in that order. Returns null when every
     * session is IDLE, DISCONNECTED or DISCONNECTING, or when no session is registered.
     */
    public String getCurrentRemoteCallNumber() {
        enforceCallingPermission("getCurrentRemoteCallNumber");

        log("getCurrentRemoteCallNumber()...");

        if (existValidCall() == false) {
            return null;
        }

        int index = INVALID_INDEX;

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);
        if (index == INVALID_INDEX) {
            index = getCallTypeIndex_w_callstate(CallState.ALERTING);

            if (index == INVALID_INDEX) {
                index = getCallTypeIndex_w_callstate(CallState.INCOMING);

                if (index == INVALID_INDEX) {
                    index = getCallTypeIndex_w_callstate(CallState.WAITING);

                    if (index == INVALID_INDEX) {
                        index = getCallTypeIndex_w_callstate(CallState.HOLDING);

                        if (index == INVALID_INDEX) {
                            index = getCallTypeIndex_w_callstate(CallState.RINGING);

                            if (index == INVALID_INDEX) {
                                index = getCallTypeIndex_w_callstate(CallState.DIALING);

                                if (index == INVALID_INDEX) {
                                    log("    Call with IDLE voip state or DISCONNECT voip state");
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }

        CallSessionInfo info = callTypeList.get(index);
        log("    Return remote party number for " + info.getPackageName());

        return info.getRemotePartyNumber();
    }

    /**
     * Returns the number the app registered in createCallSession, not the remote party's. Only the
     * first ACTIVE session is used, or else the first HOLDING one; otherwise the result is null.
     */
    public String getCurrentVoIPNumber() {
        enforceCallingPermission("getCurrentVoIPNumber");

        log("getCurrentVoIPNumber()...");

        if (existValidCall() == false) {
            return null;
        }

        int index = INVALID_INDEX;

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

        if (index == INVALID_INDEX) {
            index = getCallTypeIndex_w_callstate(CallState.HOLDING);

            if (index == INVALID_INDEX) {
                log("    No call with ACTIVE voip state or HOLDING voip state");
                return null;
            }
        }

        CallSessionInfo info = callTypeList.get(index);
        log("    Return voip number for " + info.getPackageName());

        return info.getRegisteredCallNumber();
    }

    /**
     * Background means HOLDING here, so the result is 2 for the first HOLDING session or 0 when
     * there is none.
     */
    public int getFirstActiveBgCallState() {
        enforceCallingPermissionGetStateOnly("getFirstActiveBgCallState");

        log("getFirstActiveBgCallState()...");

        if (existValidCall() == false) {
            return 0;
        }

        for (int i = 0; i < callTypeList.size(); i++) {
            if (callTypeList.get(i).getCurrentCallState() == CallState.HOLDING) {
                log("HodingCallState index(" + i + ")");
                return convertVoIPStateToCallState(i);
            }
        }

        return 0;
    }

    /**
     * Returns 5 when the first match is RINGING or INCOMING, 6 when it is WAITING, and 0 when none
     * match.
     */
    public int getFirstActiveRingingCallState() {
        enforceCallingPermissionGetStateOnly("getFirstActiveRingingCallState");

        log("getFirstActiveRingingCallState()...");

        if (existValidCall() == false) {
            return 0;
        }

        for (int i = 0; i < callTypeList.size(); i++) {
            if ((callTypeList.get(i).getCurrentCallState() == CallState.RINGING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.INCOMING)
                    || (callTypeList.get(i).getCurrentCallState() == CallState.WAITING)) {
                log("RingingCallState index(" + i + ")");
                return convertVoIPStateToCallState(i);
            }
        }

        return 0;
    }

    /**
     * Reads the value written by setVoIPInCallAlert and defaults to false when it has never been
     * set.
     */
    public boolean getVoIPInCallAlert() {
        enforceCallingPermissionGetStateOnly("getVoIPInCallAlert");

        log("getVoIPInCallAlert()...");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean("pref_voip_alert_on_call", false);
    }

    /**
     * Returns 0 both when the package has no session and when its stored count is 0.
     */
    public int getVoIPCallCount(String packageName) {
        enforceCallingPermissionGetStateOnly("getVoIPCallCount");

        CallSessionInfo temp = getCallSessionInfo_w_pkgName(packageName);

        if (temp != null) {
            log("    getVoIPCallCount() : temp != null");
            return temp.getCallCountInThisSession();
        } else {
            log("    getVoIPCallCount() : temp == null");
            return 0;
        }
    }

    public int getSessionCount() {
        enforceCallingPermissionGetStateOnly("getSessionCount");

        log("getSessionCount()... ");
        return callTypeList.size();
    }

    /**
     * Chooses the session to hang up by priority: DIALING, RINGING, ALERTING, INCOMING, WAITING,
     * HOLDING and finally ACTIVE. A call still being set up is therefore ended before an
     * established one.
     */
    public boolean hangupVoIPCall() {
        enforceCallingPermission("hangupVoIPCall");

        log("hangupVoIPCall()...");

        int index = INVALID_INDEX;

        if (existValidCall() == false) {
            return false;
        }
        index = getCallTypeIndex_w_callstate(CallState.DIALING);

        if (index == INVALID_INDEX) {
            index = getCallTypeIndex_w_callstate(CallState.RINGING);

            if (index == INVALID_INDEX) {
                index = getCallTypeIndex_w_callstate(CallState.ALERTING);

                if (index == INVALID_INDEX) {
                    index = getCallTypeIndex_w_callstate(CallState.INCOMING);

                    if (index == INVALID_INDEX) {
                        index = getCallTypeIndex_w_callstate(CallState.WAITING);

                        if (index == INVALID_INDEX) {
                            index = getCallTypeIndex_w_callstate(CallState.HOLDING);

                            if (index == INVALID_INDEX) {
                                index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

                                if (index == INVALID_INDEX) {
                                    log("    Can not find DIALING/RINGING/ACTIVE  session");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        CallSessionInfo info = callTypeList.get(index);

        // Returns the callback's own result; an exception from the remote call, such as a dead
        // client, becomes false.
        try {
            if (info.getClientCallbackInstance().hangupVoIPCall()) {
                log("    hangupVoIPCall() : hangupVoIPCall() is true in callback");
                return true;
            } else {
                log("    hangupVoIPCall() : hangupVoIPCall() is false in callback");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forwards a hold request only to the first ACTIVE session; resumeVoIPCall is the matching
     * call for HOLDING sessions.
     */
    public boolean holdVoIPCall() {
        enforceCallingPermission("holdVoIPCall");

        log("holdVoIPCall()...");

        if (existValidCall() == false) {
            return false;
        }

        int index = INVALID_INDEX;

        index = getCallTypeIndex_w_callstate(CallState.ACTIVE);

        if (index != INVALID_INDEX) {
            CallSessionInfo info = callTypeList.get(index);

            try {
                if (info.getClientCallbackInstance().holdVoIPCall()) {
                    log("    holdVoIPCall() : holdVoIPCall() is true in callback");
                    return true;
                } else {
                    log("    holdVoIPCall() : holdVoIPCall() is false in callback");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        log("    Can not find ACTIVE session");
        return false;
    }

    /**
     * Package test behind enforceCallingPermission. It accepts only one hard-coded package name.
     * On eng builds that name alone is enough; otherwise at least one of the installed package's
     * signatures must equal one of two embedded certificates.
     */
    protected boolean isAllowedVoIP(String callingPackage) {
        boolean bAllowed = false;

        if ("com.amc.ui".equals(callingPackage) == false) {
            return false;
        }

        // This test runs before getPackageInfo, so on eng builds the name matches even when no
        // such package is installed.
        if ("eng".equals(Build.TYPE)) {
            return true;
        }

        int N;
        Signature[] tmpSignature;
        // Each Signature is built from a hex-encoded certificate; Signature.equals compares the
        // raw bytes.
        Signature allowedSignature[] = new Signature[2];

        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(callingPackage,
                    PackageManager.GET_SIGNATURES);
            tmpSignature = pi.signatures;

            // A package with no signature array cannot match, so it is denied.
            if (tmpSignature == null)
                return false;

            allowedSignature[0] = new Signature(
                    "308201e53082014ea00302010202044c297bf2300d06092a864886f70d01010505003037310b30"
                            + "090603550406130255533110300e060355040a1307416e64726f6964311630140603"
                            + "550403130d416e64726f6964204465627567301e170d31303036323930343532303"
                            + "25a170d3131303632393034353230325a3037310b30090603550406130255533110"
                            + "300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964"
                            + "2044656275673081"
                            + "9f300d06092a864886f70d010101050003818d0030818902818100daa631a08a8f79"
                            + "5410f717537bd9da66082ffc0a80c573683f38ca6e88b23df1789f85cc066559"
                            + "2ea84c669ba55ca6e327555882d24639da94e9a3168f8a6959d1bf937b8d471788"
                            + "917aa069fab9a5152cb9ab4ba6750abbc1b13b3a225a65c021dd8bf2cf2fd3cc1a"
                            + "097a3c227fcb6373899bb7267b05d42a05fcdcb5"
                            + "e6e24b0203010001300d06092a864886f70d010105050003818100749f8d27bad3d483"
                            + "7a029ae828bae9ff1deea50d04a4f5067da5bbe492a25c16eea7ee84a713bc81c8"
                            + "53c77018ea10912a5d8d1b439f78563302c9b815cabd1f29bd9cceb0fdb64ac4b74"
                            + "c338200641597ee0abad0fc3183a4c69378a39ab070c4ae050d643268980e1ae36"
                            + "39e28a006d7290437af90741e87e363e31e9fccbd");

            allowedSignature[1] = new Signature(
                    "308201cf30820138a00302010202044e0bbe87300d06092a864886f70d010105050030"
                            + "2c310c300a060355040b1303534543311c301a0603550403131353616d73756e67204d6f6269"
                            + "6c6520566f4950301e170d3131303633303030303833395a170d3431303632323030303833"
                            + "395a302c310c300a060355040b1303534543311c301a0603550403131353616d73756e6720"
                            + "4d6f62696c6520566f495030"
                            + "819f300d06092a864886f70d010101050003818d0030818902818100c868e260bdeba63fde46"
                            + "30a72a7a7f4a7c9663ba6b28c182530fc807d3e7d0a9f1a9d5f83e05a4092ab8ae4b9b469f4"
                            + "fb7f9ea1c2dc0eeba09aae2c93bdd94f4665d3644639622bba583df2b44ad54d69ce5c73983"
                            + "38ad517cc3e6c3a8849a567131925475dd3db485b820920a2e2c690e780cfee2370eba462299"
                            + "c2a9e6d5990203010001300d06092a864886f70d0101050500"
                            + "03818100b7972a1043f0ca6e7f6a62a48f785aaa56ca6b4533c11b4fdf0211855cc54174b088a2"
                            + "87c399c2384bdfa95db476626f2d201e7a756c6d8e3cc98690a89379058c1c389096500a3a09"
                            + "45fce341d5188f70c2ef0e14f1aa7dfbeee888d8e30c2cdbc8870005490dbae4459170df512b"
                            + "4ee55f61f4e5299359b1bc54a0cb077387");

            // The break leaves only the inner loop. The outer loop keeps going, but bAllowed stays
            // true once set, so any single match grants access.
            N = tmpSignature.length;
            for (int i = 0; i < N; i++) {
                Signature tmp = tmpSignature[i];
                for (int j = 0; j < allowedSignature.length; j++) {
                    if (allowedSignature[j].equals(tmp)) {
                        bAllowed = true;
                        break;
                    }
                }
            }
        } catch (NameNotFoundException e) {
            return false;
        }

        return bAllowed;
    }

    /**
     * Package test behind enforceCallingPermissionGetStateOnly. Any installed system app is
     * accepted first; otherwise the same single-package and two-certificate rules as isAllowedVoIP
     * apply.
     */
    protected boolean isAllowedVoIPGetStateOnly(String callingPackage) {
        boolean bAllowed = false;

        int N;
        PackageInfo pi;
        Signature[] tmpSignature;
        Signature allowedSignature[] = new Signature[2];

        try {
            pi = mContext.getPackageManager().getPackageInfo(callingPackage,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
            tmpSignature = pi.signatures;

            // The FLAG_SYSTEM test comes before the package name test, so every system app gets
            // read-only access whatever its name.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }

            if ("com.amc.ui".equals(callingPackage) == false) {
                return false;
            }

            // Unlike isAllowedVoIP, the null-signature and install checks run before the eng-build
            // test, so on eng builds the named package must still be installed and have
            // signatures.
            if (tmpSignature == null)
                return false;

            if ("eng".equals(Build.TYPE)) {
                return true;
            }

            allowedSignature[0] = new Signature(
                    "308201e53082014ea00302010202044c297bf2300d06092a864886f70d01010505003037310b30"
                            + "090603550406130255533110300e060355040a1307416e64726f6964311630140603"
                            + "550403130d416e64726f6964204465627567301e170d31303036323930343532303"
                            + "25a170d3131303632393034353230325a3037310b30090603550406130255533110"
                            + "300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964"
                            + "2044656275673081"
                            + "9f300d06092a864886f70d010101050003818d0030818902818100daa631a08a8f79"
                            + "5410f717537bd9da66082ffc0a80c573683f38ca6e88b23df1789f85cc066559"
                            + "2ea84c669ba55ca6e327555882d24639da94e9a3168f8a6959d1bf937b8d471788"
                            + "917aa069fab9a5152cb9ab4ba6750abbc1b13b3a225a65c021dd8bf2cf2fd3cc1a"
                            + "097a3c227fcb6373899bb7267b05d42a05fcdcb5"
                            + "e6e24b0203010001300d06092a864886f70d010105050003818100749f8d27bad3d483"
                            + "7a029ae828bae9ff1deea50d04a4f5067da5bbe492a25c16eea7ee84a713bc81c8"
                            + "53c77018ea10912a5d8d1b439f78563302c9b815cabd1f29bd9cceb0fdb64ac4b74"
                            + "c338200641597ee0abad0fc3183a4c69378a39ab070c4ae050d643268980e1ae36"
                            + "39e28a006d7290437af90741e87e363e31e9fccbd");

            allowedSignature[1] = new Signature(
                    "308201cf30820138a00302010202044e0bbe87300d06092a864886f70d010105050030"
                            + "2c310c300a060355040b1303534543311c301a0603550403131353616d73756e67204d6f6269"
                            + "6c6520566f4950301e170d3131303633303030303833395a170d3431303632323030303833"
                            + "395a302c310c300a060355040b1303534543311c301a0603550403131353616d73756e6720"
                            + "4d6f62696c6520566f495030"
                            + "819f300d06092a864886f70d010101050003818d0030818902818100c868e260bdeba63fde46"
                            + "30a72a7a7f4a7c9663ba6b28c182530fc807d3e7d0a9f1a9d5f83e05a4092ab8ae4b9b469f4"
                            + "fb7f9ea1c2dc0eeba09aae2c93bdd94f4665d3644639622bba583df2b44ad54d69ce5c73983"
                            + "38ad517cc3e6c3a8849a567131925475dd3db485b820920a2e2c690e780cfee2370eba462299"
                            + "c2a9e6d5990203010001300d06092a864886f70d0101050500"
                            + "03818100b7972a1043f0ca6e7f6a62a48f785aaa56ca6b4533c11b4fdf0211855cc54174b088a2"
                            + "87c399c2384bdfa95db476626f2d201e7a756c6d8e3cc98690a89379058c1c389096500a3a09" +
                            "45fce341d5188f70c2ef0e14f1aa7dfbeee888d8e30c2cdbc8870005490dbae4459170df512b"
                            + "4ee55f61f4e5299359b1bc54a0cb077387");

            // Same matching as in isAllowedVoIP: one match among the package's signatures is
            // enough.
            N = tmpSignature.length;
            for (int i = 0; i < N; i++) {
                Signature tmp = tmpSignature[i];
                for (int j = 0; j < allowedSignature.length; j++) {
                    if (allowedSignature[j].equals(tmp)) {
                        bAllowed = true;
                        break;
                    }
                }
            }
        } catch (NameNotFoundException e) {
            return false;
        }

        return bAllowed;
    }
}
