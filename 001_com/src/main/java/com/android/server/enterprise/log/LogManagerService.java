/*
 * Binder service that lets the system uid and licensed or authorized admins turn the console and
 * file loggers on and off, read and set their levels, and copy the file logger's day files into a
 * caller's descriptor. Loggers are registered with Log and found by name. Each logger's on or off
 * state is saved in a config file that initLog reads back at construction. A receiver disables
 * file logging on low storage and flushes it when the screen turns off, and failures are reported
 * as negative codes.
 */
package com.android.server.enterprise.log;

import android.os.Environment;
import android.app.enterprise.ILogManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;
import android.os.Process;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.license.EnterpriseLicenseService;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.utils.IOExceptionHandler;
import com.android.server.enterprise.utils.Utils;
import com.samsung.android.knox.license.LicenseInfo;

import java.io.File;
import java.io.IOException;

public class LogManagerService extends ILogManager.Stub {

    /**
     * Type t uses LOGGER_NAMES[t - 1], so the names must stay in LOGGER_TYPES order, with types
     * counted from 1.
     */
    private static final String[] LOGGER_NAMES = {
        "ConsoleLogger",
        "FileLogger"
    };

    // 1 = console logger, 2 = file logger
    private static final int[] LOGGER_TYPES = {
        1,
        2
    };
    private static final String TAG = "LogManagerService";

    private static final String LOG_CONFIG_FILE = System.getProperty("program.root", "") + Environment.getDataSystemDirectory() + "/enterprise/log.cfg";

    /**
     * Stored per logger name in the config file; initLog treats only the enabled value as on.
     */
    private static final String DISABLED = "0";

    private static final String ENABLED = "1";

    private Context mContext;

    private static EdmStorageProvider mEdmStorageProvider;

