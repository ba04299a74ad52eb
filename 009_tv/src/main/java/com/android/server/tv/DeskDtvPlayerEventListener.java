/*
 * Fans out DTV player events to every remote client registered under a service name. The native
 * DTV layer calls one of the OnDtvPlayerEventListener methods, and each one logs the event, walks
 * the shared client map and calls the same-named method on each IDtvPlayerEventClient with the
 * arguments unchanged. Clients join through setClient and leave through releaseClient, or are
 * dropped when a call reports that their process is dead. A client only receives events raised
 * after it was added. getInstance supplies the shared object whose map the callbacks read, and
 * every callback returns true whenever that map is non-null.
 */
package com.android.server.tv;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.IDtvPlayerEventClient;
import com.mstar.android.tvapi.dtv.listener.OnDtvPlayerEventListener;
import com.mstar.android.tvapi.dtv.vo.DtvEventScan;

import java.util.HashMap;
import java.util.Iterator;

public class DeskDtvPlayerEventListener implements OnDtvPlayerEventListener {
    /**
     * Receivers keyed by service name. Because this is a HashMap there is at most one client per
     * name, and delivery order across names is not fixed. An entry leaves only through
     * releaseClient or when a call on it throws DeadObjectException.
     */
    private HashMap<String, IDtvPlayerEventClient> clients = new HashMap<String, IDtvPlayerEventClient>();
    
    public void setClient(String servicename, IDtvPlayerEventClient client) {
        // put replaces any client already stored under the same name, so registering a service
        // again swaps in the new binder rather than adding a second receiver that would get each
        // event twice.
        clients.put(servicename, client);
    }
    
    public void releaseClient(String servicename) {
        // Removing a name that was never registered, or was already dropped as dead, leaves the
        // map unchanged.
        clients.remove(servicename);
    }
    
    /**
     * Holds the object handed out by getInstance; it stays null until the first request.
     */
    private static DeskDtvPlayerEventListener dtvEventListener = null;

    /**
     * The constructor is public, so an instance built directly gets its own empty map, and clients
     * registered on it are not reached through getInstance.
     */
    public DeskDtvPlayerEventListener() {
        super();
    }


    public static DeskDtvPlayerEventListener getInstance() {
        // Lazy creation: the first caller builds the instance and later callers get the same
        // object, so all setClient and releaseClient calls made through getInstance share one
        // client map.
        if (dtvEventListener == null) {
            dtvEventListener = new DeskDtvPlayerEventListener();
        }
        return dtvEventListener;
    }

