/*
 * Fills GNSS configuration Properties in place for the caller. initInstance stores the Context and
 * builds two helpers, and then loadProxyAPPConfig, loadSpecialCarrierConfig and loadLABConfig each
 * write into the Properties they are handed. The proxy helper can add a default NFW_PROXY_APPS
 * value. The carrier helper picks the SUPL host, port and version and the LPP profile from the
 * SIM's MCC/MNC, a feature flag and a boot property. Lab settings are passed to OpLabSettings.
 * initInstance must run first, because the load methods use the helpers and the carrier helper
 * reads system services through mContext.
 */
package com.ixlalor.android.server.location;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.OpFeatures;

import java.util.Properties;

public class OpGnssConfiguration implements IOpGnssConfiguration{
    private static final String TAG = "OpGnssConf";
    /**
     * Read once when the class loads; it only turns extra logging on or off and never changes
     * which properties are written.
     */
    private static boolean DEBUG_OP = Build.IS_DEBUGGABLE;

    private static final String CONFIG_SUPL_HOST = "SUPL_HOST";
    private static final String CONFIG_SUPL_PORT = "SUPL_PORT";
    private static final String CONFIG_C2K_HOST = "C2K_HOST";
    private static final String CONFIG_C2K_PORT = "C2K_PORT";
    private static final String CONFIG_SUPL_VER = "SUPL_VER";
    private static final String CONFIG_SUPL_ES = "SUPL_ES";
    private static final String CONFIG_LPP_PROFILE = "LPP_PROFILE";
    /**
     * The proxy helper writes the literal "NFW_PROXY_APPS" rather than this constant, so the two
     * strings must stay equal for callers reading with this key.
     */
    public static final String CONFIG_NFW_PROXY_APPS = "NFW_PROXY_APPS";
    private Context mContext;
    private GnssProxyAPPConfiguration mProxyAPPConfig;
    private GnssCarrierConfiguration mCarrierConfig;

    @Override
    public void initInstance(Context context) {
        // Must be set before loadSpecialCarrierConfig runs, because getMCCMNC reaches the
        // telephony service through this Context.
        mContext = context;
        mProxyAPPConfig = new GnssProxyAPPConfiguration();
        mCarrierConfig = new GnssCarrierConfiguration();
    }

    @Override
    public void loadProxyAPPConfig(Properties prop) {
        // Both load methods throw NullPointerException if initInstance has not created the helpers
        // yet.
        mProxyAPPConfig.load(prop);
    }

    @Override
    public void loadSpecialCarrierConfig(Properties prop) {
        mCarrierConfig.load(prop);
    }

    @Override
    public void loadLABConfig(Properties prop) {
        OpLabSettings.loadLabProperties(prop);
    }

    private class GnssProxyAPPConfiguration {
        private static final String LOCATION_ATTRIBUTION_APP = "com.ixlalor.carrierlocation";

        public void load(Properties prop) {
            loadProxyAPP(prop);
        }

        public void loadProxyAPP(Properties prop) {
            // Fall back to the default attribution app when none is configured and feature 234 is off
            String attrApp = prop.getProperty("NFW_PROXY_APPS");
            if(TextUtils.isEmpty(attrApp) && !OpFeatures.isSupport(new int[]{234})){
                prop.setProperty("NFW_PROXY_APPS", LOCATION_ATTRIBUTION_APP);
                if(DEBUG_OP){
                    Log.d("OpGnssConf", "op feature NFW_OTA_PATCH is defined, set attr app default");
                }
            }
        }
    }

    /**
     * An inner, non-static class, so getMCCMNC can use the outer mContext.
     */
    private class GnssCarrierConfiguration {
        private static final String SUPL_VER_2002 = "0x20002";
        private static final String SUPL_VER_2004 = "0x20004";

        private static final String SPRINT_SUPL_HOST = "supl2019.lbs.sprint.com";
        private static final String TMO_SUPL_HOST = "supl.geo.t-mobile.com";
        private static final String CHINA_SUPL_HOST = "supl.qxwz.com";
        private static final String GLOBAL_SUPL_HOST = "supl.google.com";

        private static final String DEFAULT_PORT = "7275";

        private static final String TMO_LPP = "2";
        private static final String DEFAULT_LPP = "3";
        public void load(Properties prop) {
            loadSUPLProperties(prop);
        }

