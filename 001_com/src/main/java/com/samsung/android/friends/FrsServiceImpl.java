/*
 * Lifecycle builds the service inside system_server, publishes it as a binder and forwards the
 * boot phase and user events to it. The constructor builds one ActionDispatcher table that maps
 * action codes to executors, with a relay as the fallback for unmapped codes. Binder calls reach
 * the table through execute under the caller's identity. Internal events use executeAsSystem,
 * which clears the calling identity first. Screen-off handling is registered only once boot
 * completes.
 */
package com.samsung.android.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;
import android.os.UserHandle;

import com.android.server.SystemService;
import com.samsung.android.friends.action.ActionBase;
import com.samsung.android.friends.action.ActionDispatcher;
import com.samsung.android.friends.agentsvc.AgentSvcMgr;
import com.samsung.android.friends.cmdsvc.CmdSvc;
import com.samsung.android.friends.cmdsvc.CmdSvcFacade;
import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.common.Logger;
import com.samsung.android.friends.executable.ExecAccessMgr;
import com.samsung.android.friends.executable.ExecAgentSvcRelay;
import com.samsung.android.friends.executable.ExecScreenTurnedOff;
import com.samsung.android.friends.executable.ExecStringCrypto;
import com.samsung.android.friends.executable.ExecSysEventDeliver;
import com.samsung.android.friends.executable.ExecSystemDataMgr;
import com.samsung.android.friends.shell.ShellCommandImpl;
import com.samsung.android.friends.util.LogFrs;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Optional;

/**
 * The friends ("FRS") system service. Binder callers run actions through the ActionDispatcher,
 * which checks their access; actions the service does not run itself go to the agent app. Boot and
 * user events and screen-off go to the command executor and agent apps the same way. Until boot
 * completes every action is refused.
 */
public class FrsServiceImpl extends IFrsService.Stub implements ActionBase {
    private static final String TAG = "FrsServiceImpl";
    public static final String SERVICE_NAME = "friends";

    private final Context mContext;
    private final Logger mLogger;
    private final AgentSvcMgr mAgentSvcMgr;
    /**
     * One dispatcher for both paths. ExecAccessMgr is passed to it and is also registered as an
     * executor for its own actions.
     */
    private final ActionDispatcher mDispatcher;

    /** Starts the service in system_server and hands it the boot phases and user events. */
    public static class Lifecycle extends SystemService {
        private final FrsServiceImpl mService;

        public Lifecycle(Context context) {
            super(context);
            // Created in the constructor, so the binder exists before onStart publishes it.
            mService = new FrsServiceImpl(context);
        }

        @Override
        public void onStart() {
            publishBinderService(SERVICE_NAME, mService);
        }

        @Override
        public void onBootPhase(int phase) {
            // Every other boot phase is ignored.
            if (phase == PHASE_BOOT_COMPLETED) {
                mService.onBootCompleted();
            }
        }

        @Override
        public void onUserStarting(TargetUser user) {
            mService.onUserEvent(ExecSysEventDeliver.EVENT_START_USER, user.getUserIdentifier());
        }

        @Override
        public void onUserUnlocking(TargetUser user) {
            mService.onUserEvent(ExecSysEventDeliver.EVENT_UNLOCK_USER, user.getUserIdentifier());
        }

        @Override
        public void onUserSwitching(TargetUser from, TargetUser to) {
            // A switch is reported for the target user only; the user being left gets no event.
            mService.onUserEvent(ExecSysEventDeliver.EVENT_SWITCH_USER, to.getUserIdentifier());
        }

        @Override
        public void onUserStopping(TargetUser user) {
            mService.onUserEvent(ExecSysEventDeliver.EVENT_STOP_USER, user.getUserIdentifier());
        }

        @Override
        public void onUserStopped(TargetUser user) {
            // A stopped user is reported as a cleanup event, separate from the stopping event
            // above.
            mService.onUserEvent(ExecSysEventDeliver.EVENT_CLEANUP_USER, user.getUserIdentifier());
        }
    }

