/*
 * Provides static helpers for a binder system service that is looked up by name through
 * android.os.ServiceManager, which is reached by reflection. The read helpers all go through
 * dumpInternal, which asks the service for one JSON string keyed by module name. dumpModules,
 * dumpModule and the single-value getters then parse that string and pick out one object or field,
 * logging errors and returning empty, null or default results instead. invoke prefixes the action
 * with "dg." and passes Bundles straight through. Config queues add, remove and clear steps in two
 * parallel lists and sends them in one invoke call on commit. The service proxy is cached in a
 * shared volatile field once it is found.
 */
package com.android.server.dexguard;

import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>DexGuard Service</b>
 *
 * <p>Client for the dexguard system service.</p>
 */
public class IDexGuardClient {
    private static final String TAG = "IDexGuardClient";

    public static final String SDK_VERSION = "1.5";

    public static final String DEXGUARD_SERVICE_NAME = "dexguard";

    public static final int UID_GLOBAL = -1;

    /**
     * Guards only the first lookup; together with the volatile field below it forms double-checked
     * locking, so threads that see a non-null proxy never take the lock.
     */
    private static final Object mServiceLock = new Object();
    private static volatile IDexGuard mService;

    /**
     * Returns null while the service is not registered or the binder cannot be turned into a
     * proxy; nothing is cached then, so every later call tries the lookup again.
     */
    private static IDexGuard getService() {
        if (mService == null) {
            synchronized (mServiceLock) {
                if (mService == null) {
                    // This is the nested reflection wrapper below, which also yields null when its
                    // reflective setup failed.
                    IBinder b = ServiceManager.getService(DEXGUARD_SERVICE_NAME);
                    if (b != null) {
                        IDexGuard service = IDexGuard.Stub.asInterface(b);
                        if (service != null) {
                            mService = service;
                        } else {
                            Log.e(TAG, "remote interface error for " + DEXGUARD_SERVICE_NAME);
                        }
                    } else {
                        Log.e(TAG, "no remote service found for " + DEXGUARD_SERVICE_NAME);
                    }
                }
            }
        }

        return mService;
    }


    /**
     * <b>dump</b>
     *
     * Dumps data from the dexguard service.
     *
     * @param modules list of module names to dump.
     * @return json string, or null on failure
     */
    public static String dump(String[] modules) {
        // Hands back the service's raw JSON text unparsed, or null when the service is unreachable
        // or the call throws.
        return dumpInternal(modules);
    }

    /**
     * <b>dumpModules</b>
     *
     * Dumps data from the dexguard service.
     *
     * @param modules list of module names to dump.
     *                if null, every module in the result is returned.
     * @return a map, where keys are module names, values are json object.
     * */
    public static Map<String, JSONObject> dumpModules(String[] modules) {
        // LinkedHashMap keeps insertion order: the caller's order when modules are given,
        // otherwise the key order of the parsed root object.
        Map<String, JSONObject> results = new LinkedHashMap<>();
        String json = dumpInternal(modules);

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jRoot = new JSONObject(json);
                // Only the requested names are looked up. Empty names, names absent from the
                // result and names whose value is not an object are skipped, so the map can be
                // smaller than the input. For example, {"base", "", "nope"} against {"base":{...}}
                // gives one entry. A repeated name simply overwrites its own entry.
                if (modules != null) {
                    for (String module : modules) {
                        if (TextUtils.isEmpty(module)) {
                            continue;
                        }
                        JSONObject jModule = jRoot.optJSONObject(module);
                        if (jModule != null) {
                            results.put(module, jModule);
                        }
                    }
                } else {
                    // With a null list, null is passed on to the service, and every key in its
                    // reply that holds an object is returned.
                    Iterator<String> it = jRoot.keys();
                    while (it.hasNext()) {
                        String module = it.next();
                        if (TextUtils.isEmpty(module)) {
                            continue;
                        }
                        JSONObject jModule = jRoot.optJSONObject(module);
                        if (jModule != null) {
                            results.put(module, jModule);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "dumpJson() error: " + e);
            }
        }

        // Never null; callers get an empty map when the service is missing or the reply cannot be
        // used.
        return results;
    }

