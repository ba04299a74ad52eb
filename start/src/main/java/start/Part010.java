package start;

import android.content.Context;

import com.android.server.SystemServiceManager;
import com.android.server.wifi.HwWifiInjector;
import com.android.server.wifi.IHwWifiInjector;

/**
 * Joins part 010: the Wi-Fi HAL factory hook, for the wifi service's injector. The other Wi-Fi hooks
 * are created by the wifi classes that call them (not rebuilt here).
 */
public final class Part010 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.addLocal(IHwWifiInjector.class, new HwWifiInjector());
    }
}
