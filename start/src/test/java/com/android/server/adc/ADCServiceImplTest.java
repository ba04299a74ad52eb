package com.android.server.adc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.android.server.Board;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ADCServiceImplTest {
    private IADCService adc;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/sys/bus/iio/devices/iio:device0/name", "adc1\n");
        Board.file("/sys/bus/iio/devices/iio:device0/in_voltage3_raw", "2048\n");
        Board.file("/sys/bus/iio/devices/iio:device0/in_voltage4_raw", "\n");
        Board.boot();
        adc = IADCService.Stub.asInterface(Board.binder(IADCService.class.getName()));
    }

    @Test
    public void readsTheChannelSampleFromSysfs() throws Exception {
        Board.grant("com.digi.android.permission.ADC");
        assertEquals(List.of("3#iio_device#adc1", "4#iio_device#adc1"), adc.getAvailableADCs().stream().sorted().toList());
        assertEquals(2048, adc.readSample("iio_device#adc1", 3).getInt(ADCServiceImpl.ID_SAMPLE));
    }

    @Test
    public void missingOrEmptyChannelIsReported() throws Exception {
        Board.grant("com.digi.android.permission.ADC");
        Bundle missing = adc.readSample("iio_device#adc1", 7);
        assertEquals("ADC channel 7 from driver iio_device#adc1 is not available.", missing.getString(ADCServiceImpl.ID_EXCEPTION));
        Bundle empty = adc.readSample("iio_device#adc1", 4);
        assertEquals(1, empty.size());
        assertEquals(false, empty.containsKey(ADCServiceImpl.ID_SAMPLE));
    }

    @Test
    public void callerWithoutThePermissionIsRefused() {
        ShadowBinder.setCallingUid(10100); // an app
        assertThrows(SecurityException.class, () -> adc.readSample("iio_device#adc1", 3));
    }
}
