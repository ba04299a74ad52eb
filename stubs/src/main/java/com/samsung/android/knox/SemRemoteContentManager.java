/*
 * Stand-in for the knox SDK's com.samsung.android.knox.SemRemoteContentManager ("rcp"), the
 * client of the knox bridge that moves content between the owner and the containers:
 * doSyncForSyncer asks the bridge to sync a content type for a user (a broadcast to it),
 * copyFileInternal copies a file from one user's storage to another's (device paths below the
 * program root).
 */
package com.samsung.android.knox;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SemRemoteContentManager {
    public static final String ACTION_DO_SYNC_FOR_SYNCER = "com.samsung.android.knox.rcp.action.DO_SYNC_FOR_SYNCER";
    private final Context mContext;

    public SemRemoteContentManager(Context context) {
        mContext = context;
    }

    public void doSyncForSyncer(String syncerName, int userId) {
        Intent intent = new Intent(ACTION_DO_SYNC_FOR_SYNCER);
        intent.putExtra("syncerName", syncerName);
        intent.putExtra("userId", userId);
        mContext.sendBroadcast(intent);
    }

    /** 0 when the file was copied, -1 when it could not be. */
    public int copyFileInternal(int srcContainerId, String srcFilePath, int destContainerId, String destFilePath) {
        String root = System.getProperty("program.root", "");
        try {
            File dest = new File(root + destFilePath);
            dest.getParentFile().mkdirs();
            Files.copy(new File(root + srcFilePath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
