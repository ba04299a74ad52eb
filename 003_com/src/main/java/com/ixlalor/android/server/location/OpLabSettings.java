/*
 * Holds a process-wide, lazily created set of lab test switches and applies lab overrides from
 * system properties onto a GNSS Properties object. Until init creates the singleton, isDisableMOLR
 * and isDisableDoze return false and loadLabProperties does nothing. The enable flag and the two
 * disable flags are read once, when the instance is built, so later changes to those three
 * properties are not seen. The override values are re-read on every loadLabProperties call. Every
 * switch and override is ignored unless persist.sys.gps.lab read as true at construction.
 */
package com.ixlalor.android.server.location;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.Properties;

public class OpLabSettings {
    private static final String TAG = "OpLabSettings";
    private static OpLabSettings.OpLabSettingsInternal mInstance = null;

    /**
     * Check and creation sit inside one synchronized method, so concurrent callers build one
     * instance, and repeated calls do nothing.
     */
    public static synchronized void init() {
        if (null == mInstance) {
            mInstance = new OpLabSettings.OpLabSettingsInternal();
            Log.w(TAG, "init");
        }
    }

    public static boolean isDisableMOLR() {
        if (null != mInstance) {
            return mInstance.isDisableMOLR();
        }

        return false;
    }

    public static boolean isDisableDoze() {
        if (null != mInstance) {
            return mInstance.isDisableDoze();
        }

        return false;
    }

    public static void loadLabProperties(Properties prop) {
        if (null != mInstance) {
            mInstance.loadLabProperties(prop);
        }
    }

    public static class OpLabSettingsInternal {
        private boolean mLabEnabled = false;

        private boolean mDisMOLR = false;
        private boolean mDisDoze = false;

        private static final String PRO_GPS_LAB = "persist.sys.gps.lab";
        private static final String PRO_LAB_DISMOLR = "persist.sys.gps.lab_disable_molr";
        private static final String PRO_DISABLE_DOZE = "persist.sys.gps.lab_disable_doze";

        private static final String PRO_GPS_LAB_LPP = "persist.sys.gps.lab_lpp";
        private static final String PRO_GPS_LAB_SLP_URL = "persist.sys.gps.lab_slp_url";
        private static final String PRO_GPS_LAB_SLP_PORT = "persist.sys.gps.lab_slp_port";
        private static final String PRO_GPS_LAB_SUPL_VER = "persist.sys.gps.lab_supl_ver";
        private static final String PRO_GPS_LAB_SUPL_ES = "persist.sys.gps.lab_supl_es";
        private static final String PRO_GPS_LAB_AGLO_PTL = "persist.sys.gps.lab_aglo_ptl";
        private static final String PRO_GPS_LAB_EMRG_PDN = "persist.sys.gps.lab_emerg_pdn";
        private static final String PRO_GPS_LAB_OTHERS = "persist.sys.gps.lab_others";

        private static final String CONFIG_SUPL_HOST = "SUPL_HOST";
        private static final String CONFIG_SUPL_PORT = "SUPL_PORT";
        private static final String CONFIG_C2K_HOST = "C2K_HOST";
        private static final String CONFIG_C2K_PORT = "C2K_PORT";
        private static final String CONFIG_SUPL_VER = "SUPL_VER";
        private static final String CONFIG_SUPL_ES = "SUPL_ES";
        private static final String CONFIG_LPP_PROFILE = "LPP_PROFILE";
        private static final String CONFIG_A_GLONASS_POS_PROTOCOL_SELECT = "A_GLONASS_POS_PROTOCOL_SELECT";
        private static final String CONFIG_USE_EMERGENCY_PDN_FOR_EMERGENCY_SUPL = "USE_EMERGENCY_PDN_FOR_EMERGENCY_SUPL";


        /**
         * SystemProperties.getBoolean returns the false default when a property is unset.
         */
        public OpLabSettingsInternal() {
            mLabEnabled = SystemProperties.getBoolean(PRO_GPS_LAB, false);
            mDisMOLR = SystemProperties.getBoolean(PRO_LAB_DISMOLR, false);
            mDisDoze = SystemProperties.getBoolean(PRO_DISABLE_DOZE, false);
        }

        /**
         * Logs at warn level on every check, so each accessor call and each load writes a line.
         */
        private boolean isLabEnabled() {
            Log.w(TAG, "isLabEnabled - " + mLabEnabled);
            return mLabEnabled;
        }

        public boolean isDisableMOLR() {
            if (isLabEnabled()) {
                return mDisMOLR;
            }

            return false;
        }

        public boolean isDisableDoze() {
            if (isLabEnabled()) {
                return mDisDoze;
            }

            return false;
        }

