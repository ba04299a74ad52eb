package com.android.server.gpio;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.android.server.HardwareUtils;
import com.android.server.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * System implementation of the GPIO Service.
 * 
 * <p>
 * This class is used to access and manage GPIO ports from the
 * {@link IGPIOService} API.
 * 
 * @see IGPIOService
 * 
 */
public class GPIOServiceImpl extends IGPIOService.Stub {
	/** Number of pins (kernel ports) within a GPIO Port. */
	private static final int GPIO_PINS = 32;

	/**
	 * Path for GPIOs in sysfs. In this path you have the exported ports, export
	 * file, etc.
	 */
	private static final String GPIO_DIR = "/sys/class/gpio";
	/** File where a GPIO port number must be written in order to export it. */
	private static final String EXPORT_FILE = "export";
	/** File where a GPIO port number must be written in order to unexport it. */
	private static final String UNEXPORT_FILE = "unexport";

	/**
	 * File inside an exported GPIO port to check/configure port's direction
	 * (see port definition in kernel).
	 */
	private static final String DIRECTION_FILE = "direction";
	/**
	 * File inside an exported GPIO port to check/configure port's value (see
	 * port definition in kernel).
	 */
	private static final String VALUE_FILE = "value";
	/**
	 * File inside an exported GPIO port to check/configure port's edge (see
	 * port definition in kernel).
	 */
	private static final String EDGE_FILE = "edge";

	/** Default exporting port retries to check permissions. */
	private static final int DEFAULT_RETRIES = 1000;

	/** GPIO port name. */
	private static final String GPIO_PREFIX = "gpio";
	/** Regex pattern for numeric GPIO ports. */
	private static final String GPIO_PATTERN = "^[0-9]+$";

	/** Cannot be null error message. */
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	/** Needed permission to use GPIO pins. */
	private static final String GPIO_PERMISSION = "com.digi.android.permission.GPIO";
	/** Debug boolean. */
	public static final boolean D = false;
	/** Log tag to use in our messages. */
	private static final String TAG = "GPIOService";

	/** Bundle result ID for exceptions. */
	public static final String ID_EXCEPTION = "exception";

	/** Bundle result ID for direction. */
	public static final String ID_DIRECTION = "dir";

	/** Bundle result ID for edge. */
	public static final String ID_EDGE = "ed";

	/** Bundle result ID for value. */
	public static final String ID_VALUE = "val";

	/** Current context. */
	private final Context context;

	/** 
	 * Constructor of the class.
	 * 
	 * @param context
	 *            Activity context.
	 */
	public GPIOServiceImpl(Context context) {
		this.context = context;
	}

	/** 
	 * Creates the given GPIO port.
	 * 
	 * @param gpio
	 *            The GPIO port to create.
	 * 
	 * @return Bundle with null information or GPIOException.
	 */
	@Override
	public Bundle createGpio(int gpio) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return bundle.
		Bundle b = new Bundle();