    /**
     * <b>dumpModule</b>
     *
     * Dumps a single module from the dexguard service.
     *
     * @param module module name
     * @return json, empty if nothing was found
     */
    public static JSONObject dumpModule(String module) {
        JSONObject jModule = dumpModuleInternal(module);
        // A missing module and a module that is an empty object both produce an empty object here,
        // so callers cannot tell them apart.
        if (jModule == null) return new JSONObject();
        return jModule;
    }

    private static JSONObject dumpModuleInternal(String module) {
        // An empty or null name returns null without a binder call.
        if (TextUtils.isEmpty(module)) return null;
        // Asks for just this one module, then reads that same key out of the reply's root object.
        String json = dumpInternal(new String[]{module});

        if (!TextUtils.isEmpty(json)) {
            JSONObject jModule = null;
            try {
                JSONObject dRoot = new JSONObject(json);
                // optJSONObject yields null when the key is absent or its value is not an object,
                // so either case falls through to a null return.
                jModule = dRoot.optJSONObject(module);
            } catch (Throwable e) {
                Log.e(TAG, "dumpJson() error: " + e);
            }
            return jModule;
        }
        return null;
    }

    private static String dumpInternal(String[] modules) {
        final IDexGuard s = getService();
        if (s != null) {
            try {
                // Throwable is caught so that remote failures and any runtime error from the proxy
                // both end as a logged null.
                return s.dump(modules);
            } catch (Throwable e) {
                Log.e(TAG, "dumpInternal error: " + e );
            }
        }
        return null;
    }

    /**
     * <b>getDeviceCode</b>
     *
     * get device code
     *
     * @return deviceCode
     */
    public static String getDeviceCode() {
        JSONObject jo = dumpModuleInternal("device");
        if (jo != null) {
            // Passing null as the fallback makes a missing "code" key come back as null instead of
            // an empty string.
            return jo.optString("code", null);
        }
        return null;
    }

    /**
     * <b>getDeviceIp</b>
     *
     * get device ip
     *
     * @return deviceIp
     */
    public static String getDeviceIp() {
        JSONObject jo = dumpModuleInternal("system");
        if (jo != null) {
            return jo.optString("deviceIp", null);
        }
        return null;
    }

    /**
     * <b>getRomVersion</b>
     *
     *
     * @return RomVersionCode, or -1 if unavailable
     */
    public static long getRomVersion() {
        // Each getter does its own dump, so reading both the version code and the version name
        // costs two binder round trips.
        JSONObject jo = dumpModuleInternal("base");
        if (jo != null) {
            // Returns -1 both when the module is missing and when "versionCode" is absent or
            // cannot be read as a long.
            return jo.optLong("versionCode", -1);
        }
        return -1;
    }

    /**
     * <b>getRomVersionName</b>
     *
     * @return RomVersionName
     */
    public static String getRomVersionName() {
        JSONObject jo = dumpModuleInternal("base");
        if (jo != null) {
            return jo.optString("versionName", null);
        }
        return null;
    }

    /**
     * <b>invoke</b>
     * Sends an action to the dex guard service.
     * @param action name of action
     * @param bundle A bundle containing parameters to pass to the service.
     * @return A bundle containing the results from the service.
     */
    public static Bundle invoke(String action, Bundle bundle) {
        // A null or empty action returns null without contacting the service.
        if (TextUtils.isEmpty(action)) return null;

        // Every public action gets the "dg." prefix, so Config's "deviceconfig.cmd" travels as
        // "dg.deviceconfig.cmd".
        return invokeInernal("dg." + action, bundle);
    }

    private static Bundle invokeInernal(String action, Bundle bundle) {
        final IDexGuard s = getService();
        if (s != null) {
            try {
                return s.invoke(action, bundle);
            } catch (Throwable e) {
                Log.e(TAG, "invoke error: " + e );
            }
        }
        return null;
    }

    /**
     * <b>getXModulesList</b>
     *
     * get the package names listed in the "xm" module
     *
     * @return List of module pkgnames
     */
    public static List<String> getXModulesList() {
        List<String> list = new ArrayList<>();
        JSONObject jo = dumpModuleInternal("xm");
        if (jo != null) {
            // Entries of "moduleList" that are empty or missing are dropped. For example, ["a",
            // "", "b"] gives the list [a, b]. The returned list is never null.
            JSONArray ja = jo.optJSONArray("moduleList");
            if (ja != null) {
                for (int i = 0 ; i < ja.length() ; i++) {
                    String pkg = ja.optString(i);
                    if (!TextUtils.isEmpty(pkg)) list.add(pkg);
                }
            }
        }

        return list;
    }

