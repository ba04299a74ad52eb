/*
 * Relays PVR notifications from PvrManager to every IPvrEventClient registered under a service
 * name. Each of the five callbacks ignores the PvrManager argument and passes what, arg1 and arg2
 * unchanged to the same-named client method. Clients whose process has died are dropped, and
 * clients that fail in other ways are kept. Because the constructor is private, the single
 * instance from getInstance owns the only client map, so registration and delivery meet in the
 * same map.
 */
package com.android.server.tv;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.mstar.android.tv.IPvrEventClient;
import com.mstar.android.tvapi.common.PvrManager;

import java.util.HashMap;
import java.util.Iterator;

public class DeskPvrEventListener implements PvrManager.OnPvrEventListener {

    private static DeskPvrEventListener instance;

    /**
     * Filled by setClient and keyed by service name; a second setClient with the same name
     * replaces the earlier client.
     */
    private HashMap<String, IPvrEventClient> clients = null;
    public static DeskPvrEventListener getInstance() {
        if (instance == null) {
            instance = new DeskPvrEventListener();
        }

        return instance;
    }

    /**
     * getInstance is the only way to obtain an instance, so the map is created once, here.
     */
    private DeskPvrEventListener() {
        super();
        clients = new HashMap<String, IPvrEventClient>();
    }

    public void setClient(String servicename, IPvrEventClient client) {
        clients.put(servicename, client);
    }

    public void releaseClient(String servicename) {
        clients.remove(servicename);
    }

    @Override
    public boolean onPvrNotifyUsbInserted(PvrManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }

        // Each client has its own try, so a RemoteException from one client does not skip the
        // others, and a client whose process has died is dropped.
        Iterator<IPvrEventClient> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                // obj is not forwarded; clients receive only the three ints.
                it.next().onPvrNotifyUsbInserted(what, arg1, arg2);
            } catch (DeadObjectException e) {
                // The iterator's remove keeps the loop valid while a dead client is dropped from
                // the map.
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Returns false even after delivering to every client, so the caller gets the same result
        // whether zero or many clients were notified.
        return false;
    }

    @Override
    public boolean onPvrNotifyUsbRemoved(PvrManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }

        Iterator<IPvrEventClient> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().onPvrNotifyUsbRemoved(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onPvrNotifyFormatFinished(PvrManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }

        Iterator<IPvrEventClient> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().onPvrNotifyFormatFinished(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onPvrNotifyPlaybackStop(PvrManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }

        Iterator<IPvrEventClient> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().onPvrNotifyPlaybackStop(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onPvrNotifyPlaybackBegin(PvrManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }

        Iterator<IPvrEventClient> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().onPvrNotifyPlaybackBegin(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