    public FrsServiceImpl(Context context) {
        mContext = context;
        mLogger = new Logger();
        mAgentSvcMgr = new AgentSvcMgr(context, mLogger);
        ExecAccessMgr accessMgr = new ExecAccessMgr(context);
        // Each add maps the listed action codes to one executor. ExecStringCrypto handles both
        // ACTION_ENCRYPT and ACTION_DECRYPT. Any code not listed goes to ExecAgentSvcRelay.
        mDispatcher = new ActionDispatcher(accessMgr, mLogger)
                .add(accessMgr, ACTION_GET_VERSION, ACTION_ADD_PLATFORM_PKG, ACTION_GET_PLATFORM_PKGS, ACTION_REMOVE_PLATFORM_PKG)
                .add(new ExecSystemDataMgr(context), ACTION_MAKE_DIR, ACTION_COPY_PACKAGE_ASSETS, ACTION_DELETE_SUB_DIRS,
                        ACTION_WRITE_STRING_TO_FILE, ACTION_READ_STRING_FROM_FILE, ACTION_DELETE_FILES)
                .add(new ExecStringCrypto(ACTION_ENCRYPT), ACTION_ENCRYPT, ACTION_DECRYPT)
                .add(new ExecSysEventDeliver(context), ACTION_DELIVER_SYS_EVENT)
                .add(mAgentSvcMgr, ACTION_SET_KEEP_CONNECTION)
                .add(new ExecScreenTurnedOff(mAgentSvcMgr), ACTION_SCREEN_TURNED_OFF)
                .setDefault(new ExecAgentSvcRelay(mAgentSvcMgr));
    }

    /**
     * Static helper that forwards the accessory data to CmdSvc.mappedAccessory and returns its
     * answer.
     */
    public static boolean _lambda$hasMappedAccessory$0(byte[] data, byte[] extraData, boolean attached, CmdSvc cmdSvc) {
        return cmdSvc.mappedAccessory(data, extraData, attached);
    }

    /**
     * Static helper that delivers a system-event bundle through executeAsSystem and returns the
     * result as an Object.
     */
    public static Object _lambda$vY8ORJWQxNNk6wv2Kr8pLTW_L3U(FrsServiceImpl service, Bundle event) {
        return service.executeAsSystem(ACTION_DELIVER_SYS_EVENT, event);
    }

    /** Runs an action of the service itself, with the service's own identity. */
    private Bundle executeAsSystem(int action, Bundle args) {
        // Clearing the identity makes the dispatcher see the service's own uid rather than the
        // binder caller's. Restoring it in finally keeps a failed action from leaking that
        // identity. RemoteException and SecurityException are logged, and null is returned.
        long token = Binder.clearCallingIdentity();
        try {
            return mDispatcher.execute(action, args);
        } catch (RemoteException | SecurityException e) {
            mLogger.append(LogFrs.w(TAG, "action 0x%x failed: %s", action, e));
            return null;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * The agent manager is enabled and the dispatcher made acceptable before the boot-completed
     * event is sent.
     */
    void onBootCompleted() {
        mAgentSvcMgr.setEnabled(true);
        mDispatcher.setAcceptable(true);
        mLogger.append(LogFrs.i(TAG, "boot completed"));
        onUserEvent(ExecSysEventDeliver.EVENT_BOOT_COMPLETED, UserHandle.USER_SYSTEM);
        // The receiver is registered only here, so screen-off events before boot completes are not
        // handled. Each one runs ACTION_SCREEN_TURNED_OFF with an empty Bundle under the service
        // identity.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                executeAsSystem(ACTION_SCREEN_TURNED_OFF, new Bundle());
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    void onUserEvent(int event, int userId) {
        // The bundle goes to ServiceBundleFunction with this service, and the mapped result is
        // discarded.
        Optional.of(ExecSysEventDeliver.createBundle(event, userId)).map(new ServiceBundleFunction(this));
    }

    @Override
    public Bundle execute(int action, Bundle args) throws RemoteException {
        // The binder entry point. It runs under the caller's identity, unlike executeAsSystem.
        return mDispatcher.execute(action, args);
    }

    @Override
    public boolean hasMappedAccessory(byte[] data, byte[] extraData, boolean attached) {
        // Returns false without contacting the command app when that app is not accessible.
        if (!ExecAccessMgr.isCmdAppAccessible(mContext)) {
            return false;
        }
        Bundle reply = new CmdSvcFacade<Bundle>(mContext).perform(new MappedAccessoryPredicate(data, extraData, attached));
        return BundleFrs.getResultBoolean(reply);
    }

    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback callback, ResultReceiver resultReceiver) {
        // Only the shell and root uids pass; any other caller is handed to
        // ExecAccessMgr.throwSecurityException.
        if (Binder.getCallingUid() != android.os.Process.SHELL_UID && Binder.getCallingUid() != android.os.Process.ROOT_UID) {
            ExecAccessMgr.throwSecurityException(0, "shell only");
        }
        new ShellCommandImpl(mContext, true).exec(this, in, out, err, args, callback, resultReceiver);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Dumps the agent state and then the service log kept by Logger.
        pw.println("FrsService: agent enabled=" + mAgentSvcMgr.isEnabled());
        mLogger.dump(pw);
    }
}
