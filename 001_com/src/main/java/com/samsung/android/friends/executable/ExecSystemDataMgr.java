/*
 * Carries out file-system actions chosen by a numeric action id: deleting listed files, clearing
 * subdirectories, creating a directory, copying another package's assets to file paths, and
 * writing or reading a text file. execute rejects a null Bundle, dispatches on actionId, and wraps
 * each boolean outcome with BundleFrs.getResultBundle, except the read, which returns its own
 * Bundle or null. The deletes and the write first test the path with isInsideDir against the
 * program.root system property plus "/data/system/friends". Created files and directories pass
 * through changeFilePermission, so they end up world-readable, owner-writable, and executable only
 * if they are directories.
 */
package com.samsung.android.friends.executable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.util.LogFrs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Holds just the Context, which the asset copy needs to reach the PackageManager; every other
 * action works on plain paths.
 */
public class ExecSystemDataMgr implements ActionExecutable
{
    private static final String TAG = "ExecSystemDataMgr";

    private static final int BUFFER_SIZE = 1024;

    private final Context mContext;

    public ExecSystemDataMgr(final Context context)
    {
        mContext = context;
    }

    @Override
    public Bundle execute(Bundle input, int fromVersion, int actionId)
    {
        LogFrs.v(TAG, "ActionSystemDataMgr");

        if (input == null)
        {
            return null;
        }

        switch (actionId)
        {
            case 1179667:
            {
                return BundleFrs.getResultBundle(deleteFiles(input));
            }
            case 1179661:
            {
                return BundleFrs.getResultBundle(deleteSubDirs(input));
            }
            case 1179659:
            {
                return BundleFrs.getResultBundle(makeDir(input));
            }
            case 1179660:
            {
                return BundleFrs.getResultBundle(copyPackageAssetsToSysDir(input));
            }
            case 1179662:
            {
                return BundleFrs.getResultBundle(writeStringToFile(input));
            }
            case 1179663:
            {
                return readStringFromFile(input);
            }
        }

        return null;
    }

    private boolean deleteFiles(final Bundle data)
    {
        // When the key is absent numOfFiles stays -1, the loop is skipped and the method returns
        // false.
        final String[] filePathList = data.getStringArray("paramStrA0");
        int numOfFiles = -1;
        if (filePathList != null)
        {
            numOfFiles = filePathList.length;
        }
        LogFrs.v(TAG, "deleteFiles %d", numOfFiles);

        int numOfSuccess = 0;

        if (numOfFiles > 0)
        {
            for (String filePathWithName : filePathList)
            {
                if (filePathWithName == null || filePathWithName.length() == 0)
                {
                    continue;
                }

                // only files below the system data directory may be deleted
                if (!isInsideDir(filePathWithName, System.getProperty("program.root", "") + "/data/system/friends"))
                {
                    continue;
                }

                try
                {
                    final File file = new File(filePathWithName);

                    // Missing paths and directories are skipped, so this action removes regular
                    // files only; directories are handled by deleteSubDirs.
                    if (!file.exists())
                    {
                        LogFrs.v(TAG, "wrong filePath: " + LogFrs.getSafe(filePathWithName));
                        continue;
                    }

                    if (!file.isFile())
                    {
                        LogFrs.v(TAG, "is a directory: " + LogFrs.getSafe(filePathWithName));
                        continue;
                    }

                    if (!file.delete())
                    {
                        LogFrs.w(TAG, "failed to delete: " + LogFrs.getSafe(filePathWithName));

                    }
                    else
                    {
                        numOfSuccess++;
                    }
                }
                catch (final Throwable tr)
                {
                    LogFrs.printThrowableStackTrace(tr);
                }
            }
        }

        // Success needs every array entry deleted, skipped ones included; for example 3 paths with
        // one empty or outside the base give 2 of 3 and return false, and an empty array gives 0
        // and returns false.
        return (numOfSuccess != 0) && (numOfSuccess == numOfFiles);
    }

