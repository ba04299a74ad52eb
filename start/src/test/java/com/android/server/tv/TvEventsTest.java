package com.android.server.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.mstar.android.tv.IDtvPlayerEventClient;
import com.mstar.android.tv.ITimerEventClient;
import com.mstar.android.tv.ITvEventClient;
import com.mstar.android.tv.ITvPlayerEventClient;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Part009;
import start.Start;

/** The chip's events as the TV service's listeners receive them, once the start has joined them. */
@RunWith(RobolectricTestRunner.class)
public class TvEventsTest {
    private Application mContext;

    @Before
    public void boot() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TvManager.getInstance().finalizeAllManager();
        Start.boot(mContext, new Part009());
    }

    /** An app's event callback that notes what it is told. */
    private static class Client implements ITvEventClient {
        final List<String> events = new ArrayList<>();

        @Override public void onSignalLock(int arg0) { events.add("lock " + arg0); }
        @Override public void onSignalUnlock(int arg0) { events.add("unlock " + arg0); }
        @Override public void onDtvReadyPopupDialog(int a, int b, int c) { }
        @Override public void onScartMuteOsdMode(int a) { }
        @Override public void onScreenSaverMode(int a, int b, int c) { events.add("saver " + b); }
        @Override public void onAtscPopupDialog(int a, int b, int c) { }
        @Override public IBinder asBinder() { return null; }
    }

    /**
     * An app's callback of the given type that notes each call; once its process has died, each call throws. The
     * tests register a dead one as "com.b", which a HashMap goes through before "com.a".
     */
    private static <T> T client(Class<T> type, List<String> calls, boolean dead) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            if (dead) throw new DeadObjectException();
            return null;
        }));
    }

    @Test
    public void aClientWhoseProcessDiedKeepsNoEventFromTheOthers() {
        DeskTimerEventListener timer = DeskTimerEventListener.getInstance();
        DeskTvPlayerEventListener player = DeskTvPlayerEventListener.getInstance();
        DeskDtvPlayerEventListener dtvPlayer = DeskDtvPlayerEventListener.getInstance();
        DeskTvEventListener chip = DeskTvEventListener.getInstance();
        List<String> dead = new ArrayList<>();
        List<String> live = new ArrayList<>();
        timer.setClient("com.b", client(ITimerEventClient.class, dead, true));
        timer.setClient("com.a", client(ITimerEventClient.class, live, false));
        player.setClient("com.b", client(ITvPlayerEventClient.class, dead, true));
        player.setClient("com.a", client(ITvPlayerEventClient.class, live, false));
        dtvPlayer.setClient("com.b", client(IDtvPlayerEventClient.class, dead, true));
        dtvPlayer.setClient("com.a", client(IDtvPlayerEventClient.class, live, false));
        chip.setClient("com.b", client(ITvEventClient.class, dead, true));
        chip.setClient("com.a", client(ITvEventClient.class, live, false));
        timer.onOneSecondBeat(null, 0, 0, 0);
        timer.onOneSecondBeat(null, 0, 0, 0);
        player.onSignalLock(1);
        player.onSignalLock(1);
        dtvPlayer.onSignalLock(1);
        dtvPlayer.onSignalLock(1);
        chip.onSignalLock(1);
        chip.onSignalUnlock(1);
        for (String pkg : List.of("com.a", "com.b")) {
            timer.releaseClient(pkg);
            player.releaseClient(pkg);
            dtvPlayer.releaseClient(pkg);
            chip.releaseClient(pkg);
        }
        // the timer and both players drop the dead client after its first call; the chip listener keeps it
        assertEquals(List.of("onOneSecondBeat", "onSignalLock", "onSignalLock", "onSignalLock", "onSignalUnlock"), dead);
        assertEquals(List.of("onOneSecondBeat", "onOneSecondBeat", "onSignalLock", "onSignalLock", "onSignalLock",
                "onSignalLock", "onSignalLock", "onSignalUnlock"), live);
    }

    @Test
    public void chipEventsReachEveryRegisteredClient() {
        DeskTvEventListener listener = DeskTvEventListener.getInstance();
        assertSame(mContext, listener.getContext());
        assertNotNull(listener.getHandler());
        Client first = new Client();
        Client second = new Client();
        listener.setClient("com.a", first);
        listener.setClient("com.b", second);
        listener.onSignalLock(3);
        listener.releaseClient("com.b");
        listener.onScreenSaverMode(0, 7, 0);
        assertEquals(List.of("lock 3", "saver 7"), first.events);
        assertEquals(List.of("lock 3"), second.events);
        listener.releaseClient("com.a");
    }

    @Test
    public void switchingToAnInputSourceSetsItOrOpensTheMediaPlayer() throws Exception {
        DeskTvEventListener listener = DeskTvEventListener.getInstance();
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
        listener.onUnityEvent(0, 0x111, EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal());
        assertEquals(EnumInputSource.E_INPUT_SOURCE_HDMI, TvManager.getInstance().getCurrentInputSource());
        assertEquals("mstar.tvsetting.ui.intent.action.RootActivity",
                shadowOf(mContext).getNextStartedActivity().getAction());
        listener.onUnityEvent(0, 0x111, EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal());
        assertEquals("com.mstar.ui.activity.main.MainActivity",
                shadowOf(mContext).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EnumInputSource.E_INPUT_SOURCE_HDMI, TvManager.getInstance().getCurrentInputSource());
    }

    @Test
    public void plugOutOfTheCurrentSourceFallsBackToThePreviousTuner() throws Exception {
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_DTV);
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_HDMI);
        DeskTvEventListener.getInstance().onUnityEvent(0, 0x114, 0);
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.mstar.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH", last.getAction());
        assertEquals(EnumInputSource.E_INPUT_SOURCE_DTV.ordinal(), last.getIntExtra("SwitchSourceIndex", -1));
    }

    @Test
    public void leavingTheSubWindowRemovesThePipOnlyWhileTvIsNotStarted() throws Exception {
        TvService.sIsTvStart = false;
        DeskTvEventListener.getInstance().onUnityEvent(0, 0x300, 0);
        Intent pip = null;
        for (int i = 0; i < 1000 && pip == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            pip = shadowOf(mContext).getNextStartedService();
        }
        assertEquals("removepip", pip.getStringExtra("cmd"));
        TvService.sIsTvStart = true;
        DeskTvEventListener.getInstance().onUnityEvent(0, 0x300, 0);
        Thread.sleep(200);
        assertFalse(shadowOf(mContext).peekNextStartedService() != null);
        TvService.sIsTvStart = false;
        assertTrue(DeskDtvPlayerEventListener.getInstance().onDtvChannelNameReady(1));
    }
}