    /**
     * <b>getXModuleLastUpdate</b>
     *
     * get lastupdate time of the "xm" modules
     *
     * @return last update time, or 0 if unavailable
     */
    public static long getXModuleLastUpdate() {
        JSONObject jo = dumpModuleInternal("xm");
        if (jo != null) {
            // 0 stands for "unavailable" whether the module or the "lastUpdate" key is missing.
            return jo.optLong("lastUpdate", 0);
        }
        return 0;
    }

    /**
     * Uses the literal text "<null>" as the default value shown in the message.
     */
    static void typeWarning(String key, Object o, String className,
                                   ClassCastException e) {
        typeWarning(key, o, className, "<null>", e);
    }

    /**
     * Logs two warnings: one naming the key, the expected class, the actual class and the default
     * that was returned, and one carrying the cast exception's stack.
     */
    static void typeWarning(String key, Object o, String className,
                                   Object defaultValue, ClassCastException e) {
        StringBuilder sb = new StringBuilder();
        sb.append("Key ");
        sb.append(key);
        sb.append(" expected ");
        sb.append(className);
        sb.append(" but value was a ");
        // o must be non-null here, because its runtime class name is read.
        sb.append(o.getClass().getName());
        sb.append(".  The default value ");
        sb.append(defaultValue);
        sb.append(" was returned.");
        Log.w(TAG, sb.toString());
        Log.w(TAG, "Attempt to cast generated internal exception:", e);
    }

    /**
     * <b>deviceConfig</b>
     *
     * get Config Builder
     *
     * @return new Config Builder
     */
    public static Config deviceConfig() {
        // Each call returns a fresh builder with empty queues, so separate builders share no
        // pending steps.
        return new Config();
    }

    /**
     * Batches device-config edits. mActions and mDatas are parallel lists: index i of each
     * describes one step, and every builder method appends exactly one element to both, which
     * keeps their sizes equal.
     */
    public static class Config {
        /**
         * Single-letter codes sent in the "action" list; the matching "data" entry carries the
         * argument of each step.
         */
        public static final String ACTION_ADD = "a";
        public static final String ACTION_REMOVE = "r";
        public static final String ACTION_CLEAR_ALL = "c";

        private final ArrayList<String> mActions = new ArrayList<>();
        private final ArrayList<String> mDatas = new ArrayList<>();

        private Config() {}

        /**
         * <b>update</b>
         * Add or update key-values
         * @param key   key
         * @param value value
         * @return this
         */
        public Config update(String key, Object value) {
            // Calls with an empty or null key are ignored and queue nothing.
            if (!TextUtils.isEmpty(key)) {
                mActions.add(ACTION_ADD);
                // Encodes the step as "key=value". update("port", 8080) queues "port=8080", and a
                // null value queues "port=".
                mDatas.add(String.format("%s=%s", key, value != null ? value.toString() : ""));
            }
            return this;
        }

        /**
         * <b>remove</b>
         * Remove a key
         * @param key   key
         * @return this
         */
        public Config remove(String key) {
            if (!TextUtils.isEmpty(key)) {
                mActions.add(ACTION_REMOVE);
                // The data entry is the bare key, with no "=" part.
                mDatas.add(key);
            }
            return this;
        }

        /**
         * <b>clearAll</b>
         * Clear current configs
         * @return this
         */
        public Config clearAll() {
            mActions.add(ACTION_CLEAR_ALL);
            // The null placeholder keeps the data list aligned with the action list, since
            // clearing takes no argument.
            mDatas.add(null);
            return this;
        }

        /**
         * <b>commit</b>
         * Sends the queued actions to the service
         * @return true if success
         */
        public synchronized boolean commit() {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("action", mActions);
            bundle.putStringArrayList("data", mDatas);

            Bundle resBundle = invoke("deviceconfig.cmd", bundle);
            if (resBundle != null) {
                ArrayList<String> modules = resBundle.getStringArrayList("affectedModules");
                // Success means only that the reply contains an "affectedModules" list; an empty
                // list still counts as true.
                return modules != null;
            }
            return false;
        }

