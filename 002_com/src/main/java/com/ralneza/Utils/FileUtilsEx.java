/*
 * Deletes a file or directory, logging and returning false when the argument is null or does not
 * exist.
 */
package com.ralneza.Utils;

import android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileUtilsEx {
    private static final String TAG = "FileUtilsEx";
    
    public static boolean deleteFile(File file) {

        if (file == null) {
            Log.i(TAG, "file = null");
            return false;
        }        
        
        if (!file.exists()) { 
            Log.i(TAG, "file is not exist, " + file.getPath());
            return false; 
        }
        
        Log.i(TAG, "deletePackFile, " + file.getPath());
        // Commons IO deleteQuietly also removes directories with their contents and returns false
        // instead of throwing on failure.
        return FileUtils.deleteQuietly(file);            
    }  

}
