/*
 * Implements the power hooks with no effect: the constructor keeps neither argument, shutdown and
 * wakelock release do nothing, both sleep checks return false, and scheduleSandmanLocked returns
 * its argument.
 */
package com.android.server.power;

public class HwPowerManagerService implements IHwPowerManagerService {
    protected HwPowerManagerService(PowerManagerService powerManagerService, IPowerManagerServiceInner inner) {
    }

    @Override // com.android.server.power.IHwPowerManagerService
    public boolean reallyGoToSleepNoUpdateLocked() {
        return false;
    }

    @Override // com.android.server.power.IHwPowerManagerService
    public boolean goToSleepNoUpdateLocked() {
        return false;
    }

    @Override // com.android.server.power.IHwPowerManagerService
    public void shutdown(boolean isConfirm, String reason, boolean isWait) {
    }

    @Override // com.android.server.power.IHwPowerManagerService
    public void releaseAudioWakelock(int uid) {
    }

    @Override // com.android.server.power.IHwPowerManagerService
    public boolean scheduleSandmanLocked(boolean isNeedSandman) {
        return isNeedSandman;
    }
}
