/*
 * Decides, for activity starts between the owner user and user 999, whether a chooser between both
 * copies of an app should appear, and rewrites content URIs so that the other user's provider is
 * reached. checkParallelAppControl runs a chain of exclusions and ends in an app-op check;
 * toChooserActivity then wraps the intent. storeCallingRelation and
 * getBackUserIdFromStoredCallingRelation share a static map keyed "caller@target" whose entries
 * are consumed on first read. maybeAddUserIdtoIntent prefixes user ids onto content URIs in
 * output, data, clip data and stream extras, depending on the direction of the call.
 */
package com.android.server.wm;

import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.app.IApplicationThread;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.pm.OpCompatibilityInjector;
import com.ixlalor.android.os.OnePlusParallelAppUtils;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.server.OnePlusService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class OpActivityStarter implements IOpActivityStarter {
    private static final String TAG = "Parallel App";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    /**
     * Computed once at class load; maybeAddUserIdtoIntent repeats the same feature check inline on
     * each call.
     */
    static final boolean IS_PARALLEL_APP_FEATURED = OpFeatures.isSupport(new int[] { 26 });

    // Maps "callingPackage@targetPackage" to the user id to go back to
    private static final ConcurrentHashMap STOREDCALLINGRELATIONS = new ConcurrentHashMap();
    /**
     * Plain holder set and read through setSourceIntent and getSourceIntent; nothing else here
     * touches it.
     */
    private Intent sourceIntent = null;

    // Stock pm flag
    public static final int STOCK_PM_FLAGS = 1024;

    /**
     * Fetched lazily by dontShowParallelAppDialog and kept for the process; a null result is not
     * kept, so the lookup is retried on the next call.
     */
    private static OnePlusService sOneplusService;
    public void storeCallingRelation(String targetPackageName, String callingPackageName, int callingUserId) {
        try {
            // Example: storeCallingRelation("B", "A", 10) stores "A@B" -> 10, and a later
            // getBackUserIdFromStoredCallingRelation("A", "B") builds the same key and returns 10.
            // A second store for the same pair overwrites the first.
            String callingRelationKey = callingPackageName + "@" + targetPackageName;
            // store callingpkg@targetpkg & backUserId
            STOREDCALLINGRELATIONS.put(callingRelationKey, callingUserId);
            if (DEBUG) Slog.w(TAG, "has entered to ChooserActivity,storeCallingRelation:" + callingRelationKey + ", backUserId:" + callingUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActivityInfo resolveIntentActivity(Intent intent, int resolveUserId, ActivityTaskSupervisor acitivityStackSupervisor, int startFlags, int callingUid) {
        if (DEBUG) Slog.w(TAG, "resolveIntentActivity," + "intent = " + intent.toShortString(true, true, true, false) + ", resolveUserId = " + resolveUserId);

        // Resolves in two steps: resolveIntent for resolveUserId with no resolved type and zero
        // flags, as the calling uid and current binder pid, then resolveActivity turns the match
        // into an ActivityInfo using startFlags and no profiler info.
        ResolveInfo rInfo = acitivityStackSupervisor.resolveIntent(intent, null, resolveUserId, 0, callingUid,
                Binder.getCallingPid());
        return acitivityStackSupervisor.resolveActivity(intent, rInfo, startFlags, null);
    }

    /**
     * Wraps the intent into a chooser intent that offers the parallel app and the origin app
     */
    public Intent toChooserActivity(Intent intent, int requestCode) {
        if (DEBUG) Slog.w(TAG, "rebuild chooserIntent and pop up the ChooserActivity between the parallel App and origin App");

        // A negative request code means no result was asked for, so the forward-result flag is
        // added only when a result is expected.
        if (requestCode >= 0) {
            // Intent.FLAG_ACTIVITY_FORWARD_RESULT: the result goes back to the original caller
            intent.addFlags(0x2000000);
        }

        // The chooser title is a single space, and the boolean extra is set on the chooser intent,
        // not on the wrapped one.
        final Intent chooserIntent = Intent.createChooser(intent, " ");
        chooserIntent.putExtra("android.intent.extra.IS_SHOW_PARALLEL_APP", true);
        return chooserIntent;
    }

    // Add user id to content provider uri
    private boolean uriHasUserId(Uri uri) {
        if (uri == null) {
            return false;
        }
        // A URI whose authority already carries a user part, such as "10@media", counts as having
        // one and is left alone.
        return !TextUtils.isEmpty(uri.getUserInfo());
    }

    private Uri maybeAddUserId(Uri uri, int userId) {
        if (uri == null) {
            return null;
        }
        if (userId != UserHandle.USER_CURRENT
            && "content".equals(uri.getScheme())
            && !uriHasUserId(uri)) {
            final Uri.Builder builder = uri.buildUpon();
            builder.encodedAuthority("" + userId + "@" + uri.getEncodedAuthority());
            return builder.build();
        }
        return uri;
    }

    private Intent addUserIdtoClipData(Intent intent, int userId) {
        ClipData clipdata = intent.getClipData();

        if (clipdata != null) {
            // Each item is rebuilt keeping its text, HTML text and intent, with only its URI
            // rewritten; unlike the stream extras, clip items get no authority check before the
            // user id is added.
            for (int i = 0; i < clipdata.getItemCount(); ++i) {
                ClipData.Item item = clipdata.getItemAt(i);
                ClipData.Item newItem = new ClipData.Item(
                                item.getText(), item.getHtmlText(),
                                item.getIntent(), maybeAddUserId(item.getUri(), userId));
                clipdata.setItemAt(i, newItem);
            }
            intent.setClipData(clipdata);
        }
        return intent;
    }

    /**
     * This add user id to uri to avoid complicated 'switch user' and 'target user permission' verify
     */
    public Intent maybeAddUserIdtoIntent(int callingUid, Intent intent, int destAppUserId) {
        // A null intent or one without an action passes through untouched, as does every intent
        // when feature 26 is off.
        if (intent == null || intent.getAction() == null
            || !OpFeatures.isSupport(new int[] { 26 })) {
            return intent;
        }

        int callingAppUserId = UserHandle.getUserId(callingUid);
        // The calling user comes from the uid. Only two directions are handled, 999 to USER_OWNER
        // and USER_OWNER to 999; the two tests cannot both hold, and any other pair returns the
        // intent as given.
        if (callingAppUserId == 999
            && destAppUserId == UserHandle.USER_OWNER) {
            intent = maybeAddParallelUserIdtoIntent(intent);
        }
        if (callingAppUserId == UserHandle.USER_OWNER
            && destAppUserId == 999) {
            intent = maybeAddOwnerUserIdtoIntent(intent);
        }
        return intent;
    }

    private Intent maybeAddParallelUserIdtoIntent(Intent intent) {
        // Each URI below gets user 999 unless isParallelAuth accepts its authority; actions other
        // than the listed ones return the intent unchanged.
        switch (intent.getAction()) {
            case MediaStore.ACTION_IMAGE_CAPTURE:
            case MediaStore.ACTION_IMAGE_CAPTURE_SECURE:
            case MediaStore.ACTION_VIDEO_CAPTURE:
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null
                    && !OnePlusParallelAppUtils.isParallelAuth(TAG, output.getAuthority())) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, maybeAddUserId(
                                        output, 999));
                }
                break;
            case Intent.ACTION_VIEW:
                Uri data = intent.getData();
                if (data != null
                    && !OnePlusParallelAppUtils.isParallelAuth(TAG, data.getAuthority())) {
                    String type = intent.getType();
                    // setDataAndType keeps the MIME type, which a bare setData call would clear.
                    intent.setDataAndType(maybeAddUserId(data, 999), type);
                }
                break;
            case Intent.ACTION_SEND:
                // Clip data is rewritten first, then the single EXTRA_STREAM URI is handled on its
                // own.
                intent = addUserIdtoClipData(intent, 999);
                Uri streamU = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamU != null
                    && !OnePlusParallelAppUtils.isParallelAuth(TAG, streamU.getAuthority())) {
                    intent.putExtra(Intent.EXTRA_STREAM, maybeAddUserId(
                                        streamU, 999));
                }
                break;
            case Intent.ACTION_SEND_MULTIPLE:
                intent = addUserIdtoClipData(intent, 999);
                ArrayList<Uri> streamsU = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streamsU != null) {
                    // Entries are rewritten in place by index; null entries and accepted
                    // authorities stay at their position, and the whole list is put back as the
                    // extra.
                    for (int j = 0; j < streamsU.size(); ++j) {
                        Uri streamj = streamsU.get(j);
                        if (streamj != null
                            && !OnePlusParallelAppUtils.isParallelAuth(TAG, streamj.getAuthority())) {
                            streamj = maybeAddUserId(streamj, 999);
                        }
                        streamsU.set(j, streamj);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, streamsU);
                }
                break;
            default: break;
        }
        return intent;
    }

    private Intent maybeAddOwnerUserIdtoIntent(Intent intent) {
        // Only ACTION_SEND is rewritten toward USER_OWNER; stream URIs whose authority is "mms"
        // are kept as they are, while clip items are always rewritten.
        switch (intent.getAction()) {
            case Intent.ACTION_SEND:
                intent = addUserIdtoClipData(intent, UserHandle.USER_OWNER);
                Uri streamU = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamU != null && !"mms".equals(streamU.getAuthority())) {
                    intent.putExtra(Intent.EXTRA_STREAM, maybeAddUserId(
                                        streamU, UserHandle.USER_OWNER));
                }
                break;
            default: break;
        }
        return intent;
    }

    public int getBackUserIdFromStoredCallingRelation(String callingPackage, String realCallingPackage) {
        // -10000 is what callers get when no relation was stored for the pair.
        int relationBackUserId = -10000;
        try {
            String callingRelationKey = callingPackage + "@" + realCallingPackage;
            //get backUserId from {A@B, backUserId}
            Object replierBackUserId = STOREDCALLINGRELATIONS.get(callingRelationKey);
            if (replierBackUserId != null) {
                // The map is raw, so the stored Integer comes back as Object and is unboxed here.
                relationBackUserId = (int) replierBackUserId;
                // a stored relation is used only once
                STOREDCALLINGRELATIONS.remove(callingRelationKey);
                if (DEBUG) Slog.w(TAG, "got callingRelationKey :" + callingRelationKey + ", backUserId:" + relationBackUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationBackUserId;
    }

    public boolean checkParallelAppControl(IApplicationThread caller,
                                           int requestCode,
                                           String targetPkgName,
                                           int targetUserId,
                                           String callingPackage,
                                           int callingUserId,
                                           ActivityInfo aInfo,
                                           Intent intent,
                                           SafeActivityOptions options) {
        if (DEBUG) Slog.i(TAG, "checkParallelAppControl, from:" + callingPackage + ", to:"
                      + targetPkgName + ", with act:" + intent.getAction()
                      + ", callingUserId:" + callingUserId + ", toUserId:" + targetUserId);

        // Returns true only when the call passes every exclusion below and the app op allows it.
        // Starts from users other than USER_OWNER and 999 never qualify.
        if (callingUserId != UserHandle.USER_OWNER && callingUserId != 999) {
            return false;
        }

        // A start with no caller thread and request code 0 is excluded unless needSkipShareScene
        // matches the target activity; any other caller skips this test.
        if (caller == null && requestCode == 0) {
            if (!needSkipShareScene(aInfo)) {
                return false;
            }
        }

        // Checked after needSkipShareScene, which handles a null aInfo itself; unexported targets
        // never get the chooser.
        if (aInfo == null || !aInfo.exported) {
            return false;
        }

        // Starts from the target's own package, the system, system UI, settings and the two listed
        // launchers are excluded.
        if (aInfo.packageName.equals(callingPackage) || "android".equals(callingPackage)
            || "com.android.systemui".equals(callingPackage)
            || "com.android.settings".equals(callingPackage)
            || "net.oneplus.launcher".equals(callingPackage)
            || "net.oneplus.h2launcher".equals(callingPackage)) {
            return false;
        }

        // Activities that must not pop up the parallel app dialog
        if (dontShowParallelAppDialog(intent)) {
            return false;
        }

        // Launches from the package installers or gamespace
        if (Intent.ACTION_MAIN.equals(intent.getAction()) &&
            ("com.android.packageinstaller".equals(callingPackage) ||
             "com.google.android.packageinstaller".equals(callingPackage) ||
             "com.ixlalor.gamespace".equals(callingPackage))) {
            return false;
        }

        // Launcher starts with options or source bounds
        if (Intent.ACTION_MAIN.equals(intent.getAction())
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && (options != null || intent.getSourceBounds() != null)) {
            return false;
        }

        // This is sina weibo share
        if ("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY".equals(intent.getAction())) {
            return false;
        }

        // This is facebook send to messenger or share case
        if ("com.facebook.platform.PLATFORM_ACTIVITY".equals(intent.getAction())
            && intent.getComponent() != null
            && "com.facebook.platform.common.activity.PlatformActivity".equals(
                intent.getComponent().getClassName())) {
            return false;
        }

        // Identity is cleared so that the app-op check runs as this process, and it is restored in
        // finally even if the check throws.
        final long origId = Binder.clearCallingIdentity();
        try {
            // The target uid is mapped to the same app in user USER_OWNER: for example uid
            // 99910123 (user 999, app id 10123) becomes 10123.
            int to = UserHandle.getUid(UserHandle.USER_OWNER, aInfo.applicationInfo.uid);
            // 1005 is an OEM op, which 15's AppOpsService refuses; AppOpsManagerExt keeps its modes
            return AppOpsManager.MODE_ALLOWED == AppOpsManagerExt.checkOpNoThrow(null, 1005, to, aInfo.packageName);
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }

    /**
     * Whether the target activity is a share entry that skips the caller check
     */
    private boolean needSkipShareScene(ActivityInfo aInfo) {
        if (aInfo == null) {
            return false;
        }

        String actName = aInfo.name;
        if (actName == null) {
            return false;
        }

        // When config list 209 holds the switch entry, only activity names listed in that config
        // are skipped; otherwise only the two hard-coded entry activities are.
        if (OpCompatibilityInjector.isInConfigList(209, "enable_skip_share_scene")) {
            if (OpCompatibilityInjector.isInConfigList(209, actName)) {
                if (DEBUG) Slog.i(TAG, "Skip the special share scene for" + actName);
                return true;
            }
        } else {
            if ("com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(actName) ||
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity".equals(actName)) {
                if (DEBUG) Slog.i(TAG, "Skip the special case of wechat share for" + actName);
                return true;
            }
        }
        return false;
    }

    private boolean dontShowParallelAppDialog(Intent intent) {
        if (intent.getComponent() == null) {
            return false;
        }
        String activityClassName = intent.getComponent().getClassName();
        if (sOneplusService == null) {
            sOneplusService = (OnePlusService)OneplusContextStub.queryInterface(
                                  IOneplusContextStub.EStubType.oneplus_opservice);
        }
        if (sOneplusService == null) {
            return false;
        }
        // Same pattern as needSkipShareScene: if config list 390 holds the switch entry, that list
        // alone decides; otherwise the fixed list of class names below is used. An intent with no
        // explicit component never matches.
        if (sOneplusService.isInConfigList(
                390, "enable.parallelapp.not.popup.dialog")) {
            if (sOneplusService.isInConfigList(390, activityClassName)) {
                return true;
            }
        } else {
            if ("com.igexin.sdk.GActivity".equals(activityClassName)
                    || "com.leixun.deamon.TranslucentActivity".equals(activityClassName)
                    || "com.tencent.news.push.alive.offactivity.OffActivity".equals(activityClassName)
                    || "com.youloft.core.report.OnePixActivity".equals(activityClassName)
                    || "com.p1.mobile.putong.api.push.keep.OnePixelActivity".equals(activityClassName)
                    || "com.p1.mobile.putong.api.push.keep.GetuiAct".equals(activityClassName)
                    || "com.ganji.android.common.AnonymousActivity".equals(activityClassName)
                    || "com.ifeng.news2.getui.DynamicGetuiActivity".equals(activityClassName)
                    || "com.ofo.ofopush.activity.DaemonActivity".equals(activityClassName)
                    || "com.netease.nr.biz.push.newpush.activity.PushGTActivity".equals(activityClassName)
                    || "com.ss.android.message.sswo.SswoActivity".equals(activityClassName)
                    || "com.sina.news.module.push.guard.activity.SinaDynmActivity".equals(activityClassName)
                    || "com.bankcomm.push.OppoAdvancePushActivity".equals(activityClassName)
                    || "com.yy.pushsvc.impl.KeepAliveActivity".equals(activityClassName)
                    || "com.xunmeng.pinduoduo.activity.LifeActivity".equals(activityClassName)
                    || "com.achievo.vipshop.yuzhuang.getui.AABBCCActivity".equals(activityClassName)) {
                return true;
            }
        }
        return false;
    }

    public ActivityRecord updateOutActivity(ActivityRecord outActivity, ActivityRecord r) {
        // The new record's options are stored on outActivity's extension, where
        // OpActivityTaskManagerService.setResumedActivityUncheckLocked reads them when that record
        // resumes; with either record null nothing is stored and outActivity is returned as is.
        if (outActivity != null && r != null) {
            // Carry the pending options of the new record over
            ActivityRecordExt.of(outActivity).mPendingOptionsFromNewActivityRecord = r.getOptions();
        }
        return outActivity;
    }

    public Intent getSourceIntent() {

        return this.sourceIntent;
    }

    public void setSourceIntent(Intent source) {

        this.sourceIntent = source;
    }
}
