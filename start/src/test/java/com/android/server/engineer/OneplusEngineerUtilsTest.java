package com.android.server.engineer;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 90 and 98: engineer utilities and the product-line test flag (the 128-byte ENG_RESULT record). */
@RunWith(RobolectricTestRunner.class)
public class OneplusEngineerUtilsTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void fileAndByteHelpers() throws Exception {
        deviceFile("/sys/x/value", "42\nrest");
        assertEquals("42", OneplusEngineerUtils.readLineFromFile("/sys/x/value"));
        assertEquals(42, OneplusEngineerUtils.readIntFromFile("/sys/x/value", 7));
        assertEquals(7, OneplusEngineerUtils.readIntFromFile("/sys/x/none", 7));
        assertTrue(OneplusEngineerUtils.writeStringToFile("/sys/x/value", "5"));
        assertEquals("5", readDevice("/sys/x/value").trim());
        assertEquals("ab", OneplusEngineerUtils.transferByteArrayToString(new byte[] {'a', 'b', 0, 'c'}));
        assertNull(OneplusEngineerUtils.transferByteArrayToString(new byte[0]));
        assertEquals("00ff80", OneplusEngineerUtils.bytesToHexString(new byte[] {0, -1, -128}));
        assertTrue(OneplusEngineerUtils.isComponentEquals(new ComponentName("a", "b"), new ComponentName("a", "b")));
        assertFalse(OneplusEngineerUtils.isComponentEquals(new ComponentName("a", "b"), null));
    }

    @Test
    public void productLineTestFlagRecord() throws Exception {
        assertNull(OneplusEngineerUtils.getProductLineTestFlag()); // no record yet
        assertFalse(OneplusEngineerUtils.setProductLineTestFlag(new byte[3])); // not 128 bytes
        byte[] record = new byte[OneplusEngineerUtils.ENG_RESULT_LENGTH];
        record[5] = OneplusEngineerUtils.TEST_PASS_NV_FLAG;
        assertTrue(OneplusEngineerUtils.setProductLineTestFlag(record));
        assertEquals(OneplusEngineerUtils.TEST_PASS_NV_FLAG, OneplusEngineerUtils.getProductLineTestFlag()[5]);
        assertTrue(OneplusEngineerUtils.setProductLineTestFlagExtraByte(6, OneplusEngineerUtils.TEST_FAIL_NV_FLAG));
        assertEquals(OneplusEngineerUtils.TEST_FAIL_NV_FLAG, OneplusEngineerUtils.getProductLineTestFlag()[6]);
        assertFalse(OneplusEngineerUtils.setProductLineTestFlagExtraByte(200, (byte) 1));
        // the engineer shell reports it
        OneplusEngineerService service = new OneplusEngineerService(mContext);
        String out = shell(service, "--query_engineer_result");
        assertTrue(out, out.startsWith("OK:0000000000010200"));
    }
}
