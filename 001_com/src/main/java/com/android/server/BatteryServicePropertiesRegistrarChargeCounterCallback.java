/*
 * IHealth getChargeCounter callback. onValues forwards the status code and the integer value, with
 * the caller's MutableInt and BatteryProperty, to
 * BatteryPropertiesRegistrar._lambda$getProperty$0.
 */
package com.android.server;

import android.hardware.health.V2_0.IHealth;
import android.os.BatteryProperty;
import android.util.MutableInt;

public final class BatteryServicePropertiesRegistrarChargeCounterCallback implements IHealth.getChargeCounterCallback {
    /**
     * The caller holds this same object, so any write the delegate makes to it is seen after the
     * call.
     */
    private final MutableInt resultHolder;
    private final BatteryProperty property;

    public BatteryServicePropertiesRegistrarChargeCounterCallback(MutableInt resultHolder, BatteryProperty property) {
        this.resultHolder = resultHolder;
        this.property = property;
    }

    @Override
    public final void onValues(int result, int value) {
        BatteryService.BatteryPropertiesRegistrar._lambda$getProperty$0(this.resultHolder, this.property, result, value);
    }
}
