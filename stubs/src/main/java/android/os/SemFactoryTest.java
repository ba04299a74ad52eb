/*
 * Stand-in for the OEM members of android.os.FactoryTest: whether this is a factory build
 * or the device runs a factory test, from the factory system properties ("ro.factory.factory_binary"
 * = "factory", "factory.test.mode" = 1 for an automatic test, "factory.app.running" = 1,
 * "factory.block.powerkey" = 1); on a normal device all are off.
 */
package android.os;

import android.content.Context;

public final class SemFactoryTest {
    private SemFactoryTest() {
    }

    public static boolean isFactoryBinary() {
        return "factory".equals(SystemProperties.get("ro.factory.factory_binary"));
    }

    public static boolean isFactoryMode() {
        return isFactoryBinary() || FactoryTest.getMode() != FactoryTest.FACTORY_TEST_OFF;
    }

    public static boolean isAutomaticTestMode(Context context) {
        return SystemProperties.getInt("factory.test.mode", 0) == 1;
    }

    public static boolean isRunningFactoryApp() {
        return SystemProperties.getInt("factory.app.running", 0) == 1;
    }

    public static boolean needBlockingPowerKey() {
        return isRunningFactoryApp() && SystemProperties.getInt("factory.block.powerkey", 0) == 1;
    }
}
