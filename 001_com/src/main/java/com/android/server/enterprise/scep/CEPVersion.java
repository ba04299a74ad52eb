/*
 * Maps the enterprise SDK version reported at runtime to a CEP version string, and can publish
 * that string as a system property. getVersion compares the SDK enum's ordinal against four
 * thresholds in ascending order, so the first threshold the version falls below decides the
 * result. Any exception while querying the SDK gives "N/A". writeVersionInProperties calls
 * getVersion twice, once for the log and once for the property, so each call queries the SDK
 * separately.
 */
package com.android.server.enterprise.scep;

import android.os.SystemProperties;
import android.util.Log;

import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.EnterpriseKnoxManager.EnterpriseKnoxSdkVersion;

public class CEPVersion {
    private static final String KNOX_CEP_VERSION_2_0_1 = "2.0.1";
    private static final String KNOX_CEP_VERSION_2_1_0 = "2.1.0";
    private static final String KNOX_CEP_VERSION_2_1_1 = "2.1.1";
    private static final String KNOX_CEP_VERSION_2_2_0 = "2.2.0";
    private static final String KNOX_CEP_VERSION_NOT_AVAILABLE = "N/A";
    private static final String PROP_KNOX_CEP_VERSION = "net.knoxscep.version";
    private static final String TAG = "CEPVersion";
    private static final String KNOX_CEP_NUMBER = "1";

    /**
     * Always returns the constant "1", whatever the SDK version is.
     */
    public static String getNumber() {
        return KNOX_CEP_NUMBER;
    }

    public static String getVersion() {
        try {
            final EnterpriseKnoxSdkVersion version = EnterpriseKnoxManager.getInstance().getVersion();

            // This chain depends on enum declaration order, with ordinals rising with each SDK
            // release. For example, a version declared between 2.7 and 2.7.1 fails the first two
            // checks and passes the third, so it gives "2.1.0". Any version at or after 2.8 falls
            // through to "2.2.0".
            if (version.ordinal() < EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_1.ordinal()) {
                return KNOX_CEP_VERSION_NOT_AVAILABLE;
            }

            if (version.ordinal() < EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_7.ordinal()) {
                return KNOX_CEP_VERSION_2_0_1;
            }

            if (version.ordinal() < EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_7_1.ordinal()) {
                return KNOX_CEP_VERSION_2_1_0;
            }

            if (version.ordinal() < EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_8.ordinal()) {
                 return KNOX_CEP_VERSION_2_1_1;
            }

            return KNOX_CEP_VERSION_2_2_0;
        }catch (NullPointerException e2) {
            e2.printStackTrace();
            Log.i(TAG, "CEPVersion Exception : " + e2.getMessage());
            return KNOX_CEP_VERSION_NOT_AVAILABLE;
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            Log.i(TAG, "CEPVersion Exception : " + e1.getMessage());
            return KNOX_CEP_VERSION_NOT_AVAILABLE;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "CEPVersion Exception : " + e.getMessage());
            return KNOX_CEP_VERSION_NOT_AVAILABLE;
        }
    }

    public static void writeVersionInProperties() {
        Log.d(TAG, "writeVersionInProperties : " + getVersion());
        SystemProperties.set(PROP_KNOX_CEP_VERSION,getVersion());
    }
}
