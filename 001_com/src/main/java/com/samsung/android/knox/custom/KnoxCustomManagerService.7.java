package com.samsung.android.knox.custom;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import java.io.File;

/**
 * Binder service that changes launcher items through the launcher content providers and stores
 * Knox custom settings. Methods report success as 0 and failures as negative codes.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final Uri CONTENT_URI;
    private static final Uri CONTENT_URI_ZERO;
    private boolean mAmericanoUI;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;

    @Override
    public int addShortcutToHomeScreen(ShortcutItem item) {
        enforceSystemPermission();
        if (item == null) {
            return -1;
        }
        int shortcutType = item.getShortcutType();
        String shortcutTitle = item.getName();
        Intent shortcutIntent = item.getIntent();
        String shortcutParent = item.getParent();
        int shortcutX = item.getCellX();
        int shortcutY = item.getCellY();
        int colorIndex = item.getColour();
        int moreItem = item.getMoreItems();
        BitmapDrawable bitmap = item.getIcon();
        int position = item.getFolderPosition();
        if (shortcutType != 1 && shortcutType != 2 && shortcutType != 3) {
            return -43;
        }
        if (shortcutTitle == null || shortcutTitle.length() == 0 || shortcutTitle.length() > 32) {
            return -40;
        }
        if (shortcutParent == null || shortcutParent.length() == 0 || shortcutParent.length() > 32) {
            return -41;
        }
        if (moreItem != 1 && moreItem != 0) {
            return -50;
        }
        String shortcutUri;
        if (shortcutType == 3) {
            shortcutUri = null;
            // A colour of 0 means none is stored. 1 to 5 are kept zero-based below, so colour 3 is
            // written as 2.
            if (colorIndex != 0 && (colorIndex < 1 || colorIndex > 5)) {
                return -50;
            }
        } else {
            if (shortcutIntent == null) {
                return -33;
            }
            shortcutUri = shortcutIntent.toUri(0);
        }
        // A positive result names a home screen, which uses cellX and cellY. Otherwise the parent
        // is looked up by title, and only the 1-based folder position is used.
        int parent = getParentScreenNumber(shortcutParent);
        if (parent > 0) {
            if (shortcutX < 0 || shortcutX > 5) {
                return -50;
            }
            if (shortcutY < 0 || shortcutY > 5) {
                return -50;
            }
        } else if (position < 0 || position > 11) {
            return -50;
        }
        if (shortcutType == 2 && bitmap == null) {
            return -57;
        }
        // Falls back to the second launcher provider, whose items use a "containerId" column
        boolean zeroProvider = false;
        Uri contentUri = CONTENT_URI;
        Cursor c = mContext.getContentResolver().query(contentUri, null, null, null, null);
        if (c == null) {
            zeroProvider = true;
            contentUri = CONTENT_URI_ZERO;
            c = mContext.getContentResolver().query(contentUri, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // The two providers number item types differently. Type 3 maps to the value the parent
        // lookup below matches (2 here, 3 in the zero provider), so items of type 3 are what later
        // calls find as parents.
        int itemType;
        if (zeroProvider) {
            if (shortcutType == 1) {
                itemType = 1;
            } else if (shortcutType == 3) {
                itemType = 3;
            } else {
                itemType = 2;
            }
        } else if (shortcutType == 1) {
            itemType = 0;
        } else if (shortcutType == 3) {
            itemType = 2;
        } else {
            itemType = 1;
        }
        try {
            // This runs before any parent check, so whatever sits at cellX/cellY on the resolved
            // parent is removed even when the call then fails with -41 or -54.
            deleteShortcutAtPosition(contentUri, shortcutX, shortcutY, parent, zeroProvider);
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("title");
            int screenIndex = c.getColumnIndex("screen");
            int itemTypeIndex = c.getColumnIndex("itemType");
            int cellXIndex = c.getColumnIndex("cellX");
            int cellYIndex = c.getColumnIndex("cellY");
            // New ids never go below 201. A max id of 57 gives 201, and a max id of 350 gives 351.
            long maxId = getMaxId(contentUri);
            if (maxId < 200) {
                maxId = 200;
            }
            long newId = maxId + 1;
            long siblingId = -1;
            int columnIdIndex;
            if (zeroProvider) {
                columnIdIndex = c.getColumnIndex("containerId");
            } else {
                columnIdIndex = c.getColumnIndex("container");
            }
            long parentContainerId = -1;
            int maxPosition = -1;
            if (parent > 0) {
                // Only screens 1 to 7 are accepted.
                if (parent > 7) {
                    return -41;
                }
            } else {
                // An item of type 3 can only be placed on a screen, never inside a named parent.
                if (shortcutType == 3) {
                    return -41;
                }
                boolean parentFound = false;
                // A single pass over the cursor. Until the parent row is seen, parentContainerId
                // is still -1, so children read before it are neither counted in maxPosition nor
                // picked as the sibling.
                while (c.moveToNext()) {
                    try {
                        String title = c.getString(titleIndex);
                        int itemTypefromDB = c.getInt(itemTypeIndex);
                        if (!parentFound && shortcutParent.equals(title)) {
                            if (zeroProvider) {
                                if (itemTypefromDB == 3) {
                                    parentContainerId = c.getLong(idIndex);
                                    parentFound = true;
                                }
                            } else if (itemTypefromDB == 2) {
                                parentContainerId = c.getLong(idIndex);
                                parentFound = true;
                            }
                        } else if (!zeroProvider) {
                            if (c.getInt(columnIdIndex) == parentContainerId) {
                                long id = c.getLong(idIndex);
                                int itemScreen = c.getInt(screenIndex);
                                if (itemScreen > maxPosition) {
                                    maxPosition = itemScreen;
                                }
                                if (position != 0 && itemScreen == position - 1) {
                                    siblingId = id;
                                }
                            }
                        } else if (c.getInt(columnIdIndex) == parentContainerId) {
                            long id = c.getLong(idIndex);
                            int itemCellX = c.getInt(cellXIndex);
                            int itemCellY = c.getInt(cellYIndex);
                            // The zero provider keeps folder slots as a 3-wide grid. cellX 2,
                            // cellY 1 is slot 5.
                            int tempCellNo = itemCellY * 3 + itemCellX;
                            if (tempCellNo > maxPosition) {
                                maxPosition = tempCellNo;
                            }
                            if (position != 0 && tempCellNo == position - 1) {
                                siblingId = id;
                            }
                        }
                    } catch (Exception e) {
                        Log.w("KnoxCustomManagerService", "Launcher Database Error:", e);
                    }
                }
            }
            // A named parent with no row of the matching type has no container id to insert under.
            if (parentContainerId <= 0 && parent <= 0) {
                return -54;
            }
            ContentValues values = new ContentValues();
            values.put("_id", Long.valueOf(newId));
            values.put("title", shortcutTitle);
            if (parent > 0) {
                values.put("cellX", Integer.valueOf(shortcutX));
                values.put("cellY", Integer.valueOf(shortcutY));
            }
            values.put("spanX", Integer.valueOf(1));
            values.put("spanY", Integer.valueOf(1));
            values.put("appWidgetId", Integer.valueOf(-1));
            values.put("itemType", Integer.valueOf(itemType));
            if (shortcutType == 3) {
                if (colorIndex != 0) {
                    values.put("color", Integer.valueOf(colorIndex - 1));
                }
                if (zeroProvider) {
                    values.put("container", Integer.valueOf(0));
                }
            } else {
                values.put("intent", shortcutUri);
                if (zeroProvider) {
                    values.put("container", Integer.valueOf(3));
                }
                if (shortcutType == 2) {
                    values.put("iconType", Integer.valueOf(1));
                    values.put("icon", item.getIconArray());
                }
            }
            if (zeroProvider) {
                values.put("show", Integer.valueOf(1));
                if (parent > 0) {
                    values.put("containerId", Integer.valueOf(parent));
                } else {
                    values.put("containerId", Long.valueOf(parentContainerId));
                    int cellNo;
                    // Position is 1-based, and 0 or anything past the end appends. With
                    // maxPosition 4, position 3 gives slot 2 (cellX 2, cellY 0), and position 9
                    // gives slot 5 (cellX 2, cellY 1).
                    if (position != 0 && position <= maxPosition + 1) {
                        cellNo = position - 1;
                    } else {
                        cellNo = maxPosition + 1;
                    }
                    values.put("cellX", Integer.valueOf(cellNo % 3));
                    values.put("cellY", Integer.valueOf(cellNo / 3));
                }
            } else if (parent > 0) {
                values.put("screen", Integer.valueOf(parent));
                values.put("container", Integer.valueOf(-100));
            } else {
                values.put("container", Long.valueOf(parentContainerId));
                int cellNo;
                // Same slot rule as the zero provider, but the slot number is stored directly in
                // "screen".
                if (position != 0 && position <= maxPosition + 1) {
                    cellNo = position - 1;
                } else {
                    cellNo = maxPosition + 1;
                }
                values.put("screen", Integer.valueOf(cellNo));
            }
            mContext.getContentResolver().insert(contentUri, values);
            if (siblingId != -1) {
                // the item that held the requested position moves to the end of the folder
                ContentValues siblingValues = new ContentValues();
                if (zeroProvider) {
                    siblingValues.put("cellX", Integer.valueOf((maxPosition + 1) % 3));
                    siblingValues.put("cellY", Integer.valueOf((maxPosition + 1) / 3));
                } else {
                    siblingValues.put("screen", Integer.valueOf(maxPosition + 1));
                }
                mContext.getContentResolver().update(contentUri, siblingValues, "_id=" + siblingId, null);
            }
            mContext.getContentResolver().notifyChange(contentUri, null);
            // Refreshes the launcher only after the insert, the sibling move and the change
            // notification have all happened.
            updateHomeScreen(moreItem);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "addShortcutToHomeScreen() failed " + e);
            return 0;
        } finally {
            // Also covers the early -41 and -54 returns inside the try, so the cursor is closed on
            // every path after it was opened.
            c.close();
        }
    }

    @Override
    public int addWidget(int screenId, int cellX, int cellY, int spanX, int spanY, String pkgName) {
        enforceSystemPermission();
        int value = -1;
        long identity = Binder.clearCallingIdentity();
        if (!checkPackageDots(pkgName)) {
            Binder.restoreCallingIdentity(identity);
            return -33;
        } else if (screenId < 0 || cellX < 0 || cellY < 0 || spanX < 0 || spanY < 0) {
            Binder.restoreCallingIdentity(identity);
            return -50;
        } else {
            try {
                String[] tokens = getPackageComponents(pkgName);
                Point cellPosition = new Point(cellX, cellY);
                Point cellDimensions = new Point(spanX, spanY);
                // The target area is emptied first. Result -54 is treated like success here, and
                // any other code is returned without adding the widget.
                int value2 = getLauncherConfigurationResult(mLauncherConfiguration.makeEmptyPosition(screenId, cellPosition, cellDimensions));
                if (value2 == 0 || value2 == -54) {
                    value = getLauncherConfigurationResult(mLauncherConfiguration.addWidget(screenId, cellPosition, cellDimensions, new ComponentName(tokens[0], tokens[1])));
                } else {
                    value = value2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.w("KnoxCustomManagerService", "addWidget() invalid package " + e);
                value = -33;
            } catch (Exception e2) {
                // The cause is kept in mPersistenceCause and the caller only sees -1.
                mPersistenceCause = e2;
                value = -1;
            }
            Binder.restoreCallingIdentity(identity);
            return value;
        }
    }

    @Override
    public int addWidgetToHomeScreen(WidgetItem item) {
        enforceSystemPermission();
        if (item == null) {
            return -1;
        }
        int widgetType = item.getWidgetType();
        Intent widgetIntent = item.getIntent();
        String widgetParent = item.getParent();
        int cellX = item.getCellX();
        int cellY = item.getCellY();
        int sizeX = item.getSizeX();
        int sizeY = item.getSizeY();
        int moreItem = item.getMoreItems();
        if (widgetIntent == null) {
            return -33;
        }
        ComponentName component = widgetIntent.getComponent();
        if (component == null) {
            return -33;
        }
        String widgetUri = widgetIntent.toUri(0);
        if (widgetType != 5 && widgetType != 7) {
            return -43;
        }
        if (moreItem != 1 && moreItem != 0) {
            return -50;
        }
        if (widgetUri == null || widgetUri.length() == 0 || widgetIntent == null) {
            return -33;
        }
        String packageName = component.flattenToString();
        if (widgetParent == null || widgetParent.length() == 0 || widgetParent.length() > 32) {
            return -41;
        }
        if (cellX < 0 || cellX > 5) {
            return -50;
        }
        if (cellY < 0 || cellY > 5) {
            return -50;
        }
        if (sizeX < 1 || sizeX > 5) {
            return -50;
        }
        if (sizeY < 1 || sizeY > 5) {
            return -50;
        }
        int parent = getParentScreenNumber(widgetParent);
        if (parent <= 0 || parent > 7) {
            return -41;
        }
        boolean zeroProvider = false;
        long identity = Binder.clearCallingIdentity();
        Uri contentUri = CONTENT_URI;
        Cursor c = mContext.getContentResolver().query(contentUri, null, null, null, null);
        int value = 0;
        try {
            // The query only tells which provider answers, so a non-null cursor is closed at once.
            if (c == null) {
                contentUri = CONTENT_URI_ZERO;
                zeroProvider = true;
            } else {
                c.close();
            }
            deleteShortcutAtPosition(contentUri, cellX, cellY, parent, zeroProvider);
            // The widget id is read before the bind broadcast is sent.
            int appWidgetId = getMaxWidgetId(contentUri);
            Intent bindIntent;
            if (mAmericanoUI) {
                bindIntent = new Intent("com.android.launcher.action.BIND_WIDGET");
            } else {
                bindIntent = new Intent("com.sec.android.launcher.action.BIND_WIDGET");
            }
            bindIntent.putExtra("componentName", packageName);
            bindIntent.putExtra("spanX", sizeX);
            bindIntent.putExtra("spanY", sizeY);
            // Sent to user 0, and the launcher action differs when mAmericanoUI is set.
            mContext.sendBroadcastAsUser(bindIntent, new UserHandle(0));
            // The fixed 300 ms pause sits between the bind broadcast and reading getMaxId, so
            // updateWidget sees rows written within that time.
            SystemClock.sleep(300);
            value = updateWidget(appWidgetId, getMaxId(contentUri), cellX, cellY, parent, sizeX, sizeY, moreItem, contentUri);
            updateHomeScreen(moreItem);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "addWidgetToHomeScreen() failed " + e);
        }
        Binder.restoreCallingIdentity(identity);
        return value;
    }

    @Override
    public int allowDexAutoOpenLastApp(int useLastApp) {
        Log.d("KnoxCustomManagerService", "allowDexAutoOpenLastApp(" + useLastApp + ")");
        // The uid is taken before the identity is cleared, so the value is stored under the
        // caller's uid.
        int callingUid = enforceCustomDexPermission();
        int result = -1;
        long ident = Binder.clearCallingIdentity();
        if (useLastApp == 9 || useLastApp == 8) {
            Uri allowDexAutoOpenLastApp = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService2/isDexAutoOpenLastApp");
            try {
                mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "dexAutoOpenLastApp", useLastApp);
                // Observers of this provider URI are told to re-read the value after it is stored.
                mContext.getContentResolver().notifyChange(allowDexAutoOpenLastApp, null);
                result = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "allowDexAutoOpenLastApp() failed" + e);
            }
            Binder.restoreCallingIdentity(ident);
            return result;
        }
        Binder.restoreCallingIdentity(ident);
        return -50;
    }

    @Override
    public boolean checkEnterprisePermission(String permission) {
        try {
            getEDM().enforceActiveAdminPermission(permission);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public int clearAnimation(int anim) {
        int temp = -1;
        enforceSystemPermission();
        if (anim == 0 || anim == 1) {
            long ident = Binder.clearCallingIdentity();
            try {
                File directory = new File("/data/b2b");
                File efsDirectory = new File("/efs/knoxcustom");
                // A missing /data/b2b means there is nothing to clear, which counts as success.
                if (!directory.exists()) {
                    Binder.restoreCallingIdentity(ident);
                    return 0;
                }
                setPermission(directory);
                try {
                    if (anim == 0) {
                        File bootFile = new File("/data/b2b/BootFileInfo.txt");
                        File soundFile = new File("/data/b2b/SoundFileInfo.txt");
                        File delayFile = new File("/data/b2b/DelayInfo.txt");
                        File kbootFile = new File("/efs/knoxcustom/KnoxCustomBootEnable.txt");
                        if (bootFile.exists()) {
                            deleteExistingFile(bootFile);
                        }
                        if (soundFile.exists()) {
                            deleteExistingFile(soundFile);
                        }
                        if (delayFile.exists()) {
                            deleteExistingFile(delayFile);
                        }
                        // The boot enable flag lives under /efs/knoxcustom. Permissions are set on
                        // the directory and the file before deleting it.
                        if (efsDirectory.exists()) {
                            setPermission(efsDirectory);
                            if (kbootFile.exists()) {
                                setPermission(kbootFile);
                                // Failing to delete the flag makes the call return -1.
                                if (!kbootFile.delete()) {
                                    Binder.restoreCallingIdentity(ident);
                                    return -1;
                                }
                            }
                        }
                    } else {
                        File shutdownFile = new File("/data/b2b/ShutdownFileInfo.txt");
                        if (shutdownFile.exists()) {
                            deleteExistingFile(shutdownFile);
                        }
                        // Only mode 1 makes the directory world-executable, and it does so after
                        // the shutdown file is removed.
                        setPermissionWorldExecutable(directory);
                    }
                } catch (Exception e) {
                    Binder.restoreCallingIdentity(ident);
                    return -1;
                }
                temp = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "clearAnimation() failed" + e);
            }
            Binder.restoreCallingIdentity(ident);
            return temp;
        }
        return -43;
    }
}
