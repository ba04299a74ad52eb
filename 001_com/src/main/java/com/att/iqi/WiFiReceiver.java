/*
 * Turns Android Wi-Fi broadcasts into connection metrics: WL14 when an association attempt starts,
 * WL15 when it ends, WL19 when a connected session ends (with bytes sent and received on the
 * interface), and WL18 on query (a snapshot of up to 15 of the strongest scan results). Four
 * receivers run on a private handler thread and all funnel into handleSuppState. That method
 * re-guesses the access point (BSSID, SSID, channel), maps the supplicant state to an internal
 * byte state, and calls handleStateChange whenever that state differs from currentState. The flags
 * mNeedWL15 and mNeedWL19 order the metrics: WL14 sets mNeedWL15; WL15 clears it and, on success,
 * sets mNeedWL19; WL19 clears mNeedWL19 and resets the traffic baselines and access point values.
 * startListening must run before endListening, because endListening unregisters receivers that
 * startListening registers.
 */
package com.att.iqi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiScanner;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.att.iqi.lib.IQIManager;
import com.att.iqi.lib.Metric;
import com.att.iqi.lib.metrics.ConvertMacStringToBytes;
import com.att.iqi.lib.metrics.wl.WL14;
import com.att.iqi.lib.metrics.wl.WL15;
import com.att.iqi.lib.metrics.wl.WL18;
import com.att.iqi.lib.metrics.wl.WL19;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of the WiFi receiver
 */
public class WiFiReceiver
{
    /**
     * Internal connection states produced by convertSupplicantState and compared against
     * currentState; stateToString turns them into the text used in WL15 and WL19 reasons.
     */
    public static final byte WIFI_STATE_UNKNOWN = (byte)0;
    public static final byte WIFI_STATE_DISABLED = (byte)1;
    public static final byte WIFI_STATE_DISASSOCIATED = (byte)2;
    public static final byte WIFI_STATE_FOUR_WAY_HANDSHAKE = (byte)3;
    public static final byte WIFI_STATE_AUTHENTICATED = (byte)4;
    public static final byte WIFI_STATE_ASSOCIATING = (byte)5;
    public static final byte WIFI_STATE_ASSOCIATED = (byte)6;
    public static final byte WIFI_STATE_GROUP_HANDSHAKE = (byte)7;
    public static final byte WIFI_STATE_DORMANT = (byte)8;
    public static final byte WIFI_STATE_INACTIVE = (byte)9;
    public static final byte WIFI_STATE_SCANNING = (byte)10;

    /**
     * Interface whose TrafficStats byte counters feed the WL19 totals.
     */
    private final String WIFI_IFACE="wlan0";
    /**
     * Only handleSuppState assigns this, and only after handleStateChange has run, so the
     * transition logic always receives the previous value as fromState.
     */
    private byte currentState; //committed wi-fi state
    private WL14 mWL14;
    private WL15 mWL15;
    private WL18 mWL18;
    private WL19 mWL19;

    /**
     * Bytes received and sent since the baseline, recomputed by updateTrafficStats and zeroed by
     * beginTrafficStats and endTrafficStats.
     */
    private long qwBytesRcvd;
    private long qwBytesSent;
    /**
     * Counter baselines; -1 means no usable baseline, either none has been taken yet or the
     * counter read returned -1. updateTrafficStats computes nothing while either one is -1.
     */
    private long mInitRcvd;
    private long mInitSent;
    /**
     * Set true only in onStateChange on a CONNECTED broadcast, and cleared on disconnect and
     * failure transitions. While false, a COMPLETED supplicant state does not count as
     * AUTHENTICATED.
     */
    private boolean mIsConnected;

    /**
     * True from WL14 submission until WL15 is submitted; while it is set, doWL14 will not start a
     * new attempt.
     */
    private boolean mNeedWL15;
    /**
     * True from a successful WL15 until doWL19 submits the session metric.
     */
    private boolean mNeedWL19;

    /**
     * Best guess of the current access point; an all-zero MAC, an empty SSID and channel 0 mean
     * unknown. clearStateData resets all of these.
     */
    private byte[] mLikelyMacAddr;
    /**
     * BSSID text last converted into mLikelyMacAddr; checkForMacStringChanges compares incoming
     * BSSIDs against it to detect a change of access point.
     */
    private String mLastMacAddrString;
    private String mLikelySSID;
    private byte mLikelyChannel;

