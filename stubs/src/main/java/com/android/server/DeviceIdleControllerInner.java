/*
 * Stand-in for the OEM inner class DeviceIdleController.DeviceIdleControllerInner: the device-idle
 * controller's parts that it hands to the aggressive-doze policy. The (OEM-modified) controller makes
 * it; Android 15's controller has no such class.
 */
package com.android.server;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

public class DeviceIdleControllerInner {
    private final DeviceIdleController mService;
    private final Context mContext;
    private final DeviceIdleController.Constants mConstants;
    private final Handler mHandler;
    private final LocationManager mLocationManager;
    private final LocationListener mGpsLocationListener;

    public DeviceIdleControllerInner(DeviceIdleController service, Context context,
            DeviceIdleController.Constants constants, Handler handler, LocationManager locationManager,
            LocationListener gpsLocationListener) {
        mService = service;
        mContext = context;
        mConstants = constants;
        mHandler = handler;
        mLocationManager = locationManager;
        mGpsLocationListener = gpsLocationListener;
    }

    public DeviceIdleController getService() {
        return mService;
    }

    public Context getContext() {
        return mContext;
    }

    public DeviceIdleController.Constants getConstants() {
        return mConstants;
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public LocationListener getGpsLocationListener() {
        return mGpsLocationListener;
    }
}
