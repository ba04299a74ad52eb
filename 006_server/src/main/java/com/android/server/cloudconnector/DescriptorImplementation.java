package com.android.server.cloudconnector;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Log;

import com.android.com.digi.connector.core.facilities.rci.descriptor.DescriptorHandler;
import com.android.com.digi.connector.core.facilities.rci.descriptor.QueryDescriptor;

import java.io.InputStream;

/**
 * This abstract class represents the docking point between a descriptor and the
 * RCI extension.
 * 
 * It provides the basic method to relate a specific descriptor with its name
 * and setting values.
 * 
 * An object of any class belonging to this abstraction could be registered as
 * an enabled descriptor in the current RCI handler to allow the use of its 
 * associated cloud operation.
 */
public abstract class DescriptorImplementation {

	// -------------------------------------------------------------------- //
	// Constants	
	// -------------------------------------------------------------------- //
	
	/** The resource type of the XML descriptor files. */
	private static final String DESCRIPTORS_XML_PATH = "raw";
	
	/** String to display in logs. */
	private static final String TAG = "DescriptorImplementation";
	
	// -------------------------------------------------------------------- //
	// Variables	
	// -------------------------------------------------------------------- //
	
	/** A reference to the object of the query descriptor for this descriptor. */
	private QueryDescriptor descriptor;
	
	/** A reference to the container's context. */
	private Context context;
	
	/** Service used to perfom the required operations. */
	private ICloudConnectorService service;
	
	
	// -------------------------------------------------------------------- //
	// Methods	
	// -------------------------------------------------------------------- //
	
    /**
     * Get the context from the CloudConnectorPreferencesManager
     * @return The instance of the context
     */
    protected Context getContext() {
        // Depends on CloudConnectorPreferencesManager having been constructed, since getInstance
        // returns null before that.
        return CloudConnectorPreferencesManager.getInstance().getContext();
    }
	
	/** Gets the instance of {@link ICloudConnectorService} from the service manager.
     * @return an instance of {@link ICloudConnectorService}
     */
    protected ICloudConnectorService getCCService() {
        // The binder proxy is cached after the first successful lookup.
        if (service != null) return service;

        service = ICloudConnectorService.Stub.asInterface(ServiceManager.getService(ICloudConnectorService.class.getName()));

        // Throws IllegalStateException when the service is not registered. Nothing is cached in
        // that case, so a later call looks it up again.
        if (service == null) {
            throw new IllegalStateException("Failed to find ICloudConnectorService by name [" + ICloudConnectorService.class.getName() + "]");
        }

        return service;
    }
	
	/**
	 * Obtains the preference settings for each option to know the descriptors 
	 * available and enabled so the other process can return them.
	 * @return
	 * 		true if the RCI operation is enabled, false otherwise
	 */
	public boolean isEnabled() {
		// Goes through the preferences manager: the system setting is checked first, then
		// connector_config.
		String value = CloudConnectorPreferencesManager.getInstance().readParameter(getSettingName());
		if (value == null) {
			// By default all descriptors are enabled.
			return true;
		}
		
		// Surrounding whitespace is ignored. Any text other than "true" in any letter case
		// disables the operation.
		return Boolean.parseBoolean(value.trim());
	}
	
	/**
	 * Returns the name of the setting associated to an RCI operation.
	 * This is used by the descriptor to know the preference settings for each 
	 * type of operation enabled.
	 * 
	 * @return the name of the setting associated to the current RCI operation
	 */
	public abstract String getSettingName();
	
	/**
	 * Returns an input stream of the descriptor of the called operation
	 * @return
	 * 		An {@link InputStream} of the descriptor
	 */
	public InputStream getDescriptorStream() {
		// getIdentifier returns 0 when no raw resource by this name exists in the context's
		// package.
		int id = getContext().getResources().getIdentifier(getDescriptorFileName(), DESCRIPTORS_XML_PATH, getContext().getPackageName());
		
		if (id == 0) {
			// No descriptor file associated.
			return null;
		}

		return getContext().getResources().openRawResource(id);
	}
	
	/**
	 * Returns the object of the query descriptor for this descriptor.
	 * 
	 * @return the query descriptor associated to this descriptor
	 */
	public QueryDescriptor getDescriptor() {
		// Parsed once and cached. If there is no file or parsing throws, the field stays null and
		// the next call tries again.
		if (descriptor == null){
			try {
				InputStream stream = getDescriptorStream();
				if (stream != null) {
					descriptor = DescriptorHandler.parseDescriptorFile(stream);
				}
			} catch (Exception e) {
				Log.e(TAG, String.format("Error generating the descriptor for file '%s': %s", getDescriptorFileName(), e.getMessage()));
				e.printStackTrace();
			}
		}
		
		return descriptor;
	}
	
	/**
	 * Returns the name of the descriptor file that maps the cloud connector 
	 * RCI operation to a specific XML document.
	 * 
	 * @return the name of the descriptor file that maps the cloud connector 
	 * RCI operation to a specific XML document
	 */
	public abstract String getDescriptorFileName();
	
	/**
	 * Get the corresponding setting value of a specified object. Used to fill
	 * up the {@code <query_setting>} section of the XML document.
	 * 
	 * @param element name of the setting element or null if unknown
	 * @param attribute name of the setting's attribute or null if unknown
	 * @param instance instance of the element or -1 if unknown
	 * @param fromValue from value of the setting or null if unknown
	 * 
	 * @return the value of the setting referenced by the given parameters
	 */
	public abstract String getSetting(String element, String attribute, int instance, String fromValue);
	
	/**
	 * Sets the corresponding value of a setting to a specified object. Used to
	 * fill up the {@code <set_setting>} section of the XML document.
	 * 
	 * @param element name of the setting element
	 * @param attribute name of the setting's attribute or null if not present
	 * @param value value to set to the setting
	 * @param instance instance of the element or -1 if not present
	 * @param fromValue from value of the setting or null if not present
	 * 
	 * @return null if the setting is present and the new value is valid, an 
	 * error string otherwise
	 */
	public abstract String setSetting(String element, String attribute, String value, int instance, String fromValue);

}
