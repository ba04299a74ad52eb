package com.android.server.am;

import android.content.pm.ResolveInfo;

class OpBroadcastDelayStartProcessStrategy {

    private static final String TAG = "OpBroadcastDelayStartProcessStrategy";

    private static class SingletonHoler {
        private static OpBroadcastDelayStartProcessStrategy instance = new OpBroadcastDelayStartProcessStrategy();
    }

    private OpBroadcastDelayStartProcessStrategy() {
    }

    public static OpBroadcastDelayStartProcessStrategy getInstance() {
        return SingletonHoler.instance;
    }

    /**
     * Starting at nextReceiver, receivers whose process has no record or no thread are moved to
     * the end of the list, keeping their order; the receivers with a running process come first.
     */
    public void adjustIfAppNotExist(ActivityManagerService ams, BroadcastRecord broadcastRecord, int numReceivers) {

        for (int i = broadcastRecord.nextReceiver; i < numReceivers; i++) {

            Object target = broadcastRecord.receivers.get(i);
            ProcessRecord curApp = null;
            if (target instanceof BroadcastFilter) {
                curApp = ((BroadcastFilter) target).receiverList.app;
            } else {
                // A receiver that is not a BroadcastFilter is cast to a ResolveInfo, and its
                // process is looked up by name and uid.
                ResolveInfo info = (ResolveInfo) target;
                String targetProcess = info.activityInfo.processName;
                curApp = ams.getProcessRecordLocked(targetProcess, info.activityInfo.applicationInfo.uid);
            }
            if (curApp == null || curApp.getThread() == null) {
                broadcastRecord.receivers.remove(i);
                broadcastRecord.receivers.add(target);
                i--; // the next receiver moved into slot i; the moved one is not visited again
                numReceivers--;
                Slogger.debug(TAG, "adjustIfAppNotExist");
            }
        }
    }
}
