/*
 * Stand-in for the OEM framework's android.bluetooth.BluetoothSecureManager: the Bluetooth
 * stack's secure mode (a profile and scan/pairing switch per key, and a whitelist of devices
 * by name and class of device). Here the stack's state is kept in this process.
 */
package android.bluetooth;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BluetoothSecureManager {
    private static final BluetoothSecureManager sInstance = new BluetoothSecureManager();

    private final Map<String, Integer> mSettings = new HashMap<>();
    private final List<Object[]> mWhiteList = new ArrayList<>();
    private boolean mSecureMode;
    private boolean mWhiteListEnabled;

    private BluetoothSecureManager() {
    }

    public static BluetoothSecureManager getInstant() {
        return sInstance;
    }

    public synchronized boolean enableSecureMode(boolean enable) throws RemoteException {
        mSecureMode = enable;
        return true;
    }

    public synchronized boolean isSecureModeEnabled() throws RemoteException {
        return mSecureMode;
    }

    public synchronized boolean setSecureModeSetting(String key, int value) throws RemoteException {
        mSettings.put(key, value);
        return true;
    }

    /** The setting's value, or -1 when it was never set. */
    public synchronized int getSecureModeSetting(String key) throws RemoteException {
        Integer value = mSettings.get(key);
        return value == null ? -1 : value;
    }

    public synchronized boolean enableWhiteList(boolean enable) throws RemoteException {
        mWhiteListEnabled = enable;
        return true;
    }

    public synchronized boolean isWhiteListEnabled() throws RemoteException {
        return mWhiteListEnabled;
    }

    private int indexOf(String name, int cod) {
        for (int i = 0; i < mWhiteList.size(); i++) {
            if (mWhiteList.get(i)[0].equals(name) && (Integer) mWhiteList.get(i)[1] == cod) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a device; false when one of that name and class is listed already. */
    public synchronized boolean addWhiteList(String name, int cod, String[] uuids) throws RemoteException {
        if (name == null || indexOf(name, cod) >= 0) {
            return false;
        }
        mWhiteList.add(new Object[] {name, cod, uuids.clone()});
        return true;
    }

    public synchronized boolean removeWhiteList(String name, int cod) throws RemoteException {
        int index = indexOf(name, cod);
        if (index < 0) {
            return false;
        }
        mWhiteList.remove(index);
        return true;
    }

    /** Index of the first whitelisted device, or -1 when the list is empty. */
    public synchronized int getWhiteListFirstIndex() throws RemoteException {
        return mWhiteList.isEmpty() ? -1 : 0;
    }

    /** Index of the device after the given one, or -1 at the end. */
    public synchronized int getWhiteListNextIndex(int index) throws RemoteException {
        return index + 1 < mWhiteList.size() ? index + 1 : -1;
    }

    public synchronized String getWhiteListName(int index) throws RemoteException {
        return (String) mWhiteList.get(index)[0];
    }

    public synchronized int getWhiteListCod(int index) throws RemoteException {
        return (Integer) mWhiteList.get(index)[1];
    }

    public synchronized String[] getWhiteListUuids(int index) throws RemoteException {
        return ((String[]) mWhiteList.get(index)[2]).clone();
    }
}
