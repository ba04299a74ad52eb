/*
 * Keeps a per-service map of 3D event clients. It answers each 3D event callback by logging the
 * event name under the DeskThreeDimensionEventListener tag and returning false. getInstance
 * returns one lazily created shared instance.
 */
package com.android.server.tv;

import android.util.Log;

import com.mstar.android.tv.IThreeDimensionEventClient;
import com.mstar.android.tvapi.common.listener.OnThreeDimensionEventListener;

import java.util.HashMap;

public class DeskThreeDimensionEventListener implements OnThreeDimensionEventListener {

    private HashMap<String, IThreeDimensionEventClient> iThreeDimensionEventClients = new HashMap<String, IThreeDimensionEventClient>();
    
    /**
     * A second call with the same servicename replaces the earlier client.
     */
    public void setClient(String servicename, IThreeDimensionEventClient client) {
        iThreeDimensionEventClients.put(servicename, client);
    }
    
    public void releaseClient(String servicename) {
        iThreeDimensionEventClients.remove(servicename);
    }
    
    /**
     * Assigns a fresh empty map, so each instance starts with no clients.
     */
    public DeskThreeDimensionEventListener() {
        super();
        iThreeDimensionEventClients = new HashMap<String, IThreeDimensionEventClient>();
    }
    
    
    private static DeskThreeDimensionEventListener threeDimensionEventListener = null;
    public static DeskThreeDimensionEventListener getInstance()
    {
        if(threeDimensionEventListener == null)
        {
            threeDimensionEventListener = new DeskThreeDimensionEventListener();
        }
        return threeDimensionEventListener;
    }
    
    /**
     * Neither event callback in this class reads the client map. Each one logs its own name and
     * returns false.
     */
    public boolean onEnable3D(int msg_type, int subMsg, int ext) {
        Log.d("DeskThreeDimensionEventListener", "onEnable3D\n");
        return false;
    }


    @Override
    public boolean on4k2kUnsupportDualView(int msg_type, int subMsg, int ext) {
        Log.d("DeskThreeDimensionEventListener", "on4k2kUnsupportDualView\n");
        return false;
    }

}