    /**
     * Both paths are made canonical, which resolves ".." segments and symbolic links, then the
     * loop climbs from the target through each parent until it equals the base or runs out. For
     * example base/x/../y becomes base/y, whose parent is base, so it is inside. The base itself
     * also counts as inside, and an IOException gives false.
     */
    private static boolean isInsideDir(final String path, final String baseDir)
    {
        try
        {
            final File base = new File(baseDir).getCanonicalFile();
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile())
            {
                if (f.equals(base))
                {
                    return true;
                }
            }
        }
        catch (final IOException e)
        {
            LogFrs.printThrowableStackTrace(e);
        }
        return false;
    }

    /**
     * Children are removed first so that a directory is empty by the time its own delete runs;
     * failures are only logged and nothing is reported to the caller.
     */
    private void deleteRecursive(final File fileOrDir)
    {
        try
        {
            // a link is removed itself, never followed to the directory it names
            if (fileOrDir.isDirectory() && !Files.isSymbolicLink(fileOrDir.toPath()))
            {
                final File[] fileList = fileOrDir.listFiles();
                if (fileList != null && fileList.length > 0)
                {
                    final int length = fileList.length;
                    for (int i = 0; i < length; ++i)
                    {
                        final File itemFile = fileList[i];
                        if (itemFile != null)
                        {
                            deleteRecursive(itemFile);
                        }
                    }
                }
            }

            // This runs for files, links and emptied directories alike; a directory that still
            // holds an undeletable child fails here.
            if (!fileOrDir.delete())
            {
                LogFrs.v(TAG, "failed to delete a file or a directory!");
            }
        }
        catch (final Exception e)
        {
            LogFrs.printThrowableStackTrace(e);
        }
    }

    /**
     * Removes each entry of the root that is not a regular file, except the one named by
     * paramStr1, and leaves plain files in place.
     */
    private boolean deleteSubDirs(final Bundle data)
    {
        LogFrs.v(TAG, "deleteSubDirs");

        final String rootPath = data.getString("paramStr0", null);
        final String exceptItemName = data.getString("paramStr1", null);

        if (TextUtils.isEmpty(rootPath))
        {
            LogFrs.v(TAG, "data is wrong!");
            return false;
        }

        // only directories below the system data directory may be cleaned
        if (!isInsideDir(rootPath, System.getProperty("program.root", "") + "/data/system/friends"))
        {
            return false;
        }

        boolean result = false;

        try
        {
            final File rootDirFile = new File(rootPath);
            if (!rootDirFile.isDirectory())
            {
                LogFrs.v(TAG, "target is not a directory!");
                return false;
            }

            final File[] itemFileList = rootDirFile.listFiles();
            if (itemFileList != null && itemFileList.length > 0)
            {
                int n = itemFileList.length;
                for (int i = 0; i < n; ++i)
                {
                    final File itemFile = itemFileList[i];

                    // A link that resolves to a regular file is kept, while directories and other
                    // entries are passed to deleteRecursive.
                    if (!itemFile.isFile())
                    {
                        if (itemFile.getName().compareTo(exceptItemName) != 0)
                        {
                            deleteRecursive(itemFile);
                        }
                    }
                }
            }

            // True as soon as the listing has been walked, because deleteRecursive reports no
            // outcome; individual failures show only in the log.
            result = true; // success
        }
        catch (final Throwable t)
        {
            LogFrs.printThrowableStackTrace(t);
        }

        return result;
    }

    static private void changeFilePermission(final File f)
    {
        if (f == null)
        {
            return;
        }

        try
        {
            // ownerOnly false makes the file readable by everyone.
            if (!f.setReadable(true, false))
            {
                LogFrs.v(TAG, "setReadable() failed");
            }
            // ownerOnly true limits write access to the owner.
            if (!f.setWritable(true, true))
            {
                LogFrs.v(TAG, "setWritable() failed");
            }
            // Directories get the execute bit for everyone so they can be entered; for files the
            // bit is cleared for everyone.
            if (!f.setExecutable(f.isDirectory(), false))
            {
                LogFrs.v(TAG, "setExecutable() failed");
            }
        }
        catch (final SecurityException e)
        {
            LogFrs.e(TAG, "failed to change a permission of file: " + LogFrs.getSafe(f.getAbsolutePath()));
            LogFrs.printThrowableStackTrace(e);
        }
    }

    /**
     * An existing path, even a regular file, counts as success and still has its permissions
     * changed.
     */
    private boolean makeDir(final Bundle input)
    {
        LogFrs.v(TAG, "makeDir");

        final String path = input.getString("paramStr0", null);

        if (TextUtils.isEmpty(path))
        {
            LogFrs.v(TAG, "data is wrong!");
            return false;
        }

        boolean result = false; // to be changed
        boolean isTaskGoingOn = false;

        final File pathFile = new File(path);

        try
        {
            if (!pathFile.exists())
            {
                // mkdirs also creates missing parents, but only the final path receives
                // changeFilePermission.
                if (!pathFile.mkdirs())
                {
                    LogFrs.w(TAG, "failed to create a path: " + LogFrs.getSafe(path));
                    return result;
                }
            }

            isTaskGoingOn = true;
            result = true;
        }
        catch (final Exception e)
        {
            LogFrs.printThrowableStackTrace(e);
        }
        finally
        {
            // Both flags are set together at the end of the try, so permissions change only when
            // no exception occurred.
            if (isTaskGoingOn)
            {
                if (result && pathFile.exists())
                {
                    changeFilePermission(pathFile);
                }
            }
        }

        return result;
    }

    private boolean copyPackageAssetsToSysDir(final Bundle input)
    {
        LogFrs.v(TAG, "copyPackageAssetsToSysDir");

        if (input == null)
        {
            return false;
        }

        final String packageName = input.getString("paramStr0");
        final ArrayList<String> assetToSysFileList = input.getStringArrayList("paramList0");

        if (TextUtils.isEmpty(packageName) || assetToSysFileList == null || assetToSysFileList.isEmpty())
        {
            LogFrs.v(TAG, "arguments wrong!");
            return false;
        }

        PackageManager pm = mContext.getPackageManager();
        if (pm == null)
        {
            LogFrs.v(TAG, "getPackageManager() failed");
            return false;
        }

        try
        {
            // An unknown package throws NameNotFoundException, which the outer catch turns into
            // false.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null)
            {
                LogFrs.v(TAG, "getApplicationInfo() failed");
                return false;
            }

            // Makes the Resources built next load from the package's sourceDir.
            appInfo.publicSourceDir = appInfo.sourceDir;

            Resources res = pm.getResourcesForApplication(appInfo);
            if (res == null)
            {
                LogFrs.v(TAG, "getResourcesForApplication() failed");
                return false;
            }

            AssetManager am = res.getAssets();
            if (am == null)
            {
                LogFrs.v(TAG, "getAssets() failed");
                return false;
            }

            // each entry is "<asset path>;<target file path>"
            for (String codeAsset : assetToSysFileList)
            {
                // An entry without ";" throws when list[1] is read, and the outer catch returns
                // false; segments after the second are ignored.
                final String[] list = codeAsset.split(";");
                String fromAssetPath = list[0];
                String copyToPath = list[1];

                LogFrs.v(TAG, codeAsset);
                // The asset stream is closed here, not in createFile, which only reads from it.
                try (InputStream inputStream = am.open(fromAssetPath))
                {
                    if (!createFile(inputStream, copyToPath))
                    {
                        LogFrs.v(TAG, "Failed to create " + copyToPath);
                        // The copy stops at the first failed entry; targets already written by
                        // earlier entries stay in place.
                        return false;
                    }
                }
            }
        }
        catch (final Throwable tr)
        {
            LogFrs.printThrowableStackTrace(tr);
            return false;
        }

        return true;
    }

    private boolean writeStringToFile(final Bundle input)
    {
        LogFrs.v(TAG, "writeStringToFile");

        final String filePathName = input.getString("paramStr0", null);
        final String text = input.getString("paramStr1", null);

        // An empty text is rejected, so this action can never leave a file empty.
        if (TextUtils.isEmpty(filePathName) || TextUtils.isEmpty(text))
        {
            LogFrs.v(TAG, "wrong param %s %s", filePathName, text);
            return false;
        }

        // only files below the system data directory may be written
        if (!isInsideDir(filePathName, System.getProperty("program.root", "") + "/data/system/friends"))
        {
            return false;
        }

        boolean result = false; // to be changed
        boolean isTaskGoingOn = false;

        final File file = new File(filePathName);

        // FileOutputStream truncates an existing file, and the writer encodes the text with the
        // platform default charset.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file)))
        {
            isTaskGoingOn = true;

            outputStreamWriter.write(text);
            outputStreamWriter.flush();
            result = true;
        }
        catch (final Throwable t)
        {
            LogFrs.printThrowableStackTrace(t);
        }
        finally
        {
            if (isTaskGoingOn)
            {
                if (result && file.exists())
                {
                    changeFilePermission(file);
                }
            }
        }
        return result;
    }

    /**
     * Copies the stream to the path in BUFFER_SIZE chunks, replacing any existing file, and
     * returns false if an IOException occurs, including when the target cannot be opened.
     */
    private boolean createFile(final InputStream inputStream, final String path) throws Exception
    {
        LogFrs.v(TAG, "createFile");

        boolean result = false; // to be changed
        boolean isTaskGoingOn = false;
        final File file = new File(path);
        try (FileOutputStream oStream = new FileOutputStream(file);)
        {
            isTaskGoingOn = true;

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // read returns -1 at end of stream, and each write takes just the bytesRead bytes of
            // that pass, so a short final read adds no stale data.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                oStream.write(buffer, 0, bytesRead);
            }
            result = true;
        }
        catch (final IOException e)
        {
            LogFrs.printThrowableStackTrace(e);
        }
        finally
        {
            if (isTaskGoingOn)
            {
                if (result && file.exists())
                {
                    changeFilePermission(file);
                }
            }
        }

        return result;
    }

    /**
     * Reads the whole file, decoded with the default charset, into paramStr0 of a new Bundle; an
     * empty path or any failure returns null.
     */
    private Bundle readStringFromFile(final Bundle input)
    {
        LogFrs.v(TAG, "readStringFromFile");

        final String filePathName = input.getString("paramStr0", null);

        if (TextUtils.isEmpty(filePathName))
        {
            LogFrs.v(TAG, "data is wrong!");
            return null;
        }

        Bundle result = null; // to be changed

        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(filePathName)))
        {
            int bytesRead;
            // The reader yields decoded characters, so these counts are chars, not bytes of the
            // file.
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            while ((bytesRead = inputStreamReader.read(buffer)) != -1)
            {
                builder.append(buffer, 0, bytesRead);
            }

            // The key paramStr0 matches the one writeStringToFile reads its path from, but here it
            // carries the file contents.
            result = BundleFrs.Builder.create().put("paramStr0", builder.toString()).build();
        }
        catch (final Throwable t)
        {
            LogFrs.printThrowableStackTrace(t);
        }

        return result;
    }
}
