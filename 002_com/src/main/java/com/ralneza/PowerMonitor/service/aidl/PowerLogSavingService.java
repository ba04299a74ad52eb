/*
 * Bound Android service whose remote interface saves power logs as zip archives, copies them, or
 * deletes them, and reports progress to registered remote callbacks. Save and copy requests become
 * SaveLogTask instances. Each one reports "saving" to the callbacks on the main thread, stops
 * LogService and waits one second, works on the files/ and pmix/ folders under the app directory,
 * then starts LogService again and reports "saved" with its success flag. Save, copy and delete
 * all use AsyncTask's serial executor, so they run one after another in the order they arrive. The
 * callback map is shared between binder threads and the tasks, and is guarded by the service's own
 * monitor.
 */
package com.ralneza.PowerMonitor.service.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.ralneza.PowerMonitor.DailyCollector;
import com.ralneza.PowerMonitor.LogService;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PowerLogSavingService extends Service {
	private final static String TAG = "PowerLogSavingService";
	/**
	 * Keyed by callback.toString(). It is created lazily on first registration and set to null in
	 * onDestroy. Every read and write happens while holding the service's monitor.
	 */
	private HashMap<String, IPwlCallback> mCallbacks = null;

	private final IPowerLogService.Stub mBinder = new IPowerLogService.Stub() {
		@Override
		public void savePowerLog(String path) {
			Log.i(TAG, "PowerLogSavingService savePowerLog");

			// The serial executor runs one task at a time in submit order, so a save queued after
			// a copy for the same path starts only when the copy has finished.
			new SaveLogTask(PowerLogSavingService.this, path, false)
					.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

		@Override
		public void copyPowerLog(String path) {

			Log.i(TAG, "PowerLogSavingService copyPowerLog");

			new SaveLogTask(PowerLogSavingService.this, path, true)
					.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

		@Override
		public void deletePowerLog(final String path) {

			Log.i(TAG, "PowerLogSavingService deletePowerLog");

			// Deletion reports nothing back, unlike save and copy, so callbacks never learn when
			// it completes.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					performDeletePowerLog(path);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {

				}
			}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

		@Override
		public void registerIPwlCallback(IPwlCallback callback) {
			synchronized (PowerLogSavingService.this) {
				// The map is created even when the callback is null, so a later notify loop runs
				// but finds no entries.
				if (mCallbacks == null)
					mCallbacks = new HashMap<>();
				if (callback != null)
					mCallbacks.put(callback.toString(), callback);
			}
		}

		@Override
		public void unRegisterIPwlCallback(IPwlCallback callback) {
			synchronized (PowerLogSavingService.this) {
				if (mCallbacks != null && callback != null)
					mCallbacks.remove(callback.toString());
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Packages that belong to the calling UID

			String[] packages = getPackageManager().getPackagesForUid(getCallingUid());
			String pkgName = null;
			if (packages != null && packages.length > 0) {
				// Log only the first package of the UID
				pkgName = packages[0];
			}
			Log.i(TAG, "onTransact: " + pkgName);

			return super.onTransact(code, data, reply, flags);
		}
	};

	/**
	 * Lifecycle: onPreExecute on the main thread sends onPowerLogSaving, doInBackground does the
	 * file work, and onPostExecute on the main thread sends onPowerLogSaved with isSuccess.
	 */
	private class SaveLogTask extends AsyncTask<Void, Void, Void> {

		Context ctx;
		boolean isSuccess = true;
		String path;
		boolean isCopy = false;

		public SaveLogTask(Context ctx, String path, boolean isCopy) {
			super();
			this.ctx = ctx;
			this.path = path;
			this.isCopy = isCopy;
		}

		@Override
		protected Void doInBackground(Void... aVoid) {
			try {

				if (isCopy) {
					isSuccess = performCopyPowerLog(ctx, path);
				} else {
					// If this call throws, the save below is skipped and the catch reports
					// failure.
					DailyCollector.packForUpload(ctx, String.valueOf(PwlUtils.getPMVersionCode(ctx)), 4);
					isSuccess = performSavePowerLog(ctx, path);
				}

				// A media scan runs only for the internal-storage target path and only after
				// success, so the newly written files become visible to media clients.
				if (isSuccess)
					if (path.equals(PwlConst.CopyToInternalStorage.PATH))
						folderScan(path);
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return null;
		}

		public void fileScan(String path) {
			Intent intent = new Intent
					(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
			sendBroadcast(intent);
		}

		/**
		 * Walks the tree depth-first, scanning every regular file and recursing into each
		 * subfolder.
		 */
		public void folderScan(String path) {
			File fileParent = new File(path);
			File[] fileSubs;
			if (fileParent.isDirectory()) {
				fileSubs = fileParent.listFiles();
				for (int i = 0; i < fileSubs.length; i++) {
					if (fileSubs[i].isFile())
						fileScan(fileSubs[i].getAbsolutePath());
					else
						folderScan(fileSubs[i].getAbsolutePath());
				}
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			notifyLogSaved(path, isSuccess);
		}

		@Override
		protected void onPreExecute() {
			notifyLogSaving(path);
		}
	}

	/**
	 * Synchronized on the same monitor as register and unregister, so the map cannot change
	 * mid-loop. A RemoteException from one callback is logged and the remaining callbacks are
	 * still notified.
	 */
	private synchronized void notifyLogSaved(String path, boolean isSuccess) {
		if (mCallbacks == null)
			return;

		Log.i(TAG, "notifyLogSaved: " + path + ", success: " + isSuccess);
		for (Map.Entry<String, IPwlCallback> entry : mCallbacks.entrySet()) {
			try {
				entry.getValue().onPowerLogSaved(path, isSuccess);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void notifyLogSaving(String path) {
		if (mCallbacks == null)
			return;

		Log.i(TAG, "notifyLogSaving: " + path);
		for (Map.Entry<String, IPwlCallback> entry : mCallbacks.entrySet()) {
			try {
				entry.getValue().onPowerLogSaving(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public File getLogStorageDir(String dirName) {
		Log.i(TAG, "getLogStorageDir: " + dirName);

		File file = new File(dirName);
		// mkdirs also returns false when the folder already exists, so this error is logged on
		// repeat saves. The File is returned in either case.
		if (!file.mkdirs()) {
			Log.e(TAG, "Directory not created");
		}
		return file;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		Log.i(TAG, String.format("onbind, intent = %s", intent.toString()));

		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// After this, both notify methods return early, so tasks that finish later notify no one.
		mCallbacks = null;

		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, String.format("onUnbind, intent = %s", intent.toString()));

		return super.onUnbind(intent);
	}

	public boolean performSavePowerLog(Context ctx, String path) {
		Log.i(TAG, "performSavePowerLog: " + path);
		boolean ret = true;

		getLogStorageDir(path);

		boolean useUploadAgentLib = true;
		// Without UploadAgent, zipping falls back to PwlUtils.zipFiles, with the same source
		// folders and archive names.
		if (!DailyCollector.checkUploadAgentExist(ctx)) {
			Log.e(TAG, "packForUpload UploadAgent class not found.");
			useUploadAgentLib = false;
		}

		// stop LogService while zipping its logs
		Intent intent = new Intent(ctx, LogService.class);
		ctx.stopService(intent);

		try {
			// Gives LogService time to stop before its log folders are read.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Milliseconds since the epoch, used as the prefix for both archive names. For example,
		// recordTime 1000 produces archives named 1000_files and 1000_pmix in path.
		long recordTime = new Date().getTime();
		if (PwlConst.DEBUG.DBG) {
			Log.d(TAG, "recordTime " + recordTime);
		}

		try {
			if (useUploadAgentLib) {
				Log.i(TAG, "use UploadAgent to zip");
				DailyCollector.zipFiles(ctx, PwlConst.PATHNAME.APP_DIR + "files/", path, recordTime + "_files");
				DailyCollector.zipFiles(ctx, PwlConst.PATHNAME.APP_DIR + "pmix/", path, recordTime + "_pmix");
			} else {
				Log.i(TAG, "use standard to zip");
				PwlUtils.zipFiles(PwlConst.PATHNAME.APP_DIR + "files/", path, recordTime + "_files");
				PwlUtils.zipFiles(PwlConst.PATHNAME.APP_DIR + "pmix/", path, recordTime + "_pmix");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exception performSavePowerLog");

			// If the first zip throws, the pmix zip is skipped too, but LogService is still
			// restarted below.
			ret = false;
		}

		// always start logservice
		ctx.startService(intent);
		return ret;
	}

	/**
	 * Copies each entry of files/ and then pmix/ into the matching subfolder of toPath. Any copy
	 * that returns false makes the result false, but the loop goes on. An exception thrown by a
	 * copy is swallowed and leaves the result unchanged.
	 */
	public boolean performCopyPowerLog(Context ctx, String toPath) {
		Log.i(TAG, "performCopyPowerLog: " + toPath);
		boolean ret = true;

		getLogStorageDir(toPath);

		// stop LogService while copying its logs
		Intent intent = new Intent(ctx, LogService.class);
		ctx.stopService(intent);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		getLogStorageDir(toPath + "files/");

		File[] files;
		File dir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
		if (!dir.exists()) {
			// With no files/ folder the method reports success without copying pmix/, restarting
			// LogService before it returns.
			ctx.startService(intent);
			return true;
		}

		files = dir.listFiles();
		if (files == null) {
			ctx.startService(intent);
			return true;
		}
		Log.d(TAG, "copy log start");

		for (int j = 0; j < files.length; j++) {
			try {
				String showRrcReleaseTime = files[j].getName();
				if (!PwlUtils.copyFileFromSystem(showRrcReleaseTime, PwlConst.PATHNAME.APP_DIR + "files/", toPath + "files/"))
					ret = false;
				Log.d(TAG, "copy log: " + files[j].getName());
			} catch (Exception ee) {
			}
		}

		getLogStorageDir(toPath + "pmix/");
		dir = new File(PwlConst.PATHNAME.APP_DIR + "pmix/");
		if (!dir.exists()) {
			// A missing pmix/ folder keeps whatever result the files/ pass produced.
			ctx.startService(intent);
			return ret;
		}

		files = dir.listFiles();
		if (files == null) {
			ctx.startService(intent);
			return ret;
		}

		for (int j = 0; j < files.length; j++) {
			try {
				String showRrcReleaseTime = files[j].getName();
				if (!PwlUtils.copyFileFromSystem(showRrcReleaseTime, PwlConst.PATHNAME.APP_DIR + "pmix/", toPath + "pmix/"))
					ret = false;
				Log.d(TAG, "copy log: " + files[j].getName());
			} catch (Exception ee) {
			}
		}
		Log.d(TAG, "copy log end");
		// restart LogService
		ctx.startService(intent);
		return ret;
	}

	public void performDeletePowerLog(String target) {
		// Removes the target and, through the helper's recursion, everything beneath it. No
		// LogService stop is done first, unlike save and copy.
		PwlUtils.deleteFileRecursive(new File(target));
	}
}
