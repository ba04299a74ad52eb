/*
 * Carries out file operations confined to /data/system/friends for a caller that passes a Bundle
 * and a numeric action code. execute picks one handler per action; each handler reads its inputs
 * from keys such as paramStr0, paramStr1, paramList0 or paramStrA0. Most handlers return a boolean
 * that execute wraps with BundleFrs.getResultBundle, while the read handler returns a Bundle
 * holding the file text. Each handler that touches a path first checks its canonical form against
 * the friends directory, and files or directories it creates are given read access for all users
 * and write access for the owner only. No state is kept between calls apart from the Context used
 * to reach the PackageManager.
 */
package com.android.server.sepunion.friends.executable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.server.sepunion.friends.action.ActionExecutable;
import com.android.server.sepunion.friends.common.BundleFrs;
import com.android.server.sepunion.friends.util.LogFrs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.ArrayList;

public class ExecSystemDataMgr implements ActionExecutable {

    private static final String TAG = "ExecSystemDataMgr";
    /**
     * Chunk size in bytes for copying asset data in createFile.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Written without a trailing slash, so isInFriendsDir appends "/" itself when testing for
     * children.
     */
    private static final String FRIENDS_DIR = "/data/system/friends";

    /**
     * Used only to obtain the PackageManager when copying assets.
     */
    private final Context mContext;

    public ExecSystemDataMgr(Context context) {
        mContext = context;
    }

    // true if the path resolves to the friends directory or something beneath it
    private static boolean isInFriendsDir(String path) throws IOException {
        // getCanonicalPath resolves ".", ".." and symbolic links, so "/data/system/friends/../x"
        // becomes "/data/system/x" and is rejected; the appended "/" keeps a sibling such as
        // "/data/system/friendsX" from matching. An IOException from resolution goes to the
        // caller.
        String canonical = new File(path).getCanonicalPath();
        return canonical.equals(FRIENDS_DIR) || canonical.startsWith(FRIENDS_DIR + "/");
    }

    // grants read access to all users, write access to the owner only, and search access to a directory
    private static void changeFilePermission(File file) {
        if(file == null) {
            return;
        }

        try {
            // setReadable(true, false) applies to everyone, while setWritable(true, true) applies
            // to the owner only; failures are just logged, so callers still report success.
            if(file.setReadable(true, false) == false) {
                LogFrs.v(TAG, "setReadable() failed");
            }

            if(file.setWritable(true, true) == false) {
                LogFrs.v(TAG, "setWritable() failed");
            }

            // Passing isDirectory() sets the execute bit for directories, so other users can enter
            // them, and clears it for plain files.
            if(file.setExecutable(file.isDirectory(), false) == false) {
                LogFrs.v(TAG, "setExecutable() failed");
            }
        }
        catch (SecurityException se) {
            LogFrs.e(TAG, "failed to change a permission of file: "  + LogFrs.getSafe(file.getAbsolutePath()));
            LogFrs.printThrowableStackTrace(se);
        }
    }