        /**
         * Each branch sets its keys and returns, and any key a branch leaves alone keeps the value
         * prop already had. The China branch sets SUPL_VER, host and port but not LPP_PROFILE. The
         * default and null-SIM paths set host, port and LPP_PROFILE but not SUPL_VER.
         */
        private void loadSUPLProperties(Properties prop) {
            Log.d(TAG, "load supl carrier config");

            // Used only in the isTMOSim and isSprintSim branches, where it must equal "tmo" or
            // "sprint" exactly. An unset property gives "", which fails both checks.
            String carrier = SystemProperties.get("ro.boot.opcarrier");
            String mccmnc[] = getMCCMNC();
            // With no usable SIM code, the same values as the default path at the end are written.
            if(mccmnc == null || mccmnc.length < 2) {
                Log.d(TAG, "mccmnc is null, use global default one");
                prop.setProperty(CONFIG_SUPL_HOST, GLOBAL_SUPL_HOST);
                prop.setProperty(CONFIG_SUPL_PORT, DEFAULT_PORT);
                prop.setProperty(CONFIG_LPP_PROFILE, DEFAULT_LPP);
                return;
            }
            String mcc = mccmnc[0];
            String mnc = mccmnc[1];
            // checked before the other carriers, so MCC "460" gets these values whatever the
            // feature flags or boot property say.
            if(checkIsChina(mcc)){
                prop.setProperty(CONFIG_SUPL_VER, SUPL_VER_2002);
                prop.setProperty(CONFIG_SUPL_HOST, CHINA_SUPL_HOST);
                prop.setProperty(CONFIG_SUPL_PORT, DEFAULT_PORT);
                return;
            }else if(isTMOSim(mcc, mnc)){
                // A matching SIM is not enough: feature 73 must also be supported and the carrier
                // property must be "tmo". If not, control drops to the default settings below, so
                // the host becomes GLOBAL_SUPL_HOST and LPP_PROFILE becomes "3" instead of "2".
                boolean isTMODevice = OpFeatures.isSupport(new int[]{73}) && "tmo".equals(carrier);
                if(isTMODevice) {
                    Log.d(TAG, "tmo settings");
                    prop.setProperty(CONFIG_SUPL_VER, SUPL_VER_2002);
                    prop.setProperty(CONFIG_SUPL_HOST, TMO_SUPL_HOST);
                    prop.setProperty(CONFIG_SUPL_PORT, DEFAULT_PORT);
                    prop.setProperty(CONFIG_LPP_PROFILE, TMO_LPP);
                    return;
                }
            } else if(isSprintSim(mcc, mnc)){
                // Same rule as the isTMOSim branch, with "sprint" as the required carrier. A
                // failed check falls through to the default settings.
                boolean isSprintDevice= OpFeatures.isSupport(new int[]{73}) && "sprint".equals(carrier);
                if(isSprintDevice) {
                    Log.d(TAG, "sprint settings");
                    prop.setProperty(CONFIG_SUPL_VER, SUPL_VER_2002);
                    prop.setProperty(CONFIG_SUPL_HOST, SPRINT_SUPL_HOST);
                    prop.setProperty(CONFIG_SUPL_PORT, DEFAULT_PORT);
                    prop.setProperty(CONFIG_LPP_PROFILE, DEFAULT_LPP);
                    return;
                }
            }

            // Reached by every other SIM, and by a matching SIM on a device that fails the feature
            // or carrier check.
            Log.d(TAG, "default settings");
            prop.setProperty(CONFIG_SUPL_HOST, GLOBAL_SUPL_HOST);
            prop.setProperty(CONFIG_SUPL_PORT, DEFAULT_PORT);
            prop.setProperty(CONFIG_LPP_PROFILE, DEFAULT_LPP);
        }

        private String[] getMCCMNC() {
            CarrierConfigManager configManager = (CarrierConfigManager) mContext
                    .getSystemService(Context.CARRIER_CONFIG_SERVICE);
            // Uses the SIM of the default data subscription when its id is valid; otherwise it
            // uses the no-argument getSimOperator.
            int ddSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            TelephonyManager phone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String mccMnc;
            if (SubscriptionManager.isValidSubscriptionId(ddSubId)) {
                mccMnc = phone.getSimOperator(ddSubId);
            } else {
                mccMnc = phone.getSimOperator();
            }
            if (!TextUtils.isEmpty(mccMnc)) {
                if(DEBUG_OP){
                    Log.e(TAG, "SIM MCC/MNC is available: " + mccMnc);
                }
                // Codes shorter than five characters give null, and the caller then writes the
                // global defaults.
                if(mccMnc.length() < 5){
                    return null;
                }
                // A five-character code gets "0" appended. For example, "31026" becomes "310260",
                // which splits into mcc "310" and mnc "260". A six-character code is split as it
                // is.
                if(mccMnc.length() == 5){
                    mccMnc += "0";
                }
                String mcc = mccMnc.substring(0, 3);
                String mnc = mccMnc.substring(3, mccMnc.length());
                return new String[]{mcc, mnc};
            }
            return null;
        }

        private boolean isTMOSim(String mcc, String mnc) {
            if (mcc == null || TextUtils.isEmpty(mcc)) {
                return false;
            }
            if (mnc == null || TextUtils.isEmpty(mnc)) {
                return false;
            }
            final String TMOMCC = "310";
            // Matching uses exact strings, so only mcc "310" together with one of the listed
            // three-character MNCs returns true.
            if(!TMOMCC.equals(mcc)){
                return false;
            }

            boolean isTMOMNC = false;
            final String[] TMOMNCs = {
                    "160", "200", "210", "220", "230", "240",
                    "250", "260", "270", "310", "490", "660", "800"
            };
            for (String ele : TMOMNCs) {
                if (ele.equals(mnc)) {
                    isTMOMNC = true;
                    break;
                }
            }

            return isTMOMNC;
        }

        private boolean isSprintSim(String mcc, String mnc) {
            if (mcc == null || TextUtils.isEmpty(mcc)) {
                return false;
            }
            if (mnc == null || TextUtils.isEmpty(mnc)) {
                return false;
            }

            // Joins the parts and compares them with whole six-character codes. For example, mcc
            // "312" and mnc "530" give "312530", which matches.
            final String simMCCMNC = (new StringBuilder()).append(mcc).append(mnc).toString();
            final String[] MCCMNC = {"310120", "312530"};
            boolean isSprint = false;
            for(String ele : MCCMNC) {
                if(ele.equals(simMCCMNC)) {
                    isSprint = true;
                }
            }
            return isSprint;
        }

        private boolean checkIsChina(String mcc){
            boolean isChina = false;
            // True only for exactly "460"; null or any other value gives false.
            if(mcc != null && mcc.equals("460")) {
                isChina = true;
            }
            if(DEBUG_OP) {
                Log.d(TAG, "is china? " + isChina);
            }
            return isChina;
        }
    }
}
