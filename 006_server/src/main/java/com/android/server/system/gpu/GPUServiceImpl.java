/*
 * Exposes a GPU clock multiplier and a minimum clock value as a binder service, reading and
 * writing each through a file via FileUtils after a permission check. Every method returns a
 * Bundle holding either the integer under ID_MULT or a message under one of the error keys, so
 * callers must check which key is present. The setters accept only 1 to 64 and report the value
 * read from the file after writing.
 */
package com.android.server.system.gpu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.server.FileUtils;
import com.android.server.HardwareUtils;

import java.io.File;

public class GPUServiceImpl extends IGPUService.Stub {

	private static final String ERROR_NOT_SUPPORTED = "'%s' not supported";
	/**
	 * MIN_MULTIPLIER and MAX_MULTIPLIER are compile-time constants and are inlined, so the message
	 * reads "between 1 and 64".
	 */
	private static final String ERROR_INVALID_MULTIPLIER = "The GPU multiplier must be between " + GPUServiceImpl.MIN_MULTIPLIER + " and " + GPUServiceImpl.MAX_MULTIPLIER;

	public static final String ID_MULT = "mult";
	public static final String ID_IO_EXCEPTION = "io_ex";
	public static final String ID_ILLEGAL_EXCEPTION = "illegal_ex";
	public static final String ID_UNSUPPORTED_EXCEPTION = "unsupported_ex";

	public static final int MIN_MULTIPLIER = 1;
	public static final int MAX_MULTIPLIER = 64;

	private final Context context;
	private static final String GPU_PERMISSION = "com.digi.android.permission.GPU";
	private final static String TAG = "GPUService";

	// Minimum clock interface
	private static final String MIN_MULT = "/sys/bus/platform/drivers/galcore/gpu3DMinClock";

	public GPUServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public Bundle getMultiplier() {
		// The permission check sits outside the try, so a caller without it gets a
		// SecurityException instead of an error Bundle.
		context.enforceCallingPermission(GPU_PERMISSION, null);
		final Bundle bundle = new Bundle();
		try {
			File gpuMultFile = HardwareUtils.getGPUFile();
			// A null file means this device has no multiplier interface; that is reported under
			// ID_UNSUPPORTED_EXCEPTION, not as an I/O error.
			if (gpuMultFile == null) {
				bundle.putString(ID_UNSUPPORTED_EXCEPTION, String.format(ERROR_NOT_SUPPORTED, "getMultiplier"));
				return bundle;
			}
			if (!gpuMultFile.canRead()) {
				bundle.putString(ID_IO_EXCEPTION, "Unable to read GPU multiplier");
				return bundle;
			}
			String mult = FileUtils.readFile(gpuMultFile).trim();
			bundle.putInt(ID_MULT, Integer.parseInt(mult));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_IO_EXCEPTION, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle setMultiplier(int multiplier) {
		context.enforceCallingPermission(GPU_PERMISSION, null);
		final Bundle bundle = new Bundle();
		try {
			// The range check runs before any file access, so for example 0 or 65 returns
			// ID_ILLEGAL_EXCEPTION and nothing is written.
			if (multiplier < MIN_MULTIPLIER || multiplier > MAX_MULTIPLIER) {
				// The GPU multiplier must be between MIN and MAX
				Log.e(TAG, ERROR_INVALID_MULTIPLIER);
				bundle.putString(ID_ILLEGAL_EXCEPTION, ERROR_INVALID_MULTIPLIER);
				return bundle;
			}

			File gpuMultFile = HardwareUtils.getGPUFile();
			if (gpuMultFile == null) {
				bundle.putString(ID_UNSUPPORTED_EXCEPTION, String.format(ERROR_NOT_SUPPORTED, "setMultiplier"));
				return bundle;
			}
			if (!gpuMultFile.canWrite()) {
				bundle.putString(ID_IO_EXCEPTION, "Unable to write GPU multiplier");
				return bundle;
			}

			File gpuFile = HardwareUtils.getGPUFile();

			FileUtils.writeFile(gpuFile, String.valueOf(multiplier));
			// Read back the value actually applied
			String mult = FileUtils.readFile(gpuFile).trim();
			bundle.putInt(ID_MULT, Integer.parseInt(mult));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_IO_EXCEPTION, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle getMinMultiplier() {
		context.enforceCallingPermission(GPU_PERMISSION, null);
		final Bundle bundle = new Bundle();
		try {
			//
			// Minimum clock interface
			//
			File gpuFile = new File(HardwareUtils.path(MIN_MULT));
			// Unlike getMultiplier, there is no null or readability check here; a missing or
			// unreadable file ends in the catch below.
			String min = FileUtils.readFile(gpuFile).trim();
			bundle.putInt(ID_MULT, Integer.parseInt(min));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_IO_EXCEPTION, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle setMinMultiplier(int multiplier) {
		context.enforceCallingPermission(GPU_PERMISSION, null);
		final Bundle bundle = new Bundle();
		try {
			if (multiplier < MIN_MULTIPLIER || multiplier > MAX_MULTIPLIER) {
				// The GPU multiplier must be between MIN and MAX
				Log.e(TAG, ERROR_INVALID_MULTIPLIER);
				bundle.putString(ID_ILLEGAL_EXCEPTION, ERROR_INVALID_MULTIPLIER);
				return bundle;
			}

			//
			// Minimum clock interface
			//
			File gpuFile = new File(HardwareUtils.path(MIN_MULT));

			// There is no canWrite check, so any exception from the write is reported under
			// ID_IO_EXCEPTION.
			FileUtils.writeFile(gpuFile, String.valueOf(multiplier));

			String min = FileUtils.readFile(gpuFile).trim();
			// The minimum is returned under the same ID_MULT key as the current multiplier.
			bundle.putInt(ID_MULT, Integer.parseInt(min));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_IO_EXCEPTION, e.getMessage());
		}
		return bundle;
	}
}
