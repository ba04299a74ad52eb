package com.android.server.pwm;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;

import com.android.server.HardwareUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Android PWM service implementation class.
 * 
 * @see IPWMService
 */
public class PWMServiceImpl extends IPWMService.Stub {

	/*
	 * -----------
	 * Definitions
	 * -----------
	 */

	@SuppressWarnings("unused")
	private static final String	TAG		= "PWMService";
	public static final boolean D		= false;

	// Exception constant ID.
	public static final String	ID_EXCEPTION	= "ex";

	// Data constant ID.
	public static final String	ID_DATA	= "data";

	// Nanoseconds in a second.
	public static final double SECS_TO_NANOSECS = 1000000000;

	// Special ID to handle legacy LEDs sysfs API, for the CC6 only.
	public static final int LEGACY_LEDS_CHIP = 9999;

	// Paths
	private static final String SYS_PWM_DIR = "/sys/class/pwm";
	private static final String SYS_PWM_DIR_LEGACY = "/sys/class/leds";

	// Constants
	private static final String PWM_CHIP_PREFIX	= "pwmchip";
	private static final String PWM_PREFIX	= "pwm";
	private static final String EXPORT_FILE	= "export";
	private static final String UNEXPORT_FILE	= "unexport";
	private static final String NPWM_FILE	= "npwm";
	private static final String PERIOD_FILE	= "period";
	private static final String ENABLE_FILE	= "enable";
	private static final String POLARITY_FILE	= "polarity";
	private static final String DUTY_CYCLE_FILE	= "duty_cycle";
	private static final String DUTY_CYCLE_FILE_LEGACY = "brightness";
	private static final String ENABLE_VALUE	= "1";
	private static final String DISABLE_VALUE	= "0";
	private static final int DEFAULT_RETRIES = 100;
	/**
	 * Fixed frequency reported for legacy LED channels, giving a period of 47619 ns.
	 */
	private static final int LEGACY_LEDS_FREQUENCY = 21000;
	/**
	 * Top of the brightness scale that legacy duty cycles are mapped onto.
	 */
	private static final int MAX_DUTY_CYCLE_LEGACY = 95;

	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";
	private static final String ERROR_INVALID_PERIOD = "Period must be between %d and %d";

	// PWM service permission.
	private static final String PWM_PERMISSION = "com.digi.android.permission.PWM";

	// Context, system-only.
	private final Context		context;

	/*
	 * ------------
	 * Constructors
	 * ------------
	 */

	/**
	 * Class constructor. Instantiates a new {@code PWMServiceImpl} object with 
	 * the given parameters.
	 * 
	 * @param context The Android application context.
	 * 
	 * @see Context
	 */
	public PWMServiceImpl(Context context) {
		this.context = context;
	}

	/*
	 * ------------------
	 * Overridden methods
	 * ------------------
	 */

	@Override
	public int[] listPWMChips() {
		checkCallingPermission(PWM_PERMISSION);
		// On the CC6 only the legacy LED pseudo-chip is reported, whatever /sys/class/pwm
		// contains.
		if (isCC6()) {
			return new int[] { LEGACY_LEDS_CHIP };
		}
		File pwmRootDir = new File(HardwareUtils.path(SYS_PWM_DIR));
		File[] children = pwmRootDir.listFiles();
		if (children == null) {
			return new int[0];
		}
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		// Chip numbers are returned in listFiles order, which is not sorted.
		for (File child : children) {
			if (child.getName().startsWith(PWM_CHIP_PREFIX)) {
				int chipNumber = Integer.valueOf(child.getName()
						.substring(PWM_CHIP_PREFIX.length()));
				indexList.add(chipNumber);
			}
		}
		int[] indexArray = new int[indexList.size()];
		for (int i = 0; i < indexList.size(); ++i) {
			indexArray[i] = indexList.get(i);
		}
		return indexArray;
	}

