/*
 * Maps the "system_monitor" group onto the cloud connector service's system monitor controls:
 * whether monitoring is on, its sample rate, how many samples are stored before upload, and which
 * of memory, CPU load and CPU temperature are sampled. Reads call the matching service getter and
 * turn booleans into "on"/"off" and numbers into decimal text. Writes check numeric ranges
 * locally, then call the matching service setter. A RemoteException from the service is logged and
 * reported as null on read or as a message on write.
 */
package com.android.server.cloudconnector.rci;

import android.os.RemoteException;
import android.util.Log;

import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.CloudConnectorServiceImpl;
import com.android.server.cloudconnector.DescriptorImplementation;

/**
 * An implementation of the descriptor class, specific to 'system monitor' functionality.
 *
 */
public class SystemMonitorDescriptor extends DescriptorImplementation {

    /**
     * The setting name differs from the descriptor file name, unlike in the other descriptors.
     */
    private static final String SETTING_NAME = "enable_system_monitor_descriptor";
    private static final String DESCRIPTOR_FILENAME = "system_monitor_descriptor";
    private static final String GROUP_SYSTEM_MONITOR = "system_monitor";
    private static final String ENABLE_SETTING = "enabled";
    private static final String SAMPLE_RATE_SETTING = "sample_rate";
    private static final String UPLOAD_SAMPLES_SIZE_SETTING = "upload_samples_size";
    private static final String ENABLE_MEMORY_SETTING = "enable_memory";
    private static final String ENABLE_CPU_LOAD_SETTING = "enable_cpu_load";
    private static final String ENABLE_CPU_TEMP_SETTING = "enable_cpu_temperature";

    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";

    private static final String TAG = "SystemMonitorDescriptor";
    private static final String ERROR_REMOTE_EXCEPTION = "RemoteException in %s: settingName = " +
            "%s";
    private static final String ERROR_SETTING_VALUE = "Error setting '%s' to '%s': %s";

    static {
        // Loading this class registers one instance with the RCI handler.
        CloudConnectorRCIHandler.registerDescriptor(new SystemMonitorDescriptor());
    }

    public SystemMonitorDescriptor() {

    }

    @Override
    public String getSettingName() {
        return SETTING_NAME;
    }

    @Override
    public String getDescriptorFileName() {
        return DESCRIPTOR_FILENAME;
    }

    @Override
    public String getSetting(String groupName, String settingName, int groupIndex,
                             String childElementName) {
        // Group matching ignores case; setting names in the switch must match exactly, and
        // anything else yields null.
        if (!groupName.equalsIgnoreCase(GROUP_SYSTEM_MONITOR)) return null;

        switch (settingName) {
            case ENABLE_SETTING:
                try {
                    // A failed service call is logged with the setting name and reported as null,
                    // the same value as an unhandled setting.
                    return booleanToOnOff(getCCService().isSystemMonitorEnabled());
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "isSystemMonitorEnabled",
                            settingName, e));
                    return null;
                }

