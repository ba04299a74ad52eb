package com.android.server;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

import com.ixlalor.os.IParamService;

import vendor.oneplus.hardware.param.V1_0.IOneplusParam;

/** Binder service "ParamService": reads the param partition for the system's clients. */
public class ParamService extends IParamService.Stub {
    private static final String TAG = "ParamService";

    public void publish(Context context) {
        ServiceManager.addService("ParamService", this);
    }

    /** The value of param paramId (0 when unset or unreadable). */
    @Override
    public int getParamIntSYNC(int paramId) {
        try {
            return IOneplusParam.getService().getParamIntSYNC(paramId);
        } catch (RemoteException e) {
            Slog.w(TAG, "param service: " + e);
            return 0;
        }
    }
}
