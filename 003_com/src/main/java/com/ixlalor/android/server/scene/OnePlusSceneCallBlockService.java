/*
 * Binder service that is published under the name "opscenecallblock" and forwards every
 * call-blocking, muting and overlay query to the OemSceneCallBlock singleton. Call systemReady
 * before relying on answers. Until then, or if the delegate is null, each boolean query returns
 * false and updatePis does nothing, and each of these paths logs an error.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.os.ServiceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ixlalor.android.scene.IOnePlusSceneCallBlock;

public class OnePlusSceneCallBlockService extends IOnePlusSceneCallBlock.Stub implements IOnePlusSceneCallBlockService{
    private static final String TAG = "OnePlusSceneCallBlockService";
    /**
     * Fetched in the constructor and fetched again in systemReady if it was still null then.
     */
    private OemSceneCallBlock mOemSceneCallBlock;
    /**
     * Set only after the delegate's own systemReady has returned, so no query reaches a delegate
     * that has not been initialised.
     */
    private boolean mServiceReady = false;

    public OnePlusSceneCallBlockService() {
        mOemSceneCallBlock = OemSceneCallBlock.getInstance();
    }

    @Override
    public void publish() {
        // Registers this object's binder with the system service manager under the name
        // "opscenecallblock".
        ServiceManager.addService("opscenecallblock", this.asBinder());
    }

    @Override
    public void systemReady(Context context) {
        if (mOemSceneCallBlock == null) {
            mOemSceneCallBlock = OemSceneCallBlock.getInstance();
        }
        mOemSceneCallBlock.systemReady(context);
        mServiceReady = true;
    }

    @Override
    public boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo, int callingUid, boolean isFromSystemUI) {
        // The same log line covers both a null delegate and a service that is not yet ready.
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isCallBlockedWithUid] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isCallBlockedWithUid(pkgName, userId, intent, rInfo, callingUid, isFromSystemUI);
    }

    @Override
    public boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isMutedByCallBlocker] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isMutedByCallBlocker(pkgName, aa);
    }

    @Override
    public boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isVibratorUsageMutedByCallBlocker] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isVibratorUsageMutedByCallBlocker(contextPkgName, usageHint, pkgName);
    }

    @Override
    public boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isUsageMutedByCallBlocker] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isUsageMutedByCallBlocker(pkgName, audioUsage);
    }

    @Override
    public boolean isStreamMutedByCallBlocker(String pkgName, int streamType) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isStreamMutedByCallBlocker] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isStreamMutedByCallBlocker(pkgName, streamType);
    }

    @Override
    public boolean isBlockDisplayOverApp(int type, String pkgName) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isBlockDisplayOverApp] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isBlockDisplayOverApp(type, pkgName);
    }

    @Override
    public boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isNotificationMutedByCallBlocker] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isNotificationMutedByCallBlocker(pkgName, userId, sbn);
    }

    @Override
    public boolean isNotificationMutedByESport(StatusBarNotification sbn) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[isNotificationMutedByESport] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.isNotificationMutedByESport(sbn);
    }

    @Override
    public void updatePis() {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[updatePis] mOemSceneCallBlock is null");
            return;
        }
        mOemSceneCallBlock.updatePis();
    }

    @Override
    public boolean needUpdate(Intent intent) {
        if (mOemSceneCallBlock == null || !mServiceReady) {
            Log.e(TAG, "[needUpdate] mOemSceneCallBlock is null");
            return false;
        }
        return mOemSceneCallBlock.needUpdate(intent);
    }
}
