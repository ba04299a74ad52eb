/*
 * Tracks client firmware-update listeners, keyed by each listener's binder, and forwards update
 * events to them. Each receiver counts the callbacks it has sent that the client has not yet
 * acknowledged. When a receiver's count goes from 0 to 1 it adds one to the service's
 * pending-broadcast counter, and when the count returns to 0 it removes that one. Once the
 * service's counter drops to 0, the service releases its wake lock. A receiver is dropped when a
 * callback throws RemoteException, after an error is reported, or when its client's binder dies.
 */
package com.android.server.firmwareupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.server.firmwareupdate.util.FirmwareUpdaterStatus;

import java.util.HashMap;

/**
 * Class that manages the registration and unregistration of 
 * {@link IFirmwareUpdateListener} instances. Thus it allows sending updates
 * to all the instances that are registered.
 * <p>
 * This class is thread-safe, so synchronize the acces to the receivers and
 * other operations that have to be atomic.
 * </p>
 */
public class FirmwareUpdateListenersHandler {

	private final static String TAG = "FirmwareUpdateListenersHandler";
	
	public static final boolean D = false;
	
	/* HashMap containing the registered FirmwareUpdateReceiver's and their keys. */
	private final HashMap<Object, FirmwareUpdateReceiver> receivers = new HashMap<Object, FirmwareUpdateReceiver>();
	/* Lock object to synchronize the needed actions. */
	private final Object receiversLock = new Object();

	/**
	 * Gets increment/decrementPendingBroadcasts calls. Each registered receiver accounts for at
	 * most one unit of the service's counter.
	 */
	private FirmwareUpdateServiceImpl service;

	public FirmwareUpdateListenersHandler(FirmwareUpdateServiceImpl service) {
		super();
		this.service = service;
	}
	
	/**
	 * Returns the receiver already stored for this listener's binder, or creates and links a new
	 * one. Returns null if linkToDeath fails, so callers get no receiver in that case.
	 */
	public FirmwareUpdateReceiver registerListener(IFirmwareUpdateListener listener) {
		
		synchronized (receiversLock) {
			// Get the firmware update receiver to register it
			FirmwareUpdateReceiver fwUpdateReceiver = getReceiver(listener);
			// Return the listener 
			return fwUpdateReceiver;
		}
		
	}
	
	/**
	 * The lookup and the removal take receiversLock separately. If another thread removes the
	 * receiver between them, the removal below finds nothing and does nothing.
	 */
	public void unregisterListener(IFirmwareUpdateListener listener) {
		
		FirmwareUpdateReceiver fwUpdateReceiver = null;
		
		synchronized (receiversLock) {
			// Get the listener binder to retrieve the receiver
			IBinder listenerBinder = listener.asBinder();
			fwUpdateReceiver = receivers.get(listenerBinder);
		
		}
		// If the receiver exists, unregister it
		if (fwUpdateReceiver != null) {
			unregisterListenerLocked(fwUpdateReceiver);
		}
	}
	
	/**
	 * Unregister an IFirmwareUpdateListener.
	 * 
	 * @param receiver {@link FirmwareUpdateReceiver} that the listener wants to
	 * be unregister
	 * 
	 * @throws NullPointerException if {@code receiver} is {@code null}.
	 */
	private void unregisterListenerLocked(FirmwareUpdateReceiver receiver) {
		
		synchronized (receiversLock) {
	        // remove returns null for a receiver that is already gone. This keeps unlinking and
	        // counter release to once per registration, even when this method is reached from both
	        // a failed send and binderDied.
	        if (receivers.remove(receiver.mKey) != null) {
	            receiver.getListener().asBinder().unlinkToDeath(receiver, 0);
	            synchronized (receiver) {
	            	// Drops this receiver's whole share at once, however many callbacks are
	            	// unacknowledged. For example, a count of 3 still decrements the service only
	            	// once.
	            	if (receiver.mPendingBroadcasts > 0) {
	            		service.decrementPendingBroadcasts();
	                	receiver.mPendingBroadcasts = 0;
	            	}
	            }
	        } 
		}
	}
	
