/*
 * Keeps per-user records of activities that declare a custom starting window, keyed by the
 * flattened component name, and answers which layout resource or image that window should show.
 * Layout ids come from the activity's metadata bundle and are captured when a key is first
 * registered. A per-package content-view resource id can override the default layout; it is stored
 * as one small XML file per package under the startingwindow directory and reloaded on a
 * background thread started by init. Images are copied from a file descriptor into a
 * user/package/class tree under the custom image directory and decoded on request, with a separate
 * file for 90 and 270 degree rotation. init must run before the font qualifier or the restore
 * thread can use mContext.
 */
package com.android.server.wm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.Xml;
import android.view.Surface;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

class CustomStartingWindowController {

    /**
     * Per-activity record built from a metadata bundle: three layout resource ids (0 when absent),
     * an image path and qualifier list, and a loaded flag set through setCustomImageLoaded. As an
     * inner class it reads the outer mContext, SAFE_DEBUG, sSupportMassCustomStartingWindow and
     * the static directories.
     */
    class CustomStartingWindowData {
        private static final String TAG = "CustomStartingWindowData";
        private static final String CUSTOM_IMAGE_FILE_NAME = "CustomStartingWindowImage.jpg";
        private static final String CUSTOM_IMAGE_ROTATED_FILE_NAME = "CustomStartingWindowImage_rotated.jpg";

        public static final String METADATA_CUSTOM_STARTING_WINDOW_LAYOUT_RESID_FOR_MASS = "com.samsung.android.startingwindow.LAYOUT_RESID_FOR_MASS";
        public static final String METADATA_CUSTOM_STARTING_WINDOW_LAYOUT_RESID = "com.samsung.android.startingwindow.LAYOUT_RESID";
        public static final String METADATA_CUSTOM_STARTING_WINDOW_REVERSE_LAYOUT_RESID = "com.samsung.android.startingwindow.REVERSE_LAYOUT_RESID";
        public static final String METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH = "com.samsung.android.startingwindow.IMAGE_PATH";
        public static final String METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH_QUALIFIER = "com.samsung.android.startingwindow.IMAGE_PATH_QUALIFIER";

        private static final String QUALIFIER_LOCALE = "locale";
        private static final String QUALIFIER_FONT = "font";

        private String compClassName = null;
        private String packageName = null;
        /**
         * Stays -1 when the no-argument constructor or a null key is used.
         */
        public int taskUserId = -1;

        public String customImage = null;
        private String customImageQualifier = null;
        public boolean isCustomImageLoaded = false;
        public int resIdOfDefaultLayout = 0;
        public int resIdOfReverseLayout = 0;
        public int resIdOfMassLayout = 0;

        public CustomStartingWindowData() {
        }

        public CustomStartingWindowData(String customStartingWindowKey, Bundle metaData, int taskUserId) {
            // A null key leaves every field at its default, so getCustomImage returns null and
            // every layout id stays 0.
            if (customStartingWindowKey == null) {
                return;
            }

            // The key splits at '/', so "com.example/com.example.Main" gives package com.example
            // and class com.example.Main; getCustomImage later uses both as path segments.
            ComponentName comp = ComponentName.unflattenFromString(customStartingWindowKey);
            // comp shouldn't be null. this is just in case.
            this.packageName = comp != null ? comp.getPackageName() : "";
            this.compClassName = comp != null ? comp.getClassName() : "";
            this.taskUserId = taskUserId;

            if (SAFE_DEBUG) {
                Slog.i(TAG, "CustomStartingWindowData is crated, "
                            + "taskUserId=" + taskUserId
                            + ", className=" + compClassName
                            + ", packageName=" + packageName
                            + ", caller=" + Debug.getCallers(5));
            }

            if (metaData != null) {
                // The mass layout is read only if init has already set the flag; a record built
                // earlier keeps 0 here even after the flag turns on.
                if (sSupportMassCustomStartingWindow) {
                    this.resIdOfMassLayout = metaData.getInt(METADATA_CUSTOM_STARTING_WINDOW_LAYOUT_RESID_FOR_MASS, 0);
                    if (SAFE_DEBUG && this.resIdOfMassLayout != 0) {
                        Slog.i(TAG, "CustomStartingWindowData is created, "
                                    + "loading a mass layout resource : " + this.resIdOfMassLayout);

                    }
                }
                this.resIdOfDefaultLayout = metaData.getInt(METADATA_CUSTOM_STARTING_WINDOW_LAYOUT_RESID, 0);
                if (SAFE_DEBUG && this.resIdOfDefaultLayout != 0) {
                    Slog.i(TAG, "CustomStartingWindowData is created, "
                                + "loading a default layout resource : " + this.resIdOfDefaultLayout);

                }
                this.resIdOfReverseLayout = metaData.getInt(METADATA_CUSTOM_STARTING_WINDOW_REVERSE_LAYOUT_RESID, 0);
                if (SAFE_DEBUG && this.resIdOfReverseLayout != 0) {
                    Slog.i(TAG, "CustomStartingWindowData is created, supporting reverse Layout app");
                }
                // The value "auto" (any case) selects the image tree under mCustomImageSystemPath;
                // any other value is treated as a directory that holds the image files.
                this.customImage = metaData.getString(METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH, null);
                this.customImageQualifier = metaData.getString(METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH_QUALIFIER, null);
                if (SAFE_DEBUG && (this.customImage != null || this.customImageQualifier != null)) {
                    Slog.i(TAG, "CustomStartingWindowData is created, supporting custom image path app");
                }
            }
        }

