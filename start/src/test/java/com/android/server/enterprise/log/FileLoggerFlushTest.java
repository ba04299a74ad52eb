package com.android.server.enterprise.log;

import static org.junit.Assert.assertTrue;

import android.app.enterprise.ILogManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.Part001Enterprise;
import start.Start;

/** File logging flushes on the main thread, one flush right after another, without hanging it. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerFlushTest {
    @After
    public void tearDown() {
        ShadowBinder.reset();
    }

    @Test
    public void screenOffThenDisableFlushesBothBatches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        ILogManager logs = ILogManager.Stub.asInterface(ServiceManager.getService("log_manager_service"));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        logs.enableLogging(2);
        FileLogger logger = (FileLogger) Log.getLogger("FileLogger");
        Log.i("FileLoggerFlushTest", "first batch");
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The screen-off flush's writer reports its end to the main looper, which is not run
        // before the next flush: that flush must not wait for it.
        Log.i("FileLoggerFlushTest", "second batch");
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(10000);
                    main.interrupt(); // a hung flush gives up on interrupt, and its batch is missing
                }
            } catch (InterruptedException stopped) {
            }
        });
        watchdog.start();
        try {
            logs.disableLogging(2);
            File copy = File.createTempFile("logs", ".txt");
            try (FileOutputStream out = new FileOutputStream(copy)) {
                logger.copyLogs(out);
            }
            String text = new String(Files.readAllBytes(copy.toPath()));
            assertTrue(text, text.contains("first batch") && text.contains("second batch"));
        } finally {
            watchdog.interrupt();
            watchdog.join();
            Thread.interrupted();
        }
    }
}
