/*
 * Stages selected log files in an ml folder and hands them to the deviceml package. The
 * constructor decides once whether the feature is usable and stores the answer in mEnable, and
 * every file action returns early when it is false. Files reach the folder in two ways: copies of
 * files whose names are in the configured list, or zips made through the upload agent. Old files
 * are pruned by the timestamp in their names. notifyDeviceMLIfNeed broadcasts content URIs for
 * everything left in the folder to the deviceml receiver.
 */
package com.ralneza.PowerMonitor.device.ml;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.PowerMonitor.DailyCollector;
import com.ralneza.PowerMonitor.R;
import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.PowerMonitor.dataparser.utils.CollectionUtils;
import com.ralneza.PowerMonitor.provider.PowerMonitorFileProvider;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.fihtdc.UploadAgentService.IUploadAgent;
import com.fihtdc.UploadAgentService.UploadAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class DeviceML {
    private static final String PG_ML = "com.ralneza.deviceml";
    private static final String PG_ML_RECV = "com.ralneza.deviceml.PowerlogBroadReceiver";
    private static final String ACTION = "com.ralneza.deviceml.getlog";
    private static final String KEY_FILE_URIS = "key_file_uris";
    private static final String TAG = "DeviceML";
    private static final String ML_FOLDER = PwlConst.PATHNAME.APP_DIR + "ml/";
    private static final String FILE_PROVIDER_AUTHORITY = "com.ralneza.PowerMonitor.fileprovider";
    private static final String PMIX_KEEP_DAY_KEY = "PmixKeepDay";
    private boolean DBG = PwlConst.DEBUG.DBG;
    private Context mContext;
    /**
     * Built up step by step in the constructor and false if any check fails; an early failure
     * leaves mDeviceMLs null.
     */
    private boolean mEnable;
    /**
     * Names of files eligible for copying, filled from the file_for_device_ml resource; null until
     * the constructor reaches that step.
     */
    private String[] mDeviceMLs;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long MSOFDAY = 24 * 60 * 60 * 1000L;

    public DeviceML(Context context) {
        mContext = context;

        //check if deviceml is install.
        mEnable = PwlUtils.isPackageExist(mContext, PG_ML);
        if (!mEnable) {
            Log.i(TAG, "mk package is not exist.");
            return;
        }

        //check if upload agent exists.
        mEnable = DailyCollector.checkUploadAgentExist(context);
        if (!mEnable) {
            Log.i(TAG, "upload agent is not exist.");
            return;
        }

        //check ml folder is exist?
        File folder = new File(ML_FOLDER);
        if (!folder.exists()) {
            // mEnable takes the mkdirs result, so failing to create the folder disables the whole
            // feature.
            mEnable = folder.mkdirs();
            if (!mEnable) {
                Log.i(TAG, "create ml folder failed.");
                return;
            }
        }

        //merge array.
        String[] arrays = mContext.getResources().getStringArray(R.array.file_for_device_ml);
        for (String s : arrays) {
            // Each resource entry is a format string filled with LOG_VERSION_TAG; appendElement
            // drops repeated names here, so mDeviceMLs holds each name once.
            mDeviceMLs = ArrayUtils.appendElement(String.class, mDeviceMLs, String.format(s, PwlConst.LOG_VERSION_TAG));
        }

        // An empty resource array leaves mDeviceMLs null, which isEmpty treats as empty.
        mEnable = !ArrayUtils.isEmpty(mDeviceMLs);
        if (!mEnable) {
            Log.i(TAG, "mDeviceMLs is empty.");
            return;
        }

        if (DBG) {
            Log.i(TAG, "mDeviceMLs=" + TextUtils.join(",", mDeviceMLs));
        }
    }

    //copy file to ml folder if need.
    public File copyToMLFolderIfNeed(File src, File dest) {
        if (!mEnable) {
            return null;
        }

        // Matching uses the source file's bare name, while the copy takes the destination's name,
        // so the staged file can be renamed.
        if (!ArrayUtils.contains(mDeviceMLs, src.getName())) {
            return null;
        }

        //copy file to folder.
        File file = new File(ML_FOLDER, dest.getName());
        PwlUtils.copy(src, file);

        if (DBG) {
            Log.i(TAG, "copy file to " + file.getAbsolutePath());
        }

        return file;
    }

    /**
     * Deletes each given file; deleteQuietly swallows errors, so a file that cannot be removed is
     * left behind without notice.
     */
    public void deleteFiles(File[] files) {
        if (!mEnable) {
            return;
        }

        if (ArrayUtils.isEmpty(files)) {
            return;
        }

        for (File file : files) {
            FileUtils.deleteQuietly(file);
            if (DBG) {
                Log.i(TAG, " delete file: " + file.getAbsolutePath());
            }
        }
    }

    //delete ml files older than the keep days, or whose name is not a timestamp.
    public void deleteOverTimeFile(long currentTimeMillis, int keepDay) {
        if (!mEnable) {
            return;
        }

        // Lists every file under the ml folder recursively, with no extension filter.
        Collection<File> collection = FileUtils.listFiles(FileUtils.getFile(ML_FOLDER), null, true);
        if (DBG) {
            Log.i(TAG, "mlFolder size = " + CollectionUtils.size(collection));
        }

        if (!CollectionUtils.isEmpty(collection)) {
            for (File mlFile : collection) {
                try {
                    String sLogTime = getBaseName(mlFile.getName());

                    if (DBG) {
                        Log.i(TAG, "mlFile.getName()=" + mlFile.getName());
                    }
                    if (DBG) {
                        Log.i(TAG, "sLogTime=" + sLogTime);
                    }

                    // The base name must parse as a long timestamp; a name like "report.zip"
                    // throws NumberFormatException and is deleted in the catch block.
                    long logTime = Long.parseLong(sLogTime);
                    // The keep period is 14 days unless the PmixKeepDay logging item holds a value
                    // other than -1.
                    int days = 14;
                    if (PwlUtils.getLoggingItemInt(PMIX_KEEP_DAY_KEY) != -1) {
                        days = PwlUtils.getLoggingItemInt(PMIX_KEEP_DAY_KEY);
                    }

                    // days * MSOFDAY is computed in long; with 14 days the limit is 1,209,600,000
                    // ms, so a file named 1000.zip is deleted when currentTimeMillis is
                    // 1,209,601,000.
                    if ((currentTimeMillis - logTime) >= (days * MSOFDAY)) {
                        FileUtils.deleteQuietly(mlFile);
                        if (DBG) {
                            Log.i(TAG, "delete " + mlFile.getName());
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling a file, including a non-numeric name, deletes
                    // that file.
                    e.printStackTrace();

                    FileUtils.deleteQuietly(mlFile);
                    if (DBG) {
                        Log.i(TAG, "delete " + mlFile.getName());
                    }
                }
            }
        }
    }

    /**
     * Strips only the last extension, so "123.tar.gz" gives "123.tar", which then fails to parse
     * as a timestamp.
     */
    public String getBaseName(String filenameWithExtension) {
        int i = filenameWithExtension.lastIndexOf('.');
        if (i == -1) {
            return filenameWithExtension;
        } else {
            return filenameWithExtension.substring(0, i);
        }
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Sends one broadcast addressed explicitly to the deviceml receiver, carrying the URIs of
     * every file the provider can share. Files it rejects are logged and skipped. An empty folder
     * sends nothing, but a folder whose files are all rejected still sends an empty list.
     */
    public void notifyDeviceMLIfNeed() {
        if (!mEnable) {
            return;
        }

        Collection<File> files = FileUtils.listFiles(FileUtils.getFile(ML_FOLDER), null, true);
        if (DBG) {
            Log.i(TAG, "files size = " + CollectionUtils.size(files));
        }

        if (!CollectionUtils.isEmpty(files)) {
            ArrayList<String> fileUris = new ArrayList<>();
            for (File file : files) {
                Uri fileUri = null;
                try {
                    fileUri = PowerMonitorFileProvider.getUriForFile(file, FILE_PROVIDER_AUTHORITY);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "The selected file can't be shared: " + file
                            .toString());
                }

                if (fileUri != null) {
                    fileUris.add(fileUri.toString());
                }

                if (DBG) {
                    Log.i(TAG, "file=" + file.toString() + ",fileUri="
                            + (fileUri == null ? "null" : fileUri.toString()));
                }
            }

            Intent i = new Intent(ACTION);
            i.setComponent(new ComponentName(PG_ML, PG_ML_RECV));
            i.putStringArrayListExtra(KEY_FILE_URIS, fileUris);
            // Delivered to the current foreground user rather than the user this process runs as.
            mContext.sendBroadcastAsUser(i, UserHandle.CURRENT);
        }
    }

    /**
     * Zips the given files into zipName.zip inside the ml folder through the upload agent; zipName
     * should be a numeric timestamp, or deleteOverTimeFile removes the zip on its next run.
     */
    public void zipFilesToMLFolder(File[] files, String zipName) {
        if (!mEnable) {
            return;
        }

        if (ArrayUtils.isEmpty(files)) {
            return;
        }

        for(File f : files){
            Log.i(TAG, "file:"+ f.getAbsolutePath());
        }
        IUploadAgent ua = UploadAgent.getUploadAgent(mContext);
        File zipDest = ua.filesToZip(files, ML_FOLDER,
                zipName + ".zip");
        if (DBG) {
            Log.i(TAG, " copy to "+ zipDest.getAbsolutePath());
        }
    }
}
