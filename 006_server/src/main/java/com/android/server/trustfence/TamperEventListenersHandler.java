/*
 * Tracks remote tamper-event listeners and holds a partial wake lock while any delivered event is
 * still unacknowledged. Listeners are keyed by their IBinder and wrapped in a death-linked
 * receiver. notifyListeners sends an event to every receiver, and each successful send raises that
 * receiver's pending count. callbackFinished lowers it again. A handler-wide count of receivers
 * with pending events acquires the wake lock on its first increment and releases it when it
 * returns to zero. Listeners whose delivery fails or whose process dies are unregistered and their
 * pending count is dropped.
 */
package com.android.server.trustfence;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class TamperEventListenersHandler {

  public static final boolean D = false;

  private static final String TAG = TamperEventListenersHandler.class.getSimpleName();

  private static final String WAKELOCK_KEY = TAG;

  /**
   * Keyed by the listener's IBinder, so registering the same remote object twice reuses one
   * receiver; guarded by receiversLock.
   */
  private final HashMap<Object, TamperEventReceiver> receiversMap = new HashMap<>();

  private final Object receiversLock = new Object();

  private final PowerManager.WakeLock wakeLock; // held while there are pending broadcasts

  /**
   * Counts receivers with at least one unacknowledged event, not events themselves; guarded by the
   * wakeLock monitor.
   */
  private int pendingBroadcasts = 0;

  public TamperEventListenersHandler(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
  }

  public void registerListener(ITamperEventListener listener) {
    synchronized (receiversLock) {
      // Creates and death-links a receiver only when none exists; a duplicate registration finds
      // the existing one and changes nothing. A null result means linkToDeath failed and nothing
      // was kept.
      TamperEventReceiver receiver = getReceiver(listener);
      if (receiver == null) {
        return;
      }
    }
  }

  public void removeListener(ITamperEventListener listener) {
    TamperEventReceiver receiver = null;
    synchronized (receiversLock) {
      IBinder binder = listener.asBinder();
      receiver = receiversMap.get(binder);
    }
    if (receiver != null) {
      // Takes receiversLock itself, so calling it after the lookup block is released does not nest
      // the lock.
      unregisterListenerLocked(receiver);
    }
  }

  public void callbackFinished(ITamperEventListener listener) {
    TamperEventReceiver receiver = null;
    synchronized (receiversLock) {
      IBinder binder = listener.asBinder();
      receiver = receiversMap.get(binder);
    }
    if (receiver != null) {
      // The receiver's monitor guards mPendingBroadcasts; sendEventTriggeredLocked holds the same
      // monitor while incrementing.
      synchronized (receiver) {
        // Runs any wake lock release under the service's own identity instead of the binder
        // caller's.
        long identity = Binder.clearCallingIdentity();
        receiver.decrementPendingBroadcastsLocked();
        Binder.restoreCallingIdentity(identity);
      }
    }
  }

  public void notifyListeners(int interfaceIndex) {
    synchronized (receiversLock) {
      // Iterates a copy because a failed send unregisters that receiver and removes it from the
      // map during the loop; receiversLock is reentrant for the nested blocks.
      for (TamperEventReceiver receiver : new ArrayList<>(receiversMap.values())) {
        receiver.eventTriggered(interfaceIndex);
      }
    }
  }

  public boolean isListenersListEmpty() {
    return receiversMap.isEmpty();
  }

  private void unregisterListenerLocked(TamperEventReceiver receiver) {
    synchronized (receiversLock) {
      // Only the call that actually removes the entry unlinks and settles the counts, so a
      // repeated removal is a no-op.
      if (receiversMap.remove(receiver.mKey) != null) {
        (receiver.getListener().asBinder()).unlinkToDeath(receiver, 0);
        synchronized (receiver) {
          // Events this listener never acknowledged are dropped at once: one handler-level
          // decrement matches the single increment made when this receiver's count went from 0 to
          // 1.
          if (receiver.mPendingBroadcasts > 0) {
            decrementPendingBroadcasts();
            receiver.mPendingBroadcasts = 0;
          }
        }
      }
    }
  }

  private TamperEventReceiver getReceiver(ITamperEventListener listener) {
    IBinder binder = listener.asBinder();
    TamperEventReceiver receiver = receiversMap.get(binder);
    if (receiver == null) {
      receiver = new TamperEventReceiver(listener);
      receiversMap.put(binder, receiver);
      try {
        (receiver.getListener().asBinder()).linkToDeath(receiver, 0);
      } catch (RemoteException e) {
        Log.e(TAG, "linkToDeath failed:", e);
        // The receiver is dropped again so a listener that could not be death-linked is never
        // notified.
        receiversMap.remove(binder);
        return null;
      }
    }
    return receiver;
  }

  private void incrementPendingBroadcasts() {
    synchronized (wakeLock) {
      // Post-increment test: only the 0 to 1 transition acquires, e.g. two receivers going pending
      // raise the count to 2 with one acquire.
      if (pendingBroadcasts++ == 0) {
        long ident = Binder.clearCallingIdentity();
        try {
          wakeLock.acquire();
        } catch (Exception ex) {
          Log.e(TAG, "exception in acquireWakeLock()", ex);
        } finally {
          Binder.restoreCallingIdentity(ident);
        }
      }
    }
  }

  private void decrementPendingBroadcasts() {
    synchronized (wakeLock) {
      // Pre-decrement test: only the drop to 0 releases. With the count at 2, the first finished
      // receiver leaves 1 and the lock stays held.
      if (--pendingBroadcasts == 0) {
        long ident = Binder.clearCallingIdentity();
        try {
          if (wakeLock.isHeld()) {
            wakeLock.release();
          }
        } catch (Exception ex) {
          Log.e(TAG, "exception in releaseWakeLock()", ex);
        } finally {
          Binder.restoreCallingIdentity(ident);
        }
      }
    }
  }

  private class TamperEventReceiver implements IBinder.DeathRecipient {

    final ITamperEventListener mListener;
    final Object mKey;
    /**
     * Events sent to this listener but not yet acknowledged through callbackFinished; guarded by
     * this receiver's monitor.
     */
    int mPendingBroadcasts;

    TamperEventReceiver(ITamperEventListener listener) {
      this.mListener = listener;
      this.mKey = listener.asBinder();
    }

    @Override
    public boolean equals(Object otherObj) {
      if (otherObj instanceof TamperEventReceiver) {
        return mKey.equals(((TamperEventReceiver) otherObj).mKey);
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
      s.append("Tamper event receiver[");
      s.append(Integer.toHexString(System.identityHashCode(this)));
      if (mListener != null) {
        s.append(" listener");
      }
      s.append("]");
      return s.toString();
    }

    public void eventTriggered(int interfaceIndex) {
      synchronized (receiversLock) {
        // A RemoteException from delivery removes this receiver.
        if (!sendEventTriggeredLocked(interfaceIndex)) {
          unregisterListenerLocked(this);
        }
      }
    }

    public ITamperEventListener getListener() {
      if (mListener != null) {
        return mListener;
      }
      throw new IllegalStateException("Request for non-existent listener");
    }

    private boolean sendEventTriggeredLocked(int interfaceIndex) {
      //Check listener exists
      if (mListener != null) {
        try {
          synchronized (this) {
            mListener.eventTriggered(interfaceIndex);
            // Counted only after the remote call returns normally, so a failed delivery never
            // holds the wake lock.
            incrementPendingBroadcastsLocked();
          }
        } catch (RemoteException e) {
          Log.w(TAG,
              new StringBuilder().append("RemoteException calling 'eventTriggered' on ").append(this).toString());
          return false;
        }
      }
      return true;
    }

    @Override
    public void binderDied() {
      synchronized (receiversLock) {
        unregisterListenerLocked(this);
      }
      synchronized (this) {
        if (mPendingBroadcasts > 0) {
          decrementPendingBroadcasts();
          mPendingBroadcasts = 0;
        }
      }
    }

    private void incrementPendingBroadcastsLocked() {
      // Only this receiver's first pending event raises the handler count. Three events give
      // mPendingBroadcasts 3 but add one handler count, and three callbacks are needed to remove
      // it.
      if (mPendingBroadcasts++ == 0) {
        incrementPendingBroadcasts();
      }
    }

    private void decrementPendingBroadcastsLocked() {
      if (--mPendingBroadcasts == 0) {
        decrementPendingBroadcasts();
      }
    }
  }
}
