/*
 * Stand-in for the OEM framework's android.sec.clipboard.data.ClipboardDataMgr: the clip lists of
 * the OEM clipboard, one per owner (a user id, or 1000 + an SE container category), newest first,
 * at most `max` clips; the current owner's list is the one read and written. A clip equal to one in
 * the list moves to the top instead of being added twice; when the list is full the oldest
 * unprotected clip goes. The "shared" manager holds the parent user's clips shown inside a knox
 * container. The OEM keeps the lists in files under /data/clipboard; this stand-in keeps them in
 * memory (they do not survive a restart).
 */
package android.sec.clipboard.data;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;

import com.samsung.android.content.clipboard.data.SemClipData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClipboardDataMgr implements IClipboardDataList {
    private final int mMax;
    private final Context mContext;
    private final boolean mShared;
    private final Map<Integer, List<SemClipData>> mLists = new HashMap<>();
    private int mCurrentUser;
    private int mOwner;
    private final IClipboardDataList.Stub mBinder = new IClipboardDataList.Stub() {
        @Override
        public boolean removeData(int index) {
            return ClipboardDataMgr.this.removeData(index);
        }

        @Override
        public SemClipData getItem(int index) {
            return ClipboardDataMgr.this.getItem(index);
        }

        @Override
        public int size() {
            return ClipboardDataMgr.this.size();
        }

        @Override
        public boolean updateData(int index, SemClipData data) {
            return ClipboardDataMgr.this.updateData(index, data);
        }

        @Override
        public SemClipData getClipByID(String id) {
            return ClipboardDataMgr.this.getClipByID(id);
        }
    };

    public ClipboardDataMgr(int max, Context context, boolean shared) {
        mMax = max;
        mContext = context;
        mShared = shared;
    }

    private synchronized List<SemClipData> list() {
        return mLists.computeIfAbsent(mOwner, k -> new ArrayList<>());
    }

    @Override
    public synchronized int size() {
        return list().size();
    }

    @Override
    public synchronized SemClipData getItem(int index) {
        List<SemClipData> list = list();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public SemClipData getTopItem(int index) {
        return getItem(index);
    }

    public int sharedSize() {
        return size();
    }

    public SemClipData getSharedItem(int index) {
        return getItem(index);
    }

    /** Adds a clip on top (an equal one moves up); the oldest unprotected clip goes when full. */
    public synchronized boolean addData(SemClipData data, int callingId) {
        if (data == null) {
            return false;
        }
        List<SemClipData> list = list();
        list.remove(data);
        list.add(0, data);
        for (int i = list.size() - 1; list.size() > mMax && i > 0; i--) {
            if (!list.get(i).isProtected()) {
                list.remove(i);
            }
        }
        return true;
    }

    @Override
    public synchronized boolean removeData(int index) {
        List<SemClipData> list = list();
        if (index < 0 || index >= list.size()) {
            return false;
        }
        list.remove(index);
        return true;
    }

    /** Removes every unprotected clip; true when one went. */
    public synchronized boolean removeAll() {
        return list().removeIf(c -> !c.isProtected());
    }

    @Override
    public synchronized boolean updateData(int index, SemClipData data) {
        List<SemClipData> list = list();
        if (data == null || index < 0 || index >= list.size()) {
            return false;
        }
        list.set(index, data);
        return true;
    }

    @Override
    public synchronized SemClipData getClipByID(String id) {
        for (SemClipData clip : list()) {
            if (clip.getClipId().equals(id)) {
                return clip;
            }
        }
        return null;
    }

    public synchronized boolean removeClipByID(String id) {
        return list().removeIf(c -> c.getClipId().equals(id));
    }

    /** Reads the list again from where the OEM keeps it; in memory nothing changes. */
    public void refresh() {
    }

    /** The owner (user id) whose list is current. */
    public synchronized int getCurrentListOwnerUid() {
        return mOwner;
    }

    /** Makes the list of an SE container (1000 + category) current; 0 goes back to the current user's. */
    public synchronized void loadSEContainerDB(int id) {
        mOwner = id == 0 ? mCurrentUser : id;
    }

    public synchronized void secontainerClipboardMode(String action, int containerId) {
        if ("com.samsung.intent.action.SECONTAINER_REMOVED".equals(action)) {
            mLists.remove(1000 + containerId);
            if (mOwner == 1000 + containerId) {
                mOwner = mCurrentUser;
            }
        }
    }

    public boolean isManagedProfile(int userId) {
        UserManager um = mContext == null ? null : mContext.getSystemService(UserManager.class);
        UserInfo info = um == null ? null : um.getUserInfo(userId);
        return info != null && info.isManagedProfile();
    }

    /** ADDED makes the user's list, REMOVED drops it, SWITCHED makes it current. */
    public synchronized void multiUserMode(int userId, String state) {
        if ("SWITCHED".equals(state)) {
            mCurrentUser = userId;
            mOwner = userId;
            list();
        } else if ("ADDED".equals(state)) {
            mLists.computeIfAbsent(userId, k -> new ArrayList<>());
        } else if ("REMOVED".equals(state)) {
            mLists.remove(userId);
            if (mCurrentUser == userId) {
                mCurrentUser = 0;
            }
            if (mOwner == userId) {
                mOwner = mCurrentUser;
            }
        }
    }

    /** The shared list becomes a copy of the target's list of the user. */
    public synchronized void replaceWithTargetForUser(ClipboardDataMgr target, int userId) {
        List<SemClipData> copy;
        synchronized (target) {
            copy = new ArrayList<>(target.mLists.getOrDefault(userId, new ArrayList<>()));
        }
        mLists.put(mOwner, copy);
    }

    /** A clip pasted again inside a container moves to the top of the shared list. */
    public synchronized void reAddForKnox(SemClipData data) {
        List<SemClipData> list = list();
        if (list.remove(data)) {
            list.add(0, data);
        }
    }

    /** Drops the user's clips that the container deleted while the device was updated. */
    public synchronized void updateFotaClips(int userId, ArrayList<String> deletedIds) {
        List<SemClipData> list = mLists.get(userId);
        if (list != null && deletedIds != null) {
            for (Iterator<SemClipData> it = list.iterator(); it.hasNext(); ) {
                if (deletedIds.contains(it.next().getClipId())) {
                    it.remove();
                }
            }
        }
    }

    public boolean isShared() {
        return mShared;
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }
}