    /**
     * Scan results sorted strongest first, plus an index of the same results by BSSID;
     * updateScanResults rebuilds both.
     */
    private List<ScanResult> mScanList;
    private HashMap<String,ScanResult> mBssidToScanResult;

    /**
     * Last WifiManager WIFI_STATE_* value seen; when it equals WIFI_STATE_DISABLED, every
     * supplicant state maps to WIFI_STATE_DISABLED.
     */
    private int mConnectionState;

    private Context mContext;
    private IQIManager mClient;

    private BroadcastReceiver mStateChangeReceiver;
    private BroadcastReceiver mConnectionReceiver;
    private BroadcastReceiver mSupplicantReceiver;
    private BroadcastReceiver mWifiStateReceiver;

    /**
     * The thread that runs all four receivers' onReceive calls; its Handler is passed to
     * registerReceiver.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Only builds the metric objects, the initial unknown state and the receivers. Nothing is
     * registered until startListening, so no broadcast is handled before then.
     */
    public WiFiReceiver(Context context, IQIManager client) {
        currentState = WIFI_STATE_UNKNOWN;
        mWL14 = new WL14();
        mWL15 = new WL15();
        mWL18 = new WL18();
        mWL19 = new WL19();
        mInitRcvd = -1;
        mInitSent = -1;
        mIsConnected = false;
        mNeedWL15 = false;
        mNeedWL19 = false;
        mLikelyMacAddr = new byte[] {0,0,0,0,0,0};
        mLastMacAddrString = "";
        mLikelySSID = "";
        mLikelyChannel = (byte)0;
        mScanList = new ArrayList<>();
        mBssidToScanResult = new HashMap<>();
        mConnectionState = WifiManager.WIFI_STATE_UNKNOWN;
        mContext = context;
        mClient = client;

        //Wi-Fi state change receiver
        mStateChangeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                onStateChange(intent);
            }
        };

        //Wi-Fi connection receiver
        mConnectionReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The extra is only logged. Passing INVALID makes handleSuppState read the live
                // supplicant state from WifiInfo.
                boolean hasValue = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("Connection " + intent.toString() + " extra " + Boolean.toString(hasValue));
                }
                handleSuppState(SupplicantState.INVALID);
            }
        };

        //Supplicant receiver
        mSupplicantReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                // A missing extra becomes INVALID, so handleSuppState falls back to querying
                // WifiInfo instead of receiving null.
                SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                if (newState == null) {
                    newState = SupplicantState.INVALID;
                }
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

                handleSuppState(newState);
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("Supplicant " + intent.toString()
                                    + " state " + newState.toString()
                                    + " err " + errorCode);
                }
            }
        };

        //Wi-Fi state receiver
        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("WiFi State Intent Received");
                }

                // A missing extra yields -1, which updateWifiState treats as a change of state
                // like any other value.
                int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);

                updateWifiState(newState);

                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("wifiStateChange " + intent.toString() +
                            " now " + newState +
                            " prev " + previousState);
                }
            }
        };
    }

    /**
     * The handler thread must exist before the receivers are registered, because they are bound to
     * mHandler. The two initial calls seed currentState and mConnectionState before any broadcast
     * arrives. If mClient is null, the method returns before creating a thread or registering
     * anything.
     */
    public void startListening()
    {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("Init wifi receiver impl");
        }

        // Check IQIManager
        if (mClient == null) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.loge("No IQIManager");
            }
            return;
        }

        // Create handler thread
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("wifircv");
        }
        mHandlerThread.start();
        // getLooper waits until the started thread has prepared its looper; it returns null only
        // if the thread is not alive.
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mHandler = new Handler(looper);
        } else {
            throw new IllegalStateException("Looper cannot be null");
        }

        // Register metric query handler
        mClient.registerQueryCallback(WL18.ID, new IQIManager.MetricQueryCallback() {
            // Each WL18 query rebuilds the scan snapshot and submits it. populateWL18 locks on
            // this instance, so the query cannot interleave with the state handling.
            public void onMetricQueried(Metric.ID metricID, ByteBuffer buffer) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("WL18 query");
                }

                populateWL18();
                mClient.submitMetric(mWL18);
            }
        });

        // Get the initial supplicant state
        handleSuppState(SupplicantState.INVALID);

        // Initialize Wi-Fi mode
        int wifiState = getWifiManager().getWifiState();
        // If the platform state differs from the initial WIFI_STATE_UNKNOWN, updateWifiState runs
        // handleSuppState a second time so that a disabled radio maps to WIFI_STATE_DISABLED.
        updateWifiState(wifiState);

        // register for Wi-Fi state changes
        // on handler thread
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A null permission accepts the broadcast from any sender; the Handler argument runs
        // onReceive on the wifircv thread rather than the main thread.
        mContext.registerReceiver(mStateChangeReceiver, filter, null, mHandler);

        // register for connection changes
        // on handler thread
        filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mContext.registerReceiver(mConnectionReceiver, filter, null, mHandler);

        // register for supplicant state changes
        // on handler thread
        filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mSupplicantReceiver, filter, null, mHandler);

        // register for Wi-Fi state changes
        // on handler thread
        filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiStateReceiver, filter, null, mHandler);

        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("WiFiReceiver registered");
        }
    }

    /**
     * Unregisters the same four receivers that startListening registered; unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered.
     */
    protected void endListening()
    {
        // receivers
        mContext.unregisterReceiver(mStateChangeReceiver);
        mContext.unregisterReceiver(mConnectionReceiver);
        mContext.unregisterReceiver(mSupplicantReceiver);
        mContext.unregisterReceiver(mWifiStateReceiver);

        // thread
        if (mHandlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }

        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("WiFiReceiver unregistered");
        }
    }

    /**
     * Lets for-each loops run over platform lists that may be null, without a separate null check.
     */
    private static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    private static final class ScanResultComparator implements Comparator<ScanResult>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ScanResult o1, ScanResult o2) {
            // compareSignalLevel orders weaker RSSI first. updateScanResults wraps this comparator
            // in reverseOrder, so, for example, -50 dBm sorts ahead of -70 dBm.
            return WifiManager.compareSignalLevel(o1.level, o2.level);
        }

    }

    /**
     * Any value outside the defined constants maps to "UNKNOWN".
     */
    private String stateToString(byte state) {
        String result;
        switch (state) {
            case WIFI_STATE_DISABLED:       result = "DISABLED"; break;
            case WIFI_STATE_DISASSOCIATED:  result = "DISSASSOCIATED"; break;
            case WIFI_STATE_FOUR_WAY_HANDSHAKE: result = "FOUR_WAY_HANDSHAKE"; break;
            case WIFI_STATE_AUTHENTICATED:  result = "AUTHENTICATED"; break;
            case WIFI_STATE_ASSOCIATING:    result = "ASSOCIATING"; break;
            case WIFI_STATE_ASSOCIATED:     result = "ASSOCIATED"; break;
            case WIFI_STATE_GROUP_HANDSHAKE: result = "GROUP_HANDSHAKE"; break;
            case WIFI_STATE_DORMANT:        result = "DORMANT"; break;
            case WIFI_STATE_INACTIVE:       result = "INACTIVE"; break;
            case WIFI_STATE_SCANNING:       result = "SCANNING"; break;
            case WIFI_STATE_UNKNOWN:
            default:
                result = "UNKNOWN"; break;
        }

        return result;
    }

    /**
     * Returns the counter growth since the baseline, clamped at zero when the counter went
     * backwards. Example: new 5000, baseline 1200 gives 3800; new 800, baseline 1200 gives 0.
     */
    private long generateTrafficValue(long newValue, long initValue) {
        long result = 0;
        long diff = newValue - initValue;
        if (diff >= 0) {
            result = diff;
        }
        return result;
    }

    /**
     * Takes the baseline at the moment WL15 is reported; a -1 read leaves the baseline unset for
     * checkForTrafficInit to retry.
     */
    private void beginTrafficStats() {
        qwBytesRcvd = 0;
        qwBytesSent = 0;
        mInitRcvd = getWifiRxBytes();
        mInitSent = getWifiTxBytes();

        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("beginTrafficStats() mInitRcvd = "
                    + Long.toString(mInitRcvd)
                    + ", mInitSent = "
                    + Long.toString(mInitSent));
        }
    }

    /**
     * A -1 current reading keeps the previous total instead of overwriting it.
     */
    private void updateTrafficStats() {
        long newValue;
        if ((mInitRcvd != -1) && (mInitSent != -1)) {
            newValue = getWifiRxBytes();
            if (newValue != -1) {
                qwBytesRcvd = generateTrafficValue(newValue, mInitRcvd);
            }
            newValue = getWifiTxBytes();
            if (newValue != -1) {
                qwBytesSent = generateTrafficValue(newValue, mInitSent);
            }
        }

        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("updateTrafficStats()" +
                    " bytesRecvd = " + Long.toString(qwBytesRcvd) +
                    ", bytesSent = " + Long.toString(qwBytesSent));
        }
    }

    /**
     * Runs from handleSuppState while connected. Any baseline still at -1 is read again, so bytes
     * transferred before a successful retry are not counted.
     */
    private void checkForTrafficInit()
    {
        if (mInitRcvd == -1) {
            mInitRcvd = getWifiRxBytes();
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("UNSUPPORTED was seen for WiFiRxBytes at WL15, checking again. " + mInitRcvd);
            }
        }

        if (mInitSent == -1) {
            mInitSent = getWifiTxBytes();
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("UNSUPPORTED was seen for WiFiTxBytes at WL15, checking again." + mInitSent);
            }
        }
    }

    /**
     * Opens an association attempt: it submits WL14 with the current guess of the access point,
     * marks WL15 as pending, and clears WL15 and WL19 for the new attempt.
     */
    private void doWL14() {
        // Clear WL14
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("doWL14()");
        }
        // The first WL14 of an attempt stands; repeated triggers such as handshake or ASSOCIATED
        // states are ignored until WL15 closes the attempt.
        if (mNeedWL15) {
            // Don't reset WL14 if we are already in
            // an association attempt.
            return;
        }
        mWL14.clear();

        // Setup WL14
        mWL14.setModeInfrastructure();
        mWL14.setPeerMacAddr(mLikelyMacAddr);
        mWL14.setChannel(mLikelyChannel);
        mWL14.setSsid(mLikelySSID);

        //only submit if we have somebody to submit it to.
        if (mClient == null) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.loge("mclient is null", new Throwable());
            }
        } else {
          mClient.submitMetric(mWL14);
        }

        // Clear WL15
        mNeedWL15 = true;
        // mNeedWL15 is set even when there was no client to submit WL14 to, so the attempt is
        // still closed later by WL15.
        mWL15.clear();

        // Clear WL19
        mWL19.clear();
    }

    /**
     * Closes the pending attempt; without a prior WL14 it does nothing. The result text is the
     * reason followed by the NetworkInfo reason, for example "Success" or "Success: <reason>".
     */
    private void doWL15(String reason, boolean success) {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("doWl15( " + reason + " , "
                    + Boolean.toString(success) + " )");
        }
        if (! mNeedWL15) {
            return;
        }

        //Setup WL15
        mWL15.setPeerMacAddr(mLikelyMacAddr);
        mWL15.setSsid(mLikelySSID);
        // findDisassociationReason returns "" when the platform gives no reason, so the text is
        // then just the caller's reason.
        mWL15.setResult(reason + findDisassociationReason());

        mNeedWL15 = false;

        //submit metric, or warn.
        if (mClient == null) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.loge("mclient is null", new Throwable());
            }
        } else {
            mClient.submitMetric(mWL15);
        }

        //save current statistics to be used by the WL19 calculation
        if (!mNeedWL19) {
            // The baseline is skipped while a session is already being tracked, so a second
            // success inside one session does not restart the byte counts.
            beginTrafficStats();
        }

        //start WL19 tracking.
        if (success) {
            // Only a success starts WL19 tracking; after a failure, the doWL19 call that follows
            // submits nothing.
            mNeedWL19 = true;
        }
    }

    /**
     * Submits WL19 only for a tracked session, but always finishes with endTrafficStats, which
     * also clears the likely access point values even when nothing was submitted.
     */
    private void doWL19(String reason) {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("doWl19( " + reason + " ), with mNeedWL19 = "
                    + Boolean.toString(mNeedWL19));
        }

        if (mNeedWL19) {
            // Setup WL19
            mWL19.setPeerMacAddr(mLikelyMacAddr);
            mWL19.setSsid(mLikelySSID);
            updateTrafficStats();
            mWL19.setBytesRcvd(qwBytesRcvd);
            mWL19.setBytesSent(qwBytesSent);
            mWL19.setReason(reason + findDisassociationReason());

            //Submit metric, or warn.
            if (mClient == null) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.loge("mclient is null", new Throwable());
                }
            } else {
                mClient.submitMetric(mWL19);
            }

            //throw away any saved information for this disconnection.
            mWL19.clear();
            // Clearing the flag means a second disconnect transition does not submit the same
            // session twice.
            mNeedWL19 = false;
        }

        //Reset state tracking.
        endTrafficStats();
    }

    /**
     * Setting the baselines to -1 stops updateTrafficStats until beginTrafficStats sets a new
     * baseline.
     */
    private void endTrafficStats() {
        qwBytesRcvd = 0;
        qwBytesSent = 0;
        clearStateData();
        mInitRcvd = -1;
        mInitSent = -1;
    }

    private void clearStateData() {
        mLikelyMacAddr = new byte[] {0,0,0,0,0,0};
        mLastMacAddrString = "";
        mLikelySSID = "";
        mLikelyChannel = (byte)0; //0 indicates that we're not sure
    }

    /**
     * The result starts from currentState, so AUTHENTICATING, SCANNING, and COMPLETED while not
     * connected keep the previous state and cause no transition. A disabled radio overrides every
     * supplicant state.
     */
    private byte convertSupplicantState(SupplicantState state) {
        byte wifiState = currentState;
        if (mConnectionState == WifiManager.WIFI_STATE_DISABLED) {
            wifiState = WIFI_STATE_DISABLED;
        } else {
            switch (state) {
                case AUTHENTICATING:    wifiState = currentState;
                                        break;
                case ASSOCIATED:        wifiState = WIFI_STATE_ASSOCIATED; break;
                case ASSOCIATING:       wifiState = WIFI_STATE_ASSOCIATING; break;
                // COMPLETED counts as AUTHENTICATED only after onStateChange has seen CONNECTED.
                // Example: COMPLETED arrives first and nothing changes; CONNECTED then sets
                // mIsConnected, and the re-evaluation maps COMPLETED to AUTHENTICATED, which
                // triggers a successful WL15.
                case COMPLETED:         if (mIsConnected) {
                                            wifiState = WIFI_STATE_AUTHENTICATED;
                                        }
                                        break;
                case FOUR_WAY_HANDSHAKE: wifiState = WIFI_STATE_FOUR_WAY_HANDSHAKE;
                                        break;
                case GROUP_HANDSHAKE:   wifiState = WIFI_STATE_GROUP_HANDSHAKE; break;
                case DISCONNECTED:
                case INTERFACE_DISABLED:
                                        wifiState = WIFI_STATE_DISASSOCIATED;
                                        break;
                case DORMANT:           wifiState = WIFI_STATE_DORMANT; break;
                case INACTIVE:          wifiState = WIFI_STATE_INACTIVE; break;
                case SCANNING:          wifiState = currentState;
                                        break;
                case UNINITIALIZED:     wifiState = WIFI_STATE_DISABLED; break;
                // INVALID and any other unlisted state become UNKNOWN, which handleStateChange
                // only logs.
                default:                wifiState = WIFI_STATE_UNKNOWN; break;
            }
        }
        return wifiState;
    }

    /**
     * Maps each new internal state to metric actions. The lock is re-entrant, so callers that
     * already hold it on this instance can call in.
     */
    private void handleStateChange(byte fromState, byte toState) {
        //lock this section to avoid running state transitions in parallel
        synchronized(this) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("oldState " + fromState + " newstate " + toState + " mNeedWL15 " + mNeedWL15);
            }

            //detect transitions of interest for metric purposes
            switch(toState) {
                // These are terminal states. Any pending attempt is closed as a failure, then any
                // tracked session is reported with the previous state's name as the reason.
                case WIFI_STATE_DISASSOCIATED:
                case WIFI_STATE_DISABLED:
                case WIFI_STATE_DORMANT:
                case WIFI_STATE_INACTIVE:
                    //association failure or disconnection
                    String oldStateString = stateToString(fromState);
                    mIsConnected = false;
                    doWL15("failure: previous state was :"+oldStateString, false);
                    doWL19(oldStateString);
                    break;
                case WIFI_STATE_FOUR_WAY_HANDSHAKE:
                case WIFI_STATE_GROUP_HANDSHAKE:
                    // A handshake starts an attempt only when not connected, so rekeying during a
                    // session opens no new WL14.
                    if (!mIsConnected) {
                        doWL14();
                    }
                    break;
                case WIFI_STATE_ASSOCIATING:
                    // A new association while a WL14 is still pending means the earlier attempt
                    // failed. Closing it first clears mNeedWL15, so the following doWL14 can open
                    // a fresh attempt.
                    if (mNeedWL15) {
                        //association failure
                        String oldStateCopy = stateToString(fromState);
                        mIsConnected = false;
                        doWL15("failure: previous state was :" + oldStateCopy, false);
                    }
                    doWL14();
                    break;
                case WIFI_STATE_ASSOCIATED:
                    doWL14();
                    break;
                case WIFI_STATE_AUTHENTICATED:
                    // If no session is being tracked, a WL14 is opened first so that the WL15
                    // success below has an attempt to close.
                    if (!mNeedWL19) {
                        doWL14();
                    }

                    doWL15("Success", true);
                    break;
                default:
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.loge("Unhandled state");
                    }
                    break;
            }
        }
    }

    /**
     * The SSID is kept when the platform reports null or the "<unknown ssid>" placeholder, but the
     * channel is always overwritten from the current frequency.
     */
    private void setLikelyNetworkValues(WifiInfo info)
    {
        String string = info.getSSID();
        if (string != null && (! string.equals("<unknown ssid>"))) {
            mLikelySSID = string;
        }
        mLikelyChannel = WL14.frequencyToChannel(
                info.getFrequency());
    }

    /**
     * The MAC check runs first because a change calls doWL19, which clears the likely values; the
     * SSID and channel set afterwards are not lost.
     */
    private void setLikelyNetworkValues(ScanResult scanInfo)
    {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("set likely to  " + scanInfo.BSSID);
        }
        checkForMacStringChanges(scanInfo.BSSID);
        mLikelySSID = scanInfo.SSID;
        mLikelyChannel = WL14.frequencyToChannel(scanInfo.frequency);
    }

    /**
     * Chooses a configured network that is not disabled and whose BSSID appears in the current
     * scan results. A CURRENT network wins and stops the search; otherwise the first match is
     * kept. Example: [A enabled, B current], both seen in the scan, gives A first and then B.
     */
    private void findHighestPriority()
    {
        List<WifiConfiguration> configs = getWifiManager().getConfiguredNetworks();
        WifiConfiguration candidate = null;
        ScanResult candidateAP = null;

        for (WifiConfiguration config : emptyIfNull(configs)) {
            //Order of acceptance is as follows:
            //the current configuration
            //any other configuration that is not disabled.
            //Disabled networks and networks not seen in the scan
            //results are never of interest.
            if ((config.status != WifiConfiguration.Status.DISABLED)
                && (mBssidToScanResult.containsKey(config.BSSID))
                    ) {
                if ((candidate == null) ||
                    (candidate.status != WifiConfiguration.Status.CURRENT
                     && config.status == WifiConfiguration.Status.CURRENT)) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("new hp " + config.status + " for " + config.SSID);
                }
                candidate = config;
                    if (candidate.status == WifiConfiguration.Status.CURRENT) {

                        //stop searching, the current configuration is the best we can get.
                            break;
                }
            }
        }
        }

        if (candidate != null) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("WifiConfiguration best Priority BSSID");
            }
            // The lookup cannot return null here, because the candidate was accepted only if its
            // BSSID was a key in the map.
            candidateAP = mBssidToScanResult.get(candidate.BSSID);
            setLikelyNetworkValues(candidateAP);
        }
    }

    /**
     * A null BSSID is ignored. After clearStateData any BSSID differs from the empty string, so
     * the first BSSID seen also calls doWL19.
     */
    private void checkForMacStringChanges(String newMacAddr) {
        if ((newMacAddr != null) &&
            (newMacAddr.compareTo(mLastMacAddrString) != 0)) {
            // This must come before the assignment below, because doWL19 clears mLastMacAddrString
            // and replaces mLikelyMacAddr with a zeroed array; reversing the order would wipe the
            // new address.
            doWL19("API reported mac change");
            //API told us a more definitive answer
            mLastMacAddrString = newMacAddr;
            // Converts into the array that clearStateData may just have replaced, so
            // mLikelyMacAddr holds the bytes of the new BSSID.
            convertMacStringToBytes(mLikelyMacAddr, mLastMacAddrString);
        }
    }

    /**
     * Refreshes the guess of the access point from WifiInfo. It prefers the scan result that
     * matches the supplicant's BSSID, and otherwise falls back to the best configured network that
     * is visible in the scan.
     */
    private void guessAtBSSID()
    {
        WifiInfo info = getWifiManager().getConnectionInfo();

        if (info == null) {
            return;
        }
        //What the supplicant believes the BSSID is
        String apiBssid = info.getBSSID();

        // at least grab some of the information we can.
        setLikelyNetworkValues(info);

        // Without a BSSID, only the SSID and channel from WifiInfo are updated. When a BSSID
        // change clears them, the scan result or findHighestPriority fills them again, or they
        // stay empty if neither matches.
        if (apiBssid != null) {
            updateScanResults();
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("WifiInfo knows the Bssid");
            }
            checkForMacStringChanges(apiBssid);
            if (mBssidToScanResult.containsKey(apiBssid)) {

                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("found WifiInfo Bssid");
                }
                setLikelyNetworkValues(mBssidToScanResult.get(apiBssid));
            } else {
                //What the supplicant believes is connected isn't in the scan result list.
                //Pick the best configured one.
                findHighestPriority();
            }
        }
    }

    /**
     * INVALID here means "ask the platform". The access point is re-guessed before the state is
     * converted, so any metric submitted by handleStateChange carries fresh values.
     */
    private void handleSuppState(SupplicantState suppState) {
        synchronized(this) {
            byte wifiState;

            // If WifiInfo is unavailable the state stays INVALID, which converts to UNKNOWN unless
            // the radio is disabled.
            if (suppState == SupplicantState.INVALID) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("handleSuppState retrieving supplicant state from API");
                }
                WifiInfo info = getWifiManager().getConnectionInfo();
                if (info != null) {
                    suppState = info.getSupplicantState();
                }
            }

            //supplicant state change, match the BSSID with
            //a scan result to figure out the most likely AP.
            guessAtBSSID();

            //convert the state
            wifiState = convertSupplicantState(suppState);
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("new supplicant state: " + suppState.name());
            }

            //catch transitions of interest
            if (wifiState != currentState) {
                //handle metric transitions.
                handleStateChange(currentState, wifiState);
            }

            //remember the state reached for later transitions
            currentState = wifiState;

            // Retries a traffic baseline that was unavailable at WL15 time.
            if (mIsConnected) {
                checkForTrafficInit();
            }
        }
    }

    /**
     * Handles NETWORK_STATE_CHANGED broadcasts, using the detailed network state to drive
     * mIsConnected and then re-evaluating the supplicant state.
     */
    private void onStateChange(Intent intent)
    {
        synchronized(this) {
            NetworkInfo nwInfo = null;

            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logd("State Change Intent: " + intent.toString());
            }

            nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (nwInfo != null) {
                if (nwInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    // A DISCONNECTED broadcast while already disconnected is ignored; otherwise
                    // the flag is cleared so that COMPLETED stops mapping to AUTHENTICATED.
                    if (mIsConnected) {
                        mIsConnected = false;
                        handleSuppState(SupplicantState.INVALID);
                    }
                    return;
                } else {
                    //refresh the network values so we don't work on old state.
                    guessAtBSSID();

                    // The flag must be set before the re-evaluation, because
                    // convertSupplicantState reads it for COMPLETED.
                    if (nwInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        mIsConnected = true;
                        //force a measurement now that we know we are connected
                        handleSuppState(SupplicantState.INVALID);
                        // A fallback success report; it does nothing if the re-evaluation already
                        // submitted WL15, since that cleared mNeedWL15.
                        doWL15("Success", true);
                        return;
                    }
                }
            }

            // Reached for any other detailed state, or when the broadcast has no NetworkInfo.
            handleSuppState(SupplicantState.INVALID);
            return;
        }
    }

    /**
     * Builds WL18 from at most the 15 strongest scan results, because mScanList is sorted
     * strongest first. Example: 20 results give 15 entries, 3 results give 3, and no results give
     * an empty array.
     */
    private void populateWL18()
    {
        synchronized(this) {
            updateScanResults();
            int max = Math.min(15, mScanList.size());
            ArrayList<WL18.bssInfo> bssInfoArray = new ArrayList<>(max);

            for (int i = 0; i < max; ++i) {
                byte rssi;
                ScanResult info = mScanList.get(i);
                int level;
                WL18.bssInfo currentBssInfo = new WL18.bssInfo();

                currentBssInfo.setSsid(info.SSID);
                convertMacStringToBytes(currentBssInfo.getBssId(), info.BSSID);
                currentBssInfo.setCapabilities(info.capabilities);
                currentBssInfo.setChanFromFreq(info.frequency);

                //map the signal into 16 levels
                level = WifiManager.calculateSignalLevel(info.level, 16);

                // calculateSignalLevel with 16 levels should return 0..15; anything else is
                // encoded as 0xFF.
                if ((level < 0) || (level > 15)) {
                    rssi = (byte)0xFF; //out of range, so set to unknown
                } else {
                    rssi = (byte)level;
                }
                currentBssInfo.setRssi(rssi);

                bssInfoArray.add(currentBssInfo);

                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logd("WL18 metric encoding: " + info.toString());
                }
            }

            //and save the result
            mWL18.setBssInfo(bssInfoArray.toArray(new WL18.bssInfo[bssInfoArray.size()]));
        }
    }

    /**
     * Only a change of the platform Wi-Fi state triggers re-evaluation, which keeps repeated
     * broadcasts from re-running the transition logic.
     */
    private void updateWifiState(int newConnectionState) {
        if (newConnectionState != mConnectionState) {
            mConnectionState = newConnectionState;
            handleSuppState(SupplicantState.INVALID);
        }
    }

    private void updateScanResults()
    {
        synchronized(this) {
            // Both collections are emptied first, so a failure below leaves them empty rather than
            // stale.
            mBssidToScanResult.clear();
            mScanList.clear();
            try {
                //we need to make copies of this data, so the original is free
                //to change underneath us.
                WifiScanner wifiScanner = (WifiScanner) mContext.getApplicationContext().getSystemService("wifiscanner");
                List<ScanResult> results = wifiScanner.getSingleScanResults();
                // Any exception, including a null result list or a missing scanner service, is
                // caught below and leaves both collections empty.
                mScanList = new ArrayList<>(results);

                final Comparator comp = new ScanResultComparator();
                // reverseOrder puts the strongest signal first, which populateWL18 relies on when
                // it takes the first 15 entries.
                Collections.sort(mScanList, Collections.reverseOrder(comp));

                //Index the scan results by BSSID
                mBssidToScanResult.clear();
                for (ScanResult result : emptyIfNull(mScanList)) {
                    // For a duplicate BSSID, the later and weaker entry overwrites the earlier one
                    // in the index.
                    mBssidToScanResult.put(result.BSSID, result);
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logd("WL18 Scan Saw: " + result.BSSID);
                    }
                }
            } catch (Exception e) {
                mBssidToScanResult.clear();
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.loge("WL18 ScanResults exception", e);
                }
            }
        }
    }

    /**
     * Returns ": " plus the Wi-Fi NetworkInfo reason, or "" when there is no Wi-Fi network or no
     * reason. Example: reason "x" gives ": x".
     */
    private String findDisassociationReason() {
        NetworkInfo wifiNwInfo;

        String reasonStr = "";
        wifiNwInfo = getWifiNetworkInfo();
        if (wifiNwInfo != null) {
            String reason = wifiNwInfo.getReason();
            if (reason != null) {
                reasonStr = ": " + reason;
            }
        }

        return reasonStr;
    }

    private WifiManager getWifiManager()
    {
        return (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns the first Wi-Fi network in getAllNetworks order, or null when there is none.
     */
    private NetworkInfo getWifiNetworkInfo()
    {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo info = connManager.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The code treats -1 from these counters as unavailable.
     */
    private long getWifiRxBytes()
    {
        return TrafficStats.getRxBytes(WIFI_IFACE);
    }

    private long getWifiTxBytes()
    {
        return TrafficStats.getTxBytes(WIFI_IFACE);
    }

    /**
     * Logs, then delegates to ConvertMacStringToBytes with the target array and the BSSID text.
     */
    private void convertMacStringToBytes(byte[] bytes, String macString)
    {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logd("convertMacStringToBytes: " + macString);
        }
        ConvertMacStringToBytes.convert(bytes, macString);
    }
}