            case SAMPLE_RATE_SETTING:
                try {
                    // Concatenating with "" gives the decimal text of the returned number, e.g. 30
                    // becomes "30".
                    return "" + getCCService().getSystemMonitorSampleRate();
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "getSystemMonitorSampleRate", settingName, e));
                    return null;
                }

            case UPLOAD_SAMPLES_SIZE_SETTING:
                try {
                    return "" + getCCService().getSystemMonitorUploadSamplesSize();
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "getSystemMonitorUploadSamplesSize", settingName, e));
                    return null;
                }

            case ENABLE_MEMORY_SETTING:
                try {
                    return booleanToOnOff(getCCService().isSystemMonitorMemorySamplingEnabled());
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "isSystemMonitorMemorySamplingEnabled", settingName, e));
                    return null;
                }

            case ENABLE_CPU_LOAD_SETTING:
                try {
                    return booleanToOnOff(getCCService().isSystemMonitorCPULoadSamplingEnabled());
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "isSystemMonitorCPULoadSamplingEnabled", settingName, e));
                    return null;
                }

            case ENABLE_CPU_TEMP_SETTING:
                try {
                    return booleanToOnOff(getCCService().isSystemMonitorCPUTemperatureSamplingEnabled());
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "isSystemMonitorCPUTemperatureSamplingEnabled", settingName, e));
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public String setSetting(String groupName, String settingName, String settingValue,
                             int groupIndex, String childElementName) {
        // The error stays empty when the setting is applied, which the caller receives as success.
        String error = "";
        if (!groupName.equalsIgnoreCase(GROUP_SYSTEM_MONITOR)) return null;

        switch (settingName) {
            case ENABLE_SETTING:
                try {
                    // Any value other than "on" (ignoring case) turns monitoring off.
                    getCCService().enableSystemMonitor(onOffToBoolean(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "enableSystemMonitor",
                            settingName, e));
                    error = String.format(ERROR_SETTING_VALUE, "Enable system monitor",
                            settingValue, e.getMessage());
                }
                break;


            case SAMPLE_RATE_SETTING:
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
                // not caught here.
                int value = Integer.parseInt(settingValue);
                // A value below CloudConnectorServiceImpl.MINIMUM_SAMPLE_RATE is rejected with a
                // message before the service is called.
                if (value < CloudConnectorServiceImpl.MINIMUM_SAMPLE_RATE) {
                    return "Sample rate must be equal or greater than 5 seconds";
                }

                try {
                    getCCService().setSystemMonitorSampleRate(Integer.parseInt(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "setSystemMonitorSampleRate",
                            settingName, e));
                    error = String.format(ERROR_SETTING_VALUE, "System monitor sample rate",
                            settingValue, e.getMessage());
                }
                break;

            case UPLOAD_SAMPLES_SIZE_SETTING:
                value = Integer.parseInt(settingValue);
                // Values from 0 to 250 inclusive are forwarded. For example, -1 or 251 returns the
                // message and the service is not called.
                if (value < 0 || value > 250) {
                    return "The number of samples to store before uploading must be greater than 0 " +
                            "and lower than 250";
                }

                try {
                    getCCService().setSystemMonitorUploadSamplesSize(Integer.parseInt(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "setSystemMonitorUploadSamplesSize", settingName, e));
                    error = String.format(ERROR_SETTING_VALUE,
                            "Samples to store for each stream before uploading", settingValue,
                            e.getMessage());
                }
                break;

            case ENABLE_MEMORY_SETTING:
                try {
                    getCCService().enableSystemMonitorMemorySampling(onOffToBoolean(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "enableSystemMonitorMemorySampling", settingName, e));
                    error = String.format(ERROR_SETTING_VALUE, "Enable memory monitoring",
                            settingValue, e.getMessage());
                }
                break;

            case ENABLE_CPU_LOAD_SETTING:
                try {
                    getCCService().enableSystemMonitorCPULoadSampling(onOffToBoolean(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "enableSystemMonitorCPULoadSampling", settingName, e));
                    error = String.format(ERROR_SETTING_VALUE, "Enable CPU load monitoring",
                            settingValue, e.getMessage());
                }
                break;

            case ENABLE_CPU_TEMP_SETTING:
                try {
                    getCCService().enableSystemMonitorCPUTemperatureSampling(onOffToBoolean(settingValue));
                } catch (RemoteException e) {
                    Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION,
                            "enableSystemMonitorCPUTemperatureSampling", settingName, e));
                    error = String.format(ERROR_SETTING_VALUE, "Enable CPU temperature monitoring",
                            settingValue, e.getMessage());
                }
                break;

            default:
                return null;
        }

        // Every handled setting reaches this point, whether its service call succeeded (empty
        // error) or failed (formatted error). Local range failures and unhandled settings return
        // earlier.
        Log.e(TAG, error);
        return error;
    }

    /**
     * Inverse of onOffToBoolean for the values this descriptor reports.
     */
    private static String booleanToOnOff(boolean b) {
        return b ? VALUE_ON : VALUE_OFF;
    }

    /**
     * Only "on" in any letter case gives true, e.g. "ON" is true, while "off" and "1" are both
     * false.
     */
    private static boolean onOffToBoolean(String settingValue) {
        return settingValue.equalsIgnoreCase(VALUE_ON);
    }
}
