package com.ralneza.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The app's log files: its buffered writers, and the system log it captures through logcat. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    private static String read(File f) throws Exception {
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    @Test
    public void operatorsBufferWritesUntilReadOrFinished() throws Exception {
        String dir = PwlConst.PATHNAME.PWL_TEMP + "ops/";
        File file = new File(dir, "a.log");
        file.delete();
        FileOperateManager manager = FileOperateManager.getFileOperateManager();
        FileOperator op = manager.getFileOperator(dir, "a.log", true);
        assertSame(op, manager.getFileOperator(dir, "a.log", false));

        op.writeFile("1|");
        op.writeFile("2|");
        assertEquals("", read(file));
        // reading closes the writer first, so it sees what was written
        assertEquals("1|2|", op.readFile());
        op.writeFile("3|");
        manager.finishAllOperators();
        assertEquals(List.of("1|2|3|"), op.readLines());
        op.finishReadFile();
        // a file removed while its writer is open is made again and gets the next lines
        op.writeFile("4|");
        file.delete();
        op.writeFile("5|");
        op.finishWriteFile();
        assertEquals("5|", read(file));

        // without append mode each reopen starts the file again
        FileOperator overwrite = new FileOperator(dir, "b.log", false);
        overwrite.writeFileImmediate("x|");
        overwrite.writeFileImmediate("y|");
        assertEquals("y|", read(new File(dir, "b.log")));
        try {
            new FileOperator(dir, "missing.log", true).readLines();
            throw new AssertionError("read of a missing file");
        } catch (RuntimeException expected) {
        }
    }

    private static void waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 100 && !read(file).contains(text); i++) Thread.sleep(100);
        assertTrue(read(file), read(file).contains(text));
    }

    @Test
    public void systemLoggerCapturesEachBufferUntilStopped() throws Exception {
        File buffers = new File(System.getProperty("program.root"), "dev/log");
        buffers.mkdirs();
        for (String buffer : new String[] {"main", "system", "radio", "events"}) {
            Files.writeString(new File(buffers, buffer).toPath(), "01-02 03:04:05.678  100  200 I Tag: " + buffer + " one\n");
        }
        long time = System.currentTimeMillis();
        String minute = new SimpleDateFormat("MMddHHmm").format(new Date(time));
        PwlSystemLogger logger = PwlSystemLogger.getInstance();
        logger.stopLogging();

        logger.startLogging(time, "thermal");
        logger.startLogging(time, "abnormal");
        assertEquals(List.of("thermal", "abnormal"), logger.getStartReason());
        for (String buffer : new String[] {"main", "system", "radio", "events"}) {
            waitFor(new File(PwlConst.PATHNAME.PWL_LOG, "alog_" + buffer + "_" + minute), buffer + " one");
        }
        File main = new File(PwlConst.PATHNAME.PWL_LOG, "alog_main_" + minute);
        Files.writeString(new File(buffers, "main").toPath(), "main two\n", StandardOpenOption.APPEND);
        waitFor(main, "main two");

        logger.stopLogging();
        assertEquals(List.of(), logger.getStartReason());
        Files.writeString(new File(buffers, "main").toPath(), "main three\n", StandardOpenOption.APPEND);
        Thread.sleep(2500);
        assertFalse(read(main).contains("main three"));

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logger.removeLogs(time);
        assertFalse(main.exists());
    }
}
