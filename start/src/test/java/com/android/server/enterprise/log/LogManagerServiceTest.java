package com.android.server.enterprise.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.ILogManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.utils.Utils;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import start.Part001Enterprise;
import start.Start;

/** Enterprise logging: the system turns loggers on and off; an admin without a licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerServiceTest {
    @After
    public void tearDown() {
        ShadowBinder.reset();
    }

    @Test
    public void systemEnablesFileLoggingAndUnlicensedAdminIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "android.permission.sec.MDM_LOGGING");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        ILogManager logs = ILogManager.Stub.asInterface(ServiceManager.getService("log_manager_service"));
        // the config and log folder below program.root, read when their classes were loaded (perhaps by an earlier test)
        String cfg = ReflectionHelpers.getStaticField(LogManagerService.class, "LOG_CONFIG_FILE");

        ShadowBinder.setCallingUid(10001);
        assertEquals(-2, logs.enableLogging(2));
        assertEquals(-2, logs.setLogLevel(1, 3));

        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertEquals(-3, logs.enableLogging(3));
        assertFalse(logs.isLoggingEnabled(2));
        assertEquals(0, logs.enableLogging(2));
        assertTrue(logs.isLoggingEnabled(2));
        assertEquals("1", Utils.readPropertyValue("FileLogger", cfg));
        assertEquals(-4, logs.setLogLevel(2, 7));
        assertEquals(0, logs.setLogLevel(2, 5));
        assertEquals(5, logs.getLogLevel(2));
        assertEquals(0, logs.disableLogging(2));
        assertEquals("0", Utils.readPropertyValue("FileLogger", cfg));
        assertTrue(new File((String) ReflectionHelpers.getStaticField(FileLogger.class, "LOG_FILES_DIR")).isDirectory());
        assertEquals(-5, logs.getLogLevel(2));
    }

    /**
     * The system has the file log copied to the descriptor it gives: what was logged, in the log's layout. A copy
     * into a descriptor that cannot be written fails (-6) and leaves it empty; the log goes on.
     */
    @Test
    public void systemCopiesTheFileLogToItsDescriptor() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication(), new Part001Enterprise());
        ILogManager logs = ILogManager.Stub.asInterface(ServiceManager.getService("log_manager_service"));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertEquals(0, logs.enableLogging(2));
        try {
            log("entry to copy");
            File copy = File.createTempFile("logs", ".txt");
            assertEquals(-6, logs.copyLogs(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY)));
            assertEquals(0, copy.length());

            log("entry after the failed copy");
            assertEquals(0, logs.copyLogs(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_WRITE_ONLY)));
            String text = new String(Files.readAllBytes(copy.toPath()));
            assertTrue(text, text.contains(" | INFO | LogManagerServiceTest | entry to copy"));
            assertTrue(text, text.contains(" | INFO | LogManagerServiceTest | entry after the failed copy"));
        } finally {
            logs.disableLogging(2); // the loggers are the process's
        }
    }

    /** Logs an entry, which the logger's thread puts in its batch. */
    private static void log(String entry) {
        Log.i("LogManagerServiceTest", entry);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("LogFileWriterThread")) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }
}
