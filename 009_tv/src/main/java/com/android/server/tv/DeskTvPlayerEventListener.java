/*
 * Passes TV player events from OnTvPlayerEventListener on to remote ITvPlayerEventClient callbacks
 * registered by package name. One shared instance from getInstance holds the client map, which
 * setClient fills and releaseClient empties. Most callbacks walk the map, forward the same
 * arguments, drop a client whose call throws DeadObjectException through the iterator, and print
 * other RemoteExceptions. The remaining callbacks only log or do nothing, and every callback
 * returns false.
 */
package com.android.server.tv;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.ITvPlayerEventClient;
import com.mstar.android.tvapi.common.listener.OnTvPlayerEventListener;
import com.mstar.android.tvapi.common.vo.HbbtvEventInfo;

import java.util.HashMap;
import java.util.Iterator;

public class DeskTvPlayerEventListener implements OnTvPlayerEventListener
{
	/**
	 * Entries leave this map either through releaseClient or when a dispatch finds the remote
	 * process gone.
	 */
	private HashMap<String, ITvPlayerEventClient> clients = null;
	private static DeskTvPlayerEventListener tvEventListener = null;
	
	/**
	 * Public, so callers that bypass getInstance get an instance with its own empty map.
	 */
	public DeskTvPlayerEventListener() {
		this.clients = new HashMap<String, ITvPlayerEventClient>();
	}
	
	/**
	 * A second registration under the same package name replaces the first client.
	 */
	public void setClient(String pkgName, ITvPlayerEventClient client) {
		this.clients.put(pkgName, client);
	}

	public void releaseClient(String pkgName) {
		this.clients.remove(pkgName);
	}
	
	/**
	 * Created lazily on the first call and reused after; the check is not synchronized.
	 */
	public static DeskTvPlayerEventListener getInstance() {
		if (DeskTvPlayerEventListener.tvEventListener == null)
			DeskTvPlayerEventListener.tvEventListener = new DeskTvPlayerEventListener();
		return DeskTvPlayerEventListener.tvEventListener;
	}
	
	@Override
	public boolean onScreenSaverMode(int arg0, int arg1) {
		// clients is set in the constructor and never reassigned in the shown code, so this guard
		// does not trigger after construction.
		if (this.clients == null) return false;
		// Each client has its own try, so a RemoteException from one client does not skip the
		// others, and a client whose process has died is dropped. HashMap gives no fixed order.
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onScreenSaverMode(arg0, arg1);
			} catch (DeadObjectException e) {
				// Removing through the iterator rather than the map avoids
				// ConcurrentModificationException on the next it.next() call.
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onEpgUpdateList(int arg0, int arg1) {
		// EPG list updates are dropped here and reach no client.
		return false;
	}

	@Override
	public boolean onHbbtvUiEvent(int arg0, HbbtvEventInfo arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// The same HbbtvEventInfo object is handed to each client in turn.
				it.next().onHbbtvUiEvent(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPopupDialog(int arg0, int arg1, int arg2) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// All three arguments go to each client unchanged; a dead client is removed and
				// the loop continues with the rest.
				it.next().onPopupDialog(arg0, arg1, arg2);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackTime(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Playback-time updates use the same pattern, so a client that died earlier is
				// already absent from later notifications.
				it.next().onPvrNotifyPlaybackTime(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackSpeedChange(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyPlaybackSpeedChange(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordTime(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyRecordTime(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordSize(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Record-size updates follow the same per-client try, so one failing client does
				// not block the others.
				it.next().onPvrNotifyRecordSize(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordStop(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyRecordStop(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackStop(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyPlaybackStop(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackBegin(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyPlaybackBegin(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyTimeShiftOverwritesBefore(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Time-shift overwrite notices reach only clients still in the map after earlier
				// dead-object removals.
				it.next().onPvrNotifyTimeShiftOverwritesBefore(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyTimeShiftOverwritesAfter(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyTimeShiftOverwritesAfter(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyOverRun(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyOverRun(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyUsbRemoved(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Each client is told of the USB removal with both arguments unchanged.
				it.next().onPvrNotifyUsbRemoved(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyCiPlusProtection(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyCiPlusProtection(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyParentalControl(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyParentalControl(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyAlwaysTimeShiftProgramReady(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyAlwaysTimeShiftProgramReady(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyCiPlusRetentionLimitUpdate(int arg0, int arg1) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Forwards both arguments; ordinary RemoteExceptions leave the client registered
				// for the next event.
				it.next().onPvrNotifyCiPlusRetentionLimitUpdate(arg0, arg1);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onTvProgramInfoReady(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Program-info notices use the same dispatch and removal rules as the recording
				// callbacks.
				it.next().onTvProgramInfoReady(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyAlwaysTimeShiftProgramNotReady(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onPvrNotifyAlwaysTimeShiftProgramNotReady(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onSignalUnLock(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				// Forwards to the player-client interface only; DeskTvEventListener keeps its own
				// separate clients.
				it.next().onSignalUnLock(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onSignalLock(int arg0) {
		if (this.clients == null) return false;
		Iterator<ITvPlayerEventClient> it = this.clients.values().iterator();
		while (it.hasNext()) {
			try {
				it.next().onSignalLock(arg0);
			} catch (DeadObjectException e) {
				it.remove();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onEmerencyAlert(int arg0, int arg1, int arg2) {
		// This and the four 4k2k callbacks below only log their names and notify no client.
		Log.d("DeskTvPlayerEventListener","onEmerencyAlert");
		return false;
	}

	@Override
	public boolean onDtvPsipTsUpdate(int arg0, int arg1, int arg2) {
		Log.d("DeskTvPlayerEventListener","onDtvPsipTsUpdate");
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisablePip(int arg0, int arg1, int arg2) {
		Log.d("DeskTvPlayerEventListener","on4k2kHDMIDisablePip");
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisablePop(int arg0, int arg1, int arg2) {
		Log.d("DeskTvPlayerEventListener","on4k2kHDMIDisablePop");
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisableDualView(int arg0, int arg1, int arg2) {
		Log.d("DeskTvPlayerEventListener","on4k2kHDMIDisableDualView");
		return false;
	}

	@Override
	public boolean on4k2kHDMIDisableTravelingMode(int arg0, int arg1, int arg2) {
		Log.d("DeskTvPlayerEventListener","on4k2kHDMIDisableTravelingMode");
		return false;
	}

}
