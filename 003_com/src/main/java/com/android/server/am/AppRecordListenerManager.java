/*
 * Relays app and process state changes from callers on any thread to registered IAppRecord
 * listeners on one dedicated HandlerThread. Each note or notify method returns at once if no
 * listener is registered for its ListenerType. Otherwise it packs its arguments into a Bundle
 * under fixed string keys and posts a Message whose what field is the type's value().
 * ListenerHandler turns what back into a type, reads the same keys and calls the matching
 * IAppRecord method on every listener in that type's set. mListenerMap is the one piece of shared
 * state, and its monitor guards registration and delivery alike.
 */
package com.android.server.am;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Slog;

import com.android.server.am.AppRecordManager.ListenerType;

import java.util.HashMap;
import java.util.HashSet;

/**
 * manager for AppRecordManger listener management
 */
class AppRecordListenerManager {
    /**
     * Log tag for the error lines in handleMessage and for every line dump writes.
     */
    public static final String TAG = "AppRecordManager";

    // listeners
    private HashMap<ListenerType, HashSet<IAppRecord>> mListenerMap
            = new HashMap<>();
    /**
     * Started in the constructor and never stopped here, so every listener callback runs on this
     * thread and never on the caller's thread.
     */
    private HandlerThread mThread = null;
    /**
     * Bound to mThread's looper, so messages are handled one at a time in the order they were
     * sent.
     */
    private ListenerHandler mListenerHandler;

    /**
     * Lazily created singleton, and the only instance the private constructor ever produces.
     */
    private static AppRecordListenerManager sIntance;

    /**
     * The first call builds the instance, which also starts the handler thread. Later calls return
     * the same object.
     */
    public static AppRecordListenerManager getInstance() {
        if (sIntance == null) {
            sIntance = new AppRecordListenerManager();
        }

        return sIntance;
    }

    private AppRecordListenerManager() {
        // The thread must be started before getLooper is called, because a HandlerThread has no
        // looper until it runs.
        mThread = new HandlerThread("AppRecordListenerManager");
        mThread.start();
        mListenerHandler = new ListenerHandler(mThread.getLooper());
        // Puts an empty set in for every enum constant up front. This lets registration and
        // delivery call get(type).add or iterate without creating sets on demand.
        for (ListenerType type : ListenerType.values()) {
            mListenerMap.put(type, new HashSet<IAppRecord>());
        }
    }

    /**
     * register listener
     */
    public void registerListener(ListenerType type, IAppRecord recordListener) {
        // Taking the map's monitor makes registration wait while the handler thread is delivering
        // to any type's listeners.
        synchronized (mListenerMap) {
            // HashSet semantics apply: registering the same listener twice keeps a single entry,
            // so it is called once per event. A null type makes get return null, so add throws.
            mListenerMap.get(type).add(recordListener);
        }
    }

    /**
     * unregister listener
     */
    public void unregisterListener(ListenerType type, IAppRecord recordListener) {
        synchronized (mListenerMap) {
            // Removing a listener that was never registered does nothing. After this returns, the
            // listener gets no further callbacks, though a message already queued may still be
            // handled.
            mListenerMap.get(type).remove(recordListener);
        }
    }

