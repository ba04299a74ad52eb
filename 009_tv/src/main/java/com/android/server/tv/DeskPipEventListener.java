/*
 * Keeps a per-service map of PIP event clients. It answers each PIP event callback by logging the
 * event name under the DeskPipEventListener tag and returning false. getInstance returns one
 * lazily created shared instance, and setClient and releaseClient manage map entries by service
 * name.
 */
package com.android.server.tv;

import android.util.Log;

import com.mstar.android.tv.IPipEventClient;
import com.mstar.android.tvapi.common.listener.OnPipEventListener;

import java.util.HashMap;

public class DeskPipEventListener implements OnPipEventListener {

    private HashMap<String, IPipEventClient> iPipEventClients = new HashMap<String, IPipEventClient>();

    /**
     * Stores the client under servicename, replacing any client already there.
     */
    public void setClient(String servicename, IPipEventClient client) {
        iPipEventClients.put(servicename, client);
    }

    public void releaseClient(String servicename) {
        iPipEventClients.remove(servicename);
    }

    /**
     * Assigns a fresh empty map, so an instance built directly starts with no clients.
     */
    public DeskPipEventListener() {
        super();
        iPipEventClients = new HashMap<String, IPipEventClient>();
    }

    private static DeskPipEventListener pipEventListener = null;

    /**
     * Returns the same instance to every caller after the first.
     */
    public static DeskPipEventListener getInstance() {
        if (pipEventListener == null) {
            pipEventListener = new DeskPipEventListener();
        }
        return pipEventListener;
    }

    /**
     * None of the event callbacks in this class reads the client map. Each one logs its own name
     * and returns false.
     */
    @Override
    public boolean onEnablePop(int msg_type, int subMsg, int ext) {
        Log.d("DeskPipEventListener", "onEnablePop\n");
        return false;
    }

    @Override
    public boolean onEnablePip(int msg_type, int subMsg, int ext) {
        Log.d("DeskPipEventListener", "onEnablePip\n");
        return false;
    }

    @Override
    public boolean on4k2kUnsupportPip(int msg_type, int subMsg, int ext) {
        Log.d("DeskPipEventListener", "on4k2kUnsupportPip\n");
        return false;
    }

    @Override
    public boolean on4k2kUnsupportPop(int msg_type, int subMsg, int ext) {
        Log.d("DeskPipEventListener", "on4k2kUnsupportPop\n");
        return false;
    }

@Override
    public boolean on4k2kUnsupportTravelingMode(int msg_type, int subMsg, int ext) {
        Log.d("DeskPipEventListener", "on4k2kUnsupportTravelingMode\n");
        return false;
    }
}
