/*
 * Stand-in for the OEM framework's IOneplusContext: the kinds of OEM services OneplusContext hands out.
 */
package com.ixlalor.android.context;

public interface IOneplusContext {
    enum EType {
        ONEPLUS_COLORDISPLAY_MANAGER,
        ONEPLUS_IRIS_SERVICE,
        ONEPLUS_LONGSCREENSHOT,
        ONEPLUS_WIFI_MANAGER
    }
}
