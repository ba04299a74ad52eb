package com.android.server.wm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.MediaStore;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Job 33: the parallel-app (user 999) starter: content uris cross users with their user id. */
@RunWith(RobolectricTestRunner.class)
public class OpActivityStarterTest {
    @Test
    public void urisAcrossTheParallelUserCarryTheirUser() {
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        IOpActivityStarter starter = (IOpActivityStarter) OneplusContextStub.queryInterface(EStubType.oneplus_activitystarter);
        int parallelApp = UserHandle.getUid(999, 10050);

        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/images/1"));
        share = starter.maybeAddUserIdtoIntent(parallelApp, share, UserHandle.USER_OWNER);
        assertEquals("content://999@media/images/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://999@files/out.jpg")); // already the parallel user's
        capture = starter.maybeAddUserIdtoIntent(parallelApp, capture, UserHandle.USER_OWNER);
        assertEquals("content://999@files/out.jpg", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/a.pdf"));
        assertEquals("content://docs/a.pdf", starter.maybeAddUserIdtoIntent(10050, view, 0).getData().toString()); // same user

        starter.storeCallingRelation("com.target", "com.caller", 999); // the chooser was entered from user 999
        assertEquals(999, starter.getBackUserIdFromStoredCallingRelation("com.caller", "com.target"));
        assertEquals(-10000, starter.getBackUserIdFromStoredCallingRelation("com.caller", "com.target")); // used once
    }
}
