/*
 * Stand-in for the OEM framework's android.sec.clipboard.util.FileHelper: file chores of the
 * clipboard. Preview images of HTML and URI clips are made by the OEM with a WebView/decoder in
 * the clipboard UI; here none is made (null: the clip keeps no preview).
 */
package android.sec.clipboard.util;

import android.content.Context;

import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;

import java.io.File;

public class FileHelper {
    private static final FileHelper sInstance = new FileHelper();

    public static FileHelper getInstance() {
        return sInstance;
    }

    public String createThumnailFromData(Context context, SemHtmlClipData data) {
        return null;
    }

    public String createThumnailFromUriData(Context context, SemUriClipData data) {
        return null;
    }

    /** Whether the file exists and is a readable file. */
    public boolean checkFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /** Deletes a file or a directory with all it holds. */
    public boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
