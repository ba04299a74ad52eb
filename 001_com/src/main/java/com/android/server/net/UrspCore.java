/*
 * Supplies a base for URSP app-rule handling in which nearly every public method is an empty
 * default returning 0, false or null, to be replaced by a subclass. The UrspService passed to the
 * constructor is kept for those subclasses. sendUrspAppBroadcast is the one working helper: it
 * delivers a type and netId to each listener in a list the caller owns.
 */
package com.android.server.net;

import android.net.IUrspAppListener;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.util.IndentingPrintWriter;

import java.io.FileOutputStream;

import org.xmlpull.v1.XmlSerializer;

public class UrspCore {
    private static final String TAG = "UrspService_Core";

    protected UrspService mUrspService;

    public UrspCore(UrspService urspService) {
        mUrspService = urspService;
    }

    public void unregisterUrspAppListner(IUrspAppListener listener) {}

    public void registerUrspAppListner(IUrspAppListener listener) {}

    /**
     * Unlike the connectivity controller's broadcast, this method is not synchronized, so callers
     * must not broadcast on the same list concurrently. A nested beginBroadcast throws, and a
     * RemoteException from one listener is caught so the others are still notified.
     */
    protected void sendUrspAppBroadcast(RemoteCallbackList<IUrspAppListener> listener, int type, int netid) {
        int i;
        int count = listener.beginBroadcast();

        Log.d(TAG, "send broadcast. type=" +type + ", netid=" + netid +", length=" + count);
        for (i = 0; i < count; i++) {
            IUrspAppListener item = listener.getBroadcastItem(i);
            if (item != null) {
                try {
                    item.onUrspNetIdChanged(type, netid);
                } catch (RemoteException e) {
                    Log.d(TAG, "send broadcast exception ");
                    e.printStackTrace();
                }
            }
        }
        listener.finishBroadcast();
    }

    /**
     * With no rule tracking here, the default netId is 0.
     */
    public int getUrspNetId() {
        return 0;
    }

    public void setUrspNetId(int netId) {

    }

    public void setUrspMode(boolean enabled) {}

    public boolean getUrspMode() { return false; }

    /**
     * The send_broadcast flag lets an override apply a rule without notifying app listeners.
     */
    public void setUrspRule(boolean apply, int uid, boolean send_broadcast) {

    }

    public void setUrspRules(boolean apply, int[] uids) {

    }

    public boolean isUrspRuleEnabled(int uid) { return false; }

    /**
     * The default returns null, not an empty array, so callers must check for null.
     */
    public int[] getAllUrspRule() { return null; }

    public void setUrspRule(boolean apply, int uid) {

    }

    public void factoryReset() {

    }

    public void setUrspBlackListUidRule(boolean apply, int uid, boolean send_broadcast) {

    }

    public void setUrspBlackListUidRule(boolean apply, int uid) {

    }

    public void clearUrspBlackListUidRule() {

    }

    /**
     * Returns null by default, like getAllUrspRule.
     */
    public int[] getAllUrspBlackListUidsRule() { return null; }

    public void writePolicy(FileOutputStream fos, org.xmlpull.v1.XmlSerializer out) {}

    public void systemReady() {}

    public void dump(IndentingPrintWriter fout) {}
}
