package com.samsung.android.knox.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnoxKeySpecTest {
    /** Accessors are kept as "user_package" and read back as identities; ids must be printable. */
    @Test
    public void accessorIdsAndIdentities() {
        KnoxKeyGenParameterSpec spec = new KnoxKeyGenParameterSpec.Builder()
                .setAccessorIds("com.a, com.b")
                .setAccessorIdentities(List.of(new AccessorIdentity("com.c", null, "10")))
                .build();
        assertEquals(3, spec.getAccessorIds().size());
        assertEquals(true, spec.getAccessorIds().contains("10_com.c"));

        KnoxKeyInfo info = new KnoxKeyInfo(null, true, List.of("10_com.c,com.d"), "creator", null, null, null, null, false, null);
        List<AccessorIdentity> ids = info.getAccessorIdentities();
        assertEquals("com.c", ids.get(0).getPackageName());
        assertEquals("10", ids.get(0).getUser());
        assertEquals("0", ids.get(1).getUser());
        try {
            new KnoxKeyGenParameterSpec.Builder().setAccessorIds("bad\u0001id");
            fail("a non-printable id was taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