		// Check that the kernel port number is numeric.
		if (!isValidGpio(gpio)) {
			// Invalid port name.
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If the GPIO is already exported return.
		if (gpioExists(gpio))
			return b;

		// Try to export the GPIO.
		try {
			// This may block for a long time. In the worst case checkPermissions sleeps 1000 times
			// 50 ms, about 50 s, before giving up.
			exportGpio(gpio);
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	/** 
	 * Returns the GPIO direction for the given GPIO port.
	 * 
	 * @param gpio
	 *            GPIO port number in kernel.
	 * 
	 * @return The GPIO direction for the given GPIO port.
	 */
	@Override
	public Bundle getDirection(int gpio) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			// Every accessor exports the port on demand. If export fails, it returns at once
			// without touching the port's files.
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Get gpio data.
		try {
			// The text has been trimmed by readGpioValue, so a trailing newline from sysfs is not
			// part of the direction.
			String dir = readGpioValue(gpio, DIRECTION_FILE);
			b.putString(ID_DIRECTION, dir);
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	/** 
	 * Configures the given GPIO port's direction.
	 * 
	 * @param gpio 
	 *            GPIO port number in kernel.
	 * @param direction
	 *            New GPIO direction.
	 * 
	 * @return Bundle with null information or GPIOException.
	 */
	@Override
	public Bundle setDirection(int gpio, String direction) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Configure gpio direction.
		try {
			// The direction text is passed through unchecked. Any write failure comes back only as
			// the exception entry.
			writeGpioValue(gpio, DIRECTION_FILE, direction);
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	/**
	 * Returns the GPIO edge configuration for the given GPIO port.
	 * 
	 * @param gpio
	 *            GPIO port number in kernel.
	 * 
	 * @return The GPIO edge configuration for the given GPIO port.
	 */
	@Override
	public Bundle getEdge(int gpio) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Get gpio data.
		try {
			String edge = readGpioValue(gpio, EDGE_FILE);
			b.putString(ID_EDGE, edge);
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	/** 
	 * Configures the given GPIO port's edge.
	 * 
	 * @param gpio
	 *            GPIO port number in kernel.
	 * @param edge
	 *            New GPIO edge.
	 * 
	 * @return Bundle with null information or GPIOException.
	 */
	@Override
	public Bundle setEdge(int gpio, String edge) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Configure gpio edge.
		try {
			writeGpioValue(gpio, EDGE_FILE, edge);
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	/** 
	 * Gets the given GPIO port's value (0 = low level / 1 = high level).
	 * 
	 * @param gpio
	 *            GPIO port number in kernel.
	 * 
	 * @return Bundle with the GPIO value or GPIOException.
	 */
	@Override
	public Bundle getValue(int gpio) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Get gpio data.
		try {
			String value = readGpioValue(gpio, VALUE_FILE);
			// The trimmed text must be a plain decimal integer. Anything else throws
			// NumberFormatException, which is caught below.
			b.putInt(ID_VALUE, Integer.valueOf(value));
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		} catch (NumberFormatException e) {
			// A parse failure is reported with code 3, the same code readGpioValue uses for a
			// failed read.
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 3));
		}

		return b;
	}

	/** 
	 * Configures the given GPIO port's value (0 = low level / 1 = high level).
	 * 
	 * @param gpio 
	 * 			  GPIO port number in kernel.
	 * @param value
	 *            New GPIO value.
	 * 
	 * @return Bundle with null information or GPIOException.
	 */
	@Override
	public Bundle setValue(int gpio, int value) {
		// Check if the caller has the GPIO permission.
		checkCallingPermission(GPIO_PERMISSION);

		// Prepare the return.
		Bundle b = new Bundle();

		// Check port number is numeric.
		if (!isValidGpio(gpio)) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 1));
			return b;
		}

		// If gpio does not exists, export it.
		if (!gpioExists(gpio)) {
			try {
				exportGpio(gpio);
			} catch (GPIOExceptionImpl e) {
				b.putParcelable(ID_EXCEPTION, e);
				return b;
			}
		}

		// Configure gpio value.
		try {
			// The value is written as decimal text and is not limited to 0 or 1 here.
			writeGpioValue(gpio, VALUE_FILE, String.valueOf(value));
		} catch (GPIOExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		} catch (NumberFormatException e) {
			b.putParcelable(ID_EXCEPTION, new GPIOExceptionImpl(gpio, 4));
		}

		return b;
	}

	/**
	 * Exports the GPIO port and waits until kernel creates the entries in sysfs
	 * necessary to manage the port. The kernel exports the port by default with
	 * root permissions, but they are changed a few milliseconds after export.
	 * 
	 * @param gpio
	 *            Numeric value for GPIO port name.
	 * 
	 * @throws GPIOExceptionImpl
	 *             If there is an error exporting the GPIO port.
	 */
	private synchronized void exportGpio(int gpio) throws GPIOExceptionImpl {
		// Synchronized so that concurrent binder calls do not interleave their export and unexport
		// writes on the sysfs files.
		// Another call may have exported the port while this one waited for the lock.
		if (gpioExists(gpio))
			return;
		try {
			// Try to export the GPIO.
			export(gpio);

			// Check if gpio exists after we exported it.
			if (!gpioExists(gpio)) {
				Log.e(TAG, "Invalid GPIO " + gpio);
				// This is caught below, which unexports the port before rethrowing.
				throw new GPIOExceptionImpl(gpio, 1);
			}

			// The GPIO ports exported are root-owned. We must wait until kernel
			// changes permissions a few milliseconds after export.
			if (checkPermissions(gpio)) {
				// Success leaves the port exported. Later calls find it through gpioExists and
				// skip exporting.
				Log.d(TAG, "GPIO " + gpio + " exported successfully");
				return;
			}

			// Permissions were never granted, so report the failure; the catch below releases the port.
			Log.e(TAG, "Could not export GPIO " + gpio);
			throw new GPIOExceptionImpl(gpio, 4);
		} catch (GPIOExceptionImpl e) {
			// If port has not been exported successfully unexport it.
			unexport(gpio);
			// Re-throw the exception.
			throw e;
		}
	}