	@Override
	public int[] listChannels(int chip) {
		checkCallingPermission(PWM_PERMISSION);
		// The legacy pseudo-chip has no npwm file. Its channels are the numeric suffixes of the
		// "pwm" entries under /sys/class/leds.
		if (chip == LEGACY_LEDS_CHIP) {
			File pwmRootDir = new File(HardwareUtils.path(SYS_PWM_DIR_LEGACY));
			File[] children = pwmRootDir.listFiles();
			if (children == null) {
				return new int[0];
			}
			ArrayList<Integer> channelsIndex = new ArrayList<Integer>();
			for (File child : children) {
				if (child.getName().startsWith(PWM_PREFIX)) {
					int channelNumber = Integer.valueOf(child.getName()
							.substring(PWM_PREFIX.length()));
					channelsIndex.add(channelNumber);
				}
			}
			int[] channelList = new int[channelsIndex.size()];
			for (int i = 0; i < channelsIndex.size(); ++i) {
				channelList[i] = channelsIndex.get(i);
			}
			return channelList;
		}

		int numChannels = getNumChipChannels(chip);
		int[] channels = new int[numChannels];
		// Sysfs channels are numbered 0 to npwm - 1.
		for (int i = 0; i < numChannels; ++i) {
			channels[i] = i;
		}
		return channels;
	}

