/*
 * Declares the calls a host makes into the backlight manager. They cover setup (screen mode
 * service, online config, controller hook), state updates (battery, HBM, game mode, package rate)
 * and a dump hook that reports through its boolean result.
 */
package com.android.server.display;

import android.content.Context;
import com.android.server.wm.OpScreenModeService;
import java.io.PrintWriter;

/** The hook surface of OpBacklightManager, as its host calls it. */
public interface IOpDisplayPowerController {
    void initOpScreenModeService(OpScreenModeService service);
    void updateBatteryInfo(int batteryTemperature, boolean isWireless);
    void attachView(String pkgName, int rate);
    void hookDisplayPowerController(IOpBacklightController displayPowerController);
    void updateHBMStatus(boolean inHBM);
    void updateGameStatus(boolean isGameMode);
    void initOnlineConfig(Context context);
    boolean hookDump(PrintWriter pw, String[] args);
}
