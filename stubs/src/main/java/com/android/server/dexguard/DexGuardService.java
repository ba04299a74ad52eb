/*
 * Stand-in for the "dexguard" system service, an outside server that is not rebuilt. It speaks the
 * IDexGuard binder protocol (dump = first call, invoke = second) and keeps the device configuration
 * that clients commit, in memory: a key "module.name" belongs to that module, a key without a dot to
 * the module "deviceconfig". dump() returns the modules as JSON, each value as the JSON it reads as.
 */
package com.android.server.dexguard;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DexGuardService extends Binder {
    private static final String DESCRIPTOR = "com.android.server.dexguard.IDexGuard";
    private static final String DEFAULT_MODULE = "deviceconfig";

    private final Map<String, Map<String, String>> mModules = new TreeMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
            String json = dump(data.createStringArray());
            reply.writeNoException();
            reply.writeString(json);
            return true;
        }
        if (code == FIRST_CALL_TRANSACTION + 1) {
            data.enforceInterface(DESCRIPTOR);
            String action = data.readString();
            Bundle in = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            Bundle out = invoke(action, in);
            reply.writeNoException();
            reply.writeInt(out != null ? 1 : 0);
            if (out != null) {
                out.writeToParcel(reply, 0);
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    synchronized String dump(String[] modules) {
        JSONObject root = new JSONObject();
        try {
            for (String module : modules != null ? List.of(modules) : new ArrayList<>(mModules.keySet())) {
                Map<String, String> values = mModules.get(module);
                if (values == null) {
                    continue;
                }
                JSONObject jModule = new JSONObject();
                for (Map.Entry<String, String> e : values.entrySet()) {
                    jModule.put(e.getKey(), jsonValue(e.getValue()));
                }
                root.put(module, jModule);
            }
        } catch (JSONException e) {
            return null;
        }
        return root.toString();
    }

    synchronized Bundle invoke(String action, Bundle in) {
        if ("dg.deviceconfig.cmd".equals(action) && in != null) {
            List<String> actions = in.getStringArrayList("action");
            List<String> datas = in.getStringArrayList("data");
            if (actions == null || datas == null || actions.size() != datas.size()) {
                return null;
            }
            Set<String> affected = new LinkedHashSet<>();
            for (int i = 0; i < actions.size(); i++) {
                String data = datas.get(i);
                switch (actions.get(i)) {
                    case "a": {
                        int eq = data.indexOf('=');
                        String key = eq < 0 ? data : data.substring(0, eq);
                        affected.add(module(key));
                        mModules.computeIfAbsent(module(key), m -> new TreeMap<>())
                                .put(name(key), eq < 0 ? "" : data.substring(eq + 1));
                        break;
                    }
                    case "r": {
                        Map<String, String> values = mModules.get(module(data));
                        if (values != null && values.remove(name(data)) != null) {
                            affected.add(module(data));
                            if (values.isEmpty()) {
                                mModules.remove(module(data));
                            }
                        }
                        break;
                    }
                    case "c":
                        affected.addAll(mModules.keySet());
                        mModules.clear();
                        break;
                    default:
                        return null;
                }
            }
            Bundle out = new Bundle();
            out.putStringArrayList("affectedModules", new ArrayList<>(affected));
            return out;
        }
        if ("dg.deviceconfig.output".equals(action)) {
            List<String> modules = in != null ? in.getStringArrayList("modules") : null;
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> m : mModules.entrySet()) {
                if (modules != null && !modules.contains(m.getKey())) {
                    continue;
                }
                for (Map.Entry<String, String> e : m.getValue().entrySet()) {
                    keys.add(DEFAULT_MODULE.equals(m.getKey()) ? e.getKey() : m.getKey() + "." + e.getKey());
                    values.add(e.getValue());
                }
            }
            Bundle out = new Bundle();
            out.putStringArrayList("keys", keys);
            out.putStringArrayList("values", values);
            return out;
        }
        return null;
    }

    private static String module(String key) {
        int dot = key.indexOf('.');
        return dot < 0 ? DEFAULT_MODULE : key.substring(0, dot);
    }

    private static String name(String key) {
        return key.substring(key.indexOf('.') + 1);
    }

    private static Object jsonValue(String value) {
        try {
            Object json = new JSONTokener(value).nextValue();
            return json instanceof String ? value : json;
        } catch (JSONException e) {
            return value;
        }
    }
}
