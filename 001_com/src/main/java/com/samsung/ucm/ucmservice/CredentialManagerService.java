package com.samsung.ucm.ucmservice;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The UCM credential manager service ("com.samsung.ucs.ucsservice"), as far as the project uses it:
 * the on-device encryption (ODE) settings of the configured UCM plugin, kept in
 * /data/system/ucm/ode.conf (properties odeEnabled=true|false, id=vendor id, odeSignature=Base64
 * of the plugin's signature). Without the file ODE is off.
 */
public class CredentialManagerService extends Binder {
    private static final String TAG = "CredentialManagerService";
    static final String ODE_CONF = "/data/system/ucm/ode.conf";

    public CredentialManagerService(Context context) {
    }

    public Bundle getODESettingsConfiguration() {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("program.root", "") + ODE_CONF)) {
            p.load(in);
        } catch (IOException e) {
            Log.d(TAG, "no ODE configuration: " + e.getMessage());
        }
        Bundle data = new Bundle();
        data.putBoolean("odeEnabled", Boolean.parseBoolean(p.getProperty("odeEnabled")));
        data.putString("id", p.getProperty("id"));
        String signature = p.getProperty("odeSignature");
        data.putByteArray("odeSignature", signature == null ? null : Base64.decode(signature, Base64.DEFAULT));
        return data;
    }
}
