/*
 * Reorders the pending receivers of a broadcast so that receivers in favored apps get the
 * broadcast first, and tags each receiver's application info with queue flags along the way.
 * processOrderedBroadcastForPriorityLocked sorts the not-yet-delivered part of a BroadcastRecord
 * in place into four tiers: top, high-use, system and other. It skips SMS_RECEIVED, because
 * adjustReceiverListForSMS has already built a new list with system receivers ahead of the rest.
 * Both paths reorder only when OPVIPBroadcastController reports the priority strategy as enabled.
 * Both classify apps through the shared OPIntelligentBroadcastManager instance.
 */
package com.android.server.am;

import android.content.Intent;
import android.content.pm.ApplicationInfoExt;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state because the tier lists are locals, so the one instance can serve every
 * call.
 */
class OpBroadcastPriorityStrategy {
    private static final String TAG = "OpBroadcastPriorityStrategy";

    private OpBroadcastPriorityStrategy() {
    }

    /**
     * Lazy holder: the instance is created the first time getInstance touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHoler {
        private static OpBroadcastPriorityStrategy instance =
                new OpBroadcastPriorityStrategy();
    }

    public static OpBroadcastPriorityStrategy getInstance() {
        return SingletonHoler.instance;
    }

    /**
     * Delegates directly to the Locked variant and takes no lock of its own.
     */
    public List adjustReceiverListForSMS(List registeredReceivers, Intent intent) {
        return adjustReceiverListForSMSLocked(registeredReceivers, intent);
    }

    /**
     * Rewrites r.receivers from r.nextReceiver up to, but not including, ALL_BROADCAST, so
     * ALL_BROADCAST must not exceed the list size. Receivers before nextReceiver keep their
     * positions.
     */
    public void processOrderedBroadcastForPriorityLocked(ActivityManagerService mService,
            BroadcastRecord r, int ALL_BROADCAST) {

        if (null == r) {
            return;
        }

        // SMS receivers are ordered in adjustReceiverListForSMS
        if (r != null && r.intent != null &&
                "android.provider.Telephony.SMS_RECEIVED".equals(r.intent.getAction())) {
            return;
        }
        // Read once, so the classification loop and the later rewrite act on the same setting.
        boolean enablePriorityStrategy = OPVIPBroadcastController.isEnablePriorityStrategy();

        List topPriorityList = new ArrayList();
        List highPriorityList = new ArrayList();
        List middlePriorityList = new ArrayList();
        List lowPriorityList = new ArrayList();
        // Queue flags are updated for each receiver whose app info resolves, even when the
        // strategy is off. Only the tier sorting depends on the setting.
        for (int i = r.nextReceiver; i < ALL_BROADCAST; i++) {
            Object nextReceiver = r.receivers.get(i);
            ProcessRecord receiverApp = null;
            if (nextReceiver instanceof BroadcastFilter) {
                BroadcastFilter filter = (BroadcastFilter) nextReceiver;
                receiverApp = filter.receiverList.app;
            } else {
                // For a manifest receiver, if the process lookup yields null, receiverApp stays
                // null and the receiver falls into the low tier.
                ResolveInfo info = (ResolveInfo) nextReceiver;
                String targetProcess = info.activityInfo.processName;
                receiverApp = mService.getProcessRecordLocked(targetProcess,
                        info.activityInfo.applicationInfo.uid);
            }
            if (receiverApp != null && receiverApp.info != null) {
                boolean isApp = OPIntelligentBroadcastManager.getInstance().isSystemApp(receiverApp.info);
                OPIntelligentBroadcastManager.getInstance().updateQueueFlag(isApp, receiverApp.info);
            }
            // Tiers are tested in order, so an app that is both top and system goes to the top
            // list. Within each tier, receivers keep their original relative order.
            if (enablePriorityStrategy) {
                if (receiverApp != null && receiverApp.info != null) {
                    if (OPIntelligentBroadcastManager.getInstance().isTopApp(receiverApp.info.packageName)) {
                        topPriorityList.add(nextReceiver);
                   } else if (OPIntelligentBroadcastManager.getInstance().isHighUsedApp(
                            receiverApp.info.packageName)) {
                        highPriorityList.add(nextReceiver);
                   } else if (OPIntelligentBroadcastManager.getInstance().isSystemApp(receiverApp.info)) {
                        middlePriorityList.add(nextReceiver);
                   } else {
                        lowPriorityList.add(nextReceiver);
                    }
                } else {
                    lowPriorityList.add(nextReceiver);
                }
            }
        }

        // With the strategy off, the tier lists stay empty and the receiver list is left
        // untouched.
        if (!enablePriorityStrategy) return;

        Slogger.debug(TAG, "processOrderedBroadcastForPriorityLocked adjust receiver for: "
                +r.intent.getAction());

        if (Slogger.debugBroadcast) {
            Slogger.debug(TAG, " =================start==================");
            printList("topList", topPriorityList);
            printList("highUsedList", highPriorityList);
            printList("systemList", middlePriorityList);
            printList("otherList", lowPriorityList);
            Slogger.debug(TAG, " =================end==================");
        }

        // Together the four tiers hold exactly the ALL_BROADCAST minus nextReceiver entries that
        // were scanned, so replacing slot by slot refills that range without changing the list
        // size. Example: with nextReceiver 0 and receivers [A other, B system, C top], the tiers
        // are top [C], middle [B], low [A], and slots 0, 1 and 2 become C, B and A.
        int index = r.nextReceiver;
        for (Object temp : topPriorityList) {
            r.receivers.remove(index);
            r.receivers.add(index, temp);
            index++;
        }
        for (Object temp : highPriorityList) {
            r.receivers.remove(index);
            r.receivers.add(index, temp);
            index++;
        }
        for (Object temp : middlePriorityList) {
            r.receivers.remove(index);
            r.receivers.add(index, temp);
            index++;
        }
        for (Object temp : lowPriorityList) {
            r.receivers.remove(index);
            r.receivers.add(index, temp);
            index++;
        }
        topPriorityList.clear();
        highPriorityList.clear();
        middlePriorityList.clear();
        lowPriorityList.clear();
    }

