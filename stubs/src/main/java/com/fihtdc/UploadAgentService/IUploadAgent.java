package com.fihtdc.UploadAgentService;

import android.content.Context;

import java.io.File;

/** Stand-in for the OEM upload agent library's interface (see UploadAgent). */
public interface IUploadAgent {
    /** Zips the files into dir/zipName and returns the zip, or null when there is nothing to zip. */
    File filesToZip(File[] files, String dir, String zipName);

    /** Whether the user agreed to log uploads. */
    boolean isUserAgreeUpload();

    void startAgentUpload(Context context, Class<?> service, File[] files, String label, boolean moveFiles);

    void startAgentUpload(Context context, Class<?> service, File[] files, String label, boolean moveFiles,
            boolean emergency);
}