        /**
         * Builds the folder that holds the image for the current qualifiers. Tokens are lowercased
         * and split on ',', and each recognised token appends a suffix to the leaf "qualifier":
         * "Locale,Font" gives rootPath/qualifier_en_US_Foo.ttf when the locale is en_US and the
         * current font file is Foo.ttf. Unknown tokens are ignored, which leaves the leaf as plain
         * "qualifier". A null qualifier returns rootPath unchanged.
         */
        private File getQualifierFilePath(String customStartingWindowImageQualifier, File rootPath) {
            File result = rootPath;

            if (customStartingWindowImageQualifier != null) {
                String[] qualifiers = customStartingWindowImageQualifier.toLowerCase().split(",");
                String leafPath = "qualifier";
                for (String qualifier : qualifiers) {
                    if (qualifier.equals(QUALIFIER_LOCALE) && Locale.getDefault() != null) {
                        leafPath = leafPath + "_" + Locale.getDefault().toString();
                    } else if (qualifier.equals(QUALIFIER_FONT)) {
                        String fontPath = android.graphics.SemTypeface.semGetFontPathOfCurrentFontStyle(mContext, 1);
                        // Keeps only the file name after the last '/', so "/dir/Foo.ttf" becomes
                        // "Foo.ttf".
                        String fontName = fontPath.substring(fontPath.lastIndexOf("/") + 1, fontPath.length());
                        if (fontName != null) {
                            leafPath = leafPath + "_" + fontName;
                        }
                    }
                }
                if (leafPath != null) {
                    result = new File(rootPath, leafPath);
                }
            }

            return result;
        }

