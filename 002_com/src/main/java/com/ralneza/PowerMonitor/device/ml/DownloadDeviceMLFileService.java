/*
 * Copies each content URI passed in the "fromML" string-list extra into the app's private files
 * directory, on a background thread, giving each copy a version-tagged name. onStartCommand stores
 * the list in a field and starts a new DlThread. That thread walks the list, opens each URI
 * read-only through the content resolver, streams its bytes to a file named by reNameFile, and
 * closes every handle in a finally block. Outcomes are only logged; nothing is sent back to the
 * caller.
 */
package com.ralneza.PowerMonitor.device.ml;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ralneza.Utils.PwlConst;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownloadDeviceMLFileService extends Service {
    private static final String LOG_TAG = "DownloadDeviceMLFileService";
    private static Context mContext;
    /**
     * Replaced on every start command that has an intent; DlThread reads this field when its loop
     * begins.
     */
    private ArrayList<String> fromMLList = new ArrayList<>();
    private DlThread dlThread;
    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        Log.d(LOG_TAG, "intent: " + intent);
        if (intent != null) {
            fromMLList = intent.getExtras().getStringArrayList("fromML");
            Log.d(LOG_TAG, "fromMLList: " + fromMLList.toString());

            Log.d(LOG_TAG, "fromMLList size: " + fromMLList.size());

            // Each start command with an intent starts its own thread.
            dlThread = new DlThread();
            dlThread.start();
        }


        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DlThread extends Thread {

        @Override
        public void run() {
            super.run();

            for (String filename : fromMLList) {

                String[] cutFilename_list = filename.split("/");
                String cutFilename = cutFilename_list[cutFilename_list.length - 1];
                Log.d(LOG_TAG, "cutFilename = " + cutFilename);

                Uri mUri = Uri.parse(filename);
                Log.d(LOG_TAG, "mUri = " + mUri.toString());
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(mUri, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returning ends run entirely, so later entries in the list are not copied.
                    return;

                }
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();

                InputStream input = null;
                OutputStream output = null;
                boolean successSave = false;
                try {
                    String renameFile = reNameFile(cutFilename);
                    // FileOutputStream truncates an existing file of the same name, so a repeated
                    // copy overwrites the earlier one.
                    File outFile = new File(getFilesDir(), renameFile);
                    Log.d(LOG_TAG, "destFile = " + outFile.getAbsolutePath());
                    input = new FileInputStream(fd);
                    output = new FileOutputStream(outFile);

                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in chunks of up to 1024 bytes until read reports end of stream with
                    // -1.
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }

                    // Only set once the whole stream has been written without an exception.
                    successSave = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Log.d(LOG_TAG , "successSave = " + successSave);
                }
            }
        }
    }


    // Inserts the log version tag before the first dot of the file name
    private String reNameFile(String failName) {
        // Falls back to the unchanged name when there is no dot: indexOf gives -1, substring
        // throws, and the catch leaves this value in place.
        String newFileName = failName;
        try {
            // Splits at the first dot, so "a.b.csv" becomes "a" plus the tag plus ".b.csv".
            String before = failName.substring(0,failName.indexOf("."));
            String after = failName.substring(failName.indexOf(".")+1,failName.length());
            newFileName = before + PwlConst.LOG_VERSION_TAG + "." + after;
        }catch (Exception e){
            e.printStackTrace();
        }
        return newFileName;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }
}
