/*
 * Relays TV player events from the middleware to ITvPlayerEventClient binders registered by
 * package name. One shared instance comes from getInstance, and setClient and releaseClient change
 * its client map. Each forwarding callback walks the current map values and calls the client
 * method of the same name with the same arguments. onEpgUpdateList and the emergency-alert, PSIP
 * and 4k2k callbacks reach no client; they only return false or log their own name.
 */
package com.android.server.tv;

import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.ITvPlayerEventClient;
import com.mstar.android.tvapi.common.listener.OnTvPlayerEventListener;
import com.mstar.android.tvapi.common.vo.HbbtvEventInfo;

import java.util.HashMap;

public class DeskTvPlayerEventListener implements OnTvPlayerEventListener
{
	/**
	 * Keyed by package name; it is assigned only in the constructor, so it exists for the life of
	 * the object and the null checks in the callbacks pass.
	 */
	private HashMap<String, ITvPlayerEventClient> clients = null;
	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static DeskTvPlayerEventListener tvEventListener = null;
	
	public DeskTvPlayerEventListener() {
		this.clients = new HashMap<String, ITvPlayerEventClient>();
	}
	
	/**
	 * Registering again under the same package name replaces the earlier client.
	 */
	public void setClient(String pkgName, ITvPlayerEventClient client) {
		this.clients.put(pkgName, client);
	}

	/**
	 * Unknown names leave the map unchanged.
	 */
	public void releaseClient(String pkgName) {
		this.clients.remove(pkgName);
	}
	
	/**
	 * Later calls return the object made by the first call, so registrations made through it are
	 * seen by every caller.
	 */
	public static DeskTvPlayerEventListener getInstance() {
		if (DeskTvPlayerEventListener.tvEventListener == null)
			DeskTvPlayerEventListener.tvEventListener = new DeskTvPlayerEventListener();
		return DeskTvPlayerEventListener.tvEventListener;
	}
	
	@Override
	public boolean onScreenSaverMode(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onScreenSaverMode(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onEpgUpdateList(int arg0, int arg1) {
		return false;
	}

	@Override
	public boolean onHbbtvUiEvent(int arg0, HbbtvEventInfo arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onHbbtvUiEvent(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPopupDialog(int arg0, int arg1, int arg2) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPopupDialog(arg0, arg1, arg2);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackTime(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyPlaybackTime(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackSpeedChange(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyPlaybackSpeedChange(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordTime(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyRecordTime(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordSize(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyRecordSize(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyRecordStop(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyRecordStop(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackStop(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyPlaybackStop(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyPlaybackBegin(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyPlaybackBegin(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyTimeShiftOverwritesBefore(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyTimeShiftOverwritesBefore(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyTimeShiftOverwritesAfter(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyTimeShiftOverwritesAfter(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyOverRun(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyOverRun(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyUsbRemoved(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyUsbRemoved(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyCiPlusProtection(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyCiPlusProtection(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyParentalControl(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyParentalControl(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyAlwaysTimeShiftProgramReady(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyAlwaysTimeShiftProgramReady(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyCiPlusRetentionLimitUpdate(int arg0, int arg1) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyCiPlusRetentionLimitUpdate(arg0, arg1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTvProgramInfoReady(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onTvProgramInfoReady(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onPvrNotifyAlwaysTimeShiftProgramNotReady(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onPvrNotifyAlwaysTimeShiftProgramNotReady(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onSignalUnLock(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onSignalUnLock(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onSignalLock(int arg0) {
		if (this.clients == null) return false;
		try {
			for (ITvPlayerEventClient client : this.clients.values()) {
				client.onSignalLock(arg0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onEmerencyAlert(int arg0, int arg1, int arg2) {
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
