package com.android.server.cloudconnector;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Binder;
import android.provider.Settings;

import com.android.com.digi.connector.android.preferences.DefaultAndroidConnectorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class manages all internal preference settings for the Cloud Connector
 * service extending the connector's default implementation for preference 
 * management.
 * 
 * The class has methods to set and get the preferences, and checks if a 
 * property has been modified in the system settings before getting it, if 
 * not get the value from the connector's configuration file, or returns a 
 * default value.
 */
public class CloudConnectorPreferencesManager extends DefaultAndroidConnectorPreferences {
	
	/** Cloud Connector preferences key prefix */
	private static final String CLOUD_CONNECTOR_PREFIX = "cloud_connector.";
	
	// -------------------------------------------------------------------- //
	// Parameters	
	// -------------------------------------------------------------------- //
    
	public static final String PARAM_ENABLE_AUTO_CONNECT				= "enable_auto_connect";
	/**
	 * Each key is stored in system settings as CLOUD_CONNECTOR_PREFIX plus the name, for example
	 * "cloud_connector.enable_system_monitor". The config file is looked up with the bare name.
	 */
	public static final String PARAM_ENABLE_SYSTEM_MONITOR				= "enable_system_monitor";
	public static final String PARAM_SYSTEM_MONITOR_SAMPLE_RATE			= "system_monitor_sample_rate";
	public static final String PARAM_SYSTEM_MONITOR_SAMPLES_BUFFER_SIZE	= "system_monitor_samples_buffer_size";
	public static final String PARAM_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE	= "system_monitor_upload_samples_size";
	public static final String PARAM_SYSTEM_MONITOR_ENABLE_MEMORY_SAMPLING	= "system_monitor_enable_memory_sampling";
	public static final String PARAM_SYSTEM_MONITOR_ENABLE_CPU_LOAD_SAMPLING	= "system_monitor_enable_cpu_load_sampling";
	public static final String PARAM_SYSTEM_MONITOR_ENABLE_CPU_TEMPERATURE_SAMPLING	= "system_monitor_enable_cpu_temperature_sampling";
	public static final String PARAM_APP_UPDATE_DIRECTORY			    = "app_update_directory";
	
	
	// -------------------------------------------------------------------- //
	// Defaults	
	// -------------------------------------------------------------------- //
	
	public static final boolean DEFAULT_ENABLE_AUTO_CONNECT = false;
	public static final boolean DEFAULT_ENABLE_SYSTEM_MONITOR = false;
	/**
	 * Stored in seconds. The sampling thread multiplies it by 1000 for its wait, so 10 gives a
	 * 10000 ms pause.
	 */
	public static final int DEFAULT_SYSTEM_MONITOR_SAMPLE_RATE = 10;			// Default sample rate in seconds.		
	public static final int DEFAULT_SYSTEM_MONITOR_SAMPLES_BUFFER_SIZE = 5000;
	/**
	 * Counted per enabled channel: with all three channels on, 5 means an upload once 15 points
	 * are buffered.
	 */
	public static final int DEFAULT_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE = 5;
	public static final boolean DEFAULT_SYSTEM_MONITOR_ENABLE_MEMORY_SAMPLING = true;
	public static final boolean DEFAULT_SYSTEM_MONITOR_ENABLE_CPU_LOAD_SAMPLING = true;
	public static final boolean DEFAULT_SYSTEM_MONITOR_ENABLE_CPU_TEMPERATURE_SAMPLING = true;
	public static final String DEFAULT_APP_UPDATE_DIRECTORY			    = "/mnt/sdcard";
	

	// -------------------------------------------------------------------- //
	// Variables	
	// -------------------------------------------------------------------- //
	
	/** Current instance of this class, used as a singleton */
	private static CloudConnectorPreferencesManager instance;

	/** Reference to the context content resolver */
    private ContentResolver mContentResolver;

	
	// -------------------------------------------------------------------- //
	// Methods	
	// -------------------------------------------------------------------- //
    
	public CloudConnectorPreferencesManager(Context context) {
		super(context);
        
        mContentResolver = context.getContentResolver();
        
        // The most recently constructed manager is the one getInstance returns. Descriptors reach
        // their context through it.
        instance = this;
	}
	

