/*
 * Routes each binder call to a per-rule-type core chosen by index and persists every core's policy
 * into one XML file. The constructor starts a handler thread, builds the helper services and
 * creates the cores; systemReady must then be called once the connectivity service is up. Cores
 * reach the shared context, handler, two locks and helpers through package-private accessors.
 * Policy writes happen under the second lock, including the one the handler makes after a factory
 * reset. Server info and usage queries skip the cores and go straight to their helper services.
 */
package com.android.server.net;

import android.content.Context;
import android.net.IConnectivityManager;
import android.net.INetworkStatsService;
import android.net.IUrspAppListener;
import android.net.IUrspManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.ServiceManager;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.IndentingPrintWriter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlSerializer;

/**
 * The URSP service ("ursp"): one core per rule type (0 MDO, 1 FOC) holds that type's mode and
 * rules; the service hands each call to its core and writes all cores' policies to one file.
 */
public class UrspService extends IUrspManager.Stub {
    private static final String TAG = "UrspService";
    /**
     * The message's arg1 carries the rule type, which is only logged. Every such message leads to
     * a rewrite of the whole policy file.
     */
    private static final int MSG_FACTORY_RESET = 10005;

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Handed to the cores through getPolicyLocked.
     */
    private final Object mPolicyLock = new Object();
    /**
     * Guards writePolicy; the reset handler takes it before writing.
     */
    private final Object mPoliciesSecondLock = new Object();
    private final AtomicFile mPolicyFile;
    private final UrspConnectivityController mConnectivityController;
    private final UrspNetworkManagementService mNetworkManagementService;
    private final UrspNetworkStatsService mNetworkStatsService;
    private final UrspOperatorService mOperatorService;
    /**
     * Indexed by rule type: 0 is the MdoCore and 1 is a plain UrspCore.
     */
    private final UrspCore[] mCores;

