package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 69: the front-app monitor (as the activity manager sets the front) and the touch-window judge. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusUtilTest {
    @Before
    public void setUp() throws Exception {
        freshRoot();
        deviceFile("/proc/fg_info/fg_uids", "");
    }

    @Test
    public void frontChangesReachListenersAndTheKernel() throws Exception {
        OnePlusUtil.OnePlusFrontMonitor monitor = OnePlusUtil.OnePlusFrontMonitor.getInstance();
        List<String> packages = new ArrayList<>();
        List<String> activities = new ArrayList<>();
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener pl =
                (pkg, uid, pid, last, lastUid, lastPid) -> packages.add(last + "->" + pkg);
        OnePlusUtil.OnePlusFrontMonitor.FrontActivityListener al = (activity, pkg, uid, pid) -> activities.add(activity);
        monitor.registerFrontPackageListener(pl);
        monitor.registerFrontActivityListener(al);
        String before = monitor.getFrontPackageName();
        OnePlusUtil util = new OnePlusUtil();
        util.setFront("com.mail.Inbox", "com.mail", 10100, 300);
        util.setFront("com.mail.Compose", "com.mail", 10100, 300); // same app: only the activity changes
        util.setFront("com.game.Main", "com.game", 10200, 400);
        assertEquals(List.of(before + "->com.mail", "com.mail->com.game"), packages);
        assertEquals(List.of("com.mail.Inbox", "com.mail.Compose", "com.game.Main"), activities);
        assertEquals("com.game", monitor.getFrontPackageName());
        assertEquals(10200, monitor.getFrontUid());
        assertEquals("10200", readDevice("/proc/fg_info/fg_uids").trim()); // the kernel's top uid
        monitor.unregisterFrontPackageListener(pl);
        monitor.unregisterFrontActivityListener(al);
    }

    @Test
    public void touchWindowsRemovedAreReported() {
        OnePlusUtil.OnePlusTouchWinJudge judge = OnePlusUtil.OnePlusTouchWinJudge.getInstance();
        List<String> heard = new ArrayList<>();
        OnePlusUtil.OnePlusTouchWinJudge.TouchWindowListener listener =
                (uid, pid, pkg, add) -> heard.add(pkg + (add ? "+" : "-"));
        judge.registerTouchWindowListener(listener);
        OnePlusUtil util = new OnePlusUtil();
        util.addUidtoTouchWindowUids(10300, 500, "com.overlay", 100, 100, 2038);
        util.onFindFocusedWindow(); // a layout pass: the overlay is there
        assertTrue(judge.isContainUid(10300) || heard.contains("com.overlay+"));
        util.onFindFocusedWindow(); // next pass without it: removed
        assertTrue(heard.toString(), heard.contains("com.overlay-"));
        assertFalse(judge.isContainPid(500));
        judge.unregisterTouchWindowListener(listener);
    }

    @Test
    public void eachProcessOfAnAppIsAddedAndRemovedOnce() {
        OnePlusUtil.OnePlusTouchWinJudge judge = OnePlusUtil.OnePlusTouchWinJudge.getInstance();
        List<String> heard = new ArrayList<>();
        OnePlusUtil.OnePlusTouchWinJudge.TouchWindowListener listener = (uid, pid, pkg, add) -> heard.add(pid + (add ? "+" : "-"));
        OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener uidListener = (uid, pkg, add) -> heard.add(pkg + (add ? "+" : "-"));
        OnePlusUtil util = new OnePlusUtil();
        util.onFindFocusedWindow();
        util.onFindFocusedWindow(); // windows of earlier passes are gone
        judge.registerTouchWindowListener(listener);
        judge.registerTouchWindowForUidListener(uidListener);
        util.addUidtoTouchWindowUids(10400, 600, "com.chat", 100, 100, 2038);
        util.addUidtoTouchWindowUids(10400, 601, "com.chat", 100, 100, 2038); // a second process of the app
        util.onFindFocusedWindow();
        util.onFindFocusedWindow(); // both gone
        assertEquals(List.of("600+", "com.chat+", "601+", "600-", "601-", "com.chat-"), heard);
        judge.unregisterTouchWindowListener(listener);
        judge.unregisterTouchWindowForUidListener(uidListener);
    }
}
