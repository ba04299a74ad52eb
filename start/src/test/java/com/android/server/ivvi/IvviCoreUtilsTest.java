package com.android.server.ivvi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IvviCoreTimeSpeedSlope;
import android.util.LongSparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the run statistics rest on. */
@RunWith(RobolectricTestRunner.class)
public class IvviCoreUtilsTest {
    @Test
    public void arithmeticAndTimeRules() {
        assertEquals(0.3333333333, IvviCoreUtils.div(1, 3), 0);
        assertEquals(1000, IvviCoreUtils.msBetween("20260101120000000", "20260101120001000"));
        assertEquals(0, IvviCoreUtils.msBetween("20260101120001000", "20260101120000000"));
        assertEquals("a day change counts one tick", 200, IvviCoreUtils.msBetween("20260310235959900", "20260311000000100"));
    }

    @Test
    public void validityRanges() {
        assertTrue(IvviCoreUtils.isValidSpeed(14, 10, 1));
        assertFalse(IvviCoreUtils.isValidSpeed(16, 10, 1));
        assertTrue("a minimum above 2 is taken as 0", IvviCoreUtils.isValidSpeed(0.5f, 20, 3));
        assertTrue(IvviCoreUtils.isValidSlope(9, 5, 0));
        assertFalse(IvviCoreUtils.isValidSlope(-1, 15, 0));
        assertTrue(IvviCoreUtils.isValidHeartRate(120));
        assertFalse(IvviCoreUtils.isValidHeartRate(10));
        assertFalse(IvviCoreUtils.isValidHeartRate(180));
    }

    @Test
    public void anHourAtDragTenAddsTimeDistanceAndKcal() {
        LongSparseArray<IvviCoreTimeSpeedSlope> data = new LongSparseArray<>();
        // the open segment started an hour before this poll
        data.append(0, new IvviCoreTimeSpeedSlope("20260101120000000", 0, 10, 2, 120, 60, 10, true));
        double[] result = IvviCoreUtils.runResultComputeArr("20260101130000000", 70, 10, 2, 120, data,
                new double[28], 60, 10);
        assertEquals(3600, result[6], 0.001);
        assertEquals(10, result[4], 0.001);
        assertEquals(60 * 10 * 205 / 11.18 * 3600 / 100000, result[3], 0.01);
    }

    @Test
    public void aFinishedSegmentKeepsItsOwnValues() {
        LongSparseArray<IvviCoreTimeSpeedSlope> data = new LongSparseArray<>();
        // an hour at rpm 60 and drag 10 with no valid pulse, then the rider stopped
        data.append(0, new IvviCoreTimeSpeedSlope("20260101120000000", 3600000, 10, 2, 0, 60, 10, false));
        double[] result = IvviCoreUtils.runResultComputeArr("20260101130000000", 70, 0, 2, 0, data,
                new double[28], 0, 0);
        assertEquals(60 * 10 * 205 / 11.18 * 3600 / 100000, result[3], 0.01);
        assertEquals("no pulse averages 0", 0, result[13], 0);
        assertEquals("speed with no samples yet", 12,
                IvviCoreUtils.runResultComputeArr("20260101130000000", 70, 5, 2, 0, null, new double[28], 0, 12)[22], 0);
    }

    @Test
    public void aCardsIdGoesToTheTreadmillAppAlone() {
        IvviCoreUtils.setBoot_complete(true);
        IvviCoreUtils.sendErrNo(696969, new byte[] {3, 7, 8, 9}, RuntimeEnvironment.getApplication());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertArrayEquals(new byte[] {7, 8, 9}, sent.getByteArrayExtra("nfcid"));
        assertEquals("com.yuedong.apps.treadmill", sent.getPackage());
    }
}
