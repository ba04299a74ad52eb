/*
 * Lazily created singleton that only forwards to OPVIPBroadcastController: restToDefault and
 * disableOther call its restToDefault, and enableOther calls its enableOther.
 */
package com.android.server.am;

class OpBroadcastDefaultStrategy {
    private static final String TAG = "OpBroadcastDefaultStrategy";

    /**
     * The holder class creates the instance only on the first getInstance call, relying on class
     * initialization.
     */
    private static class SingletonHoler {
        private static OpBroadcastDefaultStrategy instance = new OpBroadcastDefaultStrategy();
    }

    private OpBroadcastDefaultStrategy() {
    }

    public static OpBroadcastDefaultStrategy getInstance() {
        return SingletonHoler.instance;
    }

    public void restToDefault() {
        disableOther();
    }

    public static void disableOther() {
        OPVIPBroadcastController.restToDefault();
    }

    public static void enableOther() {
        OPVIPBroadcastController.enableOther();
    }
}