	@Override
	public boolean isChannelValid(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);
		if (chip == LEGACY_LEDS_CHIP) {
			return new File(HardwareUtils.path(SYS_PWM_DIR_LEGACY), PWM_PREFIX + channel).exists();
		}
		// An unknown chip is invalid without reading npwm.
		if (!getPWMChipDir(chip).isDirectory()) {
			return false;
		}
		// Check if the chip has that channel.
		return channel < getNumChipChannels(chip);
	}

	@Override
	public Bundle createPWMChannel(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);

		// An empty bundle means success. Errors are returned under ID_EXCEPTION instead of being
		// thrown to the caller, and nothing is put under ID_DATA.
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
		}

		return b;
	}

	@Override
	public Bundle setPeriod(int chip, int channel, long period) {
		checkCallingPermission(PWM_PERMISSION);

		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		// Legacy LED channels have a fixed period, so this call is rejected.
		if (chip == LEGACY_LEDS_CHIP) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel,
					5));
		} else if (validatePeriod(period, b, chip, channel)) {
			// Check if the channel is already enabled.
			File pwmChannelEnable = getPWMChannelFile(chip, channel,
					ENABLE_FILE);
			try {
				String enable = readFile(pwmChannelEnable);
				// A period may only be written while the channel is disabled. The enable file is
				// compared by its trimmed first line, so only exactly "1" counts as enabled.
				if (ENABLE_VALUE.equals(enable)) {
					// Set the period value only if the channel is disabled.
					b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
							channel, 8));
				} else {
					writeFile(getPWMChannelFile(chip, channel, PERIOD_FILE),
							String.valueOf(period));
				}
			} catch (IOException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
						channel, 4,
						e.getMessage()));
			}
		}
		return b;
	}

	@Override
	public Bundle getPeriod(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		long period = 0;
		if (chip == LEGACY_LEDS_CHIP) {
			// The legacy period is fixed by LEGACY_LEDS_FREQUENCY: 1e9 / 21000, truncated to 47619
			// ns.
			period = freqToPeriod(LEGACY_LEDS_FREQUENCY);
		} else {
			try {
				period = Long.parseLong(readFile(getPWMChannelFile(chip,
						channel, PERIOD_FILE)));
			} catch (IOException | NumberFormatException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
						channel, 3,
						e.getMessage()));
				return b;
			}
		}
		b.putLong(ID_DATA, period);
		return b;
	}

	@Override
	public Bundle setDutyCycle(int chip, int channel, long dutyCycle) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		long period = 0;
		File dutyCycleFile = null;
		try {
			if (chip == LEGACY_LEDS_CHIP) {
				period = freqToPeriod(LEGACY_LEDS_FREQUENCY);
				// Legacy LEDs take a brightness level, not nanoseconds. The duty cycle is first
				// turned into a whole percentage of the fixed period and then scaled to 0..95.
				// With period 47619, 23809 ns gives 2380900 / 47619 = 49, then 49 * 95 / 100 = 46.
				// Both divisions truncate, so the round call only ever sees a whole value.
				long percentage = dutyCycle * 100 / period;
				dutyCycle = Math.round(percentage * MAX_DUTY_CYCLE_LEGACY / 100);
				dutyCycleFile = new File(HardwareUtils.path(SYS_PWM_DIR_LEGACY) + File.separator +
						PWM_PREFIX + channel, DUTY_CYCLE_FILE_LEGACY);
			} else {
				period = Long.parseLong(readFile(getPWMChannelFile(chip, channel, PERIOD_FILE)));
				dutyCycleFile = getPWMChannelFile(chip, channel, DUTY_CYCLE_FILE);
			}

			// The legacy period is never 0, so this only rejects sysfs channels whose period is
			// still unset. Writing a duty cycle of 0 is always allowed.
			if (period == 0 && dutyCycle != 0) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel, 
						6));
			} else {
					// Set the duty cycle only if the period is set or the duty cycle is 0.
					writeFile(dutyCycleFile, String.valueOf(dutyCycle));
			}
		} catch (IOException | NumberFormatException e) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel, 
					4, e.getMessage()));
		}
		return b;
	}

	@Override
	public Bundle getDutyCycle(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		
		File dutyCycleFile = null;
		if (chip == LEGACY_LEDS_CHIP) {
			dutyCycleFile = new File(HardwareUtils.path(SYS_PWM_DIR_LEGACY) + File.separator +
					PWM_PREFIX + channel, DUTY_CYCLE_FILE_LEGACY);
		} else {
			dutyCycleFile = getPWMChannelFile(chip, channel, DUTY_CYCLE_FILE);
		}
		try {
			long dutyCycle = Long.parseLong(readFile(dutyCycleFile));
			// A zero brightness is returned as 0 without conversion.
			if (chip == LEGACY_LEDS_CHIP && dutyCycle != 0) {
				// This reverses the legacy scaling in setDutyCycle and truncates again at each
				// step. Brightness 46 gives 46 * 100 / 95 = 48, then 48 * 47619 / 100 = 22857 ns.
				// A value written as 23809 therefore reads back as 22857.
				long percentage = dutyCycle * 100 / MAX_DUTY_CYCLE_LEGACY;
				long period = freqToPeriod(LEGACY_LEDS_FREQUENCY);
				dutyCycle = percentage * period / 100;
			}
			b.putLong(ID_DATA, dutyCycle);
		} catch (IOException | NumberFormatException e) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel,
					3, e.getMessage()));
		}

		return b;
	}

	@Override
	public Bundle setPolarity(int chip, int channel, String polarity) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		if (chip == LEGACY_LEDS_CHIP) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel,
					5));
		} else {
			try {
				long period = Long.parseLong(readFile(getPWMChannelFile(chip,
						channel, PERIOD_FILE)));

				// Polarity can only be written once a period is set. The string is passed to sysfs
				// as given.
				if (period == 0) {
					b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
							channel, 6));
				} else {
					// Set the polarity only if the period is set.
					writeFile(getPWMChannelFile(chip, channel, POLARITY_FILE),
							polarity);
				}
			} catch (IOException | NumberFormatException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel,
						4, e.getMessage()));
			}
		}
		return b;
	}

	@Override
	public Bundle getPolarity(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		if (chip == LEGACY_LEDS_CHIP) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel,
					5));
		} else {
			try {
				String polarity = readFile(getPWMChannelFile(chip, channel,
						POLARITY_FILE));
				b.putString(ID_DATA, polarity);
			} catch (IOException | NumberFormatException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
						channel, 3,
						e.getMessage()));
			}
		}
		return b;
	}

	@Override
	public Bundle enableChannel(int chip, int channel, boolean enable) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		if (chip == LEGACY_LEDS_CHIP) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
					channel, 5));
		} else {
			try {
				long period = Long.parseLong(readFile(getPWMChannelFile(chip,
						channel, PERIOD_FILE)));
				// Disabling works with any period; only enabling needs a non-zero period.
				if (enable && period == 0) {
					b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
							channel, 6));
				} else {
					writeFile(getPWMChannelFile(chip, channel, ENABLE_FILE),
							enable ? ENABLE_VALUE : DISABLE_VALUE);
				}
			} catch (IOException | NumberFormatException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
						channel, 4, e.getMessage()));
			}
		}
		return b;
	}

	@Override
	public Bundle isChannelEnabled(int chip, int channel) {
		checkCallingPermission(PWM_PERMISSION);
		Bundle b = new Bundle();
		try {
			verifyPWMChannel(chip, channel);
		} catch (PWMExceptionImpl e) {
			b.putParcelable(ID_EXCEPTION, e);
			return b;
		}
		if (chip == LEGACY_LEDS_CHIP) {
			// Legacy LED channels have no enable file and are always reported as enabled.
			b.putBoolean(ID_DATA, true);
		} else {
			try {
				String enable = readFile(getPWMChannelFile(chip, channel,
						ENABLE_FILE));
				b.putBoolean(ID_DATA, enable.equals(ENABLE_VALUE));
			} catch (IOException | NumberFormatException e) {
				b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip,
						channel, 3,
						e.getMessage()));
			}
		}

		return b;
	}

	/*
	 * ----------------
	 * Internal methods
	 * ----------------
	 */

	/**
	 * Exports the channel file with the given index and checks permissions for 
	 * that channel.
	 * 
	 * @param chip The chip to export.
	 * @param channel The channel index to export.
	 * 
	 * @throws PWMExceptionImpl	if the channel could not be exported.
	 * 
	 * @see PWMExceptionImpl
	 */
	private synchronized void exportChannel(int chip, int channel) throws PWMExceptionImpl {
		// Every PWMExceptionImpl raised inside the try reaches the catch, including the ones
		// thrown just below, so the channel is unexported before the error reaches the caller. If
		// that unexport itself fails, its exception propagates instead of the original. Because
		// the method is synchronized, only one export can run at a time on this service.
		// Another call may have exported the channel while this one waited for the lock.
		if (channelExists(chip, channel))
			return;
		try {
			// Export the channel file.
			export(chip, channel);
			// Check that the file has been created.
			if (!channelExists(chip, channel))
				throw new PWMExceptionImpl(chip, channel, 2);
			// The channel file exists, but we cannot have any permission. 
			if (!checkPermissions(chip, channel)) {
				unexport(chip, channel);
				throw new PWMExceptionImpl(chip, channel, 4);
			}
		} catch (PWMExceptionImpl e) {
			// Unexport the channel and rethrow the exception.
			unexport(chip, channel);
			throw e;
		}
	}

	private void export(int chip, int channel) throws PWMExceptionImpl {
		try {
			// Export the channel file.
			writeFile(getPWMChipFile(chip, EXPORT_FILE), String.valueOf(channel));
		} catch (IOException e) {
			throw new PWMExceptionImpl(chip, channel, 4, e.getMessage());
		}
	}

	private void unexport(int chip, int channel) throws PWMExceptionImpl {
		try {
			// Unexport the channel file.
			writeFile(getPWMChipFile(chip, UNEXPORT_FILE), String.valueOf(channel));
		} catch (IOException e) {
			throw new PWMExceptionImpl(chip, channel,
					4, e.getMessage());
		}
	}

	/**
	 * Checks if the channel directory exists for the given channel.
	 * 
	 * @param chip The chip to check.
	 * @param channel The channel index to check.
	 * 
	 * @return {@code true} if the channel exists, {@code false} otherwise.
	 */
	private boolean channelExists(int chip, int channel) {
		return getPWMChannelDir(chip, channel).isDirectory();
	}

	/**
	 * Checks if the channel directory has all the needed permissions.
	 * 
	 * @param chip The chip to check.
	 * @param channel The channel index to check.
	 * 
	 * @return {@code true} if the channel has read and write permissions, 
	 *         {@code false} otherwise.
	 */
	private boolean checkPermissions(int chip, int channel) throws PWMExceptionImpl {
		int retries = DEFAULT_RETRIES;
		// Polls up to 100 times with a 50 ms sleep each, so a channel whose attribute files never
		// become writable blocks the caller for at least five seconds before failing. Each failed
		// round unexports and re-exports the channel before checking again.
		while (retries-- > 0) {
			// Put the thread to sleep for a little.
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) { }
			if (getPWMChannelFile(chip, channel, PERIOD_FILE).canWrite() && 
					getPWMChannelFile(chip, channel, DUTY_CYCLE_FILE).canWrite() && 
					getPWMChannelFile(chip, channel, POLARITY_FILE).canWrite() && 
					getPWMChannelFile(chip, channel, ENABLE_FILE).canWrite()) {
				// Permissions set
				return true;
			} else {
				// Unexport and export again the channel, sometimes the permissions
				// are not set correctly the first time.
				unexport(chip, channel);
				export(chip, channel);
			}
		}
		// We tried a lot, and failed to get permissions.
		return false;
	}

	/**
	 * Validates the given period value.
	 * 
	 * @param period The period value of the PWM signal in nanoseconds.
	 * @param b The resulting bundle to return in case of error.
	 * @param chip The PWM chip to write.
	 * @param channel The number of the channel to write.
	 * 
	 * @return {@code true} if the period is valid, {@code false} otherwise.
	 */
	private boolean validatePeriod(long period, Bundle b, int chip, int channel) {
		// Check the maximum and minimum frequencies for this module.
		long minFreq = HardwareUtils.getMinPWMFreq();
		long maxFreq = HardwareUtils.getMaxPWMFreq();
		// The bounds are crossed because a higher frequency means a shorter period: the maximum
		// frequency gives the minimum period. For example, a 1000 Hz limit maps to 1000000 ns. A
		// reported frequency of 0 maps to a bound of 0.
		if (period < freqToPeriod(maxFreq) || period > freqToPeriod(minFreq)) {
			b.putParcelable(ID_EXCEPTION, new PWMExceptionImpl(chip, channel, 
					7,
					String.format(ERROR_INVALID_PERIOD, freqToPeriod(maxFreq),
							freqToPeriod(minFreq))));
			return false;
		}
		return true;
	}

	/**
	 * Returns the directory of the given PWM chip.
	 * 
	 * @param chip The chip index to retrieve its associated directory.
	 * 
	 * @return The directory of the given chip index.
	 */
	private File getPWMChipDir(int chip) {
		return new File(HardwareUtils.path(SYS_PWM_DIR), PWM_CHIP_PREFIX + chip);
	}

	private File getPWMChipFile(int chip, String fileName) {
		return new File(getPWMChipDir(chip), fileName);
	}

	private File getPWMChannelDir(int chip, int channel) {
		return new File(getPWMChipDir(chip), PWM_PREFIX + channel);
	}

	private File getPWMChannelFile(int chip, int channel, String fileName) {
		return new File(getPWMChannelDir(chip, channel), fileName);
	}

	/**
	 * Reads and returns a String value from a file.
	 * 
	 * @param file File to read.
	 * 
	 * @return The String value of the file.
	 * @throws IOException if the file could not be read.
	 */
	private String readFile(File file) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file), 8);
			String value = reader.readLine();
			// trim drops surrounding whitespace such as a trailing newline, so callers can compare
			// or parse the result directly.
			return value.trim();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {}
		}
	}

	/**
	 * Writes a String into a file.
	 * 
	 * @param file File to be written.
	 * @param value String value to be written.
	 * @throws IOException if the file could not be written.
	 */
	private void writeFile(File file, String value) throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file), 8);
			// The BufferedWriter has an 8-character buffer, so values longer than 8 characters
			// reach the file in more than one write. The rest is written by the flush below,
			// before the writer is closed.
			writer.write(value);
			writer.flush();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {}
		}
	}

	/**
	 * Verifies that the given number of the PWM channel is correct.
	 * 
	 * @param chip The PWM chip index to verify.
	 * @param channel The number of the channel to verify.
	 * 
	 * @throws PWMExceptionImpl if the given channel number is not correct.
	 * 
	 * @see PWMExceptionImpl
	 */
	private void verifyPWMChannel(int chip, int channel) throws PWMExceptionImpl {
		// Every public channel operation calls this first. For the legacy chip only the LED
		// directory is checked. A sysfs channel is exported on first use, so this call can block
		// while exportChannel waits for permissions.
		if (chip == LEGACY_LEDS_CHIP) {
			if (!new File(HardwareUtils.path(SYS_PWM_DIR_LEGACY), PWM_PREFIX + channel).exists())
				throw new PWMExceptionImpl(chip, channel, 
						2);
		} else {
			// Check if the chip is correct.
			if (!getPWMChipDir(chip).isDirectory())
				throw new PWMExceptionImpl(chip, channel, 
						1);
			// Check if the chip has that channel.
			if (channel >= getNumChipChannels(chip))
				throw new PWMExceptionImpl(chip, channel, 
						2);
			// Export the channel if it is not exported.
			if (!channelExists(chip, channel))
				exportChannel(chip, channel);
		}
	}

	/**
	 * Reads the number of PWM channels for the given chip.
	 * 
	 * @param chip The chip to check.
	 * 
	 * @return The number of PWM channels for the given chip or {@code 0} if there
	 *         is an error reading the file.
	 */
	private int getNumChipChannels(int chip) {
		try {
			return Integer.parseInt(readFile(getPWMChipFile(chip, NPWM_FILE)));
		} catch (IOException | NumberFormatException e) {
			// A read or parse failure counts as zero channels. In that case listChannels returns
			// an empty array, and isChannelValid and verifyPWMChannel reject every channel.
			return 0;
		}
	}

	/**
	 * Checks if the calling process has a permission.
	 * 
	 * @param permission Permission to check.
	 * 
	 * @throws IllegalArgumentException if the specified permission is null.
	 * @throws SecurityException if the caller does not have the specified permission.
	 */
	private void checkCallingPermission(String permission) {
		if (permission == null)
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);

		// Calls from this process itself skip the check. Any other caller lacking the PWM
		// permission gets a SecurityException from enforceCallingPermission. Every public method
		// runs this before touching sysfs.
		int callerUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();
		if (callerUid != myUid)
			context.enforceCallingPermission(permission, null);
	}

	/**
	 * Checks if this module is the CC6.
	 *
	 * @return {@code true} if this module is a CC6, {@code false} otherwise.
	 */
	private boolean isCC6() {
		return (HardwareUtils.getModuleType() == HardwareUtils.ModuleType.CC6);
	}

	/**
	 * Transforms a frequency value into a period value measured in nanoseconds.
	 *
	 * @param frequency Value used to calculate the period.
	 * @return Period value measured in nanoseconds.
	 */
	public static long freqToPeriod(long frequency) {
		if (frequency == 0) {
			return 0;
		}
		// SECS_TO_NANOSECS is a double, so the division is done in floating point and the cast
		// truncates. For example, 21000 Hz gives 47619.047... and returns 47619. A zero frequency
		// returns 0 instead of dividing.
		return (long) (SECS_TO_NANOSECS / (double) frequency);
	}

	/**
	 * Transforms a period value measured in nanoseconds into a frequency value.
	 *
	 * @param period Value used to calculate the frequency.
	 * @return Frequency measured in Hertzs.
	 */
	public static long periodToFreq(long period) {
		if (period == 0) {
			return 0;
		}
		// Same formula in the other direction, also truncating: 47619 ns gives 1e9 / 47619 =
		// 21000.02, returned as 21000 Hz.
		return (long) (SECS_TO_NANOSECS / (double) period);
	}

}