    public UrspService(Context context, INetworkManagementService networkManager,
            INetworkStatsService networkStats) {
        mContext = context;
        HandlerThread thread = new HandlerThread(TAG);
        // The thread must be started first, because getLooper returns null for a thread that is
        // not alive.
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FACTORY_RESET) {
                    Log.d(TAG, "factory reset of rule type " + msg.arg1 + " done");
                    synchronized (mPoliciesSecondLock) {
                        writePolicy();
                    }
                }
            }
        };
        // Uses the program.root system property as a prefix when it is set; otherwise the path is
        // /data/system/ursp_policy.xml.
        mPolicyFile = new AtomicFile(new File(System.getProperty("program.root", "") + "/data/system/ursp_policy.xml"));
        mConnectivityController = new UrspConnectivityController(context);
        mNetworkManagementService = new UrspNetworkManagementService(context, networkManager);
        mNetworkStatsService = new UrspNetworkStatsService(context, networkStats);
        mOperatorService = new UrspOperatorService(context);
        // The array order fixes the rule-type indices and also the order in which the cores appear
        // in the policy file and the dump.
        mCores = new UrspCore[] { new MdoCore(this), new UrspCore(this) };
    }

    public void systemReady() {
        // The connectivity manager is bound before any core's systemReady runs. The cores then
        // start in index order.
        mConnectivityController.bindConnectivityManager(getConnectivityManager());
        for (UrspCore core : mCores) {
            core.systemReady();
        }
    }

    Context getContext() {
        return mContext;
    }

    Handler getHandler() {
        return mHandler;
    }

    Object getPolicyLocked() {
        return mPolicyLock;
    }

    Object getPoliciesSecondLocked() {
        return mPoliciesSecondLock;
    }

    UrspConnectivityController getUrspConnectivityController() {
        return mConnectivityController;
    }

    UrspNetworkManagementService getUrspNetworkManagementService() {
        return mNetworkManagementService;
    }

    IConnectivityManager getConnectivityManager() {
        // Looked up from ServiceManager on every call rather than cached.
        return IConnectivityManager.Stub.asInterface(ServiceManager.getService(Context.CONNECTIVITY_SERVICE));
    }

    String getPackageNameForUid(int uid) {
        // PackageManager returns null for a uid with no package.
        return mContext.getPackageManager().getNameForUid(uid);
    }

    /** Reports a rule change (type 1-6, see MdoCore) to the big-data log. */
    void sendBigData(int type, int uid) {
        // Only writes a log line; nothing else receives the report.
        Log.i(TAG, "bigdata type=" + type + " uid=" + uid);
    }

    /** Writes every core's policy; callers hold getPoliciesSecondLocked(). */
    void writePolicy() {
        // Stays null if startWrite throws, which is why the catch block checks it before calling
        // failWrite.
        FileOutputStream fos = null;
        try {
            fos = mPolicyFile.startWrite();
            XmlSerializer out = Xml.newSerializer();
            out.setOutput(fos, StandardCharsets.UTF_8.name());
            out.startDocument(null, true);
            out.startTag(null, "ursp-policy");
            for (UrspCore core : mCores) {
                // Each core appends its own elements to the shared serializer inside the single
                // ursp-policy root.
                core.writePolicy(fos, out);
            }
            out.endTag(null, "ursp-policy");
            out.endDocument();
            // AtomicFile replaces the old file only here. On failure, failWrite drops the partial
            // file and the previous policy stays.
            mPolicyFile.finishWrite(fos);
        } catch (IOException e) {
            Log.e(TAG, "fail to write policy file", e);
            if (fos != null) {
                mPolicyFile.failWrite(fos);
            }
        }
    }

    private UrspCore core(int ruleType) {
        // A rule type outside 0..1 gets a fresh UrspCore that is not kept. For example, rule type
        // 2 or -1 acts on an object that writePolicy and dump never see, and each such call gets a
        // new one.
        return ruleType >= 0 && ruleType < mCores.length ? mCores[ruleType] : new UrspCore(this);
    }

    @Override
    public void setUrspMode(int ruleType, boolean enabled) {
        core(ruleType).setUrspMode(enabled);
    }

    @Override
    public boolean getUrspMode(int ruleType) {
        return core(ruleType).getUrspMode();
    }

    @Override
    public int getUrspNetId(int ruleType) {
        return core(ruleType).getUrspNetId();
    }

    @Override
    public void setUrspRule(int ruleType, boolean apply, int uid) {
        core(ruleType).setUrspRule(apply, uid);
    }

    @Override
    public void setUrspRules(int ruleType, boolean apply, int[] uids) {
        core(ruleType).setUrspRules(apply, uids);
    }

    @Override
    public boolean isUrspRuleEnabled(int ruleType, int uid) {
        return core(ruleType).isUrspRuleEnabled(uid);
    }

    @Override
    public int[] getAllUrspRule(int ruleType) {
        return core(ruleType).getAllUrspRule();
    }

    @Override
    public void setUrspBlackListUidRule(int ruleType, boolean apply, int uid) {
        core(ruleType).setUrspBlackListUidRule(apply, uid);
    }

    @Override
    public void clearUrspBlackListUidRule(int ruleType) {
        core(ruleType).clearUrspBlackListUidRule();
    }

    @Override
    public int[] getAllUrspBlackListUidsRule(int ruleType) {
        return core(ruleType).getAllUrspBlackListUidsRule();
    }

    @Override
    public void registerUrspAppListner(int ruleType, IUrspAppListener listener) {
        core(ruleType).registerUrspAppListner(listener);
    }

    @Override
    public void unregisterUrspAppListner(int ruleType, IUrspAppListener listener) {
        core(ruleType).unregisterUrspAppListner(listener);
    }

    @Override
    public void factoryReset(int ruleType) {
        core(ruleType).factoryReset();
    }

    @Override
    public String getServerInfo(int ruleType, String operator, String operatorData) {
        // Does not go through any core, so the rule type is passed on unchecked.
        return mOperatorService.getServerInfo(ruleType, operator, operatorData);
    }

    @Override
    public long getIntervalUsageForUrsp(int networkType, String subscriberId, int uid, long start,
            long end) {
        // Answered by the stats helper alone; no core is consulted.
        return mNetworkStatsService.getIntervalUsageForUrsp(networkType, subscriberId, uid, start, end);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // The dump args are ignored. Each core prints through a writer that indents by two spaces.
        IndentingPrintWriter fout = new IndentingPrintWriter(writer, "  ");
        for (UrspCore core : mCores) {
            core.dump(fout);
        }
    }
}
