package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.ISdpLogService;
import android.os.ServiceManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Part001Core;
import start.Start;

/** SDP log: once the start has made it ready, lines are written to a ring file behind a header. */
@RunWith(RobolectricTestRunner.class)
public class SdpLogServiceTest {
    private File mLog;
    private ISdpLogService mSdpLog;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        String root = context.getFilesDir() + "/root";
        System.setProperty("program.root", root);
        new File(root + "/data/log").mkdirs();
        mLog = new File(root + "/data/log/sdp_log");
        Start.boot(context, new Part001Core());
        mSdpLog = ISdpLogService.Stub.asInterface(ServiceManager.getService("SdpLogService"));
    }

    /** The log once it holds the text and its save has ended (the header's pointer is the file's end). */
    private String waitForLog(String text) throws Exception {
        String content = "";
        for (int i = 0; i < 200 && !(content.contains(text) && saved()); i++) {
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            content = mLog.exists() ? new String(Files.readAllBytes(mLog.toPath()), StandardCharsets.UTF_8) : "";
        }
        return content;
    }

    private boolean saved() throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(mLog, "r")) {
            return f.length() >= 8 && f.readLong() == f.length();
        }
    }

    @Test
    public void linesAreSavedAfterSystemReady() throws Exception {
        mSdpLog.enqPayload("2024-01-01,D,first line");
        mSdpLog.enqPayload("2024-01-01,D,second line");
        String content = waitForLog("second line");
        assertTrue(content, content.contains("Mark the beginning of SDP log service!"));
        assertTrue(content.indexOf("first line") < content.indexOf("second line"));
        try (RandomAccessFile f = new RandomAccessFile(mLog, "r")) {
            assertEquals(mLog.length(), f.readLong());
            assertEquals(2L, f.readLong());
        }
    }

    @Test
    public void aBrokenHeaderResetsTheFile() throws Exception {
        Files.write(mLog.toPath(), new byte[40]);
        mSdpLog.enqPayload("after reset");
        String content = waitForLog("after reset");
        assertTrue(content, content.contains("File header broken"));
    }
}
