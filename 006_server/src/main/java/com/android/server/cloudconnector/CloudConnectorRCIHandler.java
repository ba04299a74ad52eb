package com.android.server.cloudconnector;

import android.content.Context;
import android.util.Log;

import com.android.com.digi.connector.android.rci.IAndroidRCIExtension;
import com.android.com.digi.connector.core.facilities.rci.descriptor.QueryDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This class implements the connector RCI extension.
 * 
 * The RCI extension manages the setting/getting the data needed to fill up the
 * current XML of the RCI available operations. It provides the setting/getting
 * to query state operations.
 */
public class CloudConnectorRCIHandler implements IAndroidRCIExtension {

	// -------------------------------------------------------------------- //
	// Constants	
	// -------------------------------------------------------------------- //
	
    /** String to display in logs. */
	private static final String TAG = "CloudConnectorRCIHandler";
    
	/** The name of the package where all the descriptor classes are being located. */
	private static final String DESCRIPTOR_IMPLEMENTATIONS_PACKAGE = "com.android.server.cloudconnector.rci";
	
	private static final String ERROR_ZIGBEE_NOT_SUPPORTED = "RCI ZigBee implementation is not supported in this device.";
	
	// -------------------------------------------------------------------- //
	// Variables	
	// -------------------------------------------------------------------- //
	
	private static ArrayList<DescriptorImplementation> descriptors = new ArrayList<DescriptorImplementation>();
	
	private CloudConnectorPreferencesManager preferencesManager;
	private Context context;

	
	// -------------------------------------------------------------------- //
	// Methods	
	// -------------------------------------------------------------------- //
    

	public CloudConnectorRCIHandler(Context context) {
		this.context = context;
		
		// Only loads and initializes classes. Nothing else in this class adds to the static
		// descriptors list besides registerDescriptor.
		loadDescriptorClasses(DESCRIPTOR_IMPLEMENTATIONS_PACKAGE);
	}
	
	/**
	 * References the given object as a descriptor in the current RCI handler.
	 * 
	 * @param descriptor the descriptor object to be registered as a descriptor 
	 * in the current RCI handler
	 */
	public static void registerDescriptor(DescriptorImplementation descriptor) {	
		// Duplicates by equals are ignored. The list keeps registration order, and that order sets
		// the priority in the setting methods below.
		if(descriptors.contains(descriptor)) return;
		
		descriptors.add(descriptor);
	}
	
	@Override
	public InputStream getDescriptorStream() {
		// The first enabled descriptor that yields a descriptor becomes the base. Later ones are
		// merged into it with extendDescriptor.
		QueryDescriptor answer = null;
		
		for (DescriptorImplementation descriptor : descriptors) {
			if(!descriptor.isEnabled()) continue;
			
			QueryDescriptor newDescriptor = descriptor.getDescriptor();
			if (newDescriptor != null) {
				if (answer == null){
					answer = newDescriptor;
				} else {
					answer.extendDescriptor(newDescriptor);
				}
			}
		}
		
		// No enabled descriptor produced a descriptor.
		if (answer == null){
			return null;
		}
		
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(answer.toString().getBytes());
	}

	@Override
	public String getSettingValue(String element, String attribute,
			int instance, String fromValue) {
    	String answer = null;
		
		// The first enabled descriptor that returns non-null wins, and later ones are not asked.
		for (DescriptorImplementation descriptor : descriptors) {
			if(!descriptor.isEnabled()) continue;
			
			answer = descriptor.getSetting(element, attribute, instance, fromValue);
			if (answer != null) break;
		}
		
		return answer;
	}

	@Override
	public String setSettingValue(String element, String attribute,
			String value, int instance, String fromValue) {
		String answer = null;
		
		// Every enabled descriptor gets the value in order until one returns non-null. Per
		// setSetting's contract null means accepted, so the first error stops the loop and is
		// returned.
		for (DescriptorImplementation descriptor : descriptors) {
			if(!descriptor.isEnabled()) continue;
			
			answer = descriptor.setSetting(element, attribute, value, instance, fromValue);
			if (answer != null) break;
		}
		
		return answer;
	}

	@Override
	public String handleZigbeeRequest(String xml) {
		// Zigbee not supported, return error.
		return ERROR_ZIGBEE_NOT_SUPPORTED;
	}
	
	/**
	 * Calls the method to load individually each of the descriptor classes.
	 * @param classPath the package containing the descriptor classes
	 */
	private void loadDescriptorClasses(String classPath) {
		String[] classList = {".AppUpdateDescriptor",
							  ".BluetoothDescriptor", 
							  ".EthernetDescriptor", 
							  ".ListAppsDescriptor", 
							  ".SystemMonitorDescriptor", 
							  ".WiFiDescriptor"};
		
		for (String name : classList) {
			loadClass(classPath + name);
		}
	}
	
	/**
	 * Obtains a class by its given name in order to load it and add it to the 
	 * descriptors list.
	 * @param className	the given name of the class to be loaded
	 */
	private void loadClass(String className) {
		try {
			// Class.forName also initializes the class, running its static initializers. A missing
			// class is logged and the remaining ones still load.
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, String.format("Error loading class '%s': %s", className, e.getMessage()));
			e.printStackTrace();
		}
	}

}