    /**
     * notify listener
     */
    public void notifyListenerChanged(ListenerType type, int uid, boolean using) {
        // Returns early without queuing anything when nobody listens. For example, with no GPS
        // listeners, notifyListenerChanged(GPS, 10050, true) creates no Message. The size check
        // runs without the lock, so a listener that registers just afterwards misses this event.
        if (mListenerMap.get(type) != null && mListenerMap.get(type).size() == 0) {
            return;
        }
        // Message.obtain takes a Message from the shared pool instead of allocating one.
        Message msg = Message.obtain();
        // The handler maps this int back to a type by comparing it with each ListenerType's
        // value().
        msg.what = type.value();
        Bundle data = new Bundle();
        // Only uid and using are stored. Handlers that also read "pkg" or "pid" get the Bundle
        // defaults, null and 0. For example, notifyListenerChanged(GPS, 10050, true) reaches
        // listeners as noteGpsChanged(10050, null, true).
        data.putInt("uid", uid);
        data.putBoolean("using", using);
        msg.obj = data;
        // Queues the message and returns without waiting for delivery.
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void notifyListenerChanged(ListenerType type, int uid, String pkg, boolean using) {
        // Overload that adds the package name under "pkg". This is what the GPS, TRAFFIC and
        // TRAFFICHIGH handlers read.
        if (mListenerMap.get(type) != null && mListenerMap.get(type).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = type.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putString("pkg", pkg);
        data.putBoolean("using", using);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void notifyListenerChanged(ListenerType type, int uid, int pid, boolean using) {
        // Overload that adds "pid". The AUDIO_PID and VIDEO_PID handlers read it and call the pid
        // forms of noteAudioChanged and noteVideoChanged. Unlike the two overloads above, it has
        // no null guard around get(type).
        if (mListenerMap.get(type).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = type.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        data.putBoolean("using", using);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteProcStateChanged(int uid, int procState) {
        // Always posts under PROCSTATE. The handler passes uid and procState through unchanged.
        if (mListenerMap.get(ListenerType.PROCSTATE) != null && mListenerMap.get(ListenerType.PROCSTATE).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.PROCSTATE.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putInt("procState", procState);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteUidStateChanged(int uid, int state) {
        // Posts under UIDSTATE with "state". The handler hands it to noteUidStateChanged as is.
        if (mListenerMap.get(ListenerType.UIDSTATE) != null && mListenerMap.get(ListenerType.UIDSTATE).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.UIDSTATE.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putInt("state", state);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void notePSSChanged(int uid, int pid) {
        // Carries only uid and pid, so listeners learn which process to look at. No memory figure
        // is included.
        if (mListenerMap.get(ListenerType.PSSSTATE).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.PSSSTATE.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void notePredctionAppChanged(String pkg, boolean isPredctionApp) {
        // Keyed by package rather than uid. The flag travels under "isPredctionApp", the same key
        // the handler reads back.
        if (mListenerMap.get(ListenerType.PREDCTIONSTATE).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.PREDCTIONSTATE.value();
        Bundle data = new Bundle();
        data.putString("pkg", pkg);
        data.putBoolean("isPredctionApp", isPredctionApp);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteFreezeStateChange(int uid, boolean isFreeze) {
        // Sends the uid with the freeze flag under "isFreeze" for FREEZEAPP listeners.
        if (mListenerMap.get(ListenerType.FREEZEAPP).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.FREEZEAPP.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putBoolean("isFreeze", isFreeze);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteFrontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid, int lpid) {
        // Carries two triples: pkg/uid/pid for the first package, and lpkg/luid/lpid for the
        // second. The handler passes them in that same order, so
        // noteFrontPackageChanged("com.example.a", 10100, 1234, "com.example.b", 10101, 1235)
        // reaches each listener with the same six values.
        if (mListenerMap.get(ListenerType.FRONTAPP).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.FRONTAPP.value();
        Bundle data = new Bundle();
        data.putString("pkg", packageName);
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        data.putString("lpkg", lpackageName);
        data.putInt("luid", luid);
        data.putInt("lpid", lpid);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * Stores the activity name under "act" next to pkg, uid and pid for FRONTACTIVITY listeners.
     */
    public void noteFrontActivityChanged(String activityName, String packageName, int uid, int pid) {
        if (mListenerMap.get(ListenerType.FRONTACTIVITY).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.FRONTACTIVITY.value();
        Bundle data = new Bundle();
        data.putString("act", activityName);
        data.putString("pkg", packageName);
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteHighUsedAppChanged(String pkg, boolean isHighUsedApp) {
        // Package-keyed like notePredctionAppChanged, with the flag under "isHighUsedApp".
        if (mListenerMap.get(ListenerType.HIGHUSEDAPP).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.HIGHUSEDAPP.value();
        Bundle data = new Bundle();
        data.putString("pkg", pkg);
        data.putBoolean("isHighUsedApp", isHighUsedApp);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteBluetoothConnectedChanged(String pkg, boolean isConnected) {
        // Uses the BlUETOOTH constant exactly as the enum spells it. The flag travels under
        // "isConnected".
        if (mListenerMap.get(ListenerType.BlUETOOTH).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.BlUETOOTH.value();
        Bundle data = new Bundle();
        data.putString("pkg", pkg);
        data.putBoolean("isConnected", isConnected);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteUserLockAppChanged(String packageName, int uid, boolean isUserLock) {
        // Sends package, uid and the "isUserLock" flag. The handler skips null listeners for this
        // type.
        if (mListenerMap.get(ListenerType.USERLOCK).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.USERLOCK.value();
        Bundle data = new Bundle();
        data.putString("pkg", packageName);
        data.putInt("uid", uid);
        data.putBoolean("isUserLock", isUserLock);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteNotificationChanged(String packageName, int uid, int pid, boolean hasNoClear) {
        // Sends package, uid, pid and "hasNoClear" for HASNOCLEAR listeners.
        if (mListenerMap.get(ListenerType.HASNOCLEAR).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.HASNOCLEAR.value();
        Bundle data = new Bundle();
        data.putString("pkg", packageName);
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        data.putBoolean("hasNoClear", hasNoClear);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * notify listener
     */
    public void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatWin) {
        // Sends package, uid, pid and "hasFloatWin" for FLOATWIN listeners.
        if (mListenerMap.get(ListenerType.FLOATWIN).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.FLOATWIN.value();
        Bundle data = new Bundle();
        data.putString("pkg", packageName);
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        data.putBoolean("hasFloatWin", hasFloatWin);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * Sends all seven values under their own keys. killReason and diedAdj are passed through
     * without being read or checked here.
     */
    public void noteProcessStateChanged(
            int uid, int pid, String pkg, String procName, boolean isProcessStart, int killReason, int diedAdj) {
        if (mListenerMap.get(ListenerType.PROCESSSTATE).size() == 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ListenerType.PROCESSSTATE.value();
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putInt("pid", pid);
        data.putString("pkg", pkg);
        data.putString("procName", procName);
        data.putBoolean("isProcessStart", isProcessStart);
        data.putInt("killReason", killReason);
        data.putInt("diedAdj", diedAdj);
        msg.obj = data;
        mListenerHandler.sendMessage(msg);
    }

    /**
     * Runs on mThread's looper and is the only code that invokes listener callbacks.
     */
    private class ListenerHandler extends Handler {
        public ListenerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Logs every message at level 1 through myLog before it is dispatched.
            myLog(1, "handleMessage # " + msg);
            Bundle data = (Bundle) msg.obj;
            // A message without a Bundle in obj is logged and dropped, because every handler below
            // reads its fields from that Bundle.
            if (data == null) {
                Slog.e(TAG, "handleMessage # " + msg + ", data is null!");
                return;
            }
            // Compares msg.what with each type's value() in turn, and the first match wins. Each
            // ListenerType therefore needs its own distinct value() for the right handler to run.
            if (msg.what == ListenerType.GPS.value()) {
                noteGpsChanged(data);
            } else if (msg.what == ListenerType.TRAFFIC.value()) {
                noteTrafficChanged(data);
            } else if (msg.what == ListenerType.SENSOR.value()) {
                noteSensorChanged(data);
            } else if (msg.what == ListenerType.PSENSOR.value()) {
                noteRegPSensorChanged(data);
            } else if (msg.what == ListenerType.AUDIO.value()) {
                noteAudioChanged(data);
            } else if (msg.what == ListenerType.VIDEO.value()) {
                noteVideoChanged(data);
            } else if (msg.what == ListenerType.CAMERA.value()) {
                noteCameraChanged(data);
            } else if (msg.what == ListenerType.FLASHLIGHT.value()) {
                noteFlashlightChanged(data);
            } else if (msg.what == ListenerType.VIBRATOR.value()) {
                noteVibratorChanged(data);
            } else if (msg.what == ListenerType.PROCSTATE.value()) {
                noteProcStateChanged(data);
            } else if (msg.what == ListenerType.UIDSTATE.value()) {
                noteUidStateChanged(data);
            } else if (msg.what == ListenerType.PSSSTATE.value()) {
                notePSSChanged(data);
            } else if(msg.what == ListenerType.PREDCTIONSTATE.value()) {
                notePredctionAppChanged(data);
            } else if(msg.what == ListenerType.HIGHUSEDAPP.value()) {
                noteHighUsedAppChanged(data);
            } else if(msg.what == ListenerType.FREEZEAPP.value()) {
                noteFreezeStateChange(data);
            } else if(msg.what == ListenerType.PROCESSSTATE.value()) {
                noteProcessStateChanged(data);
            }  else if (msg.what == ListenerType.FRONTAPP.value()) {
                noteFrontPackageChanged(data);
            } else if(msg.what == ListenerType.USERLOCK.value()) {
                noteUserLockAppChanged(data);
            } else if(msg.what == ListenerType.HASNOCLEAR.value()) {
                noteNotificationChanged(data);
            }  else if(msg.what == ListenerType.FLOATWIN.value()) {
                noteFloatWindowChange(data);
            } else if(msg.what == ListenerType.BlUETOOTH.value()) {
                noteBluetoothConnectedChanged(data);
            } else if(msg.what == ListenerType.AUDIO_PID.value()) {
                noteAudioForPidChanged(data);
            } else if(msg.what == ListenerType.VIDEO_PID.value()) {
               noteVideoForPidChanged(data);
            } else if(msg.what == ListenerType.TRAFFICHIGH.value()) {
                noteTrafficHighChanged(data);
            } else if (msg.what == ListenerType.FRONTACTIVITY.value()) {
                noteFrontActivityChanged(data);
            } else {
                // Reached when msg.what matches no branch above. The message is logged and
                // otherwise ignored.
                Slog.e(TAG, "error for reviced UNKNOW type!");
            }
        }

        /**
         * Reads the four keys written by noteFrontActivityChanged. Keys that are absent come back
         * as null or 0.
         */
        private void noteFrontActivityChanged(Bundle data) {
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
            String packageName = data.getString("pkg");
            String activityName = data.getString("act");
            // Callbacks run while holding the map's monitor. A slow listener therefore delays
            // registerListener and unregisterListener on other threads as well as every later
            // message.
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.FRONTACTIVITY)) {
                   iListener.noteFrontActivityChanged(activityName, packageName, uid, pid);
                }
            }
        }

        /**
         * Filled by the pkg overload of notifyListenerChanged. If the overload without pkg is used
         * for GPS, listeners receive null here.
         */
        private void noteGpsChanged(Bundle data) {
            int uid = data.getInt("uid");
            String pkg = data.getString("pkg");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.GPS)) {
                    iListener.noteGpsChanged(uid, pkg, using);
                }
            }
        }

        private void noteSensorChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.SENSOR)) {
                    iListener.noteSensorChanged(uid, using);
                }
            }
        }

        /**
         * The PSENSOR flag is stored under the generic "using" key and handed to listeners as the
         * registration state.
         */
        private void noteRegPSensorChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean reg = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.PSENSOR)) {
                    iListener.noteRegPSensorChanged(uid, reg);
                }
            }
        }

        /**
         * Routes AUDIO_PID events to the three-argument noteAudioChanged, which keeps them apart
         * from plain AUDIO events that carry no pid.
         */
        private void noteAudioForPidChanged(Bundle data) {
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.AUDIO_PID)) {
                    iListener.noteAudioChanged(uid, pid, using);
                }
            }
        }

        /**
         * Plain AUDIO events pass only uid and using, to the two-argument noteAudioChanged.
         */
        private void noteAudioChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.AUDIO)) {
                    iListener.noteAudioChanged(uid, using);
                }
            }
        }

        /**
         * Same layout as noteGpsChanged: uid, a package that may be null, and using, delivered to
         * TRAFFIC listeners.
         */
        private void noteTrafficChanged(Bundle data) {
            int uid = data.getInt("uid");
            String pkg = data.getString("pkg");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.TRAFFIC)) {
                    iListener.noteTrafficChanged(uid, pkg, using);
                }
            }
        }

        /**
         * Reads the same three keys as noteTrafficChanged but calls noteTrafficHighChanged on
         * TRAFFICHIGH listeners.
         */
        private void noteTrafficHighChanged(Bundle data) {
            int uid = data.getInt("uid");
            String pkg = data.getString("pkg");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.TRAFFICHIGH)) {
                    iListener.noteTrafficHighChanged(uid, pkg, using);
                }
            }
        }

        /**
         * The VIDEO_PID counterpart of noteAudioForPidChanged, calling the pid form of
         * noteVideoChanged.
         */
        private void noteVideoForPidChanged(Bundle data) {
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.VIDEO_PID)) {
                    iListener.noteVideoChanged(uid, pid, using);
                }
            }
        }

        /**
         * Plain VIDEO events, with uid and using only.
         */
        private void noteVideoChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.VIDEO)) {
                    iListener.noteVideoChanged(uid, using);
                }
            }
        }

        /**
         * CAMERA events carry only uid and using.
         */
        private void noteCameraChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.CAMERA)) {
                    iListener.noteCameraChanged(uid, using);
                }
            }
        }

        /**
         * FLASHLIGHT events carry only uid and using.
         */
        private void noteFlashlightChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.FLASHLIGHT)) {
                    iListener.noteFlashlightChanged(uid, using);
                }
            }
        }

        /**
         * VIBRATOR events carry only uid and using.
         */
        private void noteVibratorChanged(Bundle data) {
            int uid = data.getInt("uid");
            boolean using = data.getBoolean("using");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.VIBRATOR)) {
                    iListener.noteVibratorChanged(uid, using);
                }
            }
        }

        /**
         * Reads the "procState" key written by noteProcStateChanged and passes it through
         * untouched.
         */
        private void noteProcStateChanged(Bundle data) {
            int uid = data.getInt("uid");
            int procState = data.getInt("procState");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.PROCSTATE)) {
                    iListener.noteProcStateChanged(uid, procState);
                }
            }
        }

        /**
         * Reads "state" from noteUidStateChanged and forwards it with the uid.
         */
        private void noteUidStateChanged(Bundle data) {
            int uid = data.getInt("uid");
            int state = data.getInt("state");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.UIDSTATE)) {
                    iListener.noteUidStateChanged(uid, state);
                }
            }
        }

        /**
         * Forwards the package and the "isPredctionApp" flag written by notePredctionAppChanged.
         */
        private void notePredctionAppChanged(Bundle data) {
            String pkg = data.getString("pkg");
            boolean isPredctionApp = data.getBoolean("isPredctionApp");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.PREDCTIONSTATE)) {
                    iListener.notePredctionAppChanged(pkg, isPredctionApp);
                }
            }
        }

        /**
         * Forwards the package and "isHighUsedApp" to each HIGHUSEDAPP listener.
         */
        private void noteHighUsedAppChanged(Bundle data) {
            String pkg = data.getString("pkg");
            boolean isHighUsedApp = data.getBoolean("isHighUsedApp");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.HIGHUSEDAPP)) {
                    iListener.noteHighUsedAppChanged(pkg, isHighUsedApp);
                }
            }
        }

        /**
         * Forwards the package and "isConnected" to each BlUETOOTH listener.
         */
        private void noteBluetoothConnectedChanged(Bundle data) {
            String pkg = data.getString("pkg");
            boolean isConnected = data.getBoolean("isConnected");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.BlUETOOTH)) {
                    iListener.noteBluetoothConnectedChanged(pkg, isConnected);
                }
            }
        }

        /**
         * Forwards the uid and "isFreeze" to each FREEZEAPP listener.
         */
        private void noteFreezeStateChange(Bundle data) {
            int uid = data.getInt("uid");
            boolean isFreeze = data.getBoolean("isFreeze");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.FREEZEAPP)) {
                    iListener.noteFreezeStateChange(uid, isFreeze);
                }
            }
        }

        /**
         * Reads back all seven values stored by noteProcessStateChanged, and the listener argument
         * order matches the sender's parameter order.
         */
        private void noteProcessStateChanged(Bundle data) {
            int uid = data.getInt("uid");
            int pid= data.getInt("pid");
            String pkg = data.getString("pkg");
            String process = data.getString("procName");
            boolean isProcessStart = data.getBoolean("isProcessStart");
            int killReason = data.getInt("killReason");
            int diedAdj = data.getInt("diedAdj");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.PROCESSSTATE)) {
                    iListener.noteProcessStateChanged(uid, pid, pkg, process, isProcessStart, killReason, diedAdj);
                }
            }
        }

        /**
         * The keys with an l prefix hold the second package triple. They are passed after the
         * first triple, in the order pkg, uid, pid.
         */
        private void noteFrontPackageChanged(Bundle data) {
            int uid = data.getInt("uid");
            int pid= data.getInt("pid");
            String pkg = data.getString("pkg");
            int luid = data.getInt("luid");
            int lpid= data.getInt("lpid");
            String lpkg = data.getString("lpkg");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.FRONTAPP)) {
                    iListener.noteFrontPackageChanged(pkg, uid, pid, lpkg, luid, lpid);
                }
            }
        }

        private void noteUserLockAppChanged(Bundle data) {
            String predctionPkg = data.getString("pkg");
            int uid = data.getInt("uid");
            boolean isUserLock = data.getBoolean("isUserLock");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.USERLOCK)) {
                    // Null entries in the USERLOCK set are skipped rather than called.
                    if(iListener != null){
                        iListener.noteUserLockAppChanged(predctionPkg, uid, isUserLock);
                    }
                }
            }
        }

        private void noteNotificationChanged(Bundle data){
            String packageName = data.getString("pkg");
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
            boolean hasNoClear = data.getBoolean("hasNoClear");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.HASNOCLEAR)) {
                    // Null entries in the HASNOCLEAR set are skipped.
                    if(iListener != null){
                        iListener.noteNotificationChanged(packageName, uid, pid, hasNoClear);
                    }
                }
            }
        }

        private void noteFloatWindowChange(Bundle data) {
            String packageName = data.getString("pkg");
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
            boolean hasFloatWin = data.getBoolean("hasFloatWin");
            synchronized (mListenerMap) {
                for (IAppRecord iListener : mListenerMap.get(ListenerType.FLOATWIN)) {
                    // Null entries in the FLOATWIN set are skipped.
                    if(iListener != null){
                        iListener.noteFloatWindowChange(packageName, uid, pid, hasFloatWin);
                    }
                }
            }
        }

        /**
         * Null entries in the PSSSTATE set are skipped. Listeners receive only the uid and pid
         * sent by notePSSChanged.
         */
        private void notePSSChanged(Bundle data){
            int uid = data.getInt("uid");
            int pid = data.getInt("pid");
             synchronized (mListenerMap) {
               for (IAppRecord iListener : mListenerMap.get(ListenerType.PSSSTATE)) {
                    if(iListener != null){
                      iListener.notePSSChanged(uid, pid);
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-line report: the number of ListenerType constants, then one line per type
     * with its listener count and each listener's own toString.
     */
    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder("AppRecordListenerManager:\n");
        // Because the constructor adds every constant, this count equals the number of map entries
        // listed below.
        sb.append("\ttype size: ").append(ListenerType.values().length).append("\n");
        // HashMap iteration order applies, so the order of types can differ from the enum's
        // declaration order.
        for (ListenerType type : mListenerMap.keySet()) {
            sb.append("\t  ").append(type.name()).append(", listener size: ").append(mListenerMap.get(type).size())
                    .append(" ");
            for (IAppRecord appRecord : mListenerMap.get(type)) {
                sb.append(appRecord).append(", ");
            }
            sb.append("\n");
        }
        sb.append("===============================\n");
        return sb.toString();
    }

    /**
     * Writes the same content as toString to the debug log, one Slog.d line per type, with a "|"
     * before each type's listeners.
     */
    public void dump() {
        Slog.d(TAG, "===============================");
        Slog.d(TAG, "AppRecordListenerManager:");
        Slog.d(TAG, "\ttype size: " + ListenerType.values().length);
        for (ListenerType type : mListenerMap.keySet()) {
            StringBuilder sb = new StringBuilder();
            sb.append("\t  ").append(type.name()).append(", listener size: ").append(mListenerMap.get(type).size())
                    .append(" |");
            for (IAppRecord appRecord : mListenerMap.get(type)) {
                sb.append(appRecord).append(", ");
            }
            Slog.d(TAG, sb.toString());
        }
        Slog.d(TAG, "===============================");
    }

    /**
     * Forwards to AppRecordManagerService.myLog, which decides whether a message at the given
     * level is written.
     */
    private static void myLog(int level, String msg) {
        AppRecordManagerService.myLog(level, msg);
    }
}
