/*
 * Keeps a per-service map of picture event clients. It answers each picture event callback by
 * logging the event name under the DeskPictureEventListener tag and returning false. getInstance
 * hands out one lazily created shared instance, and setClient and releaseClient add, replace or
 * remove entries by service name.
 */
package com.android.server.tv;

import android.util.Log;

import com.mstar.android.tv.IPictureEventClient;
import com.mstar.android.tvapi.common.listener.OnPictureEventListener;

import java.util.HashMap;

public class DeskPictureEventListener implements OnPictureEventListener {

    private HashMap<String, IPictureEventClient> iPictureEventClients = new HashMap<String, IPictureEventClient>();
    
    /**
     * A second call with the same servicename replaces the earlier client.
     */
    public void setClient(String servicename, IPictureEventClient client) {
        iPictureEventClients.put(servicename, client);
    }
    
    public void releaseClient(String servicename) {
        iPictureEventClients.remove(servicename);
    }
    
    /**
     * Assigns a fresh empty map, so each instance starts with no clients.
     */
    public DeskPictureEventListener() {
        super();
        iPictureEventClients = new HashMap<String, IPictureEventClient>();
    }
    
    
    private static DeskPictureEventListener pictureEventListener = null;
    /**
     * Returns the same lazily created instance to every caller after the first.
     */
    public static DeskPictureEventListener getInstance()
    {
        if(pictureEventListener == null)
        {
            pictureEventListener = new DeskPictureEventListener();
        }
        return pictureEventListener;
    }
    
    /**
     * None of the event callbacks in this class reads the client map. Each one logs its own name
     * and returns false.
     */
    public boolean onSetAspectratio(int msg_type, int subMsg, int ext) {
        Log.d("DeskPictureEventListener", "onSetAspectratio\n");
        return false;
    }


    @Override
    public boolean on4K2KPhotoDisablePip(int msg_type, int subMsg, int ext) {
        Log.d("DeskPictureEventListener", "on4K2KPhotoDisablePip\n");
        return false;
    }


    @Override
    public boolean on4K2KPhotoDisablePop(int msg_type, int subMsg, int ext) {
        Log.d("DeskPictureEventListener", "on4K2KPhotoDisablePop\n");
        return false;
    }


    @Override
    public boolean on4K2KPhotoDisableDualview(int msg_type, int subMsg, int ext) {
        Log.d("DeskPictureEventListener", "on4K2KPhotoDisableDualview\n");
        return false;
    }


    @Override
    public boolean on4K2KPhotoDisableTravelingmode(int msg_type, int subMsg, int ext) {
        Log.d("DeskPictureEventListener", "on4K2KPhotoDisableTravelingmode\n");
        return false;
    }

}