	/**
	 * Obtain the current instance of the Cloud Connector preferences manager.
	 * @return	current instance of the Cloud Connector preferences manager
	 */
	public static CloudConnectorPreferencesManager getInstance() {
		// Null until a manager has been constructed. DescriptorImplementation dereferences it
		// directly, so construction must come first.
		return instance;
	}
	
	
	/**
	 * Get the value of a cloud connector's setting.
	 * 
	 * First tries to read from the system settings, then from the 
	 * configuration file.
	 * 
	 * @param paramName name of the setting to read
	 * @return the value of the setting, or null if it is not found
	 */
	@Override
	public String readParameter(String paramName) {
        // Settings access runs under this process's identity rather than the caller's. The
        // identity is restored before the method returns.
        long cleared = Binder.clearCallingIdentity();
        // First tries to read (string) from system settings
        String value = Settings.Secure.getString(mContentResolver, CLOUD_CONNECTOR_PREFIX + paramName);
        // If not found then read the value from the connector's config file
        if(value == null){
        	// System settings win. The config file is only consulted when no setting exists for
        	// the key, and it is parsed again on every such miss.
        	synchronized(myLock) {
        		InputStream fis = null;
        		try {
        			// Looks up the raw resource named connector_config in the context's package.
        			// It is read in java.util.Properties format with unprefixed keys.
        			int id = context.getResources().getIdentifier("connector_config", "raw", context.getPackageName());
        			fis = context.getResources().openRawResource(id);

        			Properties connectorConfig = new Properties();
        			connectorConfig.load(fis);
        			// Null when the key is absent from the file. An IOException also leaves null,
        			// so callers fall back to their defaults.
        			value = connectorConfig.getProperty(paramName);
        		} catch (IOException e) {
        		} finally {
        			if (fis != null) {
        				try {
        					fis.close();
        				} catch (IOException e) {
        				}
        			}
        		}
        	}
        }

        Binder.restoreCallingIdentity(cleared);
        return value;
    }

	/**
	 * Write the value of a cloud connector's setting to the system settings.
	 * 
	 * @param paramName name of the setting to write
	 * @param value value of the setting
	 */
    @Override
    public void writeParameter(String paramName, String value) {
        // Writes go only to system settings under the prefixed key, never to the config file. From
        // then on the setting shadows any file value for that key.
        long cleared = Binder.clearCallingIdentity();
        
        Settings.Secure.putString(mContentResolver, CLOUD_CONNECTOR_PREFIX + paramName, value);
        
        Binder.restoreCallingIdentity(cleared);
    }
    
    
    /**
     * Check if the cloud connector is allowed to auto connect.
     * 
     * @return true if the cloud connector is allowed to auto connect, and false otherwise
     */
    public boolean isAutoConnectEnabled() {
    	// Boolean.parseBoolean yields true only for "true" in any letter case. Any other stored
    	// text reads as false, not as the default.
    	String str_value = readParameter(PARAM_ENABLE_AUTO_CONNECT);
    	if (str_value != null) {
            return Boolean.parseBoolean(str_value);
        }
        
	    return DEFAULT_ENABLE_AUTO_CONNECT;
    }

    /**
     * Set the value of the enable auto connect setting.
     * 
     * @param enabled true to enable auto connection, false to disable it
     */
    public void setAutoConnectEnabled(boolean enabled) {
    	// Stored as the text "true" or "false", which the getter parses back.
    	writeParameter(PARAM_ENABLE_AUTO_CONNECT, ""+enabled);
    }
    
    /**
     * Check if the cloud connector is allowed to enable the system monitor.
     * 
     * @return true if the cloud connector can enable the system monitor, and false otherwise
     */
    public boolean isSystemMonitorEnabled() {
    	String str_value = readParameter(PARAM_ENABLE_SYSTEM_MONITOR);
    	if (str_value != null) {
            return Boolean.parseBoolean(str_value);
        }
        
	    return DEFAULT_ENABLE_SYSTEM_MONITOR;
    }

    /**
     * Set the value of the enable system monitor setting.
     * 
     * @param enabled true to enable system monitoring, false to disable it
     */
    public void setSystemMonitorEnabled(boolean enabled) {
    	writeParameter(PARAM_ENABLE_SYSTEM_MONITOR, ""+enabled);
    }