	/**
	 * Writes the number of the port that must be exported in the export file.
	 * This will create the /sys/class/gpio/gpioXX folder so that it can be
	 * managed. The kernel does it with root owner.
	 * 
	 * @param gpio
	 *            Numeric value for GPIO port name.
	 * 
	 * @throws GPIOExceptionImpl
	 *             If there is an error writing the port number in the file.
	 */
	private void export(int gpio) throws GPIOExceptionImpl {
		// The kernel number is written as decimal text; for example, 37 creates
		// /sys/class/gpio/gpio37.
		File exportFile = new File(HardwareUtils.path(GPIO_DIR), EXPORT_FILE);
		try {
			FileUtils.writeFile(exportFile, String.valueOf(gpio));
		} catch (IOException e) {
			throw new GPIOExceptionImpl(gpio, 4, e.getMessage());
		}
	}

	/**
	 * Writes number of the port that must be unexported in the unexport file.
	 * This will remove the /sys/class/gpio/gpioXX folder.
	 * 
	 * @param gpio
	 *            Numeric value for GPIO port name.
	 * 
	 * @throws GPIOExceptionImpl
	 *             If there is an error writing the port number in the file.
	 */
	private void unexport(int gpio) throws GPIOExceptionImpl {
		// If the port is not exported, the write can fail. That becomes an exception which
		// replaces whatever the caller was handling.
		File unexportFile = new File(HardwareUtils.path(GPIO_DIR), UNEXPORT_FILE);
		try {
			FileUtils.writeFile(unexportFile, String.valueOf(gpio));
		} catch (IOException e) {
			throw new GPIOExceptionImpl(gpio, 4, e.getMessage());
		}
	}

	/**
	 * Checks whether the write permission is set for the files inside the
	 * exported port. This is necessary because the exported port is owned by
	 * root.
	 * 
	 * @param gpio
	 *            Numeric value for GPIO port name.
	 * 
	 * @return {@code true} if the write permission has been changed in the
	 *         exported port entries.
	 */
	private boolean checkPermissions(int gpio) throws GPIOExceptionImpl {
		// There are at most 1000 attempts with a 50 ms sleep each, so at least 50 s pass before
		// this returns false.
		int retries = DEFAULT_RETRIES;
		while (retries > 0) {
			// Wait a few milliseconds to prevent repeated calculation and
			// exportations.
			sleep(50);

			// For gpio 37, this gives /sys/class/gpio/gpio37/direction.
			File dirFile = new File(HardwareUtils.path(GPIO_DIR) + File.separator + GPIO_PREFIX
					+ gpio, DIRECTION_FILE);
			File edgeFile = new File(HardwareUtils.path(GPIO_DIR) + File.separator + GPIO_PREFIX
					+ gpio, EDGE_FILE);
			File valFile = new File(HardwareUtils.path(GPIO_DIR) + File.separator + GPIO_PREFIX
					+ gpio, VALUE_FILE);
			// All three files must be writable. The direction, edge and value calls write to them
			// after exporting.
			if (dirFile.canWrite() && edgeFile.canWrite()
					&& valFile.canWrite())
				return true;

			// Re-export the port and try again.
			unexport(gpio);
			export(gpio);
			retries--;
		}
		return false;
	}

	/** 
	 * Checks if the given GPIO number is exported.
	 * 
	 * @param gpio
	 *            Numeric value for GPIO port name.
	 * 
	 * @return Whether the GPIO port is exported or not.
	 */
	private boolean gpioExists(int gpio) {
		// The gpioN directory exists only while the port is exported.
		return new File(HardwareUtils.path(GPIO_DIR), GPIO_PREFIX + gpio).exists();
	}

	/** 
	 * Checks if the given string is a correct numeric GPIO number.
	 * 
	 * @param gpio
	 *            GPIO port number in kernel.
	 * 
	 * @return True if the given string represents a numeric GPIO number, false
	 *         otherwise.
	 */
	private boolean isValidGpio(int gpio) {
		// Every non-negative int matches. A negative int renders with a leading minus and fails,
		// so only values of 0 or more pass.
		return Pattern.compile(GPIO_PATTERN)
				.matcher(String.valueOf(gpio)).matches();
	}

