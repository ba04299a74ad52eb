/*
 * Binder service that lets callers holding the CAN permission open the two CAN interfaces, read
 * and write frames on them, and set their bitrate. Each open interface is kept as a
 * ParcelFileDescriptor in a map keyed by its raw fd. Read, write, stop and close act only on fds
 * found in that map, so a client must call openInterface first and pass back the fd it returned.
 * Results and errors go back in a Bundle under the ID_ keys rather than as thrown exceptions.
 * Frame I/O goes through CANNative, while bitrate changes are passed to a separate native service
 * that is looked up lazily and cached.
 */
package com.android.server.can;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.server.IDigiNativeService;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class CANServiceImpl extends ICANService.Stub {

	// Identifiers for the bundle results.
	public static final String ID_INTERFACE_EXCEPTION = "interface_exception";
	/**
	 * Key for errors raised while reading, writing or setting the bitrate, as opposed to
	 * open/close failures or a bad interface number under ID_INTERFACE_EXCEPTION.
	 */
	public static final String ID_EXECUTION_EXCEPTION = "execution_exception";
	public static final String ID_FD = "fd";
	public static final String ID_FRAME_DATA = "frame_data";

	private static final String TAG = "CANService";
	public static final boolean D = false;

	// Constants for permissions.
	private static final String CAN_PERMISSION = "com.digi.android.permission.CAN";
	private static final String DIGI_NATIVE_SERVICE_NAME = "DigiNativeService";

	// Error messages.
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	// Constants.
	private static final Integer[] CAN_NUMBERS = {0, 1};
	/**
	 * Size of the buffer handed to the native read; a classic CAN frame carries at most 8 data
	 * bytes.
	 */
	private static final int MAX_CAN_DATA = 8;
	private static final int DEFAULT_BIT_RATE = 500000;

	// Variables.
	private final Context context;
	/**
	 * Shared by all binder threads, so every access is synchronized on the map itself; keys are
	 * the ints returned by getFd().
	 */
	private HashMap<Integer, ParcelFileDescriptor> fileDescriptors = new HashMap<>();
	private int[] nativeStopOrder;
	/**
	 * Looked up on the first setBitrate call and then reused; it stays null if the lookup fails,
	 * so the next call retries it.
	 */
	private IDigiNativeService digiNativeService;

	// Native methods.

	private ParcelFileDescriptor native_open(int interfaceNumber) throws IOException { return CANNative.open(interfaceNumber); }

	private boolean native_stopReading(int fd) { return CANNative.stopReading(fd); }

	private void native_readData(int fd, int[] filterIDs, int filterLength, boolean[] extIDs, int[] masks, int[] frameInfo, byte[] frameData) throws IOException { CANNative.readData(fd, filterIDs, filterLength, extIDs, masks, frameInfo, frameData); }

	private void native_writeData(int fd, int frameID, boolean isExtended, boolean isRTR, byte[] frameData, int size) throws IOException { CANNative.writeData(fd, frameID, isExtended, isRTR, frameData, size); }

	public CANServiceImpl(Context context) {
		this.context = context;
		// Set the default bitrate in both CAN interfaces
		setBitrate(0, DEFAULT_BIT_RATE);
		setBitrate(1, DEFAULT_BIT_RATE);
	}

	@Override
	public Bundle openInterface(int interfaceNumber) {
		checkCallingPermission(CAN_PERMISSION);
		final Bundle result = new Bundle();
		ParcelFileDescriptor pfd = null;
		try {
			pfd = native_open(interfaceNumber);
			if (pfd != null) {
				result.putInt(ID_FD, pfd.getFd());
				synchronized (fileDescriptors) {
					fileDescriptors.put(pfd.getFd(), pfd);
				}
			} else {
				result.putString(ID_INTERFACE_EXCEPTION, "Could not open CAN " + interfaceNumber);
			}
		} catch (IOException e) {
			result.putString(ID_INTERFACE_EXCEPTION, e.getMessage());
		}

		return result;
	}

	@Override
	public Bundle closeInterface(int fd) {
		checkCallingPermission(CAN_PERMISSION);
		final Bundle result = new Bundle();
		// An fd not opened through openInterface, or already closed, yields an empty bundle.
		if (isFDOpen(fd)) {
			synchronized (fileDescriptors) {
				ParcelFileDescriptor pfd = fileDescriptors.get(fd);
				if (pfd == null) {
					return result;
				}
				try {
					pfd.close();
				} catch (IOException e) {
					result.putString(ID_INTERFACE_EXCEPTION, e.getMessage());
				}
				// The entry is removed even if close threw, so later calls treat the fd as closed.
				fileDescriptors.remove(fd);
			}
		}
		return result;
	}

	@Override
	public boolean stopReading(int fd) {
		checkCallingPermission(CAN_PERMISSION);
		// Unknown fds return false without reaching native code.
		if (isFDOpen(fd)) {
			return native_stopReading(fd);
		}
		return false;
	}

	@Override
	public Bundle readData(int fd, int[] filterIDs, boolean[] extIDs, int[] masks, int[] frameInfo) {
		checkCallingPermission(CAN_PERMISSION);
		final Bundle result = new Bundle();
		// A fresh buffer is made on each call and filled in place by the native read.
		byte[] frameData = new byte[MAX_CAN_DATA];
		// For an unknown fd the bundle comes back empty, with neither frame data nor an error.
		if (isFDOpen(fd)) {
			try {
				// filterIDs must be non-null, since its length is passed as the filter count.
				native_readData(fd, filterIDs, filterIDs.length, extIDs, masks, frameInfo, frameData);
				result.putByteArray(ID_FRAME_DATA, frameData);
			} catch (IOException e) {
				result.putString(ID_EXECUTION_EXCEPTION, e.getMessage());
			}
		}
		return result;
	}

	@Override
	public Bundle writeData(int fd, int frameID, boolean isExtended, boolean isRTR, byte[] frameData) {
		checkCallingPermission(CAN_PERMISSION);
		final Bundle result = new Bundle();
		if (isFDOpen(fd)) {
			try {
				// frameData must be non-null; its full length is sent as the payload size.
				native_writeData(fd, frameID, isExtended, isRTR, frameData, frameData.length);
			} catch (IOException e) {
				result.putString(ID_EXECUTION_EXCEPTION, e.getMessage());
			}
		}
		return result;
	}

	@Override
	public Bundle setBitrate(int interfaceNumber, int bitrate) {
		checkCallingPermission(CAN_PERMISSION);
		final Bundle result = new Bundle();
		// Only 0 and 1 are accepted; for example, interfaceNumber 2 gives a bundle with
		// ID_INTERFACE_EXCEPTION set to "2". CAN_NUMBERS is Integer[], so contains compares boxed
		// values.
		if (!Arrays.asList(CAN_NUMBERS).contains(interfaceNumber)) {
			result.putString(ID_INTERFACE_EXCEPTION, "" + interfaceNumber);
		} else {
			if (digiNativeService == null) {
				digiNativeService = IDigiNativeService.Stub.asInterface(ServiceManager.getService(DIGI_NATIVE_SERVICE_NAME));
				if (digiNativeService == null) {
					result.putString(ID_EXECUTION_EXCEPTION, "Could not find DigiNativeService service");
					return result;
				}
			}
			try {
				// A false return and a RemoteException both end up under ID_EXECUTION_EXCEPTION.
				boolean success = digiNativeService.setCANBitrate(interfaceNumber, bitrate);
				if (!success) {
					result.putString(ID_EXECUTION_EXCEPTION, "Error setting the bitrate");
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Remote exception on setCANBitrate", e);
				result.putString(ID_EXECUTION_EXCEPTION, "Remote exception on setCANBitrate");
			}
		}
		return result;
	}

	private void checkCallingPermission(String permission) {
		if (permission == null) {
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		}
		int callerUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();
		// Calls from within this process skip the check; any other caller must hold the
		// permission, or enforceCallingPermission throws a SecurityException.
		if (callerUid == myUid) {
			return;
		}
		this.context.enforceCallingPermission(permission, null);
	}

	private boolean isFDOpen(int fd) {
		boolean containsFD;
		synchronized (fileDescriptors) {
			containsFD = fileDescriptors.containsKey(fd);
		}
		return containsFD;
	}
}