    /**
     * Obtain the value of the system monitor sample rate setting.
     * 
     * @return  system monitor sample rate setting
     */
    public int getSystemMonitorSampleRate() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_SAMPLE_RATE);
    	if (str_value != null) {
    		// A stored value that is not a decimal int makes Integer.parseInt throw
    		// NumberFormatException to the caller. The default applies only when nothing is
    		// stored.
    		return Integer.parseInt(str_value);
    	}
        
	    return DEFAULT_SYSTEM_MONITOR_SAMPLE_RATE;
    }
    
    /**
     * Set the value of the system monitor sample rate setting.
     * 
     * @param sampleRate system monitor sample rate setting to store
     */
    public void setSystemMonitorSampleRate(int sampleRate) {
    	writeParameter(PARAM_SYSTEM_MONITOR_SAMPLE_RATE, ""+sampleRate);
    }
    
    /**
     * Obtain the value of the system monitor samples buffer size.
     * 
     * @return  system monitor samples buffer size
     */
    public int getSystemMonitorSamplesBufferSize() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_SAMPLES_BUFFER_SIZE);
    	if (str_value != null) {
    		return Integer.parseInt(str_value);
    	}
        
	    return DEFAULT_SYSTEM_MONITOR_SAMPLES_BUFFER_SIZE;
    }
    
    /**
     * Set the value of the system monitor samples buffer size.
     * 
     * @param bufferSize system monitor samples buffer size to store
     */
    public void setSystemMonitorSamplesBufferSize(int bufferSize) {
    	writeParameter(PARAM_SYSTEM_MONITOR_SAMPLES_BUFFER_SIZE, ""+bufferSize);
    }
    
    /**
     * Obtain the value of the system monitor upload samples size.
     * 
     * @return  the number of samples to send per stream
     */
    public int getSystemMonitorUploadSamplesSize() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE);
    	if (str_value != null) {
    		return Integer.parseInt(str_value);
    	}
        
	    return DEFAULT_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE;
    }
    
    /**
     * Set the value of the system monitor upload samples size.
     * 
     * @param bufferSize the number of samples to send per stream
     */
    public void setSystemMonitorUploadSamplesSize(int bufferSize) {
    	writeParameter(PARAM_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE, ""+bufferSize);
    }
    
    
    /**
     * Check if the memory sampling is enabled or disabled.
     * 
     * @return true if the memory sampling is enabled, false otherwise.
     */
    public boolean isSystemMonitorMemorySamplingEnabled() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_ENABLE_MEMORY_SAMPLING);
    	if (str_value != null) {
            return Boolean.parseBoolean(str_value);
        }
        
	    return DEFAULT_SYSTEM_MONITOR_ENABLE_MEMORY_SAMPLING;
    }
    
    /**
     * Enables or disables the memory sampling.
     * 
     * @param enabled true to enable memory sampling, false to disable it
     */
    public void setSystemMonitorMemorySamplingEnabled(boolean enabled) {
    	writeParameter(PARAM_SYSTEM_MONITOR_ENABLE_MEMORY_SAMPLING, ""+enabled);
    }
    
    
    /**
     * Check if the CPU load sampling is enabled or disabled.
     * 
     * @return true if the CPU load sampling is enabled, false otherwise.
     */
    public boolean isSystemMonitorCPULoadSamplingEnabled() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_ENABLE_CPU_LOAD_SAMPLING);
    	if (str_value != null) {
            return Boolean.parseBoolean(str_value);
        }
        
	    return DEFAULT_SYSTEM_MONITOR_ENABLE_CPU_LOAD_SAMPLING;
    }
    
    /**
     * Enables or disables the CPU load sampling.
     * 
     * @param enabled true to enable CPU load sampling, false to disable it
     */
    public void setSystemMonitorCPULoadSamplingEnabled(boolean enabled) {
    	writeParameter(PARAM_SYSTEM_MONITOR_ENABLE_CPU_LOAD_SAMPLING, ""+enabled);
    }

    /**
     * Check if the CPU temperature sampling is enabled or disabled.
     * 
     * @return true if the CPU temperature sampling is enabled, false otherwise.
     */
    public boolean isSystemMonitorCPUTemperatureSamplingEnabled() {
    	String str_value = readParameter(PARAM_SYSTEM_MONITOR_ENABLE_CPU_TEMPERATURE_SAMPLING);
    	if (str_value != null) {
            return Boolean.parseBoolean(str_value);
        }
        
	    return DEFAULT_SYSTEM_MONITOR_ENABLE_CPU_TEMPERATURE_SAMPLING;
    }
    
    /**
     * Enables or disables the CPU temperature sampling.
     * 
     * @param enabled true to enable CPU temperature sampling, false to disable it
     */
    public void setSystemMonitorCPUTemperatureSamplingEnabled(boolean enabled) {
    	writeParameter(PARAM_SYSTEM_MONITOR_ENABLE_CPU_TEMPERATURE_SAMPLING, ""+enabled);
    }

    
    /**
     * Obtain the current app update directory.
     * @return the app update directory
     */
    public String getAppUpdateDirectory() {
    	// An empty stored string is returned as is. Only an absent setting falls through to the
    	// default.
    	String appUpdateDir = readParameter(PARAM_APP_UPDATE_DIRECTORY);
    	if (appUpdateDir != null) {
    		return appUpdateDir;
    	}
    	
    	return DEFAULT_APP_UPDATE_DIRECTORY;
    }
    
    /**
     * Set the value of the app update directory.
     * @param newDir the new directory.
     */
    public void setAppUpdateDirectory(String newDir) {
    	writeParameter(PARAM_APP_UPDATE_DIRECTORY, newDir);
    }

}