        /**
         * Resolves the image folder, picks the file for the rotation through
         * getCustomImageBitmapFile, and decodes it. It returns null when no image is declared, the
         * folder or file is missing, decoding fails, or memory runs out.
         */
        public Bitmap getCustomImage(int rotation) {
            long startedTime = 0;
            File sourceFile = null;
            Bitmap customImageBitmap = null;

            if (customImage == null && customImageQualifier == null) {
                return null;
            }

            if (SAFE_DEBUG) {
                startedTime = SystemClock.uptimeMillis();
            }

            // A qualifier alone also selects the system tree. The path userId/package/class
            // matches the folder that setImageForCustomStartingWindow writes into, e.g.
            // custom_image/0/com.example/com.example.Main.
            if ((this.customImage != null && customImage.equalsIgnoreCase("auto")) || customImageQualifier != null) {
                File autoPath = new File(mCustomImageSystemPath, "" + taskUserId + "/" + packageName + "/" + compClassName);
                // The containment check rejects package or class names that resolve outside the
                // image directory, for example through "..".
                if (autoPath.exists() && isInsideCustomImagePath(autoPath)) {
                    if (SAFE_DEBUG) {
                        Slog.i(TAG, "CustomStartingWindow getCustomImage, file exist in " + mCustomImageSystemPath);
                    }
                    sourceFile = autoPath;
                }
            } else {
                if (SAFE_DEBUG) {
                    Slog.i(TAG, "CustomStartingWindow getCustomImage, file exist in " + customImage);
                }
                // An explicit path is used as the folder; the file name is still appended by
                // getCustomImageBitmapFile.
                sourceFile = new File(customImage);
            }

            File customImageBitmapFile = null;
            if (sourceFile != null && sourceFile.exists()) {
                customImageBitmapFile = getCustomImageBitmapFile(customImageQualifier, sourceFile, rotation);
            }

            if (customImageBitmapFile != null && customImageBitmapFile.exists()) {
                try {
                    // Catching OutOfMemoryError turns a huge image into a null result, so the
                    // caller falls back to the normal starting window instead of failing.
                    BitmapFactory bmpFactoryObj = new BitmapFactory();
                    customImageBitmap = bmpFactoryObj.decodeFile(customImageBitmapFile.getAbsolutePath());
                    if (SAFE_DEBUG) {
                        long completedTime = SystemClock.uptimeMillis();
                        Slog.i(TAG, "CustomStartingWindow getCustomImage "
                                       + ", duration=" + (completedTime - startedTime)
                                       + ", customImageBitmap=" + customImageBitmap);
                    }
                } catch (OutOfMemoryError e) {
                    if (SAFE_DEBUG) {
                        Slog.w(TAG, "CustomStartingWindow getCustomImage "
                                    + ", taking bitmap from custom file is fail by OOM, just show original starting window."
                                    + ", totalMemory=" + Runtime.getRuntime().totalMemory()/1024
                                    + ", freeMemory=" + Runtime.getRuntime().freeMemory()/1024, e);
                    } else {
                        Slog.w(TAG, "CustomStartingWindow getCustomImage "
                                    + ", taking bitmap from custom file is fail by OOM", e);
                    }
                    return null;
                }
            } else {
                if (SAFE_DEBUG) {
                    Slog.i(TAG, "CustomStartingWindow getCustomImage, file doesn't exist");
                }
            }

            return customImageBitmap;
        }

        /**
         * Shared by the read path and setImageForCustomStartingWindow, so both resolve the same
         * file for the same qualifiers, current locale and font, and rotation.
         */
        File getCustomImageBitmapFile(String customStartingWindowImageQualifier,
                File sourceRootPath, int rotation) {
            File customImagePath = getQualifierFilePath(customStartingWindowImageQualifier, sourceRootPath);

            File customImageBitmapFile = null;
            // Only 90 and 270 use the rotated file; 0 and 180 share the normal one.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                customImageBitmapFile = new File(customImagePath, CUSTOM_IMAGE_ROTATED_FILE_NAME);
            } else {
                customImageBitmapFile = new File(customImagePath, CUSTOM_IMAGE_FILE_NAME);
            }

