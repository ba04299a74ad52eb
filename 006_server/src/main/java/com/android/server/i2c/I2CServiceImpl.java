/*
 * Exposes numbered I2C buses to Binder callers. A caller opens a bus and gets back an integer
 * descriptor, then sets a slave address, reads or writes through that descriptor, and closes it.
 * Open descriptors live in a map keyed by fd number. Each data call checks that the fd is in the
 * map, then checks again and does the native I/O while holding the map's lock, so a concurrent
 * close cannot release the descriptor during a transfer. Results and errors come back in a Bundle
 * under fixed keys instead of as thrown exceptions.
 */
package com.android.server.i2c;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.android.server.HardwareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the I2C Service
 *
 */
public class I2CServiceImpl extends II2CService.Stub {

	// Constants
	private static final String TAG = "I2CService";
	public static final boolean D = false;

	/**
	 * Bundle key holding an error message; the methods set it only when an operation fails.
	 */
	public static final String ID_EXCEPTION = "ex";
	public static final String ID_FD = "pf";
	public static final String ID_DATA = "data";

	private static final String DEV_FOLDER = "/dev";
	private static final String I2C_PREFIX = "i2c";
	/**
	 * Must match the whole file name, so "i2c-12" yields group "12", while "i2c" or "i2c-1234" are
	 * skipped.
	 */
	private static final String INTERFACE_PATTERN = "i2c-([0-9]{1,3})";

	private static final String I2C_PERMISSION = "com.digi.android.permission.I2C";

	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	// Variables
	private final Context context;

	/**
	 * Holding each ParcelFileDescriptor here keeps its descriptor open until closeI2C. The map
	 * also serves as the lock for every native call.
	 */
	private HashMap<Integer, ParcelFileDescriptor> fileDescriptors;

	/**
	 * Native functions
	 */
	private ParcelFileDescriptor native_open(int interfaceNumber)
			throws IOException { return I2CNative.open(interfaceNumber); }

	private void native_setAddress(int fd, int address)
			throws IOException { I2CNative.setAddress(fd, address); }

	private void native_readData(int fd, byte[] rxData, int numBytes)
			throws IOException { I2CNative.readData(fd, rxData, numBytes); }

	private void native_writeData(int fd, byte[] txData, int numBytes)
			throws IOException { I2CNative.writeData(fd, txData, numBytes); }

	/**
	 * The public functions
	 */

	public I2CServiceImpl(Context context) {
		this.fileDescriptors = new HashMap<Integer, ParcelFileDescriptor>();
		this.context = context;
	}

