package com.samsung.android.knox.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import java.io.File;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final String TAG = "KnoxCustomManagerService";
    private final Context mContext;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;

    @Override
    public int clearDexLoadingLogo() {
        enforceCustomDexPermission();
        long token = Binder.clearCallingIdentity();
        int returnValue = -1;
        try {
            File dexLogo = new File("/data/b2b");
            if (dexLogo.exists()) {
                setPermission(dexLogo);
                dexLogo = new File("/data/b2b/DexLogo.png");
                if (dexLogo.exists()) {
                    setPermission(dexLogo);
                    // A failed delete returns -1. An exception instead falls through to the shared
                    // restore with returnValue still -1.
                    if (!dexLogo.delete()) {
                        Binder.restoreCallingIdentity(token);
                        return -1;
                    }
                }
                returnValue = 0;
            } else {
                // A missing /data/b2b directory means there is no logo to clear, so this counts as
                // success.
                Binder.restoreCallingIdentity(token);
                return 0;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("clearDexLoadingLogo() failed");
            stringBuilder.append(e);
            Log.w(TAG, stringBuilder.toString());
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }

    @Override
    public int deleteHomeScreenPage(int index) {
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // A negative index is rejected with -50 before the launcher configuration is touched.
        if (index < 0) {
            Binder.restoreCallingIdentity(token);
            return -50;
        }
        int returnValue;
        try {
            returnValue = getLauncherConfigurationResult(this.mLauncherConfiguration.removePageFromHome(index));
        } catch (Exception e) {
            // The cause is kept in mPersistenceCause while the caller only receives -1.
            this.mPersistenceCause = e;
            returnValue = -1;
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }

    @Override
    public int dialEmergencyNumber(String phoneNumber) {
        int returnValue;
        enforceSystemPermission();
        // The caller's identity is cleared so that the call intent starts under this service's
        // identity; every path restores it before returning.
        long token = Binder.clearCallingIdentity();
        try {
            if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                // The checks run in a fixed order: no telephony gives -6, kiosk off gives -2, null
                // or empty number gives -40, and a non-emergency number gives -49.
                if (!getProKioskState()) {
                    returnValue = -2;
                } else if (phoneNumber == null || phoneNumber.length() == 0) {
                    returnValue = -40;
                } else if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                    StringBuilder number = new StringBuilder();
                    number.append("tel:");
                    number.append(phoneNumber);
                    Intent intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.parse(number.toString()));
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires
                    // when called from a non-activity Context such as this service.
                    intent.addFlags(268435456);
                    this.mContext.startActivity(intent);
                    returnValue = 0;
                } else {
                    returnValue = -49;
                }
            } else {
                returnValue = -6;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("dialEmergencyNumber() failed");
            stringBuilder.append(e);
            Log.w(TAG, stringBuilder.toString());
            returnValue = -1;
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }
}