    /**
     * Callers must hold receiversLock. Keying by the binder makes two proxies of the same remote
     * listener map to one receiver.
     */
    private FirmwareUpdateReceiver getReceiver(IFirmwareUpdateListener listener) {
    	
    	IBinder listenerBinder = listener.asBinder();
        FirmwareUpdateReceiver receiver = receivers.get(listenerBinder);
        if (receiver == null) {
            receiver = new FirmwareUpdateReceiver(listener);
            receivers.put(listenerBinder, receiver);
            try {
                receiver.getListener().asBinder().linkToDeath(receiver, 0);
            } catch (RemoteException e) {
            	Log.e(TAG, "linkToDeath failed:", e);
                // Undoes the put so that the map holds only receivers with a working death link.
                receivers.remove(listenerBinder);
                return null;
            }
        }
        return receiver;
    }

    /**
     * Takes only the receiver's monitor, not receiversLock, so an acknowledgement does not wait on
     * a send in progress. A listener that is no longer registered is ignored.
     */
    public void callbackFinished(IFirmwareUpdateListener listener) {
    	
    	IBinder listenerBinder = listener.asBinder();
        FirmwareUpdateReceiver receiver;
        synchronized (receiversLock) {
            receiver = receivers.get(listenerBinder);
        }
        
        if (receiver != null) {
        	synchronized (receiver) {
                // Clears the client's identity so that any wake lock release done by the service
                // runs as this process, not as the calling client.
                long identity = Binder.clearCallingIdentity();
                
                receiver.decrementPendingBroadcastsLocked();
                
                Binder.restoreCallingIdentity(identity);
        	}
        }
     
    }
    
    
    /**
     * Its equality and hash use only mKey, so receivers for the same binder compare equal.
     */
    public class FirmwareUpdateReceiver implements IBinder.DeathRecipient {
        final IFirmwareUpdateListener mListener;
        /**
         * Number of callbacks sent but not yet acknowledged through callbackFinished. It is read
         * and written under this receiver's monitor.
         */
        int mPendingBroadcasts;

        final Object mKey;
                
        FirmwareUpdateReceiver(IFirmwareUpdateListener listener) {
            this.mListener = listener;
            this.mKey = listener.asBinder();
        }