    /**
     * Returns the input list unchanged for a null intent, a null list, any action other than
     * SMS_RECEIVED, or a disabled strategy. Otherwise it returns a new list with system receivers
     * first and the others after, each group in its original order.
     */
    protected List adjustReceiverListForSMSLocked(List registeredReceivers, Intent intent) {
        if (intent == null || registeredReceivers == null) {
            return registeredReceivers;
        }

        List resultList = null;
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            boolean enablePriorityStrategy = OPVIPBroadcastController.isEnablePriorityStrategy();
            List systemSMSList = new ArrayList();
            List otherSMSList = new ArrayList();
            resultList = new ArrayList();
            // An entry counts as system when the manager classifies its app as a system app, or
            // when sSetSystemapp is set and its package equals a fixed package name.
            for (Object temp : registeredReceivers) {
                if (temp instanceof ResolveInfo) {
                    ResolveInfo ri = (ResolveInfo) temp;

                    // An entry whose application info cannot be reached is treated as non-system
                    // and gets no queue flag.
                    if (null == ri || null == ri.activityInfo || null == ri.activityInfo.applicationInfo) {
                        if (enablePriorityStrategy) {
                            otherSMSList.add(ri);
                        }
                    } else if (OPIntelligentBroadcastManager.getInstance().isSystemApp(ri.activityInfo.applicationInfo) ||
                            (OPVIPBroadcastController.sSetSystemapp && "com.example.systemreceiversms".equals(ri.activityInfo.applicationInfo.packageName))) {
                        if (enablePriorityStrategy) {
                            systemSMSList.add(ri);
                        }
                        // System receivers get queue flag 8 and the others get 16, whether or not
                        // the strategy is enabled.
                        ApplicationInfoExt.of(ri.activityInfo.applicationInfo).addQueueFlags(8);
                    } else {
                        if (enablePriorityStrategy) {
                            otherSMSList.add(ri);
                        }
                        ApplicationInfoExt.of(ri.activityInfo.applicationInfo).addQueueFlags(16);
                    }
                } else if (temp instanceof BroadcastFilter) {
                    BroadcastFilter bf = (BroadcastFilter) temp;

                    if (null == bf || null == bf.receiverList || null == bf.receiverList.app
                            || null == bf.receiverList.app.info) {
                        if (enablePriorityStrategy) {
                            otherSMSList.add(bf);
                        }
                    } else  if (OPIntelligentBroadcastManager.getInstance().isSystemApp(bf.receiverList.app.info) ||
                            (OPVIPBroadcastController.sSetSystemapp && "com.example.systemreceiversms".equals(bf.receiverList.app.info.packageName))) {
                        if (enablePriorityStrategy) {
                            systemSMSList.add(bf);
                        }
                        ApplicationInfoExt.of(bf.receiverList.app.info).addQueueFlags(8);
                    } else {
                        if (enablePriorityStrategy) {
                            otherSMSList.add(bf);
                        }
                        ApplicationInfoExt.of(bf.receiverList.app.info).addQueueFlags(16);
                    }
                }
            }
            if (enablePriorityStrategy) {
                // System receivers go first, then the rest
                for (Object temp : systemSMSList) {
                    resultList.add(temp);
                }
                for (Object temp : otherSMSList) {
                    resultList.add(temp);
                }
                Slogger.debug(TAG, "adjustReceiverListSMSLocked for SMS_RECEIVED_ACTION");
                if (Slogger.debugBroadcast) {
                    printList("sms", resultList);
                }
            } else {
                // With the strategy disabled, the caller's list is returned and the empty
                // resultList built above is dropped.
                resultList = registeredReceivers;
            }
        } else {
            resultList = registeredReceivers;
        }

        return resultList;
    }

    /**
     * Logs the list name, then each entry's toString on its own line, so every entry must be
     * non-null.
     */
    private void printList(String listName, List list) {
        Slogger.debug(TAG, listName + ": ");
        for (int i = 0; i < list.size(); i++) {
            Slogger.debug(TAG, list.get(i).toString() + "\t");
        }
    }
}
