package com.android.server.system.memory;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.android.server.HardwareUtils;
import com.android.server.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * System native memory information
 */
public class MemoryServiceImpl extends IMemoryService.Stub {

	private static final String MEMORY_PERMISSION = "com.digi.android.permission.MEMORY";

	public static final String ID_MEM = "memory";
	public static final String ID_EX = "ex";
	private static final String MEMORY_FILE = "/proc/meminfo";

	/**
	 * Each value is the zero-based row of /proc/meminfo that holds the field, assuming the
	 * kernel's usual row order. Reordering constants or changing a number reads a different field.
	 */
	private enum MemoryType {
		TOTAL(0),
		FREE(1),
		AVAILABLE(2),
		BUFFERS(3),
		CACHED(4),
		SWAP_CACHED(5),
		ACTIVE(6),
		INACTIVE(7);

		private int line;
		private static Map<Integer, MemoryType> ITEM_MAP = new HashMap<Integer, MemoryType>();
		static {
			for (MemoryType m: MemoryType.values()) {
				ITEM_MAP.put(m.getLine(), m);
			}
		}

		private MemoryType(int line) {
			this.line = line;
		}

		/**
		 * Returns the line where the memory information is located.
		 *
		 * @return the line where the memory information is located.
		 * @see MemoryType
		 */
		public int getLine() { return this.line; }
	}


	private static final String TAG = "MemoryService";

	private final Context context;

	public MemoryServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public Bundle getTotalMemory() {
		checkCallingPermission();
		final Bundle bundle = new Bundle();
		try {
			// This catches every Exception, so a malformed row (NumberFormatException) is also
			// reported under ID_EX. The other getters catch only IOException.
			bundle.putLong(ID_MEM, getMemory(MemoryType.TOTAL));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_EX, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle getFreeMemory() {
		checkCallingPermission();
		final Bundle bundle = new Bundle();
		try {
			bundle.putLong(ID_MEM, getMemory(MemoryType.FREE));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_EX, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle getCachedMemory() {
		checkCallingPermission();
		final Bundle bundle = new Bundle();
		try {
			bundle.putLong(ID_MEM, getMemory(MemoryType.CACHED));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_EX, e.getMessage());
		}
		return bundle;
	}

	@Override
	public Bundle getAvailableMemory() {
		checkCallingPermission();
		final Bundle bundle = new Bundle();
		try {
			bundle.putLong(ID_MEM, getMemory(MemoryType.AVAILABLE));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			bundle.putString(ID_EX, e.getMessage());
		}
		return bundle;
	}

	/**
	 * Calls from this service's own uid, including in-process calls, skip the permission check.
	 * Every other caller needs MEMORY_PERMISSION.
	 */
	private void checkCallingPermission() {
		int callerUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();
		if (callerUid != myUid) {
			context.enforceCallingPermission(MEMORY_PERMISSION, null);
		}
	}

	/**
	 * Obtains the amount of system memory of the given type in kB.
	 *
	 * @param memType The type of system memory to obtain.
	 * @return The requested memory, in kB.
	 * @throws IOException if there was an error reading the memory file.
	 *
	 * @see MemoryType
	 * @see IOException
	 */
	private long getMemory(MemoryType memType) throws IOException {
		// A row such as "Cached:   123456 kB" splits into ["Cached:", "123456", "kB"], so index 1
		// is the size in kB. An empty file or too few rows returns -1 rather than throwing.
		String memoryData = FileUtils.readFile(new File(HardwareUtils.path(MEMORY_FILE)));

		// If there is no memory data, return
		if (memoryData == null || memoryData.isEmpty())
			return -1;

		// Split the memory file into lines (rows).
		String[] dataRows = memoryData.split("(\n)+");

		// If there was no data, return
		if (dataRows == null || dataRows.length < memType.getLine() + 1)
			return -1;

		// Get the line containing the requested memory data.
		String memAll = dataRows[memType.getLine()];

		// Split the line into whitespace separated columns.
		String memEntries[] = memAll.split("(\\t|\\s)+");

		// Return the requested memory type after converting to long.
		return Long.parseLong(memEntries[1]);
	}
}