        @Override
        public boolean equals(Object otherObj) {
            if (otherObj instanceof FirmwareUpdateReceiver) {
                return mKey.equals(((FirmwareUpdateReceiver) otherObj).mKey);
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
            s.append("Firmware update reciever[");
            s.append(Integer.toHexString(System.identityHashCode(this)));
            if (mListener != null) {
                s.append(" listener");
            }
            s.append("]");
            return s.toString();
        }
        
        /**
         * Each event method follows the same pattern: send while holding receiversLock, then
         * unregister if the send reports failure. The lock order, receiversLock then the receiver
         * monitor, matches unregisterListenerLocked.
         */
        public void copyStarted() {
        	
        	synchronized (receiversLock) {
	            if ( !sendCopyStartedLocked()) {
	                unregisterListenerLocked(this);
	            }
        	}
       
        }
        
        public void copyFinished() {
        	
        	synchronized (receiversLock) {
        		if ( !sendCopyFinishedLocked()) {
        			unregisterListenerLocked(this);
        		}
        	}
        	
        }
        
        public void verifyStarted() {
        	
        	synchronized (receiversLock) {
        		if ( !sendVerifyStartedLocked()) {
        			unregisterListenerLocked(this);
        		}
        	}
        	
        }
        
        public void verifyProgress(int progress) {
        	
        	synchronized (receiversLock) {
        		if ( !sendVerifyProgressLocked(progress)) {
        			unregisterListenerLocked(this);
        		}
        	}
        	
        }
        
        public void verifyFinished() {

        	synchronized (receiversLock) {
        		if ( !sendVerifyFinishedLocked()) {
        			unregisterListenerLocked(this);
        		}
        	}

        }
        
        public void updateStarted() {
        	
        	synchronized (receiversLock) {
        		if ( !sendUpdateStartedLocked()) {
        			unregisterListenerLocked(this);
        		}
        	}

        }
        
        /**
         * The receiver is unregistered whether or not the error reached the client. After this,
         * callbackFinished for this listener finds no receiver, and its counter share is already
         * released.
         */
        public void onError(String reason) {
        	
        	synchronized (receiversLock) {
        		if ( !sendOnErrorLocked(reason)) {
        			unregisterListenerLocked(this);
        		} else {
					unregisterListenerLocked(this);
				}
        	}

        }
        
        /**
         * Status of an A/B update (a {@link FirmwareUpdaterStatus} index): an error is reported as
         * one, an applied update as started, since it takes effect on reboot.
         */
        public void statusUpdate(int status, String details) {
        	if (status == FirmwareUpdaterStatus.ERROR.getIndex()) {
        		onError(details);
        	} else if (status == FirmwareUpdaterStatus.REBOOT_REQUIRED.getIndex()
        			|| status == FirmwareUpdaterStatus.SLOT_SWITCH_REQUIRED.getIndex()) {
        		// Any status other than these three sends nothing to the listener.
        		updateStarted();
        	}
        }
        
        /** Progress of an A/B update, in percent. */
        public void onProgress(int progress) {
        	verifyProgress(progress);
        }
        
        /**
         * The constructor already calls asBinder on the listener, so a null listener fails there
         * before this check is reached.
         */
        public IFirmwareUpdateListener getListener() {
        	
        	if (mListener != null) {
        		return mListener;
        	} else {
        		throw new IllegalStateException("Request for non-existent listener");
        	}
        	
        }
        
        /**
         * The counter is incremented only after the remote call returns. A failed call adds
         * nothing, and returning false makes the caller unregister. With a null listener, the
         * method sends nothing and reports success.
         */
        private boolean sendCopyStartedLocked() {

        	if (mListener != null) {
				try {
					synchronized (this) {
						mListener.updatePackageCopyStarted();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'copyStarted' on "
							+ this);
					return false;
				}
			}
			return true;

		}

		private boolean sendCopyFinishedLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.updatePackageCopyFinished();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'copyFinished' on "
							+ this);
					return false;
				}
			}
			return true;
		}

		private boolean sendVerifyStartedLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.verifyStarted();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'verifyStarted' on "
							+ this);
					return false;
				}
			}
			return true;
		}

		private boolean sendVerifyProgressLocked(int progress) {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.verifyProgress(progress);
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'onVerifyProgress' on "
							+ this);
					return false;
				}
			}
			return true;
		}

		private boolean sendVerifyFinishedLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.verifyFinished();
						incrementPendingBroadcastsLocked();
					
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'verifyFinished' on "
							+ this);
					return false;
				}
			}
			return true;
		}

		private boolean sendUpdateStartedLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.updateStarted();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'updateStarted' on "
							+ this);
					return false;
				}
			}
			return true;
		}

		private boolean sendOnErrorLocked(String error) {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.onError(error);
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					Log.w(TAG, "RemoteException calling 'onError' on " + this);
					return false;
				}
			}
			return true;
		}

		/**
		 * Runs on a binder thread when the client process dies. It removes the receiver and makes
		 * sure none of its unacknowledged callbacks keep the service's count raised.
		 */
		@Override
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
         * Only the transition from 0 to 1 touches the service. For example, three sends move the
         * count 0→1 (service incremented), then 1→2 and 2→3 (no service call).
         */
        private void incrementPendingBroadcastsLocked() {
            if (mPendingBroadcasts++ == 0) {
                service.incrementPendingBroadcasts();
            }
        }
        
        /**
         * Only the transition back to 0 touches the service. Continuing the example, three
         * acknowledgements move the count 3→2, 2→1, then 1→0, and the service is decremented once.
         */
        private void decrementPendingBroadcastsLocked() {
            if (--mPendingBroadcasts == 0) {
                service.decrementPendingBroadcasts();
            }
        }
        
    }
}
