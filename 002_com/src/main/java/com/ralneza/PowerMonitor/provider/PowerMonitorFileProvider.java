/*
 * Exposes files under the app's data folder to other apps as read-only content URIs. getUriForFile
 * turns a file into a URI whose path is the file's place under that folder, and fileFor turns such
 * a URI back into a file; both refuse anything that resolves outside the folder. openFile and
 * query go through fileFor, and every write method throws.
 */
package com.ralneza.PowerMonitor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.ralneza.Utils.PwlConst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's own files with other apps (the device ML app) as content URIs:
 * content://<authority>/<path under the app's data folder>, read only.
 */
public class PowerMonitorFileProvider extends ContentProvider {

    /** The file's URI; IllegalArgumentException for a file outside the app's data folder. */
    public static Uri getUriForFile(File file, String authority) {
        String root = new File(PwlConst.PATHNAME.APP_DIR).getAbsolutePath() + "/";
        String path;
        try {
            path = file.getCanonicalPath();
            // Both sides are canonicalized so symlinks and ".." parts can't get an outside file
            // past the prefix test, and the trailing slash keeps a sibling folder such as APP_DIR
            // followed by "2" from matching.
            root = new File(root).getCanonicalPath() + "/";
        } catch (IOException e) {
            throw new IllegalArgumentException("can't resolve " + file, e);
        }
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException(file + " is outside " + root);
        }
        // Slashes stay literal while other characters are escaped, so logs/a b.txt becomes the
        // path logs/a%20b.txt.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
    }

    private static File fileFor(Uri uri) throws FileNotFoundException {
        File root = new File(PwlConst.PATHNAME.APP_DIR);
        // uri.getPath() is decoded, so escaped names map back to real ones; the canonical check
        // below turns a path like /../x that climbs out of the folder into a
        // FileNotFoundException.
        File file = new File(root, uri.getPath());
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + "/")) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the file always opens read only.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // One row of name and size whatever the projection asks for; File.length gives 0 for a
        // missing file.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
