/*
 * Drives display color modes along two paths. setActiveModesId turns a mode number into a render
 * intent, saves it and an adaptive-P3 flag in persistent system properties, and sends it to
 * SurfaceFlinger over a raw binder transaction. setPanelMode switches panel modes on a display HAL
 * held in a static field that the constructor fills. The getters read per-user color, reading,
 * night, inversion, daltonizer and grayscale settings.
 */
package com.ixlalor.android.server.display;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;

import vendor.oneplus.hardware.display.V1_0.IOneplusDisplay;

public class OpColorModeManager {
    private static final String TAG = "OpColorModeManager";

    private static final int SCENE_MODE_DEFAULT_OFF = 0;
    /**
     * These five panel mode ids form a group that setPanelMode keeps exclusive through
     * closeColorCoreMode.
     */
    private static final int OP_DISPLAY_P3_COLOR_MODE = 16;
    private static final int OP_DISPLAY_WIDE_COLOR_MODE = 17;
    private static final int OP_DISPLAY_HALSRGB_COLOR_MODE = 18;
    private static final int OP_NATIVE_CUSTOMER_SRGB_MODE = 20;
    private static final int OP_NATIVE_CUSTOMER_P3_MODE = 21;
    private Context mContext;

    public OpColorModeManager(Context context) {
        mContext = context;
        nativeCreate();

    }
    public void setActiveModesId(int mode) {
        // Map the color mode id to the render intent passed to SurfaceFlinger
        int iRenderIntent = -1;
        // Modes 0, 5, 6 and 8, and any unlisted number, give intent 0. Modes 1 to 4, 7 and 9 to 12
        // give 256 up to 264 in that order; for example, mode 7 gives 260.
        switch (mode) {
            case 0:
                iRenderIntent = 0;
                break;

            case 1:
                // adaptive p3 color mode
                iRenderIntent = 256;

                break;

            case 2:
                iRenderIntent = 257;

                break;

            case 3:
                iRenderIntent = 258;

                break;
            case 4:
                iRenderIntent = 259;
                break;
            case 5:
                iRenderIntent = 0;
                break;
            case 6:
                iRenderIntent = 0;
                break;
            case 7:
                iRenderIntent = 260;

                break;
            case 8:
                iRenderIntent = 0;
                break;

            case 9:
                iRenderIntent = 261;

                break;

            case 10:
                iRenderIntent = 262;

                break;
            case 11:
                iRenderIntent = 263;

                break;
            case 12:
                iRenderIntent = 264;

                break;
            default:
                iRenderIntent = 0;
                break;
        }

        // Only mode 1 sets the adaptive P3 property to "1"; every other mode, unlisted ones
        // included, resets it to "0".
        if (mode == 1) {
            SystemProperties.set("persist.sys.color.adaptivep3", "1");
        } else {
            SystemProperties.set("persist.sys.color.adaptivep3", "0");
        }

        // The property is written before the SurfaceFlinger lookup, so it is saved even when the
        // service is absent and nothing is sent.
        SystemProperties.set("persist.sys.sf.native_mode", Integer.toString(iRenderIntent));
        IBinder flinger = ServiceManager.getService(SURFACE_FLINGER);
        if (flinger != null) {
            Parcel data = Parcel.obtain();
            // The parcel carries the interface token and then the intent, with no reply parcel,
            // and flags 0 make the call synchronous. The finally block recycles the parcel on both
            // success and RemoteException.
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(iRenderIntent);
            try {
                flinger.transact(SURFACE_FLINGER_TRANSACTION_DISPLAY_COLOR, data, null, 0);
            } catch (RemoteException ex) {
                Slog.e("OpColorModeManager", "Failed to set display color", ex);
            } finally {
                data.recycle();
            }
        }
    }

    public int getColorModeValue(int userId) {
        return Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_color_mode_settings_value", 1, userId);
    }


    public int getCustomColorModeValue(int userId) {
        return Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_color_mode_advanced_settings_value", 0, userId);
    }

