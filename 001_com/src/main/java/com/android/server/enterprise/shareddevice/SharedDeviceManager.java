/*
 * Forwards four calls to the shared-device agent's ISharedDeviceManagementService through a single
 * shared instance, binding to the agent for each call and unbinding afterwards. Each public method
 * takes the instance lock, gets a connection object, and calls bindToService, which starts an
 * explicit bind as the current user and blocks on a one-shot latch until onServiceConnected
 * releases it or the timeout passes. If no proxy is available after that, the call throws
 * ERROR_SERVICE_CONNECTION, and a RemoteException becomes ERROR_API_CALL. The finally block
 * unbinds and discards the connection, so the next call starts from a fresh, unconnected object.
 */
package com.android.server.enterprise.shareddevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.sec.enterprise.knox.shareddevice.aidl.ISharedDeviceManagementService;
import com.samsung.android.knox.shareddevice.UserCredentials;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SharedDeviceManager {
    private static final String ACTION_SHARED_DEVICE_SERVICE_INTERNAL = "com.samsung.android.knox.intent.action.SHARED_DEVICE_INTERNAL";

    private static final String ERROR_API_CALL = "API Call Failed.";

    private static final String ERROR_APP_BIND = "Unable to bind to shared device agent.";
    private static final String ERROR_SERVICE_CONNECTION = "Service Connection Not Available.";

    /**
     * Milliseconds that bindToService waits for the connection; running out of time does not throw
     * by itself.
     */
    private static final long SERVICE_CONNECTION_TIMEOUT = 20000;
    private static final String SHARED_DEVICE_SERVICE_CLASS_NAME = "com.sec.enterprise.knox.shareddevice.SharedDeviceService";
    private static final String SHARED_DEVICE_SERVICE_PACKAGE_NAME = "com.sec.enterprise.knox.shareddevice";
    private static final String TAG = SharedDeviceManager.class.getSimpleName();

    /**
     * Created by the first getInstance call and never cleared.
     */
    private static SharedDeviceManager sSharedDeviceManager;

    private Context mContext;
    /**
     * Latch for the bind in progress: bindToService sets it before binding, and onServiceConnected
     * counts it down and clears it.
     */
    private CountDownLatch mLatch;
    private SharedDeviceManagementServiceConnection mServiceConnection;

    private SharedDeviceManager(final Context context) {
        // Only the application context is kept, so the singleton does not hold on to whatever
        // context the first caller passed.
        this.mContext = context.getApplicationContext();
    }

    private void bindToService() throws SharedDeviceException {
        Log.i(TAG, "Executing bindToService()...");
        if (this.mServiceConnection.isConnected()) {
            return;
        }

        Intent intent = new Intent(ACTION_SHARED_DEVICE_SERVICE_INTERNAL);
        intent.setClassName(SHARED_DEVICE_SERVICE_PACKAGE_NAME, SHARED_DEVICE_SERVICE_CLASS_NAME);
        intent.putExtra("com.samsung.android.knox.intent.extra.KNOX_SD_ONESDK_INTERNAL", true);

        Log.i(TAG, "Binding to the service...");
        // The latch is created and published before bindServiceAsUser, so even a callback that
        // arrives at once finds it to count down.
        CountDownLatch latch = new CountDownLatch(1);
        this.mLatch = latch;
        // A false return throws before mIsBound is set, so the callers' finally blocks skip
        // unbinding and the unconnected object stays for the next call.
        if (!this.mContext.bindServiceAsUser(intent, this.mServiceConnection, 1, new UserHandle(UserHandle.myUserId()))) {
            throw new SharedDeviceException(ERROR_APP_BIND);
        }
        this.mServiceConnection.mIsBound = true;
        // Wait until onServiceConnected counts the latch down, or the timeout expires.
        try {
            // A timeout or an interrupt only logs and returns normally; the caller then sees
            // isConnected false and throws ERROR_SERVICE_CONNECTION.
            if (!latch.await(SERVICE_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                Log.d(TAG, "In bindToService: CoutnDownLatch returns false");
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "InterruptedException : [" + e.getLocalizedMessage() + "].");
        }
    }

    /**
     * The class lock ensures the instance is created once; any context passed on later calls is
     * ignored.
     */
    public static SharedDeviceManager getInstance(final Context context) {
        synchronized (SharedDeviceManager.class)  {
            if (sSharedDeviceManager == null) {
                sSharedDeviceManager = new SharedDeviceManager(context);
            }
            return sSharedDeviceManager;
        }
    }

    /**
     * Re-enters the instance lock the public methods already hold; a new object is created only
     * after releaseService has set the field to null.
     */
    private SharedDeviceManagementServiceConnection getServiceConnectionInstance()  {
        synchronized (this) {
            if (this.mServiceConnection == null) {
                this.mServiceConnection = new SharedDeviceManagementServiceConnection();
            }
            return this.mServiceConnection;
        }
    }

    /**
     * Unbinds only if a bind request was accepted, then drops the object so its connected flag and
     * proxy cannot be reused by the next call.
     */
    private void releaseService() {
        Log.i(TAG, "Unbinding from the service.");
        if (this.mServiceConnection != null && this.mServiceConnection.mIsBound) {
            this.mContext.unbindService(this.mServiceConnection);
        }
        this.mServiceConnection = null;
    }

    public String getSDUserName() throws SharedDeviceException{
        // The lock is held across the bind, the wait and the remote call, so concurrent callers
        // run one at a time, each with its own bind.
        synchronized (this) {
            Log.i(TAG, "In getSDUserName in SharedDeviceManager");
            try {
                String sdUserName;
                try {
                    this.mServiceConnection = getServiceConnectionInstance();
                    bindToService();
                    if (this.mServiceConnection.isConnected()) {
                        ISharedDeviceManagementService sharedDeviceManagementService = this.mServiceConnection.getSharedDeviceManagementService();
                        if (sharedDeviceManagementService != null) {
                            sdUserName = sharedDeviceManagementService.getSDUserName();
                        } else {
                            throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                        }
                    } else {
                        throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Exception : [" + e.getLocalizedMessage() + "]");
                    // The remote error is logged and replaced, so callers see ERROR_API_CALL but
                    // not the cause.
                    throw new SharedDeviceException(ERROR_API_CALL);
                }
                return sdUserName;
            } finally {
                // Unbinds after every bound call, whether it succeeded or failed, so each call
                // makes a fresh bind.
                if (this.mServiceConnection.mIsBound) {
                    releaseService();
                }
            }
        }
    }

    public void notifyUserSignedIn(UserCredentials userCredentials) throws SharedDeviceException{
        synchronized (this) {
            Log.i(TAG, "Executing notifyUserSignedIn()...");
            try {
                try {
                    this.mServiceConnection = getServiceConnectionInstance();
                    bindToService();
                    if (this.mServiceConnection.isConnected()) {
                        ISharedDeviceManagementService sharedDeviceManagementService = this.mServiceConnection.getSharedDeviceManagementService();
                        if (sharedDeviceManagementService != null) {
                            // Nothing comes back; success shows only as the absence of an
                            // exception.
                            sharedDeviceManagementService.notifyUserSignedIn(userCredentials);
                        } else {
                            throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                        }
                    } else {
                        throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Exception : [" + e.getLocalizedMessage() + "]");
                    throw new SharedDeviceException(ERROR_API_CALL);
                }
            } finally {
                if (this.mServiceConnection.mIsBound) {
                    releaseService();
                }
            }
        }
    }

    public int performUserAuthentication(UserCredentials userCredentials) throws SharedDeviceException{
        synchronized (this) {
            Log.i(TAG, "Executing performUserAuthentication()...");
            try {
                try {
                    this.mServiceConnection = getServiceConnectionInstance();
                    bindToService();
                    if (this.mServiceConnection.isConnected()) {
                        ISharedDeviceManagementService sharedDeviceManagementService = this.mServiceConnection.getSharedDeviceManagementService();
                        if (sharedDeviceManagementService != null) {
                            // The agent's integer result is returned as the agent gave it, without
                            // being checked here.
                            final int performUserAuthentication = sharedDeviceManagementService.performUserAuthentication(userCredentials);
                            return performUserAuthentication;
                        }
                        throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                    }
                    throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                } catch (RemoteException e) {
                    Log.e(TAG, "Exception : [" + e.getLocalizedMessage() + "]");
                    throw new SharedDeviceException(ERROR_API_CALL);
                }
            } finally {
                if (this.mServiceConnection.mIsBound) {
                    releaseService();
                }
            }
        }
    }

    public boolean signOutUser(boolean userSwitch) throws SharedDeviceException {
        synchronized (this) {
            Log.i(TAG, "Executing signOutUser(" + userSwitch + ")...");
            try {
                try {
                    this.mServiceConnection = getServiceConnectionInstance();
                    bindToService();
                    if (this.mServiceConnection.isConnected()) {
                        ISharedDeviceManagementService sharedDeviceManagementService = this.mServiceConnection.getSharedDeviceManagementService();
                        if (sharedDeviceManagementService != null) {
                            // userSwitch is forwarded to the agent as is.
                            final boolean signOutUser = sharedDeviceManagementService.signOutUser(userSwitch);
                            return signOutUser;
                        }
                        throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                    }
                    throw new SharedDeviceException(ERROR_SERVICE_CONNECTION);
                } catch (RemoteException e) {
                    Log.e(TAG, "Exception : [" + e.getLocalizedMessage() + "]");
                    throw new SharedDeviceException(ERROR_API_CALL);
                }
            } finally {
                if (this.mServiceConnection.mIsBound) {
                    releaseService();
                }
            }
        }
    }

    private class SharedDeviceManagementServiceConnection implements ServiceConnection {
        private boolean mIsConnected;
        /**
         * Set by bindToService only after bindServiceAsUser accepts the request and never reset,
         * because the whole object is discarded on release.
         */
        private boolean mIsBound;
        private ISharedDeviceManagementService mSharedDeviceManagementService;

        private SharedDeviceManagementServiceConnection() {
            this.mIsConnected = false;
        }

        public ISharedDeviceManagementService getSharedDeviceManagementService() {
            return this.mSharedDeviceManagementService;
        }

        public boolean isConnected() {
            return this.mIsConnected;
        }

        /**
         * Runs on the application's main thread without taking the instance lock, so it can
         * release a caller that waits in bindToService while holding that lock. Because mLatch is
         * cleared afterwards, a later reconnection of the same binding restores the proxy and flag
         * but counts nothing down.
         */
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            this.mSharedDeviceManagementService = ISharedDeviceManagementService.Stub.asInterface(binder);
            this.mIsConnected = true;
            if (SharedDeviceManager.this.mLatch != null) {
                SharedDeviceManager.this.mLatch.countDown();
                SharedDeviceManager.this.mLatch = null;
            }
        }

        /**
         * Clears only the proxy and the flag; mIsBound stays true, so releaseService still unbinds
         * the binding.
         */
        public void onServiceDisconnected(ComponentName componentName) {
            this.mSharedDeviceManagementService = null;
            this.mIsConnected = false;
        }
    }
}
