package com.android.server;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Class to encapsulate certain handling of some hardware ConnectCore modules
 * features.
 */
public class HardwareUtils {
	private static final String TAG = "HardwareUtils";

	private static final String MACHINE_NAME_PATH =
			"/proc/device-tree/compatible";

	/**
	 * System property naming the directory that stands for the device's root, where the device
	 * files (sysfs, /proc, /dev, /cache, /data) are found. Unset on the device.
	 */
	public static final String ROOT_PROPERTY = "program.root";

	/**
	 * Returns the given device path under the root that {@link #ROOT_PROPERTY} names.
	 *
	 * @param path Absolute path of a device file.
	 * @return The path to use.
	 */
	public static String path(String path) {
		return System.getProperty(ROOT_PROPERTY, "") + path;
	}

	/**
	 * Retrieves the compatible strings contained in /proc/device-tree/compatible
	 *
	 * @return A String array containing the list of compatible strings.
	 */
	public static String[] getCompatibleStrings() {
		try {
			String contents = FileUtils.readFile(new File(path(MACHINE_NAME_PATH)));
			// The compatible file holds NUL-terminated entries, so splitting on NUL gives one
			// entry each. String.split drops the trailing empty piece, so "a\0b\0" gives ["a",
			// "b"].
			return contents.split("\0");
		} catch (IOException e) {
			Log.e(TAG, "Error getting device type: " + e.getMessage(), e);
		}
		// A read failure yields an empty array rather than null, which makes getModuleType return
		// UNKNOWN.
		return new String[]{};
	}

	/**
	 * Retrieves the pathname of the GPU frequency multiplier file.
	 *
	 * @return The file representing the gpu_mult file.
	 */
	public static File getGPUFile() {
		ModuleType module = getModuleType();
		// UNKNOWN has an empty GPU path, so it is rejected here instead of building a File for "".
		// A known module whose sysfs file is absent also yields null.
		if (module == ModuleType.UNKNOWN)
			return null;
		File f = new File(path(module.getGPUPath()));
		return f.exists() ? f : null;
	}

	/**
	 * Retrieves the minimum supported PWM frequency.
	 *
	 * @return The minimum supported PWM frequency.
	 */
	public static long getMinPWMFreq() {
		ModuleType module = getModuleType();
		// UNKNOWN reports 0 for both limits, so callers get 0 instead of an error. CC6 has equal
		// min and max, leaving a single valid frequency.
		return module.getMinPWMFreq();
	}

	/**
	 * Retrieves the maximum supported PWM frequency.
	 *
	 * @return The maximum supported PWM frequency.
	 */
	public static long getMaxPWMFreq() {
		ModuleType module = getModuleType();
		return module.getMaxPWMFreq();
	}

	/**
	 * Retrieves the {@link ModuleType} of the current system.
	 *
	 * @return The module type.
	 */
	public static ModuleType getModuleType() {
		// The device tree is read again on every call. The first entry that names a known module
		// wins, in file order.
		String[] comp = getCompatibleStrings();
		for (String c : comp) {
			ModuleType t = ModuleType.getByCompatibleModule(c);
			if (!t.equals(ModuleType.UNKNOWN)) {
				return t;
			}
		}
		return ModuleType.UNKNOWN;
	}

	/**
	 * Enumerates all the possible module types.
	 */
	public enum ModuleType {
		/**
		 * Each compatible string must equal a whole device-tree entry exactly; a prefix or longer
		 * name does not match.
		 */
		CC6("digi,ccimx6", "ConnectCore 6", "/sys/devices/soc0/soc/130000.gpu/gpu_mult", 21000, 21000),
		CC8X("digi,ccimx8x", "ConnectCore 8X", "/sys/devices/platform/80000000.imx8_gpu_ss/gpu_mult", 100, 1000000),
		UNKNOWN("unknown", "unknown", "", 0, 0);

		private String compatible;
		private String name;
		private String gpuMultPath;
		private long minPWMFreq;
		private long maxPWMFreq;

		/**
		 * ModuleType constructor.
		 *
		 * @param compatible  The compatible string to identify the module type.
		 * @param name        The user readable module type name.
		 * @param gpuMultPath The path to access the GPU multiplier attribute.
		 * @param minPWMFreq  The minimum supported PWM frequency.
		 * @param maxPWMFreq  The maximum supported PWM frequency.
		 */
		ModuleType(String compatible, String name, String gpuMultPath, long minPWMFreq, long maxPWMFreq) {
			this.compatible = compatible;
			this.name = name;
			this.gpuMultPath = gpuMultPath;
			this.minPWMFreq = minPWMFreq;
			this.maxPWMFreq = maxPWMFreq;
		}

		/**
		 * Retrieves the compatible string that identifies the module type.
		 *
		 * @return The compatible string.
		 */
		public String getCompatibleString() {
			return compatible;
		}

		/**
		 * Retrieves the name of the module type.
		 *
		 * @return The module type name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Retrieves the path to access the GPU multiplier frequency
		 * attribute.
		 *
		 * @return The path to the GPU multiplier frequency attribute.
		 */
		public String getGPUPath() {
			return gpuMultPath;
		}

		/**
		 * Retrieves the minimum supported PWM frequency.
		 *
		 * @return The minimum supported PWM frequency.
		 */
		public long getMinPWMFreq() {
			return minPWMFreq;
		}

		/**
		 * Retrieves the maximum supported PWM frequency.
		 *
		 * @return The maximum supported PWM frequency.
		 */
		public long getMaxPWMFreq() {
			return maxPWMFreq;
		}

		/**
		 * Retrieves the {@code ModuleType} associated to the given
		 * compatible module.
		 *
		 * @param compatible The compatible string.
		 * @return The correspondent {@code ModuleType}.
		 */
		public static ModuleType getByCompatibleModule(String compatible) {
			// UNKNOWN is also in values(), so the literal "unknown" maps to UNKNOWN too.
			if (compatible == null)
				return UNKNOWN;
			for (ModuleType t : values()) {
				if (t.getCompatibleString().equals(compatible)) {
					return t;
				}
			}
			return UNKNOWN;
		}
	}
}