    /**
     * reading_mode_status holds both states: 1 means read mode and 2 means color read mode, so
     * this getter and the next are never both true.
     */
    public boolean getReadModeStatus(int userId) {
        return Settings.System.getIntForUser(this.mContext.getContentResolver(), "reading_mode_status", 0, userId) == 1;
    }

    public boolean getColorReadModeStatus(int userId) {
        return Settings.System.getIntForUser(this.mContext.getContentResolver(), "reading_mode_status", 0, userId) == 2;
    }

    public boolean getNightModeStatus(int userId) {
        return Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "night_display_activated", 0, userId) == 1;
    }

    public boolean getInversionStatus(int userId) {
        return Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "accessibility_display_inversion_enabled", 0, userId) == 1;
    }

    public boolean getDaltonizerStatus(int userId) {
        return Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "accessibility_display_daltonizer_enabled", 0, userId) == 1;
    }

    /**
     * Inverted sense: the result is true only for a stored 0, so a missing setting (default 1)
     * reads as false.
     */
    public boolean getGrayscaleStatus(int userId) {
        return Settings.System.getIntForUser(this.mContext.getContentResolver(), "accessibility_display_grayscale_enabled", 1, userId) == 0;
    }
    private void closeColorCoreMode() {
        nativeSetPanelMode(OP_DISPLAY_P3_COLOR_MODE, false);
        nativeSetPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, false);
        nativeSetPanelMode(OP_DISPLAY_HALSRGB_COLOR_MODE, false);
        nativeSetPanelMode(OP_NATIVE_CUSTOMER_SRGB_MODE, false);
        nativeSetPanelMode(OP_NATIVE_CUSTOMER_P3_MODE, false);
    }
    public void setPanelMode(int mode, boolean enable) {

        // For example, setPanelMode(17, true) first disables 16, 17, 18, 20 and 21, then enables
        // 17, leaving only it on. Ids outside the group go straight to the HAL.
        switch (mode) {
            case OP_DISPLAY_P3_COLOR_MODE:
            case OP_DISPLAY_WIDE_COLOR_MODE:
            case OP_DISPLAY_HALSRGB_COLOR_MODE:
            case OP_NATIVE_CUSTOMER_SRGB_MODE:
            case OP_NATIVE_CUSTOMER_P3_MODE:
                closeColorCoreMode();
                break;
        }
        nativeSetPanelMode(mode, enable);
    }
    /*
     * The OEM's JNI library (not rebuilt) held the handle of the OEM display HAL and set the panel
     * modes through it; these Java forms do the same through IOneplusDisplay. (Its third native,
     * nativeSetActiveModesId, had no caller: render intents go to SurfaceFlinger above.)
     */
    private static IOneplusDisplay sDisplay;

    /**
     * Each new manager fetches the HAL again into the shared static field. On RemoteException the
     * field keeps its earlier value, which is null if no fetch has succeeded.
     */
    private static synchronized void nativeCreate() {
        try {
            sDisplay = IOneplusDisplay.getService();
        } catch (RemoteException e) {
            Slog.e("OpColorModeManager", "no display HAL: " + e);
        }
    }

    /**
     * Without a HAL this returns silently, and HAL errors are only logged, so callers get no sign
     * of failure.
     */
    private static synchronized void nativeSetPanelMode(int mode, boolean enable) {
        if (sDisplay == null) {
            return;
        }
        try {
            sDisplay.setMode(mode, enable ? 1 : 0);
        } catch (RemoteException e) {
            Slog.e("OpColorModeManager", "setMode " + mode + ": " + e);
        }
    }

    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    /**
     * Transaction code that setActiveModesId sends to SurfaceFlinger.
     */
    private static final int SURFACE_FLINGER_TRANSACTION_DISPLAY_COLOR = 1023;
    static final String PERSISTENT_PROPERTY_DISPLAY_COLOR_GAMUT
        = "persist.sys.sf.color_mode";
    static final String PERSISTENT_PROPERTY_DISPLAY_COLOR
        = "persist.sys.sf.native_mode";

}
