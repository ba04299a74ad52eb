package com.talnobex.teeclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeeBindTest {
    /** Binds of a target count up to the TEE's limit (then OVERLOAD, 1); an unbound target gives 2. */
    @Test
    public void bindCodes() {
        TeeBind.registerContext(RuntimeEnvironment.getApplication());
        for (int i = 0; i < BindSession.MAX_BINDINGS; i++) {
            assertEquals(0, TeeBind.bind("keymaster"));
        }
        assertEquals(1, TeeBind.bind("keymaster"));
        for (int i = 0; i < BindSession.MAX_BINDINGS; i++) {
            assertEquals(0, TeeBind.unbind("keymaster"));
        }
        assertEquals(2, TeeBind.unbind("keymaster"));
    }
}
