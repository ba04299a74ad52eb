package com.samsung.android.knox.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Patterns;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.emergencymode.SemEmergencyManager;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Binder service behind IKnoxCustomManager. Methods return 0 on success and a negative code
 * otherwise; where an exception is caught, -1 is returned and the exception is usually kept in
 * mPersistenceCause.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private DeXLauncherConfigurationInternal mDeXLauncherConfiguration;
    private EdmStorageProvider mEdmStorageProvider;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;

    @Override
    public int addAutoCallNumber(String number, int delay, int answerMode) {
        // Without the telephony feature, the call is still allowed if network type 0 is supported;
        // otherwise -6 is returned.
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (!connMgr.isNetworkSupported(0)) {
                return -6;
            }
        }
        if (number != null && !number.isEmpty()) {
            if (!Patterns.PHONE.matcher(number).matches()) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid number: " + number);
                return -50;
            }
            // The delay must lie between 0 and 30 inclusive, and answerMode must be 0 or 1.
            if (delay < 0 || delay > 30) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid delay: " + delay);
                return -50;
            }
            if (answerMode != 0 && answerMode != 1) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid answer mode: " + answerMode);
                return -50;
            }
            int ret = enforceSystemPermission();
            try {
                String value = number + "," + delay + "," + answerMode;
                String autoCallNumberList = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
                boolean update = false;
                String addAutoCallNumberList = "";
                if (autoCallNumberList != null && !autoCallNumberList.isEmpty()) {
                    // Only the number before the first ',' of each entry is compared; the delay
                    // and mode are ignored.
                    for (String tmp : autoCallNumberList.split(":")) {
                        String subtmp = tmp.split(",")[0];
                        if (compareAutoCallNumbers(subtmp, number)) {
                            addAutoCallNumberList = addAutoCallNumberList + value + ":";
                            update = true;
                        } else {
                            addAutoCallNumberList = addAutoCallNumberList + tmp + ":";
                        }
                    }
                }
                if (!update) {
                    addAutoCallNumberList = addAutoCallNumberList + value + ":";
                }
                // Every entry is written with a trailing ':', so the last character is dropped.
                // The list is never empty here, because the new value is always in it.
                this.mEdmStorageProvider.putString(ret, "KNOX_CUSTOM", "autoCallNumberList", addAutoCallNumberList.substring(0, addAutoCallNumberList.length() - 1));
                return 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                return -1;
            }
        }
        Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - number is null or empty");
        return -50;
    }

    @Override
    public int addDexShortcut(int page, int position, ComponentName activity) {
        enforceCustomDexPermission();
        // The launcher calls run under this service's identity. Every return path below restores
        // the caller's identity first.
        long callingToken = Binder.clearCallingIdentity();
        // A null activity or a rejected package name gives -33, while bad positions or class names
        // give -50.
        if (activity == null || !checkPackageName(activity.getPackageName())) {
            Binder.restoreCallingIdentity(callingToken);
            return -33;
        }
        if (page < 0 || position < 0) {
            Binder.restoreCallingIdentity(callingToken);
            return -50;
        }
        try {
            String className = activity.getClassName();
            if (className == null) {
                Binder.restoreCallingIdentity(callingToken);
                return -33;
            }
            if (className.isEmpty() || !checkDotString(className)) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            Point gridPos = new Point();
            gridPos.set(page, position);
            Point spans = new Point();
            spans.set(1, 1);
            int ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            // -54 from makeEmptyPosition still lets the add go ahead; any other failure code is
            // returned as is.
            if (ret == 0 || ret == -54) {
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addShortcut(gridPos, activity));
            }
            Binder.restoreCallingIdentity(callingToken);
            return ret;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
    }

    @Override
    public int addDexURLShortcut(int page, int position, String name, String urlLink, ComponentName component) {
        enforceCustomDexPermission();
        long callingToken = Binder.clearCallingIdentity();
        int ret;
        try {
            // Any invalid argument gives -50; this check runs before the install check, so -54
            // only means the package is not installed.
            if (page < 0 || position < 0 || name == null || name.isEmpty() || urlLink == null || urlLink.isEmpty() || !Patterns.WEB_URL.matcher(urlLink).matches() || component == null || component.getPackageName() == null || component.getPackageName().isEmpty() || !checkPackageDots(component.getPackageName()) || component.getClassName() == null || component.getClassName().isEmpty() || !checkPackageDots(component.getClassName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            if (!isPackageInstalled(component.getPackageName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -54;
            }
            Point gridPos = new Point();
            gridPos.set(page, position);
            ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            if (ret == 0 || ret == -54) {
                // This variant has no icon, so an empty image path is stored.
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addURLShortcut(gridPos, name, urlLink, "", component));
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return ret;
    }

    @Override
    public int addDexURLShortcutExtend(int page, int position, String name, String urlLink, String imagePath, ComponentName component, ParcelFileDescriptor image) {
        enforceCustomDexPermission();
        long callingToken = Binder.clearCallingIdentity();
        try {
            // The image name must end in ".bmp", compared without regard to case.
            if (page < 0 || position < 0 || name == null || name.isEmpty() || urlLink == null || urlLink.isEmpty() || !Patterns.WEB_URL.matcher(urlLink).matches() || imagePath == null || imagePath.isEmpty() || !imagePath.toLowerCase().endsWith(".bmp") || component == null || image == null || component.getPackageName() == null || component.getPackageName().isEmpty() || !checkPackageDots(component.getPackageName()) || component.getClassName() == null || component.getClassName().isEmpty() || !checkPackageDots(component.getClassName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            if (!isPackageInstalled(component.getPackageName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -54;
            }
            // If the sending side reported an error on the descriptor, this throws IOException,
            // which maps to -57.
            image.checkError();
            File imageDir = new File("/data/b2b");
            if (!imageDir.exists() && !imageDir.mkdirs()) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            String iconPath = "/data/b2b/" + imagePath;
            File iconFile = new File(iconPath);
            // The separator is appended so that a sibling such as "/data/b2bX" fails the prefix
            // test. A name like "../x.bmp" resolves outside the directory and is rejected with
            // -50.
            String imageDirPath = imageDir.getCanonicalPath() + File.separator;
            if (!iconFile.getCanonicalPath().startsWith(imageDirPath)) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            // An existing file is kept and not overwritten, even if the new image differs.
            if (!iconFile.exists()) {
                setPermission(imageDir);
                if (!fileCopy(image, iconPath)) {
                    Binder.restoreCallingIdentity(callingToken);
                    return -57;
                }
            }
            setPermissionWorldExecutable(imageDir);
        } catch (IOException e) {
            Binder.restoreCallingIdentity(callingToken);
            return -57;
        } catch (Exception e) {
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
        int ret;
        try {
            Point gridPos = new Point();
            gridPos.set(page, position);
            ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            if (ret == 0 || ret == -54) {
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addURLShortcut(gridPos, name, urlLink, imagePath, component));
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return ret;
    }

    @Override
    public int addPackagesToUltraPowerSaving(List<String> packages) {
        int ret = enforceSystemPermission();
        try {
            // Any package that fails checkPackageName rejects the whole list with -50. An empty or
            // null list gives -40.
            SemEmergencyManager.getInstance(mContext);
            if (!SemEmergencyManager.isUltraPowerSavingModeSupported()) {
                return -6;
            }
            if (packages == null || packages.isEmpty()) {
                return -40;
            }
            Iterator<String> iterator = packages.iterator();
            while (iterator.hasNext()) {
                if (!checkPackageName(iterator.next())) {
                    return -50;
                }
            }
            String addPackageList = new String();
            String ultraPowerSavingPackageList = this.mEdmStorageProvider.getString(ret, "KNOX_CUSTOM", "upsmAppLists");
            List<String> installedUPSPackges = getUltraPowerSavingPackages();
            // New packages are put first, each followed by ';', and then the stored list is
            // appended. For example, stored "a;b;" plus [c] gives "c;a;b;". Packages that
            // getUltraPowerSavingPackages already reports are skipped.
            for (String mAddedPackage : packages) {
                if (!installedUPSPackges.contains(mAddedPackage)) {
                    addPackageList = addPackageList.concat(mAddedPackage).concat(";");
                }
            }
            if (ultraPowerSavingPackageList != null && !ultraPowerSavingPackageList.isEmpty()) {
                addPackageList = addPackageList.concat(ultraPowerSavingPackageList);
            }
            this.mEdmStorageProvider.putString(ret, "KNOX_CUSTOM", "upsmAppLists", addPackageList);
            Log.d("KnoxCustomManagerService", "added PackageList is " + addPackageList);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        }
    }

    @Override
    public int addShortcut(int screen, int cellX, int cellY, String fullComponent) {
        enforceSystemPermission();
        long callingToken = Binder.clearCallingIdentity();
        if (!checkPackageName(fullComponent)) {
            Binder.restoreCallingIdentity(callingToken);
            return -33;
        }
        if (screen < 0 || cellX < 0 || cellY < 0) {
            Binder.restoreCallingIdentity(callingToken);
            return -50;
        }
        try {
            // The two parts of fullComponent are used as the package name and the class name of
            // the shortcut.
            String[] packageComponents = getPackageComponents(fullComponent);
            Point gridPos = new Point();
            // The point holds the cell column and row; the screen is passed separately.
            gridPos.set(cellX, cellY);
            Point spans = new Point();
            spans.set(1, 1);
            int ret = getLauncherConfigurationResult(this.mLauncherConfiguration.makeEmptyPosition(screen, gridPos, spans));
            if (ret == 0 || ret == -54) {
                ret = getLauncherConfigurationResult(this.mLauncherConfiguration.addShortcut(screen, gridPos, new ComponentName(packageComponents[0], packageComponents[1])));
            }
            Binder.restoreCallingIdentity(callingToken);
            return ret;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
    }

    private boolean writePathToFile(File outfile, String rootPath) {
        BufferedWriter writer = null;
        try {
            // Appends the path as a new line to the file
            writer = new BufferedWriter(new FileWriter(outfile.getAbsoluteFile(), true));
            StringBuilder sb = new StringBuilder();
            sb.append(rootPath);
            sb.append("\r\n");
            String rpath = sb.toString();
            writer.write(rpath);
            // The finally block still closes the writer. Errors on close are only printed and do
            // not change the result.
            return true;
        } catch (IOException e) {
            Log.e("KnoxCustomManagerService", "InfoFile write failed");
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