        /**
         * <b>output</b>
         * Output current configs
         * @param modules list of modules to include
         * @return list of k-v
         */
        public Map<String, String> output(List<String> modules) {
            Map<String, String> result = new LinkedHashMap<>();
            Bundle bundle = new Bundle();
            // The caller's list is copied into an ArrayList because putStringArrayList requires
            // one. With null, no "modules" key is sent, which is how output() asks for all
            // configs.
            if (modules != null) bundle.putStringArrayList("modules", new ArrayList<>(modules));
            Bundle resBundle = invoke("deviceconfig.output", bundle);
            if (resBundle != null) {
                ArrayList<String> keys = resBundle.getStringArrayList("keys");
                ArrayList<String> values = resBundle.getStringArrayList("values");
                // Keys and values are paired by index. If either list is missing or their sizes
                // differ, the map is returned empty rather than mispaired. If a key repeats, the
                // later value wins.
                if (keys != null
                        && values != null
                        && keys.size() == values.size()
                ) {
                    for (int i = 0 ; i < keys.size() ; i++) {
                        result.put(keys.get(i), values.get(i));
                    }
                }
            }
            return result;
        }

        /**
         * <b>output</b>
         * Output all configs
         * @return list of k-v
         */
        public Map<String, String> output() {
            return output(null);
        }
    }

    /**
     * Calls the hidden android.os.ServiceManager by reflection. When a lookup failed during class
     * setup, the matching method returns null or does nothing instead of throwing.
     */
    private static class ServiceManager {
        private static final String TAG = "ServiceManager";
        private static final String CLASSNAME_SERVICE_MANAGER = "android.os.ServiceManager";

        public ServiceManager() {
        }

        /**
         * Filled in order by the static block. If the class is missing, all stay null; if a later
         * getMethod fails, the ones found before it stay set.
         */
        private static Class<?> sServiceManagerClass;
        private static Method sGetServiceMethod;
        private static Method sCheckServiceMethod;
        private static Method sAddServiceMethod;
        private static Method sListServicesMethod;

        static {
            try {
                // Passing false loads the class without running its static initializer, using the
                // current thread's context class loader.
                sServiceManagerClass = Class.forName(CLASSNAME_SERVICE_MANAGER, false,
                        Thread.currentThread().getContextClassLoader());
                sGetServiceMethod = sServiceManagerClass.getMethod("getService", String.class);
                sCheckServiceMethod = sServiceManagerClass.getMethod("checkService", String.class);
                sAddServiceMethod = sServiceManagerClass.getMethod("addService", String.class, IBinder.class);
                sListServicesMethod = sServiceManagerClass.getMethod("listServices");
            } catch (ClassNotFoundException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            } catch (NoSuchMethodException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            }
        }

        /**
         * name is typed Object but is handed to a method that takes a String. A non-String name
         * makes invoke throw, and the broad catch turns that into a null result.
         */
        public static IBinder getService(Object name) {
            IBinder res = null;
            if (sGetServiceMethod != null) {
                try {
                    // A null receiver is used because the target method is static.
                    res = (IBinder) sGetServiceMethod.invoke(null, name);
                } catch (IllegalAccessException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (InvocationTargetException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (Exception e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                }
            }
            return res;
        }

        public static IBinder checkService(Object name) {
            IBinder res = null;
            if (sCheckServiceMethod != null) {
                try {
                    res = (IBinder) sCheckServiceMethod.invoke(null, name);
                } catch (IllegalAccessException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (InvocationTargetException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (Exception e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                }
            }
            return res;
        }

        @SuppressWarnings({"SameParameterValue", "TryWithIdenticalCatches"})
        public static void addService(String name, IBinder service) {
            if (sAddServiceMethod != null) {
                try {
                    sAddServiceMethod.invoke(null, name, service);
                } catch (IllegalAccessException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (InvocationTargetException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (Exception e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                }
            }
        }

        /**
         * Returns null when the method was not found or the call fails.
         */
        public static String[] listServices() {
            String[] res = null;
            if (sListServicesMethod != null) {
                try {
                    res = (String[]) sListServicesMethod.invoke(null);
                } catch (IllegalAccessException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (InvocationTargetException e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                } catch (Exception e) {
                    Log.w("ServiceManagerCompat", "unexpected", e);
                }
            }
            return res;
        }
    }
}
