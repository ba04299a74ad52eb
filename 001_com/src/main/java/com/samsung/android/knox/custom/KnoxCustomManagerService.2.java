package com.samsung.android.knox.custom;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;

    private void configureWifi(Context context, String SSID, String username, String password) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        boolean addNetwork = true;
        int priority = 0;
        List<WifiConfiguration> existingNetworks = wifiManager.getConfiguredNetworks();
        try {
            if (existingNetworks != null) {
                // Walk every network so that the highest existing priority is found
                for (WifiConfiguration existNetwork : existingNetworks) {
                    if (priority < existNetwork.priority) {
                        priority = existNetwork.priority;
                    }
                    // Configured networks keep their SSID wrapped in double quotes, so the plain
                    // SSID is quoted before comparing.
                    if (existNetwork.SSID != null && existNetwork.SSID.equals("\"" + SSID + "\"")) {
                        addNetwork = false;
                    }
                }
            }
            int networkId;
            if (addNetwork) {
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setIdentity(username);
                enterpriseConfig.setPassword(password);
                enterpriseConfig.setEapMethod(0);
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = SSID;
                config.allowedKeyManagement.set(2);
                config.allowedKeyManagement.set(3);
                config.enterpriseConfig = enterpriseConfig;
                // The new network ranks one above the highest existing priority, e.g. highest 5
                // gives 6; with no networks it gets 1.
                config.priority = priority + 1;
                networkId = wifiManager.addNetwork(config);
                wifiManager.saveConfiguration();
                wifiManager.disconnect();
                // Passing true disables the other networks, so after the disconnect the reconnect
                // goes to this network.
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
                return;
            }
            // Reached only when a match was found above, so the list is not null here.
            for (WifiConfiguration existNetwork2 : existingNetworks) {
                if (existNetwork2.SSID != null && existNetwork2.SSID.equals("\"" + SSID + "\"")) {
                    // Every network with a matching SSID is raised and reconnected, not just the
                    // first.
                    existNetwork2.priority = priority + 1;
                    wifiManager.updateNetwork(existNetwork2);
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(existNetwork2.networkId, true);
                    wifiManager.reconnect();
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "Warning: could not configureWifi: " + e);
        }
    }

    /**
     * The given file lists one path per line. Each listed path that exists is deleted, and then
     * the list file itself.
     */
    private void deleteExistingFile(File file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // Each line of the list file is the path of a file to delete
            while (true) {
                String currentLine = br.readLine();
                if (currentLine == null) {
                    break;
                }
                File existFile = new File(currentLine);
                if (existFile.exists()) {
                    existFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The list file is removed even when reading it failed part way.
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Deletes every launcher item whose container equals id. The old and new providers name the
     * container column differently and use different delete URIs.
     */
    private void deleteFolderItems(Uri uri, long id, boolean oldVersion) {
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            boolean restartRequired = false;
            int idIndex = c.getColumnIndex("_id");
            long itemId = 0;
            int containerIndex = 0;
            if (oldVersion) {
                containerIndex = c.getColumnIndex("containerId");
            } else {
                containerIndex = c.getColumnIndex("container");
            }
            while (c.moveToNext()) {
                itemId = c.getLong(idIndex);
                // The container is read as an int and widened before comparing with the long id.
                if (id == ((long) c.getInt(containerIndex))) {
                    String idPath;
                    if (oldVersion) {
                        idPath = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                    } else {
                        idPath = "content://com.sec.android.app.launcher.settings/favorites";
                    }
                    this.mContext.getContentResolver().delete(Uri.parse(idPath + "/" + itemId + "?" + "Notify" + "=true"), null, null);
                }
            }
            if (restartRequired) {
                this.mContext.getContentResolver().notifyChange(uri, null);
            }
            c.close();
        }
    }

    /**
     * Deletes the first item whose cells cover (gridX, gridY) on the given screen. The old
     * provider keeps the screen in containerId.
     */
    private void deleteShortcutAtPosition(Uri uri, int gridX, int gridY, int screen, boolean oldVersion) {
        Cursor cursor = this.mContext.getContentResolver().query(uri, null, null, null, null);
        int idIndex = cursor.getColumnIndex("_id");
        int containerIndex = cursor.getColumnIndex("container");
        int screenIndex;
        if (oldVersion) {
            screenIndex = cursor.getColumnIndex("containerId");
        } else {
            screenIndex = cursor.getColumnIndex("screen");
        }
        int cellXIndex = cursor.getColumnIndex("cellX");
        int cellYIndex = cursor.getColumnIndex("cellY");
        int spanXIndex = cursor.getColumnIndex("spanX");
        int spanYIndex = cursor.getColumnIndex("spanY");
        String itemWhereClause = null;
        while (cursor.moveToNext()) {
            int itemId = cursor.getInt(idIndex);
            int itemContainer = cursor.getInt(containerIndex);
            int itemScreen = cursor.getInt(screenIndex);
            int itemCellX = cursor.getInt(cellXIndex);
            int itemCellY = cursor.getInt(cellYIndex);
            int itemSpanX = cursor.getInt(spanXIndex);
            int itemSpanY = cursor.getInt(spanYIndex);
            // The container value that marks a matching item is 0 for the old provider and -100 otherwise
            if ((oldVersion || itemContainer != -100) && (!oldVersion || itemContainer != 0)
                    || itemScreen != screen
                    || gridX < itemCellX || gridX > (itemCellX + itemSpanX) - 1
                    || gridY < itemCellY || gridY > (itemCellY + itemSpanY) - 1) {
                continue;
            }
            itemWhereClause = "_id=" + itemId;
            // Only the first covering item is deleted.
            break;
        }
        cursor.close();
        if (itemWhereClause != null) {
            this.mContext.getContentResolver().delete(uri, itemWhereClause, null);
        }
    }

    /**
     * Never returns null. Malformed bytes yield an empty list, because nothing is added before the
     * array is read.
     */
    private ArrayList<PowerItem> deserializeObject(byte[] b) {
        ArrayList<PowerItem> arrayList = new ArrayList<>();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(b, 0, b.length);
            // unmarshall leaves the position at the end of the data, so it is reset before
            // reading.
            parcel.setDataPosition(0);
            PowerItem[] p = parcel.createTypedArray(PowerItem.CREATOR);
            for (PowerItem pi : p) {
                arrayList.add(pi);
            }
        } catch (Exception e) {
            Log.e("deserializeObject", e.getMessage());
        } finally {
            parcel.recycle();
        }
        return arrayList;
    }

    /**
     * Returns null when the bytes cannot be read as a StatusbarIconItem.
     */
    private StatusbarIconItem deserializeStatusbarIconItem(byte[] b) {
        Parcel parcel = Parcel.obtain();
        StatusbarIconItem item = null;
        try {
            parcel.unmarshall(b, 0, b.length);
            parcel.setDataPosition(0);
            item = (StatusbarIconItem) parcel.readValue(StatusbarIconItem.class.getClassLoader());
            return item;
        } catch (Exception e) {
            Log.e("deserializeStatusbarIconItem", e.getMessage());
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Throws SecurityException when the caller lacks the permission. The returned value is
     * constant.
     */
    private int enforceCustomDexPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_DEX"})));
        return 1000;
    }

    private int enforceKnoxDexPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_DEX"})));
        return 1000;
    }

    /**
     * The ProKiosk permissions are tried first. If that check throws, the system permissions are
     * required instead, and a second SecurityException reaches the caller.
     */
    private int enforceProKioskOrSystemPermission() throws SecurityException {
        try {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_PROKIOSK", "com.sec.enterprise.knox.permission.CUSTOM_PROKIOSK"})));
        } catch (SecurityException e) {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM", "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM"})));
        }
        return 1000;
    }

    /**
     * Falls back to the sealed mode permissions when the ProKiosk check throws.
     */
    private int enforceProKioskPermission() throws SecurityException {
        try {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_PROKIOSK", "com.sec.enterprise.knox.permission.CUSTOM_PROKIOSK"})));
        } catch (SecurityException e) {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SEALEDMODE", "com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE"})));
        }
        return 1000;
    }

    private int enforceSettingPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING", "com.sec.enterprise.knox.permission.CUSTOM_SETTING"})));
        return 1000;
    }

    private int enforceSystemPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM", "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM"})));
        return 1000;
    }

    /**
     * Returns null if the directory cannot be created. Permissions are applied only to a directory
     * created here, not to one that already exists.
     */
    private File existedOrCreatedB2BDirectory() {
        File customDir = new File("/data/b2b");
        if (!customDir.exists()) {
            if (customDir.mkdirs()) {
                setPermission(customDir);
            } else {
                Log.d("KnoxCustomManagerService", "/data/b2b directory creating fail");
                return null;
            }
        }
        return customDir;
    }

    /**
     * Copies the descriptor's content to targetFile in 1024-byte chunks. Returns true only after
     * the whole stream was copied, and only then makes the target world readable.
     */
    private boolean fileCopy(ParcelFileDescriptor pFD, String targetFile) {
        boolean result = false;
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
            File target = new File(targetFile);
            FileDescriptor originFD = pFD.getFileDescriptor();
            fileInput = new FileInputStream(originFD);
            // Opening the output creates or truncates the target before the descriptor is checked.
            fileOutput = new FileOutputStream(target);
            if (originFD != null) {
                byte[] buf = new byte[1024];
                while (true) {
                    int i = fileInput.read(buf, 0, buf.length);
                    if (i == -1) {
                        break;
                    }
                    fileOutput.write(buf, 0, i);
                }
                result = true;
                setPermissionWorldReadable(target);
            } else {
                Log.d("KnoxCustomManagerService", "originFD is null");
            }
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", e.getMessage());
        } finally {
            try {
                fileInput.close();
                fileOutput.close();
            } catch (Exception e2) {
                Log.e("KnoxCustomManagerService", e2.getMessage());
            }
        }
        return result;
    }

}