    /**
     * Runs outside a binder call, where getCallingUid gives this process's own uid, so
     * disableLogging here passes its access check only if that is the system uid.
     */
    private BroadcastReceiver mLogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)){
                disableLogging(2);
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                Logger logger = getLogger(2);
                if(logger != null){
                    logger.flush();
                }
            }
        }

    };

    public LogManagerService(Context context) {
        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(mContext);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mLogReceiver, filter);
        initLog();
    }

    public void notifyToAddSystemService(String serviceName, IBinder service) {

    }

    /**
     * True when the uid's package matches any license record. The package is looked up first; the
     * identity is then cleared so the license service runs as this process, and it is restored in
     * finally on every path. Any exception is logged and yields false.
     */
    private boolean checkAdminExistsInELMDB(int uid) {
        String packageName =  mEdmStorageProvider.getPackageNameForUid(uid);
        long oldId = Binder.clearCallingIdentity();
        try {
            try {
                EnterpriseLicenseService mService = (EnterpriseLicenseService) EnterpriseDeviceManagerService
                    .getPolicyService("enterprise_license_policy");
                if (mService != null) {
                    LicenseInfo[] licenseInfoArray = mService.getAllLicenseInfo();
                    if (licenseInfoArray == null) {
                        return false;
                    }
                    for (LicenseInfo mLicense : licenseInfoArray) {
                        if (mLicense.getPackageName().equals(packageName)) {
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.w(TAG, "checkAdminExistsInELMDB Ex: " + ex);
            }
            return false;
        } finally {
            Binder.restoreCallingIdentity(oldId);
        }

    }

    /**
     * Refuses only a non-system uid that is neither an active authorized admin nor in a license
     * record.
     */
    private boolean checkCallingUidAccess() {
        int callingUid = Binder.getCallingUid();
        if (callingUid == Process.SYSTEM_UID) {
            return true;
        }
        EnterpriseDeviceManagerService mEdm = EnterpriseDeviceManagerService.getInstance();
        if (mEdm.getActiveSamsungAuthorizedAdmin(callingUid) == null
                && checkAdminExistsInELMDB(callingUid) == false) {
            return false;
        }
        return true;
    }

    /**
     * Unknown types are logged and fall back to a console logger.
     */
    private static Logger createLogger(int type) {
        Logger result = null;
        switch (type) {
        case 2:
            result = new FileLogger(LOGGER_NAMES[type - 1]);
            break;
        case 1:
            result = new ConsoleLogger(LOGGER_NAMES[type - 1]);
            break;
        default:
            android.util.Log.e(TAG,
                    "Invalid Logger Type Returning Console Logger" + type);
            result = new ConsoleLogger(LOGGER_NAMES[0]);
            break;
        }
        return result;
    }

    /**
     * Returns null for 0; any other type must already be valid, since it indexes LOGGER_NAMES
     * directly.
     */
    private Logger getLogger(int type) {
        Logger logger = null;
        if (type != 0) {
            logger = Log.getLogger(LOGGER_NAMES[type - 1]);
        }
        return logger;
    }

    /**
     * A missing config file gets its directory created and enableLogging(1) called; then each
     * logger stored as enabled is passed to enableLogging, and loggers stored as disabled or
     * absent stay off. Both steps go through enableLogging's access check.
     */
    private void initLog() {
        File file = new File(LOG_CONFIG_FILE);
        File logcfgDir = file.getParentFile();
        if(!file.exists() && logcfgDir != null){
            logcfgDir.mkdirs();
            enableLogging(1);
        }
        String enabledLoggerOption;
        for(int i=0;i<LOGGER_NAMES.length;i++){
            enabledLoggerOption = Utils.readPropertyValue(LOGGER_NAMES[i], LOG_CONFIG_FILE);
            if(enabledLoggerOption != null && enabledLoggerOption.equals(ENABLED)){
                enableLogging(LOGGER_TYPES[i]);
            }
        }
    }

    /**
     * Levels 1 through 6 are accepted.
     */
    private boolean isValidLogLevel(int logLevel) {

        switch (logLevel) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return true;
        default:
            return false;
        }
    }

    private boolean isValidLogType(int logType) {

        for (int validLogType : LOGGER_TYPES) {
            if (logType == validLogType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 for a null descriptor, -2 when access is refused, -5 when file logging is off, -6
     * when the descriptor can't be written or copying throws, and 0 otherwise.
     */
    @Override
    public int copyLogs(final ParcelFileDescriptor file) {
        int result = 0;
        if (file == null) {
            return -1;
        }

        if (!checkCallingUidAccess())
            return -2;

        if (getLogger(2) == null) {
            return -5;
        }

        SecurityManager sm = new SecurityManager();
        try {
            sm.checkWrite(file.getFileDescriptor());
        } catch (SecurityException e) {
            android.util.Log.w(TAG, "can't write to file descriptor");
            return -6;
        }

        try {
            IOExceptionHandler.process(new IOExceptionHandler.IOProcessor<AutoCloseOutputStream>() {
                
                // AutoCloseOutputStream closes the descriptor when the stream is closed.
                @Override
                public AutoCloseOutputStream open() throws IOException {
                    return new AutoCloseOutputStream(file);
                }

                // The cast relies on createLogger making type 2 a FileLogger; its copyLogs flushes
                // pending entries first.
                @Override
                public void process(AutoCloseOutputStream out) throws IOException {
                    ((FileLogger) getLogger(2)).copyLogs(out);
                }
                
                @Override
                public void sync(AutoCloseOutputStream out) throws IOException {
                    out.getFD().sync();
                }
                
                @Override
                public void flush(AutoCloseOutputStream out) throws IOException {
                    out.flush();
                }
                
                @Override
                public void close(AutoCloseOutputStream out) throws IOException {
                    out.close();
                }
            });
            
        } catch (Exception e) {
            result = -6;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores disabled even when no logger was registered, so the setting survives restarts.
     */
    @Override
    public int disableLogging(int logType) {
        if (!checkCallingUidAccess())
            return -2;
        if (!isValidLogType(logType)) {
            return -3;
        }
        if (getLogger(logType) != null) {
            Log.removeLogger(getLogger(logType));
        }
        Utils.writePropertyValue(LOGGER_NAMES[logType - 1], DISABLED, LOG_CONFIG_FILE);
        return 0;
    }

    /**
     * A logger is added only if none is registered under that name, so repeated calls don't stack
     * duplicates; the stored value lets initLog restore it.
     */
    @Override
    public int enableLogging(int logType) {
        if (!checkCallingUidAccess())
            return -2;
        if (!isValidLogType(logType)) {
            return -3;
        }
        if (getLogger(logType) == null) {
            Log.addLogger(createLogger(logType));
        }
        Utils.writePropertyValue(LOGGER_NAMES[logType - 1], ENABLED, LOG_CONFIG_FILE);
        return 0;
    }

    /**
     * No access check here; returns -3 for an unknown type and -5 when that logger is off.
     */
    @Override
    public int getLogLevel(int logType) {
        if (!isValidLogType(logType)) {
            return -3;
        }
        Logger logger = getLogger(logType);
        if (logger != null) {
            return logger.getLogLevel();
        }
        return -5;
    }

    @Override
    public boolean isLoggingEnabled(int logType) {
        if (!isValidLogType(logType)) {
            return false;
        }
        if (getLogger(logType) != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: access -2, type -3, level -4, then -5 if the logger is off. The level
     * goes to the live logger only and is not saved in the config file.
     */
    @Override
    public int setLogLevel(int logType, int logLevel) {
        if (!checkCallingUidAccess())
            return -2;
        if (!isValidLogType(logType)) {
            return -3;
        }
        if (!isValidLogLevel(logLevel)) {
            return -4;
        }
        Logger logger = getLogger(logType);
        if (logger != null) {
            logger.setLogLevel(logLevel);
            return 0;
        }
        return -5;
    }

}
