/*
 * Provides Binder access to SPI devices through the SPINative layer and reports each outcome in a
 * Bundle instead of throwing. openSPI caches each opened ParcelFileDescriptor under its integer
 * descriptor, and closeSPI removes it again. Every other per-device call accepts only a descriptor
 * found in that cache. Each native call runs while holding the fileDescriptors monitor, and
 * closeSPI takes the same monitor, so a device cannot be closed in the middle of an operation.
 * Failures are returned as a message under ID_EXCEPTION, and results under ID_FD or ID_DATA.
 */
package com.android.server.spi;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.android.server.HardwareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains all logic concerning SPI (Serial Peripheral Interface) support
 */
public class SPIServiceImpl extends ISPIService.Stub {

	private static final String TAG = "SPIService";
	public static final boolean D = false;

	/**
	 * Keys of the returned Bundles. A Bundle containing none of them means the call found no open
	 * descriptor and did nothing.
	 */
	public static final String ID_EXCEPTION = "ex";
	public static final String ID_FD = "pfd";
	public static final String ID_DATA = "data";

	// locations and patterns to validate SPI interfaces
	private static final String DEV_FOLDER = "/dev";
	private static final String SPI_PREFIX = "spidev";
	/**
	 * Example: "spidev1.0" matches with group 1 "1" and group 2 "0". The first number may have up
	 * to 7 digits and the second up to 3.
	 */
	private static final String INTERFACE_PATTERN = SPI_PREFIX + "([0-9]{1,7})\\.([0-9]{1,3})";

	/**
	 * Only callers running under a different UID than this process are checked against this
	 * permission.
	 */
	private static final String SPI_PERMISSION = "com.digi.android.permission.SPI";
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	private final Context context;

	// cache opened file descriptors
	private HashMap<Integer, ParcelFileDescriptor> fileDescriptors = new HashMap<Integer, ParcelFileDescriptor>();

	// native methods
	private ParcelFileDescriptor native_open(int interfaceNumber, int slaveDevice) throws IOException { return SPINative.open(interfaceNumber, slaveDevice); }

	private void native_setTransferMode(int fd, int mode) throws IOException { SPINative.setTransferMode(fd, mode); }

	private void native_setBitsPerWord(int fd, int length) throws IOException { SPINative.setBitsPerWord(fd, length); }

	private void native_setMaxSpeed(int fd, int frequency) throws IOException { SPINative.setMaxSpeed(fd, frequency); }

	private void native_readData(int fd, byte[] rxData, int numBytes) throws IOException { SPINative.readData(fd, rxData, numBytes); }

	private void native_writeData(int fd, byte[] txData, int length) throws IOException { SPINative.writeData(fd, txData, length); }

	private void native_transferData(int fd, byte[] rxData, byte[] txData, int length,
			int speedHz, int bitsPerWord) throws IOException { SPINative.transferData(fd, rxData, txData, length, speedHz, bitsPerWord); }

	/**
	 * Constructor Create a new instance of SPIServiceImpl
	 */
	public SPIServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public Bundle openSPI(int interfaceNumber, int slaveDevice) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();
		ParcelFileDescriptor pfd = null;
		try {
			pfd = native_open(interfaceNumber, slaveDevice);
			if (pfd != null) {
				// Callers use this integer descriptor in every later call, and it is also the key
				// of the cache.
				b.putInt(ID_FD, pfd.getFd());

				synchronized (fileDescriptors) {
					fileDescriptors.put(pfd.getFd(), pfd);
				}
			} else b.putString(ID_EXCEPTION, "Could not open SPI " + interfaceNumber + " slave " +slaveDevice);
		} catch (IOException e) {
			b.putString(ID_EXCEPTION, e.getMessage());
		}

