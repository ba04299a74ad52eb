/*
 * Keeps one preferred SIM slot per admin in the enterprise storage table "DualSim_Policy", column
 * "PreferredSim", and applies a preference by making that slot's first subscription the default
 * data subscription. getPreferredSimSlot reads the slot in effect, and setPreferredSimSlot and
 * clearPreferredSimSlot both rely on it. When a slot is in effect, only the admin who stored it
 * may change or clear it; -1 means no preference. Both writers first run an owner-and-permission
 * check through a device manager that is fetched lazily. The admin lifecycle callbacks only log.
 */
package com.android.server.enterprise.dualsim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.dualsim.IDualSimPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DualSimPolicyService extends IDualSimPolicy.Stub implements EnterpriseServiceCallback {
    private static final String TAG = "DualSimPolicyService";
    public static final boolean D = true;
    private final Context mContext;
    private EnterpriseDeviceManager mEDM;
    private EdmStorageProvider mEdmStorageProvider;

    public DualSimPolicyService(Context context) {
        Log.d(TAG, "DualSimPolicy Constructor");
        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(mContext);
    }

    /**
     * Asks the device manager to check that the caller is the owner and an active admin holding
     * either of the two dual-SIM permissions; both callers discard the returned ContextInfo.
     */
    private ContextInfo enforceOwnerOnlyAndDualSimPermission(ContextInfo contextInfo) {
        return getEDM().enforceOwnerOnlyAndActiveAdminPermission(contextInfo, new ArrayList(Arrays.asList("android.permission.sec.MDM_DUAL_SIM", "com.samsung.android.knox.permission.KNOX_DUAL_SIM")));
    }

    /**
     * The system service is looked up on the first call and cached in mEDM; later calls reuse it.
     */
    private EnterpriseDeviceManager getEDM() {
        if (mEDM == null) {
            mEDM = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
        }
        return mEDM;
    }

    @Override
    public boolean clearPreferredSimSlot(ContextInfo cInfo) {
        enforceOwnerOnlyAndDualSimPermission(cInfo);
        boolean result = false;
        try {
            // getPreferredSimSlot never reads its argument, so null is passed and the result
            // covers every admin's stored value.
            int simSlot = getPreferredSimSlot(null);
            if (simSlot != -1) {
                // Only the admin whose row holds the slot in effect may reset it to -1. For
                // example, if uid 10050 stored slot 1, only caller uid 10050 gets true here. The
                // default data subscription is left as it was.
                int uid = mEdmStorageProvider.getAdminByField("DualSim_Policy", "PreferredSim", String.valueOf(simSlot));
                if (uid == cInfo.mCallerUid) {
                    result = mEdmStorageProvider.putInt(cInfo.mCallerUid, "DualSim_Policy", "PreferredSim", -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getPreferredSimSlot(ContextInfo cInfo) {
        try {
            // Holds one stored value per admin row.
            List<Integer> simSlot = mEdmStorageProvider.getIntList("DualSim_Policy", "PreferredSim");
            if (simSlot != null && !simSlot.isEmpty()) {
                Iterator<Integer> it = simSlot.iterator();
                while (it.hasNext()) {
                    Integer simSlotV = it.next();
                    // -1 entries mean a cleared preference and are skipped; the first other value
                    // wins, so [-1, 1, 0] yields 1.
                    if (simSlotV.intValue() != -1) {
                        return simSlotV.intValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void notifyToAddSystemService(String name, IBinder service) {
    }

    @Override
    public void onAdminAdded(int uid) {
        Log.d(TAG, "onAdminAdded");
    }

    @Override
    public void onAdminRemoved(int uid) {
        Log.d(TAG, "onAdminRemoved");
    }

    @Override
    public void onPreAdminRemoval(int uid) {
        Log.d(TAG, "onPreAdminRemoval");
    }

    @Override
    public boolean setPreferredSimSlot(ContextInfo cInfo, int simSlot) {
        enforceOwnerOnlyAndDualSimPermission(cInfo);
        // Slots 0 and 1 must have a subscription. Other values skip this check and are stored as
        // given, with no data switch.
        if ((simSlot == 0 || simSlot == 1) && !hasSubId(simSlot)) {
            return false;
        }
        boolean result = false;
        // Read outside the try, so the slot in effect is known before any write.
        int currentSlot = getPreferredSimSlot(null);
        try {
            if (currentSlot != -1) {
                // If another admin's slot is in effect, nothing is written and false is returned.
                int uid = mEdmStorageProvider.getAdminByField("DualSim_Policy", "PreferredSim", String.valueOf(currentSlot));
                if (uid == cInfo.mCallerUid) {
                    result = mEdmStorageProvider.putInt(cInfo.mCallerUid, "DualSim_Policy", "PreferredSim", simSlot);
                    if (result) {
                        if (simSlot == 0) {
                            switchNetworkCustomizer(0);
                        } else if (simSlot == 1) {
                            switchNetworkCustomizer(1);
                        }
                    }
                }
            } else {
                // No slot is in effect, so the caller's value is stored unconditionally.
                result = mEdmStorageProvider.putInt(cInfo.mCallerUid, "DualSim_Policy", "PreferredSim", simSlot);
                if (result) {
                    if (simSlot == 0) {
                        switchNetworkCustomizer(0);
                    } else if (simSlot == 1) {
                        switchNetworkCustomizer(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean hasSubId(int slot) {
        // A null or empty array means the slot has no subscription id.
        int[] subIds = SubscriptionManager.getSubId(slot);
        return subIds != null && subIds.length > 0;
    }

    /**
     * Sets the default data subscription to the first id of slot 0 or 1; any other value does
     * nothing. Within this class it is reached only after setPreferredSimSlot's hasSubId check for
     * the same slot.
     */
    public void switchNetworkCustomizer(int subid) {
        if (subid == 0) {
            int[] subscriptionId = SubscriptionManager.getSubId(0);
            SubscriptionManager subscriptionManager = SubscriptionManager.from(mContext);
            subscriptionManager.setDefaultDataSubId(subscriptionId[0]);
        } else if (subid == 1) {
            int[] subscriptionId2 = SubscriptionManager.getSubId(1);
            SubscriptionManager subscriptionManager2 = SubscriptionManager.from(mContext);
            subscriptionManager2.setDefaultDataSubId(subscriptionId2[0]);
        }
    }

    @Override
    public void systemReady() {
        Log.d(TAG, "systemReady");
    }
}
