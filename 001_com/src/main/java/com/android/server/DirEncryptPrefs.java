/*
 * Keeps the SD card encryption state of each card in a text file under the efs path. The file has
 * a header line "MDM <policy>" and then one "<uuid> <state>" line per card. Each public call
 * rereads the whole file through restoreUUIDPrefs and edits the list in memory. A changed list is
 * written back by recreating the file, running chmod 644 through PKMService and writing the header
 * before the entries. The file is the only state shared between calls, and one policy value in its
 * header covers every card entry.
 */
package com.android.server;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.security.SemSdCardEncryptionPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DirEncryptPrefs {
    private static final String CRYPT_OLD_PREFERENCES_FILE = "DirEncryption.Pref";
    private static final String CRYPT_PREFERENCES_FILE = "SDCardEncryption.Pref";
    private static final boolean LOCAL_LOGD = true;
    private static final String TAG = "DirEncryptPrefs";
    /**
     * Cap on stored card entries, used in addUUIDPrefs.
     */
    private static final int UUID_LIST_MAX_SIZE = 50;
    /**
     * Singleton built lazily by getPreferences; the Context passed on the first call is the one
     * kept.
     */
    private static DirEncryptPrefs sPreferences;
    private Context mContext;

    private DirEncryptPrefs(Context context) {
        this.mContext = context;
    }

    /**
     * Stores encryptState for card uuid under MDM policy. Returns false on a null uuid or a write
     * failure. Returns true when the entry was written or the stored state already counts as the
     * same.
     */
    private boolean addUUIDPrefs(int policy, int encryptState, String uuid) {
        if (uuid == null) {
            logE("SD card uuid field is null");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[Add UUID] : ");
        sb.append(uuid);
        log(sb.toString());
        // Every method builds this same path from the program.root system property, so all of them
        // read and write the one file.
        File file = new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref");
        FileWriter fileWriter = null;
        try {
            List<String> restoreUUIDPrefs;
            // Non-zero when the whole list is rewritten; otherwise only the new entry is written
            int i5 = 0;
            // For a missing file the list starts empty and i5 stays 0, so only the header and the
            // new entry are written.
            if (!file.exists()) {
                file.createNewFile();
                PKMService.runCommand("chmod 644 " + file.toString());
                restoreUUIDPrefs = new ArrayList<>();
            } else {
                Bundle bundle = new Bundle();
                // restoreUUIDPrefs fills the bundle with the policy from the header line; if the
                // file can't be read or parsed the key is absent and getInt yields 0.
                restoreUUIDPrefs = restoreUUIDPrefs(bundle);
                int storedPolicy = bundle.getInt("policy");
                // An existing file with no entries also leaves i5 at 0, so its content is replaced
                // by the header plus this one entry.
                if (restoreUUIDPrefs.size() != 0) {
                    int index = checkUUIDPrefs(uuid, restoreUUIDPrefs);
                    if (index != -1) {
                        // The stored line is parsed with the stored policy so its encrypt state
                        // can be compared with the requested one.
                        SemSdCardEncryptionPolicy unflattenFromString = SemSdCardEncryptionPolicy.unflattenFromString(storedPolicy, restoreUUIDPrefs.get(index));
                        // States 0/2 and 1/3 are treated as unchanged
                        if (encryptState == unflattenFromString.mEncryptState || ((encryptState == 0 && unflattenFromString.mEncryptState == 2) || (encryptState == 1 && unflattenFromString.mEncryptState == 3))) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("SD card status is same ");
                            stringBuilder.append(encryptState);
                            stringBuilder.append(" ");
                            stringBuilder.append(unflattenFromString.mEncryptState);
                            log(stringBuilder.toString());
                            // With the state unchanged, only a differing policy triggers a header
                            // rewrite; true is returned whatever updateMDMPolicyPrefs reports.
                            if (policy != unflattenFromString.mIsPolicy) {
                                log("Only SD card policy update");
                                updateMDMPolicyPrefs(policy);
                            }
                            return true;
                        }
                        // A known card with a new state loses its old line, so the fresh line is
                        // appended at the end of the list.
                        file.delete();
                        restoreUUIDPrefs.remove(index);
                    }
                    i5 = 1;
                    // The cap is applied only for a new card, because replacing an entry keeps the
                    // size. Example: with 50 entries and an unknown uuid, index 0 (the oldest,
                    // since new lines go last) is dropped and the new line makes 50 again.
                    if (restoreUUIDPrefs.size() >= UUID_LIST_MAX_SIZE && index == -1) {
                        logE("delete first UUID list");
                        restoreUUIDPrefs.remove(0);
                    }
                }
            }
            // Opening the FileWriter creates the file or truncates it, so everything after the
            // header must be written again here.
            fileWriter = new FileWriter(file);
            if (i5 != 0) {
                // The writer has already created the file at this point; the chmod sets 644 on the
                // file made after the earlier delete.
                file.createNewFile();
                PKMService.runCommand("chmod 644 " + file.toString());
            }
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("MDM ");
            stringBuilder2.append(policy);
            fileWriter.write(stringBuilder2.toString());
            fileWriter.write("\n");
            // On the rewrite path the new entry goes last, which keeps the list ordered oldest to
            // newest for the cap above.
            if (i5 != 0) {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append(uuid);
                stringBuilder3.append(" ");
                stringBuilder3.append(encryptState);
                restoreUUIDPrefs.add(stringBuilder3.toString());
                i5 = 0;
                while (i5 < restoreUUIDPrefs.size()) {
                    fileWriter.write(restoreUUIDPrefs.get(i5));
                    fileWriter.write("\n");
                    i5++;
                }
            } else {
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(uuid);
                stringBuilder4.append(" ");
                stringBuilder4.append(encryptState);
                fileWriter.write(stringBuilder4.toString());
                fileWriter.write("\n");
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                    log("add complete");
                } catch (Exception e3) {
                }
            }
            return false;
        } catch (IOException e4) {
            e4.printStackTrace();
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                    log("add complete");
                } catch (Exception e5) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                    log("add complete");
                } catch (Exception e6) {
                }
            }
            throw th;
        }
        // A failure while closing still counts as success; only the "add complete" log is skipped.
        try {
            fileWriter.close();
        } catch (Exception e7) {
            return true;
        }
        log("add complete");
        return true;
    }

    private int checkUUIDPrefs(String uuid) {
        Bundle bundle = new Bundle();
        if (uuid == null) {
            logE("SD card uuid field is null");
            return -1;
        }
        List restoreUUIDPrefs = restoreUUIDPrefs(bundle);
        bundle.getInt("policy");
        if (restoreUUIDPrefs.size() == 0) {
            return -1;
        }
        int i = 0;
        while (i < restoreUUIDPrefs.size()) {
            if (((String) restoreUUIDPrefs.get(i)).startsWith(uuid)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("exist list : ");
                stringBuilder.append(uuid);
                log(stringBuilder.toString());
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Returns the index of the first line that starts with uuid, or -1. Example: list ["A1 1", "B2
     * 0"] with uuid "B2" gives 1; uuid "C" ends the loop at i == 2 == size and gives -1.
     */
    private int checkUUIDPrefs(String uuid, List<String> list) {
        if (uuid == null) {
            logE("SD card uuid field is null");
            return -1;
        } else if (list.size() == 0) {
            return -1;
        } else {
            int i = 0;
            while (i < list.size()) {
                // Matching is by prefix of the whole stored line, so the first entry that begins
                // with uuid is taken.
                if (list.get(i).startsWith(uuid)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("exist SD card list : ");
                    stringBuilder.append(uuid);
                    log(stringBuilder.toString());
                    break;
                }
                i++;
            }
            // Reaching the end of the loop means no line matched, so the size is turned into -1.
            if (list.size() == i) {
                log("can't find SD card uuid");
                i = -1;
            }
            return i;
        }
    }

    /**
     * The class-level lock makes concurrent first calls share one instance; Contexts passed on
     * later calls are ignored.
     */
    public static DirEncryptPrefs getPreferences(Context context) {
        DirEncryptPrefs dirEncryptPrefs;
        synchronized (DirEncryptPrefs.class) {
            if (sPreferences == null) {
                sPreferences = new DirEncryptPrefs(context);
            }
            dirEncryptPrefs = sPreferences;
        }
        return dirEncryptPrefs;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    private static void logE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Removes the entry for uuid and rewrites the file with the stored policy header. Returns false
     * on a null uuid, an empty list, an unknown uuid or a write failure. In the unknown and empty
     * cases the file is left untouched.
     */
    private boolean removeUUIDPrefs(String uuid) {
        boolean removed = false;
        Bundle bundle = new Bundle();
        if (uuid == null) {
            logE("SD card uuid field is null");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("remove uuid : ");
        sb.append(uuid);
        log(sb.toString());
        List<String> restoreUUIDPrefs = restoreUUIDPrefs(bundle);
        // The stored policy is kept so that the rewritten header matches the old one.
        int policy = bundle.getInt("policy");
        // With no entries there is nothing to remove, and the file is not touched.
        if (restoreUUIDPrefs.size() == 0) {
            return false;
        }
        boolean found = true;
        File file = new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref");
        int checkUUIDPrefs = checkUUIDPrefs(uuid, restoreUUIDPrefs);
        if (checkUUIDPrefs != -1) {
            SemSdCardEncryptionPolicy.unflattenFromString(policy, restoreUUIDPrefs.get(checkUUIDPrefs));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("remove the item : ");
            stringBuilder.append(uuid);
            log(stringBuilder.toString());
            restoreUUIDPrefs.remove(checkUUIDPrefs);
            // The old file is deleted only after a match is found, then recreated below with the
            // remaining entries.
            if (file.exists()) {
                file.delete();
            }
        } else {
            found = false;
        }
        if (!found) {
            logE("can't find remove uuid");
            return false;
        }
        FileWriter fileWriter = null;
        try {
            file.createNewFile();
            PKMService.runCommand("chmod 644 " + file.toString());
            fileWriter = new FileWriter(file);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("MDM ");
            stringBuilder2.append(policy);
            fileWriter.write(stringBuilder2.toString());
            fileWriter.write("\n");
            // The index variable is reused as the loop counter for writing the remaining entries.
            checkUUIDPrefs = 0;
            while (checkUUIDPrefs < restoreUUIDPrefs.size()) {
                fileWriter.write(restoreUUIDPrefs.get(checkUUIDPrefs));
                fileWriter.write("\n");
                checkUUIDPrefs++;
            }
            // Set only after the header and every remaining entry were written without an
            // IOException.
            removed = true;
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        } catch (IOException e5) {
            e5.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e4) {
                }
            }
        }
        return removed;
    }

    /**
     * Returns the entry lines in file order and puts the header's policy into the bundle under
     * "policy". An unreadable or empty file gives an empty list and leaves the bundle without that
     * key.
     */
    private List<String> restoreUUIDPrefs(Bundle bundle) {
        List<String> arrayList = new ArrayList<>();
        BufferedReader bufferedReader = null;
        File file = new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref");
        if (!file.canRead() || !file.exists()) {
            logE("Can't read or open pref file");
            return arrayList;
        }
        String readLine;
        try {
            log("restoreUUIDPrefs");
            bufferedReader = new BufferedReader(new FileReader(file));
            // First line is "MDM <policy>", each further line is one SD card entry
            readLine = bufferedReader.readLine();
            if (readLine == null) {
                logE("read data is null from file");
                return arrayList;
            }
            // substring(4) skips the "MDM " prefix, so "MDM 1" stores 1. A header that doesn't
            // parse throws NumberFormatException before any entry is read, so the list comes back
            // empty.
            bundle.putInt("policy", Integer.valueOf(readLine.substring(4)));
            while (true) {
                readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                arrayList.add(readLine);
            }
        } catch (NumberFormatException e8) {
            e8.printStackTrace();
        } catch (IOException e5) {
            e5.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }
        // The entries read are dumped to the debug log as "[List i] line".
        log("#########################################");
        for (int i = 0; i < arrayList.size(); i++) {
            readLine = arrayList.get(i);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[List ");
            stringBuilder.append(i);
            stringBuilder.append("] ");
            stringBuilder.append(readLine);
            log(stringBuilder.toString());
        }
        log("#########################################");
        return arrayList;
    }

    /**
     * Rewrites the header with a new policy and keeps every entry line unchanged. It returns false
     * without writing when the policy equals the stored one; with no readable file the stored
     * value reads as 0, so policy 0 writes nothing.
     */
    private boolean updateMDMPolicyPrefs(int policy) {
        FileWriter fileWriter = null;
        boolean written = false;
        Bundle bundle = new Bundle();
        List restoreUUIDPrefs = restoreUUIDPrefs(bundle);
        if (policy == bundle.getInt("policy")) {
            logE("policy is same");
            return false;
        }
        File file = new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref");
        if (file.exists()) {
            file.delete();
        }
        try {
            // The FileWriter creates the file after the delete above, so the createNewFile that
            // follows finds it already present.
            fileWriter = new FileWriter(file);
            file.createNewFile();
            PKMService.runCommand("chmod 644 " + file.toString());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("MDM ");
            stringBuilder.append(policy);
            fileWriter.write(stringBuilder.toString());
            fileWriter.write("\n");
            // The entries read before the delete are written back in their original order.
            for (int i2 = 0; i2 < restoreUUIDPrefs.size(); i2++) {
                fileWriter.write((String) restoreUUIDPrefs.get(i2));
                fileWriter.write("\n");
            }
            written = true;
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        } catch (IOException e6) {
            e6.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e2) {
                }
            }
        }
        return written;
    }

    /**
     * Removes the card's entry, then deletes the whole file once no entries remain and the stored
     * policy is 0. A non-zero policy keeps the file, so its header survives with no entries. The
     * result of the removal is not checked, so the cleanup check runs even when the uuid was
     * absent.
     */
    public void clearPrefs(String uuid) {
        log("clearPrefs()");
        removeUUIDPrefs(uuid);
        Bundle bundle = new Bundle();
        List restoreUUIDPrefs = restoreUUIDPrefs(bundle);
        int policy = bundle.getInt("policy");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UUID list size : ");
        stringBuilder.append(restoreUUIDPrefs.size());
        log(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("isPolicy : ");
        stringBuilder.append(policy);
        log(stringBuilder.toString());
        // An unreadable or header-only file also reads as size 0 and policy 0, so it is deleted
        // here too.
        if (restoreUUIDPrefs.size() == 0 && policy == 0) {
            File file = new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref");
            if (file.exists()) {
                logE("There is no list, so delete internal meta file !!!");
                file.delete();
            }
        }
    }

    /**
     * Checks only that the file exists; it may still hold no entries.
     */
    public boolean haveEncPrefs() {
        return new File(System.getProperty("program.root", "") + "/efs/sec_efs/", "SDCardEncryption.Pref").exists();
    }

    /**
     * Looks up the card's stored state together with the file's policy. With no entries, the
     * freshly constructed object is returned as it is. An unknown or null uuid gives the stored
     * policy, a null uuid field and encrypt state 3.
     */
    public SemSdCardEncryptionPolicy restorePrefs(String uuid) {
        SemSdCardEncryptionPolicy semSdCardEncryptionPolicy = new SemSdCardEncryptionPolicy();
        Bundle bundle = new Bundle();
        List restoreUUIDPrefs = restoreUUIDPrefs(bundle);
        int policy = bundle.getInt("policy");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("restorePrefs() : ");
        stringBuilder.append(policy);
        log(stringBuilder.toString());
        if (restoreUUIDPrefs.size() != 0) {
            int checkUUIDPrefs = checkUUIDPrefs(uuid, restoreUUIDPrefs);
            stringBuilder = new StringBuilder();
            stringBuilder.append("list number : ");
            stringBuilder.append(checkUUIDPrefs);
            log(stringBuilder.toString());
            if (checkUUIDPrefs != -1) {
                // The stored line is parsed with the header policy, so the returned object carries
                // both the per-card state and the shared policy.
                semSdCardEncryptionPolicy = SemSdCardEncryptionPolicy.unflattenFromString(policy, (String) restoreUUIDPrefs.get(checkUUIDPrefs));
            } else {
                semSdCardEncryptionPolicy.mIsPolicy = policy;
                semSdCardEncryptionPolicy.mCurrentUUID = null;
                semSdCardEncryptionPolicy.mEncryptState = 3;
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append("policy        : ");
            stringBuilder.append(semSdCardEncryptionPolicy.mIsPolicy);
            log(stringBuilder.toString());
            stringBuilder = new StringBuilder();
            stringBuilder.append("current UUID  : ");
            stringBuilder.append(semSdCardEncryptionPolicy.mCurrentUUID);
            log(stringBuilder.toString());
            stringBuilder = new StringBuilder();
            stringBuilder.append("encrypt state : ");
            stringBuilder.append(semSdCardEncryptionPolicy.mEncryptState);
            log(stringBuilder.toString());
        }
        return semSdCardEncryptionPolicy;
    }

    /**
     * Forwards the object's policy, state and uuid to addUUIDPrefs; a null mCurrentUUID makes it
     * return false without writing.
     */
    public boolean savePrefs(SemSdCardEncryptionPolicy semSdCardEncryptionPolicy) {
        return addUUIDPrefs(semSdCardEncryptionPolicy.mIsPolicy, semSdCardEncryptionPolicy.mEncryptState, semSdCardEncryptionPolicy.mCurrentUUID);
    }
}