        /**
         * Order matters where keys overlap: loadOthers runs last, so an entry such as SUPL_HOST=h
         * in persist.sys.gps.lab_others replaces what loadSuplHostPort set.
         */
        public void loadLabProperties(Properties prop) {
            if (isLabEnabled()) {
                loadLPPProfile(prop);
                loadSuplHostPort(prop);
                loadSuplVersion(prop);
                loadSuplES(prop);
                loadAGlonassProtocol(prop);
                loadEmergencyPDN(prop);
                loadOthers(prop);
            }
        }

        /**
         * An unset property reads as an empty string, which leaves the existing LPP_PROFILE in
         * place; the loaders below follow the same rule for their own keys.
         */
        private void loadLPPProfile(Properties prop) {
            String slp = SystemProperties.get(PRO_GPS_LAB_LPP);

            if (!TextUtils.isEmpty(slp)) {
                Log.d(TAG, "LAB: set CONFIG_SUPL_LPP = " + slp);
                prop.setProperty(CONFIG_LPP_PROFILE, slp);
            }
        }

        /**
         * The literal "null" in lab_slp_url blanks both SUPL_HOST and SUPL_PORT and returns before
         * lab_slp_port is read. For example, url "null" with port "7276" ends with both keys
         * empty. Any other non-empty url replaces only the host, and the port is applied on its
         * own.
         */
        private void loadSuplHostPort(Properties prop) {
            String slp = SystemProperties.get(PRO_GPS_LAB_SLP_URL);
            if (!TextUtils.isEmpty(slp)) {
                Log.d(TAG, "LAB: set CONFIG_SUPL_HOST = " + slp);
                if ("null".equals(slp)) {
                    prop.setProperty(CONFIG_SUPL_HOST, "");
                    prop.setProperty(CONFIG_SUPL_PORT, "");
                    return;
                }

                prop.setProperty(CONFIG_SUPL_HOST, slp);
            }

            String port = SystemProperties.get(PRO_GPS_LAB_SLP_PORT);
            if (!TextUtils.isEmpty(port)) {
                Log.d(TAG, "LAB: set CONFIG_SUPL_PORT = " + port);
                prop.setProperty(CONFIG_SUPL_PORT, port);
            }
        }

        private void loadSuplVersion(Properties prop) {
            String suplVer = SystemProperties.get(PRO_GPS_LAB_SUPL_VER);
            if (!TextUtils.isEmpty(suplVer)) {
                Log.d(TAG, "LAB: set CONFIG_SUPL_VER = " + suplVer);
                prop.setProperty(CONFIG_SUPL_VER, suplVer);
            }

        }

        private void loadSuplES(Properties prop) {
            String suplES = SystemProperties.get(PRO_GPS_LAB_SUPL_ES);
            if (!TextUtils.isEmpty(suplES)) {
                Log.d(TAG, "LAB: set CONFIG_SUPL_ES = " + suplES);
                prop.setProperty(CONFIG_SUPL_ES, suplES);
            }

        }

        private void loadAGlonassProtocol(Properties prop) {
            String agloPtl = SystemProperties.get(PRO_GPS_LAB_AGLO_PTL);
            if (!TextUtils.isEmpty(agloPtl)) {
                Log.d(TAG, "LAB: set CONFIG_A_GLONASS_POS_PROTOCOL_SELECT = " + agloPtl);
                prop.setProperty(CONFIG_A_GLONASS_POS_PROTOCOL_SELECT, agloPtl);
            }

        }

        private void loadEmergencyPDN(Properties prop) {
            String emerPDN = SystemProperties.get(PRO_GPS_LAB_EMRG_PDN);
            if (!TextUtils.isEmpty(emerPDN)) {
                Log.d(TAG, "LAB: set CONFIG_USE_EMERGENCY_PDN_FOR_EMERGENCY_SUPL = " + emerPDN);
                prop.setProperty(CONFIG_USE_EMERGENCY_PDN_FOR_EMERGENCY_SUPL, emerPDN);
            }

        }

        /**
         * Parses "key=value" entries separated by "|", and each entry must split into exactly two
         * non-empty parts. For "A=1|B|=5|C=x=y|D=", only A=1 is written: B has one part, =5 has an
         * empty key, C=x=y has three parts, and D= loses its trailing empty part in split.
         */
        private void loadOthers(Properties prop) {
            String others = SystemProperties.get(PRO_GPS_LAB_OTHERS);
            if (others != null && !others.isEmpty()) {
                // The pipe is escaped because String.split takes a regular expression.
                String[] pros = others.split("\\|");
                for (int i = 0; i < pros.length; ++i) {
                    String pro = pros[i];
                    if (pro != null && !pro.isEmpty()) {
                        String[] kv = pro.split("=");
                        if (kv.length == 2) {
                            String k = kv[0];
                            String v = kv[1];
                            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                                Log.d(TAG, "LAB: set " + k + "=" + v);
                                prop.setProperty(k, v);
                            }
                        }
                    }
                }
            }
        }
    }
}