		return b;
	}

	@Override
	public Bundle closeSPI(int fd) {
		checkCallingPermission(SPI_PERMISSION);

		ParcelFileDescriptor pfd;
		Bundle b = new Bundle();

		// An unknown descriptor yields an empty Bundle, with no error reported.
		if (isFDOpen(fd)) {
			synchronized (fileDescriptors) {
				pfd = fileDescriptors.get(fd);
				try {
					if (pfd != null)
						pfd.close();
				} catch (IOException e) {
					b.putString(ID_EXCEPTION, e.getMessage());
				}
				// The entry is removed even if close threw, so the descriptor is rejected from
				// then on either way.
				fileDescriptors.remove(fd);
			}
		}

		return b;
	}

	@Override
	public String[] listInterfaces() {
		checkCallingPermission(SPI_PERMISSION);

		// get files of /dev/ folder
		File devFolder = new File(HardwareUtils.path(DEV_FOLDER));
		// A missing /dev folder gives an empty array rather than an error.
		if (!devFolder.exists())
			return new String[0];

		String interfaceNumber;
		ArrayList<String> interfaceNumbers = new ArrayList<String>();
		File[] children = devFolder.listFiles();
		for (File f : children) {
			if (f.getName().startsWith(SPI_PREFIX)) {
				// check for proper SPI interface
				Matcher m = Pattern.compile(INTERFACE_PATTERN)
						.matcher(f.getName());
				if (m.matches()) {
					// Stored as "bus.device" text, for example "1.0", not as the file name.
					interfaceNumber = m.group(1) + "." + m.group(2);
					interfaceNumbers.add(interfaceNumber);
				}
			}
		}

		if (interfaceNumbers.size() == 0)
			return new String[0];

		String[] interfaces = new String[interfaceNumbers.size()];
		return interfaceNumbers.toArray(interfaces);
	}

	@Override
	public Bundle readData(int fd, int numBytes) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();

		// A count of zero passes this check and returns an empty array under ID_DATA.
		if (numBytes < 0) {
			b.putString(ID_EXCEPTION, "Invalid number of bytes: " + numBytes);
			return b;
		}

		if (isFDOpen(fd)) {
			byte[] rxData;
			try {
				rxData = new byte[numBytes];
			} catch (OutOfMemoryError e) {
				b.putString(ID_EXCEPTION, "Cannot read " + numBytes + " bytes");
				return b;
			}
			try {
				// A close on another binder thread must not free the descriptor during the call.
				synchronized (fileDescriptors) {
					// The descriptor is checked again after taking the lock, because closeSPI may
					// have removed it since the first check. isFDOpen can lock the same monitor
					// again here because Java monitors are reentrant.
					if (!isFDOpen(fd))
						return b;
					native_readData(fd, rxData, numBytes);
				}
				// Data is added only when the native read returned without an exception.
				b.putByteArray(ID_DATA, rxData);
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	@Override
	public Bundle writeData(int fd, byte[] txData) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();

		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd))
						return b;
					// The whole array is always written; callers cannot pass a partial length.
					native_writeData(fd, txData, txData.length);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	@Override
	public Bundle transferData(int fd, byte[] txData, int clockFrequency, int wordLength) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();
		// Full duplex: one byte is received for each byte sent, so 4 bytes sent give 4 bytes back.
		// The array is allocated before the descriptor is checked.
		byte[] rxData = new byte[txData.length];

		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd))
						return b;
					// Speed and word length are passed with this single transfer. setMaxSpeed and
					// setBitsPerWord are separate calls on the same descriptor.
					native_transferData(fd, rxData, txData, txData.length, clockFrequency, wordLength);
				}
				b.putByteArray(ID_DATA, rxData);
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	@Override
	public Bundle setTransferMode(int fd, int mode) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();

		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd))
						return b;
					native_setTransferMode(fd, mode);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	@Override
	public Bundle setBitsPerWord(int fd, int length) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();

		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd))
						return b;
					native_setBitsPerWord(fd, length);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	@Override
	public Bundle setMaxSpeed(int fd, int frequency) {
		checkCallingPermission(SPI_PERMISSION);

		Bundle b = new Bundle();

		if (isFDOpen(fd)) {
			try {
				synchronized (fileDescriptors) {
					if (!isFDOpen(fd))
						return b;
					native_setMaxSpeed(fd, frequency);
				}
			} catch (IOException e) {
				b.putString(ID_EXCEPTION, e.getMessage());
			}
		}

		return b;
	}

	/**
	 * Checks if {@code fd} connects to a previously opened device
	 * 
	 * @param fd
	 *            the file descriptor to check
	 * @return {@code true} if {@code fd} corresponds to an opened device,
	 *         {@code false} otherwise
	 */
	private boolean isFDOpen(int fd) {
		synchronized (fileDescriptors) {
			// Answers whether openSPI issued this descriptor and closeSPI has not yet removed it.
			// It does not check the native descriptor itself.
			return fileDescriptors.containsKey(fd);
		}
	}

	/**
	 * Helper method for permission check
	 * 
	 * @param permission
	 *            the permission the caller must hold
	 */
	private void checkCallingPermission(String permission) {
		if (permission == null) {
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		}

		// Calls from this process's own UID skip the check. For any other caller,
		// enforceCallingPermission throws a SecurityException if the permission is missing.
		int callerUid = Binder.getCallingUid();
		int myUid = Process.myUid();
		if (callerUid != myUid) {
			context.enforceCallingPermission(permission, null);
		}
	}

}