	/** 
	 * Returns the value of the given configuration file for a GPIO port.
	 * 
	 * @param gpio
	 *            Numeric value of the GPIO port name (not the name as String).
	 * @param gpioFileName
	 *            Name of the file to read (direction/edge/value).
	 * 
	 * @return Value inside the configuration file for the given GPIO port.
	 * 
	 * @throws GPIOExceptionImpl
	 *             if there is any error reading the value.
	 */
	private String readGpioValue(int gpio, String gpioFileName)
			throws GPIOExceptionImpl {
		File gpioFile = new File(HardwareUtils.path(GPIO_DIR) + File.separator + "gpio" + gpio,
				gpioFileName);
		try {
			// trim drops surrounding whitespace such as the trailing newline of sysfs files.
			return FileUtils.readFile(gpioFile).trim();
		} catch (IOException e) {
			throw new GPIOExceptionImpl(gpio, 3, e.getMessage());
		}
	}

	/** 
	 * Writes the value of the given configuration file for a GPIO port.
	 * 
	 * @param gpio
	 *            Numeric value of the GPIO port name (not the name as String).
	 * @param gpioFileName
	 *            Name of the file to write (direction/edge/value).
	 * @param value
	 *            New value for the configuration file of the given GPIO port.
	 * 
	 * @throws GPIOExceptionImpl
	 *             if there is any error writing the value.
	 */
	private void writeGpioValue(int gpio, String gpioFileName, String value)
			throws GPIOExceptionImpl {
		File gpioFile = new File(HardwareUtils.path(GPIO_DIR) + File.separator + "gpio" + gpio,
				gpioFileName);
		try {
			// Read and write failures carry different codes (3 and 4), along with the IOException
			// message.
			FileUtils.writeFile(gpioFile, value);
		} catch (IOException e) {
			throw new GPIOExceptionImpl(gpio, 4, e.getMessage());
		}
	}

	/**
	 * Changes the current {@code Thread} to sleeping state for the specified
	 * number of milliseconds.
	 * 
	 * @param millis
	 *            Number of milliseconds to sleep the current {@code Thread}.
	 */
	private void sleep(int millis) {
		try {
			// An interrupt is swallowed and the interrupt flag stays cleared, so the retry loop
			// keeps running.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Do nothing.
		}
	}

	/**
	 * Verifies if the calling process has the specified permission.
	 * 
	 * @param permission
	 *            Name of the permission to verify.
	 * 
	 * @throws IllegalArgumentException
	 *             If the given permission is {@code null}.
	 */
	private void checkCallingPermission(String permission) {
		// Every public entry point passes a constant, so this check only guards future callers.
		if (permission == null)
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		int uid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();
		// Calls from this process's own uid, including direct in-process calls, skip the
		// permission check.
		if (uid == myUid)
			return;
		// This throws SecurityException to the binder caller before any bundle is built.
		this.context.enforceCallingPermission(permission, null);
	}

	/**
	 * Calculates and returns the port number in kernel.
	 * 
	 * @param port
	 *            GPIO port index.
	 * @param pin
	 *            GPIO pin within port.
	 * 
	 * @return The port number in kernel.
	 */
	public static int calculateKernelNumber(int port, int pin) {
		// Ports count from 1 and hold 32 pins each. For example, port 2, pin 5 gives 32 + 5 = 37.
		return ((port - 1) * GPIO_PINS) + pin;
	}

	/**
	 * Calculates and returns the port index.
	 * 
	 * @param gpio
	 *            Port number in kernel.
	 * 
	 * @return The port index.
	 */
	public static int calculatePortIndex(int gpio) {
		// This is the inverse of calculateKernelNumber for gpio of 0 or more. For example, 37 / 32
		// + 1 = 2, while 31 gives 1 and 32 gives 2.
		return (gpio / GPIO_PINS) + 1;
	}

	/**
	 * Calculates and returns the pin within a port.
	 * 
	 * @param gpio
	 *            Port number in kernel.
	 * 
	 * @return The pin inside its port.
	 */
	public static int calculatePinIndex(int gpio) {
		// For example, 37 % 32 = 5. A negative gpio yields a negative pin.
		return gpio % GPIO_PINS;
	}
}