	@Override
	public Bundle openI2C(int interfaceNumber) {
		checkCallingPermission(I2C_PERMISSION);

		Bundle b = new Bundle();
		ParcelFileDescriptor pfd = null;

		try {
			// A null result is reported as an error rather than stored, so no null is ever put
			// into the map.
			pfd = native_open(interfaceNumber);

			if (pfd != null) {
				b.putInt(ID_FD, pfd.getFd());
				// Add the new PFD to the list
				synchronized (fileDescriptors) {
					// Keyed by the raw fd so later calls can find the descriptor from the integer
					// returned to the caller.
					fileDescriptors.put(pfd.getFd(), pfd);
				}
			} else {
				b.putString(ID_EXCEPTION, "Could not open I2C "
						+ interfaceNumber);
			}

		} catch (IOException e) {
			b.putString(ID_EXCEPTION, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle closeI2C(int fd) {
		checkCallingPermission(I2C_PERMISSION);

		Bundle b = new Bundle();
		// Closing an unknown or already-closed fd returns an empty Bundle with no error key.
		if (isFDOpen(fd)) {
			synchronized (fileDescriptors) {
				ParcelFileDescriptor pfd = fileDescriptors.get(fd);
				// Another thread may have closed this fd between the unlocked check and taking the
				// lock.
				if (pfd == null) {
					return b;
				}
				try {
					pfd.close();
				} catch (IOException e) {
					b.putString(ID_EXCEPTION, e.getMessage());
				}
				// Removed even if close threw, so a failed close still makes the fd unusable
				// through this service.
				fileDescriptors.remove(fd);
			}
		}
		return b;
	}

	@Override
	public int[] listInterfaces() {
		checkCallingPermission(I2C_PERMISSION);

		File devFolder = new File(HardwareUtils.path(DEV_FOLDER));

		if (!devFolder.exists()) {
			return new int[0];
		}

		ArrayList<String> interfaceNumbers = new ArrayList<String>();
		File[] children = devFolder.listFiles();
		// Collects numbers from names such as "i2c-0" and "i2c-3", giving [0, 3] in listing order,
		// which may be unsorted.
		for (File f : children) {
			// If it starts with i2c
			if (f.getName().startsWith(I2C_PREFIX)) {
				// and the next char (if any) is a number
				Matcher m = Pattern.compile(INTERFACE_PATTERN).matcher(
						f.getName());

				// Add the interface number if filename matches
				if (m.matches()) {
					interfaceNumbers.add(m.group(1));
				}
			}
		}

		// If we didn't find anything, return an empty list.
		if (interfaceNumbers.size() == 0) {
			return new int[0];
		}

		// Convert the strings to ints
		int[] interfaces = new int[interfaceNumbers.size()];
		for (int i = 0; i < interfaces.length; i++) {
			// The pattern allows only 1 to 3 digits, so every parse succeeds and stays at or below
			// 999.
			interfaces[i] = Integer.valueOf(interfaceNumbers.get(i));
		}

		return interfaces;
	}

	@Override
	public Bundle readData(int fd, int numBytes) {
		checkCallingPermission(I2C_PERMISSION);

		Bundle b = new Bundle();
		// Zero is allowed and produces an empty data array.
		if (numBytes < 0) {
			b.putString(ID_EXCEPTION, "Invalid number of bytes: " + numBytes);
			return b;
		}
		if (isFDOpen(fd)) {
			byte[] rxData;
			try {
				rxData = new byte[numBytes];
			} catch (OutOfMemoryError e) {
				b.putString(ID_EXCEPTION, "Cannot allocate " + numBytes
						+ " bytes");
				return b;
			}
			try {
				synchronized (fileDescriptors) {
					// Rechecked under the lock so the read cannot run on a descriptor closed in
					// the meantime.
					if (!isFDOpen(fd)) {
						return b;
					}
					native_readData(fd, rxData, numBytes);
				}
				b.putByteArray(ID_DATA, rxData);
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}
		return b;
	}

	@Override
	public Bundle writeData(int fd, byte[] txData) {
		checkCallingPermission(I2C_PERMISSION);

		Bundle b = new Bundle();
		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd)) {
						return b;
					}
					// The whole array is sent; there is no offset or partial length.
					native_writeData(fd, txData, txData.length);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}
		return b;
	}

	@Override
	public Bundle setAddress(int fd, int address) {
		checkCallingPermission(I2C_PERMISSION);

		Bundle b = new Bundle();
		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd)) {
						return b;
					}
					native_setAddress(fd, address);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}
		return b;
	}

	/**
	 * Utility functions
	 */

	private boolean isFDOpen(int fd) {
		// Java monitors are reentrant, so this can be called safely from inside the synchronized
		// blocks above.
		boolean open = false;
		synchronized (fileDescriptors) {
			open = fileDescriptors.containsKey(fd);
		}
		return open;
	}

	private void checkCallingPermission(String permission) {
		if (permission == null) {
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		}
		int callerUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();
		// Callers running under this process's own uid skip the check; for any other caller,
		// enforceCallingPermission throws SecurityException if the permission is missing.
		if (callerUid != myUid) {
			context.enforceCallingPermission(permission, null);
		}
	}

}