    /**
     * Forwards what to each registered client and returns true whenever the map exists, including
     * when it is empty or a client threw.
     */
    public boolean onDtvChannelNameReady(int what)
    {
        Log.d("TvApp", "onDtvChannelNameReady");
        if(clients != null) {
            // Each client has its own try, so a RemoteException from one client does not skip the
            // others, and a client whose process has died is dropped.
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            // Example: with three clients where the second one's process has died, the first
            // receives the event, the second is removed from the map, and the third still receives
            // it. The method then returns true, and the map holds two entries for the next event.
            while (it.hasNext()) {
                try {
                    it.next().onDtvChannelNameReady(what);
                } catch (DeadObjectException e) {
                    // Removing through the iterator rather than through the map keeps the loop
                    // valid. Calling clients.remove here would make the following it.next() throw
                    // ConcurrentModificationException.
                    it.remove();
                } catch (RemoteException e) {
                    // Any other remote failure leaves the client registered, so it is called again
                    // on the next event.
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        // The result does not report how many clients were reached or whether any call failed.
        return true;
    }


    /**
     * The same DtvEventScan object is handed to each client in turn; this method neither reads nor
     * changes the scan data.
     */
    public boolean onDtvAutoTuningScanInfo(int what, DtvEventScan extra)
    {
        // The log line is written before any client is called, so it appears even when no client
        // is registered.
        Log.d("TvApp", "onDtvAutoTuningScanInfo");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onDtvAutoTuningScanInfo(what, extra);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }


    /**
     * Same delivery and return rules as onDtvChannelNameReady: true unless the map is null.
     */
    public boolean onDtvProgramInfoReady(int what)
    {
        Log.d("TvApp", "onDtvProgramInfoReady");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onDtvProgramInfoReady(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * From here on, the log message also names this class. The loop, the removal of dead clients
     * and the return rule are the same as in the handlers above.
     */
    public boolean onCiLoadCredentialFail(int what) {
        Log.d("TvApp", "onCiLoadCredentialFail in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onCiLoadCredentialFail(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Both ints reach each client unchanged; nothing here inspects them or chooses recipients by
     * their value.
     */
    public boolean onEpgTimerSimulcast(int what, int arg1) {
        Log.d("TvApp", "onEpgTimerSimulcast in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onEpgTimerSimulcast(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * The boolean mode flag is forwarded as received, so turning the mode on and off arrive
     * through this same method.
     */
    public boolean onHbbtvStatusMode(int what, boolean arg1) {
        Log.d("TvApp", "onHbbtvStatusMode in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onHbbtvStatusMode(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Same two-int forwarding as onEpgTimerSimulcast; no client is skipped based on the event
     * values.
     */
    public boolean onMheg5StatusMode(int what, int arg1) {
        Log.d("TvApp", "onMheg5StatusMode in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onMheg5StatusMode(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * what and arg1 go to each client unchanged; the result is true even when every client threw.
     */
    public boolean onMheg5ReturnKey(int what, int arg1) {
        Log.d("TvApp", "onMheg5ReturnKey in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onMheg5ReturnKey(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * All three ints go to each client unchanged.
     */
    public boolean onOadHandler(int what, int arg1, int arg2) {
        Log.d("TvApp", "onOadHandler in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onOadHandler(what, arg1, arg2);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Forwards what and arg1 to each client; a client dropped here as dead misses all later events
     * until setClient adds it again.
     */
    public boolean onOadDownload(int what, int arg1) {
        Log.d("TvApp", "onOadDownload in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onOadDownload(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Only what is forwarded; the event carries no further payload to clients.
     */
    public boolean onDtvAutoUpdateScan(int what) {
        Log.d("TvApp", "onDtvAutoUpdateScan in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onDtvAutoUpdateScan(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * A client that fails with a RemoteException other than DeadObjectException stays registered
     * and gets the next event.
     */
    public boolean onTsChange(int what) {
        Log.d("TvApp", "onTsChange in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onTsChange(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * This handler and the two that follow forward a single int the same way; they differ only in
     * which client method is called.
     */
    public boolean onPopupScanDialogLossSignal(int what) {
        Log.d("TvApp", "onPopupScanDialogLossSignal in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onPopupScanDialogLossSignal(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    public boolean onPopupScanDialogNewMultiplex(int what) {
        Log.d("TvApp", "onPopupScanDialogNewMultiplex in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onPopupScanDialogNewMultiplex(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    public boolean onPopupScanDialogFrequencyChange(int what) {
        Log.d("TvApp", "onPopupScanDialogFrequencyChange in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onPopupScanDialogFrequencyChange(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Single-argument forward; returns true even when the map is empty.
     */
    public boolean onRctPresence(int what) {
        Log.d("TvApp", "onRctPresence in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onRctPresence(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * The boolean flag is passed to each client unchanged. The result is true even if a client
     * threw.
     */
    public boolean onChangeTtxStatus(int what, boolean arg1) {
        Log.d("TvApp", "onChangeTtxStatus in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onChangeTtxStatus(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Only what is passed on; clients receive no detail beyond it.
     */
    public boolean onDtvPriComponentMissing(int what) {
        Log.d("TvApp", "onDtvPriComponentMissing in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onDtvPriComponentMissing(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * The boolean is forwarded unchanged to each client in map iteration order.
     */
    public boolean onAudioModeChange(int what, boolean arg1) {
        Log.d("TvApp", "onAudioModeChange in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onAudioModeChange(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Both ints pass through untouched; nothing here interprets the values.
     */
    public boolean onMheg5EventHandler(int what, int arg1) {
        Log.d("TvApp", "onMheg5EventHandler in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onMheg5EventHandler(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Same delivery as onOadDownload; a dead client is removed during this loop, before any later
     * client is called.
     */
    public boolean onOadTimeout(int what, int arg1) {
        Log.d("TvApp", "onOadTimeout in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onOadTimeout(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * The boolean status flag goes to each client as received.
     */
    public boolean onGingaStatusMode(int what, boolean arg1) {
        Log.d("TvApp", "onGingaStatusMode in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onGingaStatusMode(what, arg1);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Lock and unlock arrive as separate callbacks, each forwarding only what, so the state is
     * conveyed by which method runs rather than by an argument.
     */
    public boolean onSignalUnLock(int what) {
        Log.d("TvApp", "onSignalUnLock in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onSignalUnLock(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * Counterpart of onSignalUnLock, with the same removal and return rules.
     */
    public boolean onSignalLock(int what) {
        Log.d("TvApp", "onSignalLock in DeskDtvPlayerEventListener");
        if(clients != null) {
            Iterator<IDtvPlayerEventClient> it = clients.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().onSignalLock(what);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        
        return true;
    }
}
