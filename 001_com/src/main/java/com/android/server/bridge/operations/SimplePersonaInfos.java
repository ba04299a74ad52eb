/*
 * Keeps an in-memory list of device users, skipping any that SemPersonaManager.isBBCContainer
 * reports, and pairs each with a Bundle holding its id, name, type and two import-status flags.
 * initialize() rebuilds the list from UserManager. getItem, getSize and removeItem call it lazily
 * while isInitialized is false. The Context sits in a static field, so each new instance replaces
 * the one every instance reads.
 */
package com.android.server.bridge.operations;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.UserManager;
import android.util.secutil.Log;

import com.samsung.android.knox.SemPersonaManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SimplePersonaInfos  {
    public final static String PERSONA_ID = "user_id";
    public final static String PERSONA_NAME = "user_name";
    public final static String PERSONA_TYPE = "type";
    public final static String LAST_IMPORT_CONTACT_STATUS = "last_import_contact_status";
    public final static String LAST_IMPORT_CALENDAR_STATUS = "last_import_calendar_status";

    /**
     * Plain holder for one entry. The type field is always "default" when filled by initialize().
     */
    public class SimplePersonaInfo {
        public int id = 0;
        public String name = null;
        public String type = null;
    }
    final static String TAG = "SimplePersonaInfos";
    final static int MAX = 5;
    LinkedList<SimplePersonaInfo> mList = new LinkedList<SimplePersonaInfo>();

    /**
     * Keyed by user id and filled alongside mList, so an id in the list has a Bundle here.
     */
    HashMap<Integer, Bundle> mExtraInfo = new HashMap<Integer, Bundle>();

    private static Context mCtx = null;

    boolean isInitialized = false;
    Object lock = new Object();

    public SimplePersonaInfos(Context parent) {
        mCtx = parent;

        initialize();

        return;
    }


    /**
     * A repeated id is ignored, so the first name and type seen for an id win.
     */
    private void addItem(int id, String name, String type) {

        if (isExist(id) == true) {
            return;
        }

        SimplePersonaInfo item = new SimplePersonaInfo();

        Bundle extraBundle = new Bundle();
        item.id = id;
        item.name = name;
        item.type = type;

        // A user named exactly "KNOX" is put at index 0. For users A, KNOX, B the order becomes
        // KNOX, A, B.
        if ("KNOX".equals(name))
            mList.addFirst(item);
        else
            mList.addLast(item);

        extraBundle.putInt(PERSONA_ID, id);
        extraBundle.putString(PERSONA_NAME, name);
        extraBundle.putString(PERSONA_TYPE,type);
        // The flags are stored as the text "false", not as booleans.
        extraBundle.putString(LAST_IMPORT_CONTACT_STATUS,"false");
        extraBundle.putString(LAST_IMPORT_CALENDAR_STATUS,"false");

        mExtraInfo.put(id, extraBundle);

        return;
    }

    private boolean isExist(int id) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).id == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for an id that was never added or has been removed.
     */
    public Bundle getExtraInfo(int id) {
        return mExtraInfo.get(id);
    }

    public SimplePersonaInfo getItem(int index) {
        if (this.isInitialized == false)
            initialize();

        synchronized (lock) {
            // An index below 0 or at or past the size yields null rather than an exception.
            if (index < mList.size() && index >= 0)
                return mList.get(index);
            else{
                return null;
            }

        }


    }

    public Bundle getSimplePersonaInfo(int id){
        return getExtraInfo(id);
    }

    public int getSize() {
        if (this.isInitialized == false)
            initialize();

        synchronized (lock) {
            return mList.size();
        }


    }

    public void initialize() {

        if (mCtx == null) {
            return;
        }

        UserManager um = (UserManager)mCtx.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            return;
        }

        // Passing true leaves out users that are being removed.
        List<UserInfo> personas = um.getUsers(true);

        if (personas == null) {
            Log.d(TAG, "initialize() failed, personas is null");
            return;
        }

        mList.clear();

        synchronized (lock) {
            for (int i = 0; i < personas.size(); i++) {
                UserInfo pi = personas.get(i);

                if (pi != null) {
                    if (!SemPersonaManager.isBBCContainer(pi.id)) {
                        addItem(pi.id, pi.name, "default");
                    }
                }
            }

            // Set only after a full pass, so an early return above leaves the lazy retry in place.
            this.isInitialized = true;
        }

        return;
    }

    public void removeItem(int id) {
        // When not yet initialized, the list is rebuilt and nothing is removed, so a user still
        // present stays listed.
        if (this.isInitialized == false) {
            initialize();
            return;
        }

        synchronized (lock) {
            for (int i = 0; i < mList.size(); i++) {

                if (id == mList.get(i).id) {
                    mList.remove(i);
                    break;
                }
            }

            // The Bundle is dropped even if the id was not found in the list.
            mExtraInfo.remove(id);
        }

        return;
    }
}
