package com.android.server.tv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.ServiceManager;

import com.mstar.android.tv.ITvService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part009;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TvServiceTest {
    @Test
    public void pilot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part009());
        ITvService tv = ITvService.Stub.asInterface(ServiceManager.getService("tv"));
        tv.getTvPicture().setPictureModeIdx(2);
        assertEquals(2, tv.getTvPicture().getPictureModeIdx());
    }
}
