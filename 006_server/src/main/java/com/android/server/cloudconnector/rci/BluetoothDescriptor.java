/*
 * Exposes the device's Bluetooth adapter as a setting group for a remote configuration handler,
 * where reads return adapter state as strings and writes either apply at once or record pending
 * values. When the class loads, a static initializer registers an instance with
 * CloudConnectorRCIHandler. setSetting routes enable, scan mode and name writes to helpers that
 * fill the shared BluetoothConfig. When a value is left pending, a TimerTask is rescheduled one
 * second later to wait for the adapter, apply the scan mode and name, then perform any disable.
 * setSetting and the task's final reset both lock the descriptor instance.
 */
package com.android.server.cloudconnector.rci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothStatusCodes;
import android.util.Log;

import com.android.server.cloudconnector.CloudConnectorRCIHandler;
import com.android.server.cloudconnector.DescriptorImplementation;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothDescriptor extends DescriptorImplementation {
	private final static String TAG = "BluetoothDescriptor";
	
	private final static String DESCRIPTOR_SETTING = "bluetooth_descriptor";
	private final static String DESCRIPTOR_FILE = "bluetooth_descriptor";
	// groups
	private final static String GROUP_BLUETOOTH = "bluetooth";
	// group settings
	private final static String SETTING_ENABLE = "enable_bluetooth";
	private final static String SETTING_ADDRESS = "address";
	private final static String SETTING_NAME = "name";
	private final static String SETTING_SCAN_MODE = "scan_mode";
	private final static String SETTING_BONDED_DEVICES = "bonded_devices";
	// setting values
	private final static String VALUE_ON = "on";
	private final static String VALUE_OFF = "off";
	private final static String VALUE_UNKNOWN = "Unknown";
	private final static String VALUE_NONE = "none";
	private final static String VALUE_CONNECTABLE = "connectable";
	private final static String VALUE_DISCOVERABLE = "discoverable";
	// errors
	private static final String ERROR_INVALID_VALUE = "Invalid setting '%s' value.";
	private static final String ERROR_BLUETOOTH_NOT_ENABLED = "Bluetooth must be enabled to configure %s setting.";
	private final static String ERROR_READ = "Error reading Bluetooth configuration: %s.";
	private final static String ERROR_APPLY = "Error applying Bluetooth configuration: %s.";
	private final static String ERROR_ENABLING = "Error enabling Bluetooth.";
	private final static String ERROR_DISABLING = "Error disabling Bluetooth.";
	private final static String EMPTY_STRING = "";
	
	/**
	 * May be null on hardware without Bluetooth; getSetting and setSetting then return null for
	 * every setting.
	 */
	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Pending state shared between setSetting and the configuration task; -1 or null means nothing
	 * pending.
	 */
	private final BluetoothConfig config = new BluetoothConfig();
	/**
	 * Created on the first deferred write and reused afterwards; configureTask always refers to
	 * the most recently scheduled task.
	 */
	private Timer configureTimer;
	private TimerTask configureTask;
	/**
	 * Delay in milliseconds before pending values are applied; every new deferred write restarts
	 * it.
	 */
	private final static long SECHEDULE_TIMER = 1000;
	
	/**
	 * enable is 1 after an enable call was accepted, 0 for a deferred disable, and -1 for no
	 * change; scanMode holds a BluetoothAdapter scan mode constant.
	 */
	private final class BluetoothConfig {
		int enable;
		String name;
		int scanMode;
		
		public BluetoothConfig() {
			this.reset();
		}
		
		void reset() {
			this.enable = -1;
			this.name = null;
			this.scanMode = -1;
		}
	}
	
	// *** register the descriptor ***
	static {
		CloudConnectorRCIHandler.registerDescriptor(new BluetoothDescriptor());
	};
	
	@Override
	public String getSettingName() {
		return DESCRIPTOR_SETTING;
	}

	@Override
	public String getDescriptorFileName() {
		return DESCRIPTOR_FILE;
	}

	@Override
	public String getSetting(String groupName, String settingName, int groupIndex, String elementName) {
		// The group is matched ignoring case, but setting names must match the switch labels
		// exactly.
		if (!groupName.equalsIgnoreCase(GROUP_BLUETOOTH)) {
			return null;
		}

		if (bluetoothAdapter == null) {
			return null;
		}

		String value;
		switch (settingName) {
			case SETTING_ENABLE:
				value = isBluetoothEnabled();
				break;
			case SETTING_ADDRESS:
				value = getAddress();
				break;
			case SETTING_NAME:
				value = getName();
				break;
			case SETTING_SCAN_MODE:
				value = getScanMode();
				break;
			case SETTING_BONDED_DEVICES:
				value = getBondedDevices();
				break;
			default:
				return null;
		}
		return value;
	}

	@Override
	public synchronized String setSetting(String groupName, String settingName, String value, int groupIndex, String elementName) {
		String result = EMPTY_STRING;
		if (!groupName.equalsIgnoreCase(GROUP_BLUETOOTH)) {
			return null;
		}

		if (bluetoothAdapter == null) {
			return null;
		}

		switch (settingName) {
			case SETTING_ENABLE:
				result = enableBluetooth(value);
				// A value of 1 returns here without scheduling: the enable call has started, and
				// later name or scan mode writes see the 1, store their values and schedule the
				// task.
				if (config.enable != 0) { // only a disable request is deferred to the configuration task
					return result;
				}
				break;
			case SETTING_SCAN_MODE:
				result = setScanMode(value);
				if (config.scanMode == -1) { // nothing pending for the scan mode
					return result;
				}
				break;
			case SETTING_NAME:
				result = setName(value);
				if (config.name == null) { // nothing pending for the device name
					return result;
				}
				break;
			default:
				return null;
		}

		//Pending Bluetooth parameters are applied by a TimerTask.
		if (configureTimer == null) {
			configureTimer = new Timer();
		} else {
			// Cancelling the old task means that only one task runs for all values stored so far,
			// and purge drops the cancelled entry from the timer queue.
			configureTask.cancel();
			configureTimer.purge();
		}
		configureTask = declareConfigureTask();
		configureTimer.schedule(configureTask, SECHEDULE_TIMER);

		return result;
	}

	private String isBluetoothEnabled() {
		String value;
		if (bluetoothAdapter.isEnabled()) {
			value = VALUE_ON;
		} else {
			value = VALUE_OFF;
		}
		return value;
	}

	private String enableBluetooth( final String enable) {
		String result = EMPTY_STRING;
		// Clearing first means an "on" request while the adapter is still on withdraws a disable
		// that is waiting in the task.
		config.enable = -1;
		// Comparison ignores case and treats any value other than "on" as off, so "ON" enables
		// while "yes" counts as a disable request.
		if (((bluetoothAdapter.isEnabled()) && (VALUE_ON.equals(enable.toLowerCase()))) ||
			  ((bluetoothAdapter.isEnabled() == false) && !VALUE_ON.equals(enable.toLowerCase()))) {
			return result; //Actual BT setting = Desired BT setting. OK
		} else {
  			if (VALUE_ON.equals(enable.toLowerCase())) {
  				// enable() only starts the switch-on, so 1 tells the configuration task to wait
  				// for the adapter before applying other values.
  				if (!bluetoothAdapter.enable()) {
  					result = ERROR_ENABLING;
  				} else {
  					config.enable = 1;
  				}
			} else {
				// The disable is deferred so that a name or scan mode sent in the same window can
				// still be applied while the adapter is on.
				config.enable = 0;
			}
		}
		return result;
	}

	private String getAddress() {
		String address = bluetoothAdapter.getAddress();
		// A missing address is reported as error text in the value rather than as null.
		if (address == null) {
			address = String.format(ERROR_READ, "Bluetooth address");
		}
		return address;
	}

	private String getName() {
		String name = bluetoothAdapter.getName();
		if (name == null) {
			name = String.format(ERROR_READ, "Device name");
		}
		return name;
	}

	private String setName(String name) {
		String result = EMPTY_STRING;
		// When the adapter is on, the name is applied immediately; when it is off, the name is
		// stored only if an enable is pending, otherwise the caller gets an error.
		config.name = null;
		if (bluetoothAdapter.isEnabled() == true) {
  			if (!bluetoothAdapter.setName(name)) {
				result = String.format(ERROR_APPLY, "name");
			} //else - Configured successfully
		} else { //BT OFF
			if (config.enable == -1) { //BT not configured to be enabled
				result = String.format(ERROR_BLUETOOTH_NOT_ENABLED, "name");
			} else config.name = name;
		}
		return result;
	}

	private String getScanMode() {
		String mode;
		int scanMode;
		// Reports "Unknown" while the adapter is off, while an unrecognised mode from an enabled
		// adapter gives lower-case "unknown".
		if (!bluetoothAdapter.isEnabled()) {
			mode = VALUE_UNKNOWN;
		} else {
 			scanMode = bluetoothAdapter.getScanMode();
			switch (scanMode) {
				case BluetoothAdapter.SCAN_MODE_NONE:
					mode = VALUE_NONE;
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
					mode = VALUE_CONNECTABLE;
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
					mode = VALUE_DISCOVERABLE;
					break;
				default:
					mode = VALUE_UNKNOWN.toLowerCase();
					break;
			}
		}
		return mode;
	}

	private String setScanMode(String mode) {
		String result = EMPTY_STRING;
		int scanMode;
		config.scanMode = -1;
		if (VALUE_UNKNOWN.equals(mode.toLowerCase())) {
			return result; //Cannot set Scan Mode to UNKNOWN
		}
  		// Values are mapped ignoring case; "unknown" in any case is accepted as a no-op with an
  		// empty result, and any other unmatched value returns the invalid-value error.
  		if (VALUE_NONE.equals(mode.toLowerCase())) {
  			scanMode = BluetoothAdapter.SCAN_MODE_NONE;
		} else if (VALUE_CONNECTABLE.equals(mode.toLowerCase())) {
			scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
		} else if (VALUE_DISCOVERABLE.equals(mode.toLowerCase())) {
			scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		} else if (VALUE_UNKNOWN.toLowerCase().equals(mode.toLowerCase())) {
			return result; //Cannot set Scan Mode to UNKNOWN
		} else {
			result = String.format(ERROR_INVALID_VALUE, "scan mode");
			return result; //Not valid scan mode
		}
		if (bluetoothAdapter.isEnabled() == true) {
			// On this API setScanMode returns a BluetoothStatusCodes value, so only SUCCESS counts
			// as applied.
			if (bluetoothAdapter.setScanMode(scanMode) != BluetoothStatusCodes.SUCCESS) {
				result = String.format(ERROR_APPLY, "scan mode");
			}
		} else { //BT OFF
			// Same rule as for the name: with the adapter off, the mode is stored only when an
			// enable is pending.
			if (config.enable == -1) { //BT not configured to be enabled
				result = String.format(ERROR_BLUETOOTH_NOT_ENABLED, "scan mode");
			} else config.scanMode = scanMode;
		}
		return result;
	}

	private String getBondedDevices() {
		String bondedDevices;
		if (bluetoothAdapter.isEnabled() == false) {
			bondedDevices = VALUE_UNKNOWN;
		} else {
			StringBuilder buffer = new StringBuilder();
 			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			if (devices == null) {
				buffer.append(String.format(ERROR_READ,"Paired devices"));
			} else {
				// Each paired device becomes one "name - address" line, and an empty set yields an
				// empty string.
				for (BluetoothDevice d : devices) {
					buffer.append(d.getName());
					buffer.append(" - ");
					buffer.append(d.getAddress());
					buffer.append("\n");
				}
			}
  			// trim removes the trailing newline left after the last device.
  			bondedDevices = buffer.toString().trim();
		}
		return bondedDevices;
	}

	private TimerTask declareConfigureTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Polls every 100 ms for up to 2 seconds, so a slow switch-on leaves the adapter
				// off and only the error below is logged.
				if (config.enable == 1) { //Enable Bluetooth requested
					long timeout = System.currentTimeMillis() + 2000;
					while (!bluetoothAdapter.isEnabled() && (System.currentTimeMillis() < timeout)) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {}
					}
				}

				// Scan mode and name are applied before any disable, because both need the adapter
				// on.
				if (bluetoothAdapter.isEnabled() == true) {
					if (config.scanMode != -1) { //Scan Mode to be changed
						if (bluetoothAdapter.setScanMode(config.scanMode) != BluetoothStatusCodes.SUCCESS) {
							Log.e(TAG, String.format(ERROR_APPLY, "Scan mode"));
						}
					}
					if (config.name != null) { //Device name to be changed
						if (!bluetoothAdapter.setName(config.name)) {
							Log.e(TAG, String.format(ERROR_APPLY, "Device name"));
						}
					}
					if (config.enable == 0) { //Disable Bluetooth requested
						if (!bluetoothAdapter.disable()) {
							Log.e(TAG, ERROR_DISABLING);
						}
					}
				} else { //Unable to enable BT
					// An enable that never completed is logged once, and the pending scan mode and
					// name are dropped by the reset below.
					if (config.enable == 1) { //BT was supposed to be enabled
						Log.e(TAG, "Could not configure Bluetooth settings.");
					}
				}
				// Clears all pending fields so the next request starts from "nothing pending",
				// unless a newer task has been scheduled for values stored in the meantime.
				synchronized (BluetoothDescriptor.this) {
					if (configureTask == this) {
						config.reset();
					}
				}
			}
		};
		return task;
	}
}
