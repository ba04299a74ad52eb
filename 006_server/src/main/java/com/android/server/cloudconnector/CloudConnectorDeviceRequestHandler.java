/*
 * Routes device requests from the cloud connector to remote listeners registered per target, and
 * answers the _list_apps_ target itself. Each listener is wrapped in a Receiver keyed by its
 * binder and linked to binder death, so it is dropped when its process dies. A request goes to
 * receivers whose target matches, in HashMap iteration order, and the answer of the first one
 * whose remote call does not throw is returned. Each receiver counts callbacks not yet finished;
 * the service-wide pending count is raised when that count leaves zero and lowered when it returns
 * to zero, through callbackFinished or on removal.
 */
package com.android.server.cloudconnector;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.server.cloudconnector.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class which manages device requests.
 */
public class CloudConnectorDeviceRequestHandler
        implements com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener {
    private static final String TAG = "CloudConnectorService-DeviceRequestHandler";
    public static final boolean D = false;
    
    private static final String TARGET_LIST_APPS = "_list_apps_";
    
    /**
     * Keyed by the listener's binder rather than the listener object, so a second registration of
     * the same listener finds the existing Receiver.
     */
    private final HashMap<Object, Receiver> receivers = new HashMap<Object, Receiver>();
    private final Object receiversLock = new Object();  // Lock for access to receivers field
    
    private CloudConnectorServiceImpl service;
    
    /**
     * Constructor for this helper class.
     */
    public CloudConnectorDeviceRequestHandler(CloudConnectorServiceImpl service) {
    	this.service = service;
    }
	
	/**
	 * Registers a device request listener.
	 * @param target Device request target.
	 * @param listener Listener implementation.
	 * <p>
	 * A listener is registered only once; registering an already
	 * registered listener again keeps its original target.
	 */
	public void registerListener(String target,
			IDeviceRequestListener listener) {
    	// getReceiver reads and writes the map without locking, so it must run while holding
    	// receiversLock.
    	synchronized (receiversLock) {
    		getReceiver(target, listener);
    	}
    }
	
	/**
	 * Removes a registered device request listener.
	 * @param listener Listener to unregister.
	 */
	public void unregisterListener(IDeviceRequestListener listener) {
		Receiver rec = null;
		synchronized (receiversLock) {
			IBinder binder = listener.asBinder();
            rec = receivers.get(binder);
		}
    	// Lookup and removal take the lock separately; unregisterListenerLocked only acts if the
    	// key is still in the map, so a concurrent removal such as binderDied does not unlink
    	// twice.
    	if (rec != null) {
    		unregisterListenerLocked(rec);
    	}
    }
	
	private void unregisterListenerLocked(Receiver r) {
		synchronized (receiversLock) {
			if (receivers.remove(r.mKey) != null) {
				// The death link is dropped only after a successful map removal, pairing with
				// linkToDeath in getReceiver.
				r.getListener().asBinder().unlinkToDeath(r, 0);
				synchronized (r) {
                    // Outstanding callbacks release the receiver's single share of the service
                    // count, whatever their number, and the count is zeroed so it is not released
                    // again.
                    if (r.mPendingBroadcasts > 0) {
                        service.decrementPendingBroadcasts();
                        r.mPendingBroadcasts = 0;
                    }
                }
			}
		}
	}
	
	private Receiver getReceiver(String target, IDeviceRequestListener listener) {
        IBinder binder = listener.asBinder();
        // A known binder returns its existing Receiver unchanged, so its target is not updated.
        Receiver r = receivers.get(binder);
        if (r == null) {
            r = new Receiver(target, listener);
            receivers.put(binder, r);
            try {
                r.getListener().asBinder().linkToDeath(r, 0);
            } catch (RemoteException ex) {
                Log.e(TAG, "linkToDeath failed:", ex);
                // If the listener's process is already gone, the entry is undone and null
                // returned; registerListener ignores this, so nothing stays registered.
                receivers.remove(binder);
                return null;
            }
        }
        return r;
    }
	
	/**
	 * Called when a listener is done with a request; lowers its pending count and, on reaching
	 * zero, the service count. Unknown listeners are ignored.
	 */
	public void callbackFinished(IDeviceRequestListener listener) {
    	IBinder binder = listener.asBinder();
    	Receiver receiver;
    	synchronized (receiversLock) {
    		receiver = receivers.get(binder);
    	}
    	if (receiver != null) {
            // The calling identity is cleared around the decrement so the service-side call runs
            // as this process rather than as the remote caller.
            synchronized (receiver) {
                // Our max pending broadcast count has been reduced
                // now that this receiver is finished.
            	long identity = Binder.clearCallingIdentity();
                receiver.decrementPendingBroadcastsLocked();
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
	
	/**
	 * Returns the first matching receiver's answer; null when nothing is registered, nothing
	 * matches or every matching call fails. Receivers whose call threw are unregistered
	 * afterwards.
	 */
	public String handleDeviceRequest(String target, byte[] request) {
		if(target.equals(TARGET_LIST_APPS))
			return AppUtils.generateAppsResponse(service.getContext());
		if (receivers.size() == 0)
			return null;
		ArrayList<Receiver> deadReceivers = null;
		synchronized (receiversLock) {
			for (Receiver r : receivers.values()) {
				if (!r.mTarget.equals(target))
					continue;
				// The remote call runs while holding receiversLock, so registration and
				// unregistration wait for it.
				boolean ok = r.sendBinaryDeviceRequestLocked(target, request);
				if (!ok) {
					if (deadReceivers == null)
						deadReceivers = new ArrayList<Receiver>();
					if (!deadReceivers.contains(r))
						deadReceivers.add(r);
				} else
					return r.mAnswer;
			}
			// Failed receivers are removed only after the loop, since removing inside the for-each
			// over values() would throw ConcurrentModificationException.
			if (deadReceivers != null) {
				for (Receiver r : deadReceivers) {
					unregisterListenerLocked(r);
				}
			}
		}
		return null;
	}

	/**
	 * Same routing as the binary variant, but calls the listener's text handler.
	 */
	public String handleDeviceRequest(String target, String request) {
		if(target.equals(TARGET_LIST_APPS))
			return AppUtils.generateAppsResponse(service.getContext());
		if (receivers.size() == 0)
			return null;
		ArrayList<Receiver> deadReceivers = null;
		synchronized (receiversLock) {
			for (Receiver r : receivers.values()) {
				if (!r.mTarget.equals(target))
					continue;
				boolean ok = r.sendDeviceRequestLocked(target, request);
				if (!ok) {
					if (deadReceivers == null)
						deadReceivers = new ArrayList<Receiver>();
					if (!deadReceivers.contains(r))
						deadReceivers.add(r);
				} else
					return r.mAnswer;
			}
			if (deadReceivers != null) {
				for (Receiver r : deadReceivers) {
					unregisterListenerLocked(r);
				}
			}
		}
		return null;
	}

	/**
	 * Wraps one listener with its target, its last answer and its count of unfinished callbacks;
	 * it is also its own death recipient.
	 */
	private final class Receiver implements IBinder.DeathRecipient {
        final IDeviceRequestListener mListener;
        final Object mKey;
        String mTarget;
        String mAnswer;	// Answer to be sent
        
        /**
         * Guarded by this Receiver's own monitor.
         */
        int mPendingBroadcasts;

        Receiver(String target, IDeviceRequestListener listener) {
        	mTarget = target;
            mListener = listener;
            mKey = listener.asBinder();
        }
        
        /**
         * Equality and hash follow the binder key, matching how the map identifies receivers.
         */
        @Override
        public boolean equals(Object otherObj) {
            if (otherObj instanceof Receiver) {
                return (mKey.equals(((Receiver)otherObj).mKey));
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mKey.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("Device Request Reciever[");
            s.append(Integer.toHexString(System.identityHashCode(this)));
            if (mTarget != null) s.append(" target");
            if (mListener != null) s.append(" listener");
            s.append("]");
            return s.toString();
        }

        public IDeviceRequestListener getListener() {
            if (mListener != null) {
                return mListener;
            }
            throw new IllegalStateException("Request for non-existent listener");
        }
        
        /**
         * Returns false only when the remote call throws RemoteException; mAnswer is cleared first
         * so a failed call leaves no stale answer.
         */
        public boolean sendBinaryDeviceRequestLocked(String target, byte[] request) {
        	if (mListener != null) {
                mAnswer = null;
                try {
                    // The pending count is raised only after the call returns, so each answered
                    // request counts as one callback until callbackFinished.
                    synchronized (this) {
                    	mAnswer = mListener.handleBinaryDeviceRequest(target, request);
                    	incrementPendingBroadcastsLocked();
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "RemoteException calling 'handleBinaryDeviceRequest' on " + this);
                    return false;
                }
            }
        	return true;
        }
        
        public boolean sendDeviceRequestLocked(String target, String request) {
        	if (mListener != null) {
                mAnswer = null;
            	try {
                    synchronized (this) {
                    	mAnswer = mListener.handleDeviceRequest(target, request);
                    	incrementPendingBroadcastsLocked();
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "RemoteException calling 'handleDeviceRequest' on " + this);
                    return false;
                }
            }
            return true;
        }

        /**
         * Runs when the listener's process dies: the receiver leaves the map and its pending share
         * is released; the second check only releases it if unregistering did not already.
         */
        public void binderDied() {
            synchronized (receiversLock) {
                unregisterListenerLocked(this);
            }
            synchronized (this) {
                if (mPendingBroadcasts > 0) {
                	service.decrementPendingBroadcasts();
                    mPendingBroadcasts = 0;
                }
            }
        }
        
        /**
         * Only the step from zero notifies the service: 0 to 1 raises the service count once, 1 to
         * 2 leaves it unchanged.
         */
        private void incrementPendingBroadcastsLocked() {
            int curPending = mPendingBroadcasts++;
            if (curPending == 0) {
            	service.incrementPendingBroadcasts();
            }
        }

        /**
         * Only reaching zero notifies the service: 2 to 1 changes nothing, 1 to 0 lowers the
         * service count.
         */
        private void decrementPendingBroadcastsLocked() {
            int curPending = --mPendingBroadcasts;
            if (curPending == 0) {
            	service.decrementPendingBroadcasts();
            }
        }
    }
}
