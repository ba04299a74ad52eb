package com.android.server.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.UserManager;

import com.android.server.bridge.operations.DbObserver;
import com.android.server.bridge.operations.SimplePersonaInfos;
import com.android.server.bridge.util.FileUtils;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.SemRemoteContentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import start.HostUserManager;
import start.Part001Core;
import start.Start;

/** The knox bridge: contacts/calendar sync triggers, the persona list and the file name filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostUserManager.class)
public class BridgeTest {
    @Test
    public void contactChangesAreDebouncedIntoOneSync() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Core());
        DbObserver observer = new DbObserver(context, 0);
        observer.registerObserver("Contacts");
        Uri rawContacts = Uri.parse("content://com.android.contacts/raw_contacts");
        for (int i = 0; i < 3; i++) {
            context.getContentResolver().notifyChange(Uri.withAppendedPath(rawContacts, String.valueOf(i)), null);
        }
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // the syncs due by now have run on the observer's own thread; the boot's threads may still send
        shadowOf(((HandlerThread) ReflectionHelpers.getField(observer, "mHandlerThread")).getLooper()).idle();
        List<Intent> syncs = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(context).getBroadcastIntents())) {
            if (SemRemoteContentManager.ACTION_DO_SYNC_FOR_SYNCER.equals(intent.getAction())) {
                syncs.add(intent);
            }
        }
        assertEquals(1, syncs.size());
        assertEquals("Contacts", syncs.get(0).getStringExtra("syncerName"));
        observer.unRegisterObserver(null);
    }

    @Test
    public void personaListSkipsBbcContainers() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(UserManager.class)).addUser(150, "KNOX", UserInfo.FLAG_MANAGED_PROFILE);
        shadowOf(context.getSystemService(UserManager.class)).addUser(151, "BBC", UserInfo.FLAG_MANAGED_PROFILE);
        SemPersonaManager.setAttributes(151, SemPersonaManager.ATTR_BBC);
        SimplePersonaInfos personas = new SimplePersonaInfos(context);
        personas.initialize();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < personas.getSize(); i++) {
            ids.add(personas.getItem(i).id);
        }
        assertTrue(ids.toString(), ids.contains(150) && !ids.contains(151));
        Bundle knox = personas.getSimplePersonaInfo(150);
        assertEquals("KNOX", knox.getString(SimplePersonaInfos.PERSONA_NAME));
        personas.removeItem(150);
        assertEquals(ids.size() - 1, personas.getSize());
        SemPersonaManager.clearAttributes(151, SemPersonaManager.ATTR_BBC);
    }

    @Test
    public void apkNamesAreNotAllowed() {
        assertFalse(FileUtils.isAllowedFileName("a.APK"));
        assertTrue(FileUtils.isAllowedFileName("a.apk.txt"));
        assertTrue(FileUtils.isAllowedFileName("apk"));
        assertTrue(FileUtils.isAllowedFileName("a."));
    }
}
