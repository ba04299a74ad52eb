package start;

import android.content.Context;

import com.android.server.SystemServiceManager;
import com.android.server.huawei.CloudPhoneManagerService;

/**
 * Joins part 005: the cloud-phone SystemService. Its Hw* hooks are created by the OEM host services
 * that call them (not rebuilt here).
 */
public final class Part005 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.startService(ssm, CloudPhoneManagerService.class);
    }
}