    /**
     * Looks up the package named by paramStr0, opens its assets and copies each listed asset
     * through createFile. It stops at the first failed entry and returns false, leaving files
     * copied by earlier entries in place. Any Throwable, such as an unknown package or a missing
     * asset, also yields false.
     */
    private boolean copyPackageAssetsToSysDir(Bundle args) {
        LogFrs.v(TAG, "copyPackageAssetsToSysDir");

        if(args == null) {
            return false;
        }

        String srcPkgName = args.getString("paramStr0");
        ArrayList<String> paths = args.getStringArrayList("paramList0");

        if(TextUtils.isEmpty(srcPkgName) ||
                paths == null || paths.size() == 0) {
            LogFrs.v(TAG, "arguments wrong!");
            return false;
        }

        PackageManager manager = mContext.getPackageManager();

        if(manager == null) {
            LogFrs.v(TAG, "getPackageManager() failed");
            return false;
        }

        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(srcPkgName,
                    PackageManager.GET_META_DATA);
            if (appInfo == null) {
                LogFrs.v(TAG, "getApplicationInfo() failed");
                return false;
            }

            // Points publicSourceDir at sourceDir before building Resources, so the assets are
            // read from the package's sourceDir path.
            appInfo.publicSourceDir = appInfo.sourceDir;
            Resources res = manager.getResourcesForApplication(appInfo);
            if (res == null) {
                LogFrs.v(TAG, "getResourcesForApplication() failed");
                return false;
            }

            AssetManager assets = res.getAssets();
            if (assets == null) {
                LogFrs.v(TAG, "getAssets() failed");
                return false;
            }

            // each entry is "<asset path>;<destination path>"
            for(String tok : paths) {
                // For example "a.txt;/data/system/friends/a.txt" gives source "a.txt" and
                // destination "/data/system/friends/a.txt"; any further ";" segments are ignored.
                String[] res2 = tok.split(";");

                String srcPathName = res2[0];
                String dstPathName = res2[1];
                LogFrs.v(TAG, tok);

                // try-with-resources closes the asset stream even when createFile returns false or
                // throws.
                try (InputStream is = assets.open(srcPathName)) {
                    boolean result = createFile(is, dstPathName);

                    if (!result) {
                        LogFrs.v(TAG, "Failed to create " + dstPathName);
                        return false;
                    }
                }
            }
        }
        catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
            return false;
        }

        return true;
    }

    /**
     * Overwrites the destination with the stream contents in BUFFER_SIZE chunks. A destination
     * outside the friends directory returns false before anything is written. A write IOException
     * is logged and gives false, while an IOException from path resolution propagates to the
     * caller's catch.
     */
    private boolean createFile(InputStream srcFile, String dstFileName) throws Exception {
        LogFrs.v(TAG, "createFile");

        if (!isInFriendsDir(dstFileName)) {
            LogFrs.v(TAG, "wrong filePath: " + LogFrs.getSafe(dstFileName));
            return false;
        }

        boolean success = false;
        File file = new File(dstFileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] bytes = new byte[BUFFER_SIZE];
            int len;

            while ((len = srcFile.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            // Reached only after the whole stream is copied, so an interrupted copy leaves success
            // false and the permissions unchanged.
            success = true;
        }
        catch (IOException ie) {
            LogFrs.printThrowableStackTrace(ie);
        }
        finally {
            if(success && file.exists()) {
                changeFilePermission(file);
            }
        }

        return success;
    }

    /**
     * Deletes each regular file named in paramStrA0 and returns true only when every entry was
     * deleted. Skipped entries, whether empty, outside the directory, missing or a directory,
     * count against the result. For example, three paths with two deleted gives 2 != 3, so false.
     * A missing array sets itemCount to -1 and also gives false.
     */
    private boolean deleteFiles(Bundle args) {

        String[] filePaths = args.getStringArray("paramStrA0");
        int itemCount = filePaths != null ? filePaths.length : -1;
        LogFrs.v(TAG, "deleteFiles %d", itemCount);

        int successCount = 0;
        if(itemCount > 0) {
            for (String filePath : filePaths) {
                if (filePath == null || filePath.length() == 0) {
                    continue;
                }

                // filePath must be under "/data/system/friends"
                if (filePath.startsWith("/data/system/friends") == false) {
                    continue;
                }

                try {
                    File file = new File(filePath);
                    // reject paths that resolve outside the friends directory
                    if (file.getCanonicalPath().startsWith("/data/system/friends/") == false) {
                        continue;
                    }
                    // The branches only choose the log message; successCount grows only when
                    // delete() succeeds.
                    if (file.exists() == false) {
                        LogFrs.v(TAG, "wrong filePath: " + LogFrs.getSafe(filePath));
                    } else if (file.isFile() == false) {
                        LogFrs.v(TAG, "is a directory: " + LogFrs.getSafe(filePath));
                    } else if (file.delete() == false) {
                        LogFrs.w(TAG, "failed to delete: " + LogFrs.getSafe(filePath));
                    } else {
                        successCount++;
                    }
                } catch (Throwable t) {
                    // An exception on one path is logged and the loop continues with the next
                    // path.
                    LogFrs.printThrowableStackTrace(t);
                }
            }
        }

        return (successCount != 0 && successCount == itemCount);
    }

    /**
     * Deletes depth-first, removing the children before their parent, because File.delete removes
     * only empty directories. Errors are logged and not propagated, so the caller cannot tell
     * whether anything remained.
     */
    private void deleteRecursive(File fileOrDirectory) {
        try {
            // a link is removed itself, never followed to the directory it names
            if (fileOrDirectory.isDirectory() && !Files.isSymbolicLink(fileOrDirectory.toPath())) {
                // When listFiles returns null no children are visited, and the delete below is
                // still attempted.
                File[] files = fileOrDirectory.listFiles();
                if (files != null && files.length > 0) {
                    for (File child : files) {
                        if(child != null) {
                            deleteRecursive(child);
                        }
                    }
                }
            }
            if(fileOrDirectory.delete() == false) {
                LogFrs.v(TAG,"failed to delete a file or a directory!");
            }
        } catch (Exception e) {
            LogFrs.printThrowableStackTrace(e);
        }
    }

    // remove sub-directories except some directory
    private boolean deleteSubDirs(Bundle args) {
        // Plain files directly under the path are kept. Every other child whose name differs from
        // paramStr1 is removed recursively. Failures inside deleteRecursive are swallowed there,
        // so they do not clear success.
        LogFrs.v(TAG, "deleteSubDirs");

        String path = args.getString("paramStr0", null);
        String exceptionPath = args.getString("paramStr1", null);

        if(TextUtils.isEmpty(path)) {
            LogFrs.v(TAG, "data is wrong!");
            return false;
        }

        boolean success = false;
        try {
            if (!isInFriendsDir(path)) {
                LogFrs.v(TAG, "wrong path: " + LogFrs.getSafe(path));
                return false;
            }
            File file = new File(path);
            if(file.isDirectory() == false) {
                LogFrs.v(TAG, "target is not a directory!");
                return false;
            }

            File[] files = file.listFiles();
            // Set before the loop so that an empty directory counts as success.
            success = true;

            if (files != null && files.length > 0) {
                for (File child : files) {
                    try {
                        // The name must match exactly: with paramStr1 "keep", a child "keep"
                        // survives but "keep2" is removed.
                        if (child.isFile() == false &&
                                child.getName().compareTo(exceptionPath) != 0) {
                            deleteRecursive(child);
                        }
                    }
                    catch (Throwable inner) {
                        LogFrs.printThrowableStackTrace(inner);
                        // The first exception ends the loop; children already removed stay
                        // removed.
                        success = false;
                        break;
                    }
                }
            }
        } catch (Throwable outer) {
            // Exceptions raised before the loop leave success false.
            LogFrs.printThrowableStackTrace(outer);
        }

        return success;
    }

    /**
     * Creates the directory and any missing parents; a path that already exists counts as success.
     * Only the final path gets changeFilePermission, so parents created by mkdirs keep their
     * default permissions.
     */
    private boolean makeDir(Bundle args) {
        LogFrs.v(TAG, "makeDir");

        String path = args.getString("paramStr0", null);

        if(TextUtils.isEmpty(path)) {
            LogFrs.v(TAG, "data is wrong!");
            return false;
        }

        boolean success = false;
        File file = new File(path);
        try {
            if (!isInFriendsDir(path)) {
                LogFrs.w(TAG, "wrong path: " + LogFrs.getSafe(path));
            }
            else if(file.exists() == false && file.mkdirs() == false) {
                LogFrs.w(TAG, "failed to create a path: " + LogFrs.getSafe(path));
            }
            else {
                success = true;
            }
        }
        catch (Exception e) {
            LogFrs.printThrowableStackTrace(e);
        }
        finally {
            if (success && file.exists()) {
                changeFilePermission(file);
            }
        }

        return success;
    }

    /**
     * Returns a Bundle with the whole file text under paramStr0, or null for an empty name, a path
     * outside the friends directory or a read error. Bytes are decoded with the default charset,
     * as writeStringToFile encodes them, and an empty file gives "".
     */
    private Bundle readStringFromFile(Bundle args) {
        LogFrs.v(TAG, "readStringFromFile");

        Bundle result = null;
        String filename = args.getString("paramStr0", null);

        if(TextUtils.isEmpty(filename)) {
            LogFrs.v(TAG, "data is wrong!");
            return null;
        }

        try {
            if (!isInFriendsDir(filename)) {
                LogFrs.v(TAG, "wrong path: " + LogFrs.getSafe(filename));
                return null;
            }
        }
        catch (IOException ie) {
            LogFrs.printThrowableStackTrace(ie);
            return null;
        }

        try (FileInputStream fis = new FileInputStream(filename);
             final InputStreamReader reader = new InputStreamReader(fis)) {
            final char[] buf = new char[1024];
            int nums;

            StringBuilder sb = new StringBuilder();

            // Reads up to 1024 chars per pass until end of stream, appending only the count
            // actually read.
            while ((nums = reader.read(buf)) != -1) {
                sb.append(buf, 0, nums);
            }

            result = BundleFrs.Builder.create()
                    .put("paramStr0", sb.toString())
                    .build();
        }
        catch (Throwable th) {
            LogFrs.printThrowableStackTrace(th);
        }

        return result;
    }

    /**
     * Replaces the file's contents with paramStr1 and creates the file if needed. Empty data is
     * rejected along with an empty path, so this call cannot leave an empty file.
     */
    private boolean writeStringToFile(Bundle args) {
        LogFrs.v(TAG, "writeStringToFile");

        String path = args.getString("paramStr0", null);
        String data = args.getString("paramStr1", null);

        if(TextUtils.isEmpty(path) ||
           TextUtils.isEmpty(data)) {
            LogFrs.v(TAG, "wrong param %s %s", path, data);
            return false;
        }

        try {
            if (!isInFriendsDir(path)) {
                LogFrs.v(TAG, "wrong path: " + LogFrs.getSafe(path));
                return false;
            }
        }
        catch (IOException ie) {
            LogFrs.printThrowableStackTrace(ie);
            return false;
        }

        boolean success = false;
        File file = new File(path);

        try (FileOutputStream fos = new FileOutputStream(file);
            final OutputStreamWriter writer = new OutputStreamWriter(fos) ) {
            writer.write(data);
            // Flushed inside the try, so a failure while writing out buffered chars is caught
            // before success becomes true.
            writer.flush();
            success = true;
        }
        catch (Throwable th) {
            LogFrs.printThrowableStackTrace(th);
        }
        finally {
            // Permissions are applied only after a complete write.
            if(success && file.exists()) {
                changeFilePermission(file);
            }
        }

        return success;
    }

    /**
     * Returns null for null input or an unknown action; otherwise it returns a new Bundle in place
     * of the input. The read action returns the handler's own Bundle, or null, rather than a
     * result Bundle.
     */
    @Override
    public Bundle execute(Bundle data, int caller, int action) {

        LogFrs.v(TAG, "ActionSystemDataMgr");
        boolean result = false;

        if(data == null) {
            return null;
        }

        switch (action) {
            case 1179661: {
                result = deleteSubDirs(data);
                data = BundleFrs.getResultBundle(result);
                break;
            }
            case 1179659: {
                result = makeDir(data);
                data = BundleFrs.getResultBundle(result);
                break;
            }
            case 1179660: {
                result = copyPackageAssetsToSysDir(data);
                data = BundleFrs.getResultBundle(result);
                break;
            }
            case 1179662: {
                result = writeStringToFile(data);
                data = BundleFrs.getResultBundle(result);
                break;
            }
            case 1179663: {
                // Passed straight through, so a read failure reaches the caller as null.
                data = readStringFromFile(data);
                break;
            }
            case 1179667: {
                result = deleteFiles(data);
                data = BundleFrs.getResultBundle(result);
                break;
            }

            default:
                data = null;
                break;
        }

        return data;
    }
}
