/*
 * Keeps a registry of remote event listeners keyed by their binder and forwards connection and
 * data point events from the connector core to each of them. Registration links a Receiver to the
 * listener's binder death so a dead client is dropped. Any send that raises RemoteException also
 * removes that receiver, after the loop finishes. Each Receiver counts callbacks it has sent that
 * the client has not yet acknowledged through callbackFinished, and it notifies the owning service
 * only when that count moves between zero and nonzero. Map access goes through receiversLock, and
 * each receiver's count is guarded by the Receiver itself.
 */
package com.android.server.cloudconnector;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.events.RCIEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudConnectorEventsHandler implements EventsListener {

	/**
	 * Keyed by the listener's IBinder rather than the proxy object, so repeated registrations of
	 * the same remote listener map to one Receiver.
	 */
	private final HashMap<Object, Receiver> receivers = new HashMap<Object, Receiver>();
	private final Object receiversLock = new Object();

	private static final String TAG = "CloudConnectorService-EventsHandler";

	public static final boolean D = false;

	/**
	 * Owner of the pending-broadcast counter. It is raised once per receiver with unacknowledged
	 * callbacks and lowered when that receiver's count returns to zero or the receiver is removed.
	 */
	private CloudConnectorServiceImpl service;

	public CloudConnectorEventsHandler(CloudConnectorServiceImpl service) {
		this.service = service;
	}

	/**
	 * Registering a binder that is already known reuses the existing Receiver, so duplicates are
	 * harmless. If linking to death fails, the listener stays unregistered and only a log entry
	 * records it.
	 */
	public void registerListener(ICloudConnectorEventListener listener) {
		synchronized (receiversLock) {
			getReceiver(listener);
		}
	}

	/**
	 * The lookup and the removal take the lock separately. The removal checks the map result, so
	 * if another thread or a binder death removed the receiver in between, this call does nothing
	 * further.
	 */
	public void unregisterListener(ICloudConnectorEventListener listener) {
		Receiver receiver = null;
		synchronized (receiversLock) {
			IBinder binder = listener.asBinder();
			receiver = receivers.get(binder);
		}

		if (receiver != null) {
			unregisterListenerLocked(receiver);
		}
	}

	/**
	 * Callers may already hold receiversLock; Java monitors are reentrant, so the nested acquire
	 * does not block. Unlinking and clearing the pending count happen only when this call actually
	 * removed the entry, which keeps the service counter from being lowered twice for one
	 * receiver.
	 */
	private void unregisterListenerLocked(Receiver eventReceiver) {
		synchronized (receiversLock) {
			if (receivers.remove(eventReceiver.mKey) != null) {
				eventReceiver.getListener().asBinder()
						.unlinkToDeath(eventReceiver, 0);
				synchronized (eventReceiver) {
					if (eventReceiver.mPendingBroadcasts > 0) {
						service.decrementPendingBroadcasts();
						eventReceiver.mPendingBroadcasts = 0;
					}
				}
			}
		}
	}

	/**
	 * Must be called with receiversLock held. The entry is inserted before linkToDeath and taken
	 * out again if linking fails, so a listener whose process is already gone does not stay in the
	 * map.
	 */
	private Receiver getReceiver(ICloudConnectorEventListener listener) {
		IBinder binder = listener.asBinder();
		Receiver eventReceiver = receivers.get(binder);
		if (eventReceiver == null) {
			eventReceiver = new Receiver(listener);
			receivers.put(binder, eventReceiver);
			try {
				eventReceiver.getListener().asBinder()
						.linkToDeath(eventReceiver, 0);
			} catch (RemoteException e) {
				Log.e("CloudConnectorService-EventsHandler", "linkToDeath failed:", e);
				receivers.remove(binder);
				return null;
			}
		}
		return eventReceiver;
	}

	/**
	 * Called by a client once it has handled one callback. The calling identity is cleared so the
	 * service counter is changed under this process's identity rather than the client's. A binder
	 * that is not registered is ignored.
	 */
	public void callbackFinished(ICloudConnectorEventListener l) {
		IBinder binder = l.asBinder();
		Receiver receiver;
		synchronized (receiversLock) {
			receiver = receivers.get(binder);
		}
		if (receiver != null) {
			synchronized (receiver) {
				long identity = Binder.clearCallingIdentity();
				receiver.decrementPendingBroadcastsLocked();
				Binder.restoreCallingIdentity(identity);
			}
		}
	}

	/**
	 * Event type 1 maps to connected, 2 to disconnected, and 3 to connectionError with the event's
	 * log string; any other type sends nothing.
	 */
	@Override
	public void notifyConnectionEvent(ConnectionEvent event) {
		boolean receiverDead;

		if (receivers.size() == 0) {
			return;
		}

		ArrayList<Receiver> broadcastList = null;
		synchronized (receiversLock) {
			for (Receiver receiver : receivers.values()) {
				receiverDead = false;

				switch (event.getConnectionEventType()) {
				case 1:
					if (!receiver.sendConnectedEventLocked()) {
						receiverDead = true;
					}
					break;
				case 2:
					if (!receiver.sendDisconnectedEventLocked()) {
						receiverDead = true;
					}
					break;
				case 3:
					// Type 3 events must be ConnectionErrorEvent instances; any other class here
					// would throw ClassCastException.
					ConnectionEvent.ConnectionErrorEvent connectionError = (ConnectionEvent.ConnectionErrorEvent) (Object) event;
					if (!receiver.sendConnectionErrorEventLocked(connectionError.getEventLogString())) {
						receiverDead = true;
					}
					break;
				}

				// Failed receivers are collected and removed after the loop, because removing from
				// the HashMap while iterating its values would throw
				// ConcurrentModificationException. The contains check keeps a receiver from being
				// queued twice.
				if (receiverDead) {
					if (broadcastList == null) {
						broadcastList = new ArrayList<Receiver>();
					}
					if (!broadcastList.contains(receiver)) {
						broadcastList.add(receiver);
					}
				}
			}
			if (broadcastList != null) {
				for (Receiver receiver : broadcastList) {
					unregisterListenerLocked(receiver);
				}
			}
		}
	}

	@Override
	public void notifyDataPushEvent(DataPushEvent event) {
	}

	/**
	 * Status 0 sends the success callback, and every other status sends the error callback
	 * carrying the event's log string. Dead receivers are dropped the same way as in
	 * notifyConnectionEvent.
	 */
	@Override
	public void notifyDataPointEvent(DataPointEvent event) {
		boolean receiverDead;

		if (receivers.size() == 0) {
			return;
		}

		ArrayList<Receiver> broadcastList = null;
		synchronized (receiversLock) {
			for (Receiver receiver : receivers.values()) {
				receiverDead = false;

				switch (event.getStatus()) {
				case 0:
					if (!receiver.sendDatapointSuccessEventLocked()) {
						receiverDead = true;
					}
					break;
				default:
					if (!receiver.sendDatapointErrorEventLocked(event.getEventLogString())) {
						receiverDead = true;
					}
					break;
				}

				if (receiverDead) {
					if (broadcastList == null) {
						broadcastList = new ArrayList<Receiver>();
					}
					if (!broadcastList.contains(receiver)) {
						broadcastList.add(receiver);
					}
				}
			}
			if (broadcastList != null) {
				for (Receiver receiver : broadcastList) {
					unregisterListenerLocked(receiver);
				}
			}
		}
	}

	@Override
	public void notifyFileSystemEvent(FileSystemEvent event) {
	}

	@Override
	public void notifyRCIEvent(RCIEvent event) {
	}

	@Override
	public void notifyFirmwareEvent(FirmwareEvent event) {
	}

	/**
	 * Equality and hashing use the binder key, so two Receivers wrapping proxies for the same
	 * remote object compare equal.
	 */
	private final class Receiver implements IBinder.DeathRecipient {
		final ICloudConnectorEventListener mListener;
		final Object mKey;
		/**
		 * Number of callbacks sent to this listener and not yet acknowledged; it is changed only
		 * while holding this Receiver's monitor.
		 */
		int mPendingBroadcasts;

		Receiver(ICloudConnectorEventListener listener) {
			mListener = listener;
			mKey = listener.asBinder();
		}

		@Override
		public boolean equals(Object otherObj) {
			if (otherObj instanceof Receiver) {
				return mKey.equals(((Receiver) otherObj).mKey);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mKey.hashCode();
		}

		public String toString() {
			StringBuilder s = new StringBuilder();
			s.append("Event Reciever[");
			s.append(Integer.toHexString(System.identityHashCode(this)));
			if (mListener != null) {
				s.append(" listener");
			}
			s.append("]");
			return s.toString();
		}

		public ICloudConnectorEventListener getListener() {
			if (mListener != null) {
				return mListener;
			}
			throw new IllegalStateException("Request for non-existent listener");
		}

		/**
		 * Each send helper returns false only when the remote call throws RemoteException. The
		 * pending count is raised only after the call has returned, so a failed send is not
		 * counted.
		 */
		public boolean sendConnectedEventLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.connected();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					// The death recipient will take care of this
					Log.w("CloudConnectorService-EventsHandler", "RemoteException calling 'connected' on " + this);
					return false;
				}
			}
			return true;
		}

		public boolean sendDisconnectedEventLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.disconnected();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					// The death recipient will take care of this
					Log.w("CloudConnectorService-EventsHandler", "RemoteException calling 'disconnected' on " + this);
					return false;
				}
			}
			return true;
		}

		public boolean sendConnectionErrorEventLocked(String error) {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.connectionError(error);
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					// The death recipient will take care of this
					Log.w("CloudConnectorService-EventsHandler", "RemoteException calling 'connectionError' on " + this);
					return false;
				}
			}
			return true;
		}

		public boolean sendDatapointSuccessEventLocked() {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.sendDataPointsSuccess();
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					// The death recipient will take care of this
					Log.w("CloudConnectorService-EventsHandler", "RemoteException calling 'sendDataPointsSuccess' on " + this);
					return false;
				}
			}
			return true;
		}

		public boolean sendDatapointErrorEventLocked(String error) {
			if (mListener != null) {
				try {
					synchronized (this) {
						mListener.sendDataPointsError(error);
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					// The death recipient will take care of this
					Log.w("CloudConnectorService-EventsHandler", "RemoteException calling 'sendDataPointsError' on " + this);
					return false;
				}
			}
			return true;
		}

		/**
		 * Removal under receiversLock already clears the count when this call removed the entry.
		 * The second check lowers the service counter only if a nonzero count remains after that.
		 */
		public void binderDied() {
			synchronized (receiversLock) {
				CloudConnectorEventsHandler.this.unregisterListenerLocked(this);
			}
			synchronized (this) {
				if (mPendingBroadcasts > 0) {
					CloudConnectorEventsHandler.this.service.decrementPendingBroadcasts();
					mPendingBroadcasts = 0;
				}
			}
		}

		/**
		 * Only the move away from zero notifies the service. Sending three callbacks raises the
		 * count 0→1→2→3 but calls incrementPendingBroadcasts once.
		 */
		private void incrementPendingBroadcastsLocked() {
			if (mPendingBroadcasts++ == 0) {
				CloudConnectorEventsHandler.this.service.incrementPendingBroadcasts();
			}
		}

		/**
		 * Mirrors the increment. Acknowledging those three callbacks takes the count 3→2→1→0 and
		 * calls decrementPendingBroadcasts only on reaching zero.
		 */
		private void decrementPendingBroadcastsLocked() {
			if (--mPendingBroadcasts == 0) {
				CloudConnectorEventsHandler.this.service.decrementPendingBroadcasts();
			}
		}
	}
}