            return customImageBitmapFile;
        }

    }

    private static final String TAG = "WindowManager";
    /**
     * Gates all verbose logging and timing in this file.
     */
    static final boolean SAFE_DEBUG = android.os.SemDebug.semIsProductDev();

    /**
     * Set only by init from device features; read by the record constructor and again by
     * getCustomStartingWindowLayoutResId.
     */
    static boolean sSupportMassCustomStartingWindow = false;

    private final static String STARTING_WINDOW_DIRNAME = "startingwindow";
    /**
     * The "program.root" system property prefixes both directories; with the default "" they are
     * /data/system/startingwindow and /data/custom_image.
     */
    private final static File mStartingWindowPath = new File(System.getProperty("program.root", "") + "/data/system", STARTING_WINDOW_DIRNAME);
    private final static File mCustomImageSystemPath = new File(System.getProperty("program.root", "") + "/data/custom_image");

    private Context mContext;
    private final String TAG_RESID = "resId";

    private SamsungWindowManagerService mSamsungWindowManager;

    /**
     * Maps user id to a map from flattened component name to its record. Inner maps are created on
     * demand by getCustomStartingWindowMap.
     */
    private Map<Integer, ConcurrentHashMap> mCustomStartingWindowDataMaps = new ConcurrentHashMap<Integer, ConcurrentHashMap>();
    /**
     * Package name to requested content-view resource id, shared by all users and mirrored on disk
     * by writeXmlForRequestedContentView and removeXmlForRequestedContentView.
     */
    private Map<String, Integer> mRequestedContentViewResIdMap = Collections.synchronizedMap(new HashMap<String, Integer>());

    public CustomStartingWindowController() {
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. The separator
     * appended to the base stops a sibling such as /data/custom_image2 from matching by prefix.
     * Any IOException counts as outside.
     */
    private static boolean isInsideCustomImagePath(File file) {
        try {
            String basePath = mCustomImageSystemPath.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // Obtain an appropriate Starting Window Data, creating it if needed.
    private Map<String, CustomStartingWindowData> getCustomStartingWindowMap(int userId) {
        return getCustomStartingWindowMap(userId, true);
    }

    // Obtain an appropriate Starting Window Data.
    private ConcurrentHashMap<String, CustomStartingWindowData> getCustomStartingWindowMap(int userId,
            boolean forceCreate) {
        // Callers that only read pass forceCreate false, so a lookup for an unknown user returns
        // null instead of leaving an empty map behind.
        ConcurrentHashMap<String, CustomStartingWindowData> customStartingWindowMap = mCustomStartingWindowDataMaps.get(userId);
        if (customStartingWindowMap == null && forceCreate) {
            customStartingWindowMap = new ConcurrentHashMap<String, CustomStartingWindowData>();
            mCustomStartingWindowDataMaps.put(userId, customStartingWindowMap);
        }
        return customStartingWindowMap;
    }

    /**
     * Registers a component for a user and returns its flattened name, which callers pass back as
     * the key to the other methods.
     */
    public String addCustomStartingWindowData(ComponentName comp, Bundle metaData, int userId) {
        String customStartingWindowKey = comp.flattenToString();
        Map<String, CustomStartingWindowData> customStartingWindowMap = getCustomStartingWindowMap(userId);

        // An existing record is kept, so new metadata for the same component takes effect only
        // after clearCustomStartingWindowData removes the record.
        if (customStartingWindowMap.containsKey(customStartingWindowKey) == false) {
            CustomStartingWindowData customStartingWindowData = new CustomStartingWindowData(
                    customStartingWindowKey, metaData, userId);
            customStartingWindowMap.put(customStartingWindowKey, customStartingWindowData);
        }

        return customStartingWindowKey;
    }

    private void clearCustomStartingWindowData(String packageName, int userId) {
        ConcurrentHashMap<String, CustomStartingWindowData> customStartingWindowMap = getCustomStartingWindowMap(userId, false);
        if (customStartingWindowMap == null) {
            return;
        }

        // ConcurrentHashMap iterators tolerate removal during iteration, so entries are removed
        // while walking the key set.
        for (Iterator<String> iterator = customStartingWindowMap.keySet().iterator(); iterator.hasNext();) {
            String customStartingWindowKey = iterator.next();

            // customStartingWindowKey is a flattenToString of ComponentName.
            // So, just check the key starts with packageName followed by '/'.
            if (customStartingWindowKey != null && customStartingWindowKey.startsWith(packageName + "/")) {
                customStartingWindowMap.remove(customStartingWindowKey);

                if (SAFE_DEBUG) {
                    Slog.d(TAG, "CustomStartingWindow clearCustomStartingWindowData"
                                + ", packageName=" + packageName);
                }
            }
        }
    }

    // Clears the data of a package for every user on a worker thread.
    void clearCustomStartingWindowDataForAllUsers(final String packageName) {
        if (SAFE_DEBUG) {
            Slog.d(TAG, "clearCustomStartingWindowDataForAllUsers"
                        + ", packageName=" + packageName
                        + ", caller=" + Debug.getCallers(5));
        }

        // Returns at once; the clearing happens later on the worker, so a lookup made right after
        // this call can still see the old records.
        Thread newWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int taskUserId : mCustomStartingWindowDataMaps.keySet()) {
                    clearCustomStartingWindowData(packageName, taskUserId);
                }
                // Requested resource ids are keyed only by package, so one removal covers all
                // users and also deletes the package's XML file.
                removeRequestedContentViewResId(packageName);
            }
        });
        newWorker.start();
    }

    /**
     * Precedence: reverse layout when overrideOrientation is 2 or 3 and one is declared, then the
     * mass layout when supported, then the package's requested id, then the default layout. For
     * example, with default 100 and a requested id of 200 for the package, the result is 200;
     * without a default layout the result is 0 whatever was requested.
     */
    public int getCustomStartingWindowLayoutResId(String customStartingWindowKey, int overrideOrientation, int userId) {
        CustomStartingWindowData data = getCustomStartingWindowMap(userId).get(customStartingWindowKey);
        if (data != null) {
            // Both values fall through to the mass and default checks when no reverse layout is
            // declared.
            if (overrideOrientation == 2 || overrideOrientation == 3) {
                if (data.resIdOfReverseLayout > 0) {
                    if (SAFE_DEBUG) {
                        Slog.d(TAG, "getCustomStartingWindowLayoutResId, reverseLayout resId exists"
                                    + ", customStartingWindowKey=" + customStartingWindowKey);
                    }
                    return data.resIdOfReverseLayout;
                }
            }

            if (sSupportMassCustomStartingWindow && data.resIdOfMassLayout > 0) {
                if (SAFE_DEBUG) {
                    Slog.d(TAG, "getCustomStartingWindowLayoutResId, massLayout resId exists"
                                + ", customStartingWindowKey=" + customStartingWindowKey);
                }
                return data.resIdOfMassLayout;
            }

            ComponentName comp = ComponentName.unflattenFromString(customStartingWindowKey);
            // comp shouldn't be null. this is just in case.
            String packageName = comp != null ? comp.getPackageName() : "";
            int resIdForCustomStartingWindow = 0;
            if (data.resIdOfDefaultLayout > 0) {
                // The requested id replaces the default only when the activity declares a default
                // layout.
                if (mRequestedContentViewResIdMap.containsKey(packageName)) {
                    resIdForCustomStartingWindow = mRequestedContentViewResIdMap.get(packageName);
                    if (SAFE_DEBUG) {
                        Slog.d(TAG, "getCustomStartingWindowLayoutResId, requestedContentView resId exists"
                                + ", packageName=" + packageName);
                    }
                } else {
                    resIdForCustomStartingWindow = data.resIdOfDefaultLayout;
                    if (SAFE_DEBUG) {
                        Slog.d(TAG, "getCustomStartingWindowLayoutResId, defaultLayout resId exists"
                                + ", customStartingWindowKey=" + customStartingWindowKey);
                    }
                }
                return resIdForCustomStartingWindow;
            } else {
                // Without a default layout resId, drop any requested content view resId.
                if (mRequestedContentViewResIdMap.containsKey(packageName)) {
                    // This also deletes the XML file, so the dropped id is not restored at the
                    // next init.
                    removeRequestedContentViewResId(packageName);
                }
            }
        }

        // 0 means no custom layout, returned for an unknown key or when no layout applies.
        return 0;
    }

    public Bitmap getImageForCustomStartingWindow(String customStartingWindowKey, int rotation, int userId) {
        // The lookup creates the user's map if it is missing and then calls getCustomImage on the
        // record for the key.
        return getCustomStartingWindowMap(userId).get(customStartingWindowKey).getCustomImage(rotation);
    }

    void init(SamsungWindowManagerService samsungsamsungWindowManager) {
        mSamsungWindowManager = samsungsamsungWindowManager;
        mContext = mSamsungWindowManager.mContext;

        // The restore worker reads mContext, which is why both fields are assigned before it
        // starts.
        restoreAllFromXmlForRequestedContentView();

        // Ensures the image root exists before any image is written beneath it.
        if (mCustomImageSystemPath.exists() == false) {
            mCustomImageSystemPath.mkdirs();
            if (SAFE_DEBUG) {
                Slog.d(TAG, "CustomStartingWindow init, custom image dir created");
            }
        }

        final PackageManager pm = mContext.getPackageManager();
        // Mass layouts are enabled for the low-end phone category, or for the tablet category
        // without the high-end tablet feature.
        if (pm.hasSystemFeature("com.samsung.feature.device_category_phone_low_end")
                || (pm.hasSystemFeature("com.samsung.feature.device_category_tablet")
                    && !pm.hasSystemFeature("com.samsung.feature.device_category_tablet_high_end"))) {
            sSupportMassCustomStartingWindow = true;
        }
    }

    public boolean isCustomImageLoaded(String customStartingWindowKey, int userId) {
        CustomStartingWindowData data = getCustomStartingWindowMap(userId).get(customStartingWindowKey);
        // An unknown key reads as not loaded.
        return data == null ? false : data.isCustomImageLoaded;
    }

    // Purpose : Clear requested content view resId flag.
    public void removeRequestedContentViewResId(String packageName) {
        if (SAFE_DEBUG) {
            Slog.d(TAG, "removeRequestedContentViewResId, packageName=" + packageName);
        }
        mRequestedContentViewResIdMap.remove(packageName);
        removeXmlForRequestedContentView(packageName);
    }

    // Purpose : Record the requested content view resId of a package and persist it.
    public void addRequestedContentViewResId(String packageName, int resId) {
        if (SAFE_DEBUG) {
            Slog.d(TAG, "addRequestedContentViewResId"
                        + ", packageName=" + packageName
                        + ", resId=" + resId);
        }
        mRequestedContentViewResIdMap.put(packageName, resId);
        writeXmlForRequestedContentView(packageName);
    }

    /**
     * Returns false when no record exists for the key, leaving nothing changed.
     */
    public boolean setCustomImageLoaded(String customStartingWindowKey, boolean needToLoad, int userId) {
        CustomStartingWindowData data = getCustomStartingWindowMap(userId).get(customStartingWindowKey);
        if (data != null) {
            data.isCustomImageLoaded = needToLoad;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Android 15's ActivityRecord has no OEM mCustomStartingWindowKey; the key is its component's,
     * which addCustomStartingWindowData registered for the user when the activity declared a custom
     * starting window. Only a full-screen task gets one.
     */
    boolean canAddCustomStartingWindowLocked(ActivityRecord r) {
        Map<String, CustomStartingWindowData> map = getCustomStartingWindowMap(r.mUserId, false);
        Task task = r.getTask();
        return map != null && map.containsKey(r.mActivityComponent.flattenToString())
                && task != null && task.getWindowingMode() == android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
    }

    /**
     * Stores or removes the image for one rotation. It builds the target file from the key, the
     * user and the qualifiers, checks it stays under the image directory, then deletes it when
     * imagePfd is null or copies the descriptor's bytes into it. A missing record is created from
     * metaData. It returns false when no image is declared, the path is rejected, or copying or
     * closing fails.
     */
    boolean setImageForCustomStartingWindow(String customStartingWindowKey, Bundle metaData,
            int taskUserId, FileDescriptor imagePfd, int rotation) {
        long startTime = -1;
        if (SAFE_DEBUG) {
            startTime = SystemClock.uptimeMillis();
        }

        // The copy uses a 1 MiB buffer.
        final byte[] buf = new byte[1024 * 1024];

        if (SAFE_DEBUG) {
            Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                        + ", componentName=" + customStartingWindowKey
                        + ", customImage=" + (metaData == null ? "null"
                                                               : metaData.getString(
                                                                       CustomStartingWindowData.METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH, null))
                        + ", customImageQualifier=" + (metaData == null ? "null"
                                                                        : metaData.getString(
                                                                                CustomStartingWindowData.METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH_QUALIFIER, null))
                        + ", caller=" + Debug.getCallers(5));
        }

        // Read the requested image path and qualifier.
        String customImage = null;
        String customImageQualifier = null;
        if (metaData != null) {
            customImage = metaData.getString(CustomStartingWindowData.METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH, null);
            customImageQualifier = metaData.getString(CustomStartingWindowData.METADATA_CUSTOM_STARTING_WINDOW_IMAGE_PATH_QUALIFIER, null);
        }

        // Without an image path or qualifier nothing is written or deleted.
        if (customImage == null && customImageQualifier == null) {
            if (SAFE_DEBUG) {
                Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                            + ", custom image not support app");
            }
            return false;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        int length = 0;

        // Drops the first and last characters of the key; the result serves both as the record key
        // and as the relative folder, so "pkg/cls" lands in custom_image/userId/pkg/cls, the
        // folder getCustomImage reads.
        String key = customStartingWindowKey.substring(1, customStartingWindowKey.length() - 1);

        File customFile = new File(new File(mCustomImageSystemPath, "" + taskUserId), key);
        Map<String, CustomStartingWindowData> customStartingWindowMap = getCustomStartingWindowMap(taskUserId);
        CustomStartingWindowData data = customStartingWindowMap.get(key);
        if (data == null) {
            if (SAFE_DEBUG) {
                Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                            + ", noAdded customStartingWindowData"
                            + " customStartingWindowKey=" + key);
            }
            data = new CustomStartingWindowData(key, metaData, taskUserId);
            customStartingWindowMap.put(key, data);
        }

        // Qualifier folders are resolved with the locale and font current at write time, so a
        // later change makes reads look in a different folder.
        File customImageBitmapFile = data.getCustomImageBitmapFile(customImageQualifier, customFile, rotation);

        // The check runs before any delete or write, so neither can touch a file outside the image
        // directory.
        if (!isInsideCustomImagePath(customImageBitmapFile)) {
            Slog.w(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                        + ", invalid customStartingWindowKey=" + key);
            return false;
        }

        // A null descriptor asks for removal, which reports true even when there was no file.
        if (imagePfd == null) {
            // No descriptor means the stored custom image should be removed.
            if (customImageBitmapFile.exists()) {
                customImageBitmapFile.delete();
                if (SAFE_DEBUG) {
                    Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                                + ", removing custom image by no fileDescriptor");
                }
            } else {
                if (SAFE_DEBUG) {
                    Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow"
                                + ", custom image removing is requested. but there is no file.");
                }
            }
            return true;
        }

        try {
            // The parent folders are created first because new user, package or class folders may
            // not exist yet.
            if (customImageBitmapFile.exists() == false
                && customImageBitmapFile.getParentFile() != null) {
                customImageBitmapFile.getParentFile().mkdirs();
                customImageBitmapFile.createNewFile();
            }
            in = new FileInputStream(imagePfd);

            out = new FileOutputStream(customImageBitmapFile);
            int read;
            // Copies until read returns end of stream; length counts bytes for the log, e.g.
            // 1,572,864 bytes is logged as 1536KB.
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
                length += read;
            }

            if (SAFE_DEBUG) {
                Slog.d(TAG, "setImageForCustomStartingWindow, file size is "
                            + length / 1024 + "KB");
            }
        } catch (FileNotFoundException e) {
            Slog.w(TAG, "setImageForCustomStartingWindow, failed to copy file", e);
            return false;
        } catch (IOException e) {
            Slog.w(TAG, "setImageForCustomStartingWindow, failed to copy file", e);
            return false;
        } finally {
            // A close failure returns false from finally, which reports failure even after a
            // complete copy.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Slog.w(TAG, "setImageForCustomStartingWindow, failed to close streams", e);
                return false;
            }
        }

        if (SAFE_DEBUG) {
            Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow, it is done normally"
                        + ", duration=" + (SystemClock.uptimeMillis() - startTime));
        } else {
            Slog.d(TAG, "CustomStartingWindow setImageForCustomStartingWindow, it is done normally");
        }

        return true;
    }

    /**
     * Runs on its own thread so init does not wait on disk or package lookups. Each saved file
     * whose package is no longer installed is deleted; the rest are parsed into
     * mRequestedContentViewResIdMap.
     */
    private void restoreAllFromXmlForRequestedContentView() {
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    if (mStartingWindowPath.exists() == false) {
                        mStartingWindowPath.mkdirs();
                    }

                    final PackageManager packageManager = mContext.getPackageManager();
                    File savedPath = mStartingWindowPath;
                    if (SAFE_DEBUG) {
                        Slog.d(TAG, "restoreAllFromXmlForRequestedContentView, xml's savedPath=" + savedPath.getAbsolutePath());
                    }

                    File[] files = savedPath.listFiles();
                    if (files != null) {
                        if (SAFE_DEBUG) {
                            Slog.d(TAG, "restoreAllFromXmlForRequestedContentView, file's length=" + files.length);
                        }

                        for (File file : files) {
                            if (SAFE_DEBUG) {
                                Slog.d(TAG, "restoreAllFromXmlForRequestedContentView, starting window file : "
                                        + file.getAbsolutePath());
                            }

                            try {
                                String fileName = file.getName();
                                // The package name is the file name without its last extension, so
                                // "com.example.app.xml" gives "com.example.app".
                                String packageName = fileName.substring(0, fileName.lastIndexOf('.'));
                                // getPackageInfo throws NameNotFoundException for a package that
                                // is not installed, which sends the file to deletion.
                                packageManager.getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException ex) {
                                Slog.w(TAG, "restoreAllFromXmlForRequestedContentView, app is removed."
                                            + " remove xml also, file=" + file, ex);
                                file.delete();
                                continue;
                            }

                            restoreFromXmlForRequestedContentView(file);
                        }
                    }
                }
            }).start();
    }

    /**
     * Reads the single resId element written by saveToXmlForRequestedContentView and stores its
     * value for the package named by the file.
     */
    private void restoreFromXmlForRequestedContentView(File file) {
        boolean failed = false;
        String fileName = file.getName();
        String packageName = fileName.substring(0, fileName.lastIndexOf('.'));
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);

            int type;
            String tagName;
            // The loop stops at document end or at the first END_TAG at this level.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && type != XmlPullParser.END_TAG) {
                tagName = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    if (TAG_RESID.equals(tagName)) {
                        type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            // Non-numeric text throws NumberFormatException, which the catch below
                            // handles by deleting the file.
                            int resIdForCustomStartingWindow = Integer.valueOf(parser.getText());
                            // Besides filling the map, this rewrites the same file through
                            // writeXmlForRequestedContentView.
                            addRequestedContentViewResId(packageName, resIdForCustomStartingWindow);
                            if (SAFE_DEBUG) {
                                Slog.d(TAG, "restoreFromXmlForRequestedContentView, restored for " + file);
                            }
                        } else {
                            if (SAFE_DEBUG) {
                                Slog.w(TAG, "restoreFromXmlForRequestedContentView"
                                            + ", there is no resId for " + file);
                            }
                        }
                    } else {
                        if (SAFE_DEBUG) {
                            Slog.w(TAG, "restoreFromXmlForRequestedContentView"
                                        + ", Unknown xml event=" + type + " name=" + tagName);
                        }
                    }
                }

                // Skips to the end of the current element so the next iteration starts at the
                // following sibling.
                XmlUtils.skipCurrentTag(parser);
            }

        } catch (Exception e) {
            failed = true;
            Slog.w(TAG, "restoreFromXmlForRequestedContentView"
                        + ", Failing file: " + file, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // Ignore
            }
            // A file that failed to parse is deleted so it is not parsed again at the next init.
            if (failed) {
                file.delete();
            }
        }
    }

    /**
     * Produces an XML declaration marked standalone followed by one resId element holding the id
     * in decimal, e.g. <resId>2131427356</resId>.
     */
    private StringWriter saveToXmlForRequestedContentView(int resIdForCustomStartingWindow)
            throws IOException, XmlPullParserException {
        final XmlSerializer serializer = new FastXmlSerializer();
        final StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument(null, true);
        serializer.startTag(null, TAG_RESID);
        serializer.text(String.valueOf(resIdForCustomStartingWindow));
        serializer.endTag(null, TAG_RESID);
        serializer.endDocument();
        serializer.flush();

        return writer;
    }

    private void writeXmlForRequestedContentView(String packageName) {
        // Nothing is written when the package has no id in memory.
        if (mRequestedContentViewResIdMap.get(packageName) == null) {
            return;
        }

        AtomicFile atomicFile = null;
        FileOutputStream fos = null;
        try {
            File savedPath = mStartingWindowPath;

            // AtomicFile writes to a side file and finishWrite replaces the base file; failWrite
            // discards the partial data and leaves any earlier file in place.
            atomicFile = new AtomicFile(new File(savedPath, packageName + ".xml"));
            fos = atomicFile.startWrite();
            fos.write(saveToXmlForRequestedContentView(
                    mRequestedContentViewResIdMap.get(packageName)).toString().getBytes());
            fos.write('\n');
            atomicFile.finishWrite(fos);
            if (SAFE_DEBUG) {
                Slog.d(TAG, "writeXmlForRequestedContentView, file wrote normally." + atomicFile.getBaseFile().getAbsolutePath());
            }
        } catch (IOException e) {
            if (fos != null) {
                atomicFile.failWrite(fos);
            }
            Slog.w(TAG, "writeXmlForRequestedContentView, Unable to open : " + atomicFile, e);
        } catch (XmlPullParserException e) {
            if (fos != null) {
                atomicFile.failWrite(fos);
            }
            Slog.w(TAG, "writeXmlForRequestedContentView, Unable to parse : " + atomicFile, e);
        } catch (NullPointerException e) {
            if (fos != null) {
                atomicFile.failWrite(fos);
            }
            Slog.w(TAG, "writeXmlForRequestedContentView, cannot write : " + atomicFile, e);
        }
    }

    private void removeXmlForRequestedContentView(String packageName) {
        // The file name mirrors the one used when writing, packageName plus ".xml".
        File file = new File(mStartingWindowPath, packageName + ".xml");

        if (file.exists()) {
            file.delete();
        }
    }
}
