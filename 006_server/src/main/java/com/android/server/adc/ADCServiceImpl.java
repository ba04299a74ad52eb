/*
 * Exposes the ADC channels found under the IIO sysfs tree to binder callers. Construction and
 * every getAvailableADCs call rescan the devices and replace a shared map from key to raw-value
 * file. readSample looks a channel up in that map, reads one line from its file and returns either
 * the parsed sample or an error message in a Bundle. Keys have the form channel#iio_device#name,
 * so a caller passes the part after the first separator as the chip.
 */
package com.android.server.adc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.server.HardwareUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADCServiceImpl extends IADCService.Stub {

	// Identifiers for the bundles.
	public static final String ID_EXCEPTION = "ex";
	public static final String ID_SAMPLE = "sample";

	private static final String IIO_BASE_PATH = "/sys/bus/iio/devices";
	private static final String IIO_DRIVER_NAME = "iio_device";
	private static final String ADC_SYSFS_FORMAT = "in_voltage([0-9]+)_raw";

	// Constants SEPARATOR
	public static final String SEPARATOR = "#";

	// Error messages.
	private static final String ERROR_NOT_AVAILABLE =
			"ADC channel %d from driver %s is not available.";
	private static final String ERROR_CANNOT_READ =
			"ADC channel %d from driver %s cannot be read.";

	// Constants for permissions.
	private static final String ADC_PERMISSION =
			"com.digi.android.permission.ADC";

	private static final String TAG = "ADCService";
	public static final boolean D = false;

	// Variables.
	private final Context context;
	/**
	 * Replaced whole rather than edited in place, so readers on other binder threads see either
	 * the old or the new complete map.
	 */
	private volatile Map<String, File> availableADCs = new HashMap<>();

	public ADCServiceImpl(Context context) {
		this.context = context;
		loadADCsFromSysfs();
	}

	@Override
	public Bundle readSample(String adcChip, int channel) {
		context.enforceCallingPermission(ADC_PERMISSION, null);
		final Bundle result = new Bundle();
		// Example: a file in_voltage3_raw under a device named foo is stored as 3#iio_device#foo,
		// and is found here with channel 3 and adcChip iio_device#foo.
		File adcFile = availableADCs.get(channel + SEPARATOR + adcChip);
		if (adcFile == null) {
			result.putString(ID_EXCEPTION,
					String.format(ERROR_NOT_AVAILABLE, channel, adcChip));
			return result;
		}
		if (!adcFile.canRead()) {
			result.putString(ID_EXCEPTION,
					String.format(ERROR_CANNOT_READ, channel, adcChip));
			return result;
		}
		try {
			// An empty file makes readFromFile return null, which parseInt rejects with
			// NumberFormatException, so it is reported as an error message like any unparsable
			// text.
			result.putInt(ID_SAMPLE, Integer.parseInt(readFromFile(adcFile)));
		} catch (NumberFormatException | IOException e) {
			result.putString(ID_EXCEPTION, e.getMessage());
		}
		return result;
	}

	@Override
	public List<String> getAvailableADCs() {
		loadADCsFromSysfs();
		return new ArrayList<>(availableADCs.keySet());
	}

	private void loadADCsFromSysfs() {
		Map<String, File> newAvailableADCs = new HashMap<>();
		Pattern adcChannelPattern = Pattern.compile(ADC_SYSFS_FORMAT);

		// Firstly list the available IIO sysfs devices
		File[] iioDevices = new File(HardwareUtils.path(IIO_BASE_PATH)).listFiles();
		// On a listing failure the previous map is kept, not emptied.
		if (iioDevices == null) {
			Log.e(TAG, "Couldn't list files in " + IIO_BASE_PATH);
			return;
		}

		// Parse each IIO device
		for (int ii = 0; ii < iioDevices.length; ii++) {
			File iioDevice = iioDevices[ii];
			File iioDeviceNameFile = new File(iioDevice, "name");
			try {
				String iioDeviceName = readFromFile(iioDeviceNameFile);

				// Parse each file inside each IIO device
				File[] iioDeviceFiles = iioDevice.listFiles();
				if (iioDeviceFiles == null) {
					Log.e(TAG, "Couldn't list files in " + iioDevice);
					continue;
				}
				for (int ij = 0; ij < iioDeviceFiles.length; ij++) {
					String fileName = iioDeviceFiles[ij].getName();
					Matcher m = adcChannelPattern.matcher(fileName);
					// find accepts the pattern anywhere in the name, and group 1 holds the channel
					// digits.
					if (m.find()) { // matches the ADC channel regular expression -> store
						String adcKey = m.group(1) + SEPARATOR + IIO_DRIVER_NAME + SEPARATOR + iioDeviceName;
						newAvailableADCs.put(adcKey, new File(iioDevice, fileName));
					}
				}
			} catch (IOException e) {
				// A device whose name file cannot be read adds no channels, but the scan carries
				// on with the remaining devices.
				Log.e(TAG, "Couldn't read name of ADC driver " + iioDeviceNameFile);
			}
		}

		// Store the new ADCs
		availableADCs = newAvailableADCs;
	}

	private String readFromFile(File f) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
			// Only the first line counts, and surrounding whitespace such as the trailing newline
			// of a sysfs file is trimmed.
			String value = reader.readLine();
			if (value == null) {
				return null;
			}
			return value.trim();
		}
	}
}
