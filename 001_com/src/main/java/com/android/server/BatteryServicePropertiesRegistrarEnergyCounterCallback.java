/*
 * IHealth getEnergyCounter callback. Unlike the other property callbacks, its value is a long; it
 * is forwarded with the status code, MutableInt and BatteryProperty to
 * BatteryPropertiesRegistrar._lambda$getProperty$5.
 */
package com.android.server;

import android.hardware.health.V2_0.IHealth;
import android.os.BatteryProperty;
import android.util.MutableInt;

public final class BatteryServicePropertiesRegistrarEnergyCounterCallback implements IHealth.getEnergyCounterCallback {
    /**
     * The caller holds this same object, so delegate writes are visible to it.
     */
    private final MutableInt resultHolder;
    private final BatteryProperty property;

    public BatteryServicePropertiesRegistrarEnergyCounterCallback(MutableInt resultHolder, BatteryProperty property) {
        this.resultHolder = resultHolder;
        this.property = property;
    }

    @Override
    public final void onValues(int result, long value) {
        BatteryService.BatteryPropertiesRegistrar._lambda$getProperty$5(this.resultHolder, this.property, result, value);
    }
}
