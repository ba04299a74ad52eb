/*
 * Wraps a remote lock control manager behind a shared singleton. It queries the lock state and
 * runs the prepare and complete phases of the register, lock, unlock, complete, blink and destroy
 * operations. It also keeps a small JSON object of client data, such as RID, RLC_STATUS, the IMEIs
 * and arbitrary string keys, in the manager's client-data store. The manager is created lazily by
 * initRlcInstance, which every method that uses it calls first, either directly or through
 * getSecureData. Each setter reads the whole JSON object, changes its key and writes it back while
 * holding m_Sync, so keys written by other setters are kept. Most manager errors are logged and
 * turned into null, false, 0 or -1, while the prepare/complete, query and encrypt methods let
 * exceptions reach the caller.
 */
package com.samsung.android.rlc.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.rlc.receiver.handler.UnlockReportHandler;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.service.RemoteLockControl.IRemoteLockControlListener;
import com.samsung.android.service.RemoteLockControl.RemoteLockControlException;
import com.samsung.android.service.RemoteLockControl.RemoteLockControlManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RLCUtil {
    private static final String TAG = RLCUtil.class.getName();
    /**
     * Single shared instance handed out by getInstance; it is set on first use and never cleared
     * in this class.
     */
    private volatile static RLCUtil rlcUtil=null;
    /**
     * Lock held around each read-modify-write of the client-data JSON. getSecureData takes it
     * again inside callers that already hold it, which Java's reentrant monitors allow.
     */
    private Object m_Sync = new Object();
    public static final String SIMCHANGE_REQ = "simReq";
    public static final String BLINK_REQ = "blinkReq";
    public static final String BLINK_MSG = "blinkMsg";
    public static final String BLINK_TEL = "blinkTel";
    public static final String BLINK_PASS = "blinkPass";
    public static final String BLINK_INTERVAL = "blinkInt";
    public static int SUPPORTED = 2, RESET_ASKED = 0, NODATA = 1,
            NOT_SUPPORTED = 4;
    public static String PKG_VER="rmm_pkg_ver";

    private Context mcontext = null;
    private RemoteLockControlManager mRlcManager = null;

    public RLCUtil(Context mcontext) {
        this.mcontext = mcontext;
    }

    /**
     * Creates the instance on the first call with the given context; later calls ignore their
     * argument and keep the first context. Synchronizing on the class stops two first calls from
     * both creating an instance.
     */
    public static synchronized RLCUtil getInstance(Context mContenxt){
        if(rlcUtil==null){
            Log.d(TAG,"[getInstance]Create new instance");
            rlcUtil= new RLCUtil(mContenxt);
        }
        return rlcUtil;
    }


    /**
     * Returns true only when the manager's state string is Normal, Blink or Locked. Any other
     * string, or a RemoteLockControlException from query, gives false.
     */
    public boolean isRMMEnable() {
        boolean result = false;
        initRlcInstance();
        try {
            switch (mRlcManager.query()) {
                case "Normal":
                case "Blink":
                case "Locked":
                    result = true;
                    break;
                default:
                    break;
            }
        } catch (RemoteLockControlException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes the message to the manager's string overload of completeUnlocking and returns its int
     * result, or 0 when the manager throws. unlockBlink makes the same call but lets the exception
     * through.
     */
    public int completeUnlocking(String blinkMsg) {
        int result = 0;
        Log.d(TAG, "[completeUnlocking] : " + blinkMsg);
        initRlcInstance();
        try {
            result = mRlcManager.completeUnlocking(blinkMsg);
        } catch (RemoteLockControlException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the manager's client-data string and parses it as JSON. Returns null when the manager
     * throws, when it returns an empty or null string, or when the text is not valid JSON. The
     * setters treat that null as no stored data and start a fresh object, so their write then
     * replaces the stored text with only the keys they set.
     */
    private JSONObject getSecureData() {
        String temp = null;
        synchronized (m_Sync) {
            initRlcInstance();
            try {
                temp = mRlcManager.getClientData();
            } catch (Exception e) {
                Log.d(TAG, "RLC Manager throws exception : " + e.toString());
                return null;
            }
            if(!TextUtils.isEmpty(temp)){
                try {
                    return new JSONObject(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Log.d(TAG, "[getSecureData]RLC Manager returns null");
            }
        }
        return null;
    }

    /**
     * Creates the manager once per instance and registers a listener for passcode unlocks; later
     * calls only log. The listener builds an unlock report bundle from the stored context and
     * starts RmmTask with task type 8.
     */
    private void initRlcInstance() {
        if (mRlcManager == null) {
            Log.d(TAG, "[InitRlcInstance] Create new Instance");
            mRlcManager = new RemoteLockControlManager(mcontext, new IRemoteLockControlListener() {
                @Override
                public void onUnlockedByPasscode(){
                    Bundle bundle = UnlockReportHandler.makeUnlockReportBundle(mcontext);
                    RmmTask.startTask(mcontext, bundle, 8);
                }
            });
        }else{
            Log.d(TAG, "[InitRlcInstance] Already Exist");
        }
    }


    /**
     * Returns the result of DeviceUtil.getCISSalesCode for the context passed in, not for the
     * instance's own context.
     */
    public boolean isTargetDevice(Context mContext) {
        if (DeviceUtil.getCISSalesCode(mContext)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored RID when it is present and non-empty. A missing RID key makes getString
     * throw JSONException, which is caught and also yields null.
     */
    public String getRLCID() {
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    if (!TextUtils.isEmpty(temp.getString("RID"))) {
                        Log.d(TAG, "[getRLCID]RLC ID length : " + temp.getString("RID").length());
                        return temp.getString("RID");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Sets RID in the client data and keeps the other keys. Holding m_Sync from the read in
     * getSecureData to the setClientData write stops another setter from writing in between and
     * dropping a key. mRlcManager is non-null here because getSecureData has initialised it.
     */
    public void setRLCID(String ID) {
        synchronized (m_Sync) {
            Log.d(TAG, "[setRLCID] : " + ID);
            JSONObject temp = getSecureData();
            if (temp == null) {
                Log.d(TAG, "[setRLCID]There is no data in secure area");
                temp = new JSONObject();
            }
            try {
                temp.put("RID", ID);
                Log.d(TAG, "[setRLCID]RLC ID length : " + ID.length());
                mRlcManager.setClientData(temp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns RLC_STATUS as an int, or -1 when no data is stored or the value is the string "-1"
     * written by clearSecureDataForRecheck and resetSecureData. A missing key is caught as
     * JSONException and leaves the -1 default. Example: after setRegiStatus(2), getString turns
     * the stored number into "2" on Android, and parseInt gives 2.
     */
    public int getRegiStatus() {
        synchronized (m_Sync) {
            int result = -1;
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    if (!temp.getString("RLC_STATUS").equals("-1")) {
                        result = Integer.parseInt(temp.getString("RLC_STATUS"));
                    } else {
                        return -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return -1;
            }
            Log.d(TAG, "[isRegistration] : " + result);
            return result;
        }
    }

    /**
     * Stores the status as a JSON number under RLC_STATUS and keeps the other keys; getRegiStatus
     * reads it back as text and parses it.
     */
    public void setRegiStatus(int status) {
        synchronized (m_Sync) {
            Log.d(TAG, "[setRegiStatus] : " + status);
            JSONObject temp = getSecureData();
            if (temp == null) {
                Log.d(TAG, "[setRegiStatus]There is no data in secure area");
                temp = new JSONObject();
            }
            try {
                temp.put("RLC_STATUS", status);
                mRlcManager.setClientData(temp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First phase of a remote operation. operationtype 1 to 6 selects register, lock, unlock,
     * complete, blink or destroy, and the three request arrays go to the matching prepare call.
     * Any other value skips the switch and returns null. Manager exceptions reach the caller.
     */
    public byte[] prepareRlc(byte[] requestAuthData, byte[] encryptedData, byte[] requestSign, int operationtype)
            throws Exception {
        byte[] result = null;
        Log.d(TAG, "[prepareRlc operation]");
        initRlcInstance();
        switch (operationtype) {
            case 1:
                Log.d(TAG, "[prepareRegistering]");
                result = mRlcManager.prepareRegistering(requestAuthData, encryptedData, requestSign);
                break;
            case 2:
                Log.d(TAG, "[prepareLocking]");
                result = mRlcManager.prepareLocking(requestAuthData, encryptedData, requestSign);
                break;
            case 3:
                Log.d(TAG, "[prepareUnlocking]");
                result = mRlcManager.prepareUnlocking(requestAuthData, encryptedData, requestSign);
                break;
            case 4:
                Log.d(TAG, "[prepareComplete]");
                result = mRlcManager.prepareCompleting(requestAuthData, encryptedData, requestSign);
                break;
            case 5:
                Log.d(TAG, "[prepareBlink]");
                result = mRlcManager.prepareBlinking(requestAuthData, encryptedData, requestSign);
                break;
            case 6:
                Log.d(TAG, "[prepareDestroy]");
                result = mRlcManager.prepareDestroying(requestAuthData, encryptedData, requestSign);
                break;
        }
        Log.d(TAG, "[prepareRlc] Result : " + (result == null ? 0 : result.length));
        return result;
    }

    /**
     * Second phase for register (1), unlock (3) and complete (4) only; lock, blink and destroy
     * have their own methods below, and any other type returns null. Only completeRegistering
     * receives headerData.
     */
    public byte[] completeRlc(boolean success, byte[] encryptedData, int operationtype, byte[] headerData)
            throws Exception {
        // encryptedData must not be null, because its length is read before any manager call.
        Log.d(TAG, "[completeRlc operation]Token Size : " + encryptedData.length);
        initRlcInstance();

        byte[] result = null;
        switch (operationtype) {
            case 1:
                Log.d(TAG, "[completeRegistering]");
                result = mRlcManager.completeRegistering(success, encryptedData, headerData);
                break;
            case 3:
                Log.d(TAG, "[completeUnlocking]");
                result = mRlcManager.completeUnlocking(success, encryptedData);
                break;
            case 4:
                Log.d(TAG, "[completeComplete]");
                result = mRlcManager.completeCompleting(success, encryptedData);
                break;
        }
        Log.d(TAG, "[completeRlc] Result : " + (result == null ? 0 : result.length));
        return result;
    }

    /**
     * Finishes a destroy operation and returns the manager's bytes; exceptions reach the caller.
     */
    public byte[] completeDestroy(boolean success, byte[] encryptedData)
            throws Exception {
        Log.d(TAG, "[completeRlc operation]Sign Size : " + encryptedData.length);
        initRlcInstance();

        Log.d(TAG, "[completeDestroy]");
        byte[] result = mRlcManager.completeDestroying(success, encryptedData);

        Log.d(TAG, "[completeDestroy] Result : " + (result == null ? 0 : result.length));
        return result;
    }

    /**
     * Finishes a lock operation by forwarding cmd and the tel, pass and msg strings to
     * completeLocking.
     */
    public byte[] completeLock(boolean success, byte[] encryptedData, byte[] cmd
            , String tel, String pass, String msg) throws Exception {
        Log.d(TAG, "[completeRlc operation]Token Size : " + encryptedData.length);
        initRlcInstance();

        Log.d(TAG, "[completeLocking]");
        byte[] result = mRlcManager.completeLocking(success, encryptedData, cmd, tel, pass, msg);

        Log.d(TAG, "[completeRlc] Result : " + (result == null ? 0 : result.length));
        return result;
    }

    public byte[] completeBlink(boolean success, byte[] encryptedData, byte[] cmd
            , String tel, String pass, String msg) throws Exception {
        Log.d(TAG, "[completeRlc operation]Token Size : " + encryptedData.length);
        initRlcInstance();

        Log.d(TAG, "[completeBlinking]");
        byte[] result = mRlcManager.completeBlinking(success, encryptedData, cmd);

        Log.d(TAG, "[completeBlinking] Result : " + (result == null ? 0 : result.length));
        return result;
    }

    /**
     * Makes the same manager call as completeUnlocking(String), but exceptions reach the caller
     * instead of becoming 0.
     */
    public int unlockBlink(String blinkMsg) throws Exception {
        int result = 0;
        initRlcInstance();
        result = mRlcManager.completeUnlocking(blinkMsg);

        Log.d(TAG, "[unlockBlink] Result :" + result);
        return result;
    }

    /**
     * Sends the request data, signature and authorization to the manager and returns its raw
     * response. The response is also logged, decoded with the platform default charset.
     */
    public byte[] query(byte[] requestData, byte[] sign, byte[] authorization) throws Exception {
        initRlcInstance();
        byte[] result = mRlcManager.query(requestData, sign, authorization);
        Log.d(TAG, "[query] :" + new String(result));
        return result;
    }

    /**
     * Returns the manager's state string, the same value isRMMEnable switches on, or null when the
     * manager throws.
     */
    public String getRLCStatus() {
        String status = null;

        initRlcInstance();
        try {
            status = mRlcManager.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status == null) {
            Log.d(TAG, "[getRLCStatus]RLC Manager returns null");
        }
        Log.d(TAG, "[getRLCStatus] RLC Status : " + status);
        return status;
    }

    /**
     * Asks the manager to mark this as a target device; failures are only logged.
     */
    public void setTheftProtection() {
        Log.d(TAG, "[setTheftProtection operation]");
        initRlcInstance();
        try {
            mRlcManager.setRmmTargetDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes data to the client-data store as it is, replacing the whole JSON object without
     * parsing it; backUpSecureData returns that same raw string. Returns false only on
     * RemoteLockControlException.
     */
    public boolean restoreSecureData(String data) {
        Log.d(TAG, "[restoreSecureData] : " + data.length());
        initRlcInstance();
        try {
            mRlcManager.setClientData(data);
            return true;
        } catch (RemoteLockControlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the raw client-data string, or null when the manager throws.
     */
    public String backUpSecureData() {
        Log.d(TAG, "[backUpSecureData]");
        initRlcInstance();
        try {
            return mRlcManager.getClientData();
        } catch (RemoteLockControlException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed setter for any key: stores data under key and keeps the other keys, under the same
     * lock as the other setters.
     */
    public void setStringInSecure(String key, String data) {
        synchronized (m_Sync) {
            Log.d(TAG, "[setStringInSecure] " + key);
            JSONObject temp = getSecureData();
            if (temp == null) {
                temp = new JSONObject();
            }
            try {
                temp.put(key, data);
                mRlcManager.setClientData(temp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the value for key, or null when no data is stored, the key is missing or the value
     * is empty.
     */
    public String getStringInSecure(String key) {
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    if (!TextUtils.isEmpty(temp.getString(key))) {
                        return temp.getString(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Writes IMEI_1 from the first entry, and writes IMEI_2 only when a second entry exists.
     * Passing a single IMEI therefore keeps any IMEI_2 already stored. An empty array throws
     * ArrayIndexOutOfBoundsException, which the generic handler catches, so nothing is written.
     */
    public void setIMEIs(String[] IMEIs) {
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp == null) {
                Log.d(TAG, "[setIMEIs]There is no data in secure area");
                temp = new JSONObject();
            }
            try {
                temp.put("IMEI_1", IMEIs[0]);
                if (IMEIs.length > 1) {
                    temp.put("IMEI_2", IMEIs[1]);
                }
                mRlcManager.setClientData(temp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * num sets the array size, with 0 treated as 1. The result is returned when IMEI_1 is
     * non-empty, or, for num above 1, when IMEI_2 is non-empty; a missing key read here gives
     * null. Example: num 2 with {"IMEI_1":"","IMEI_2":"x"} returns ["", "x"], while num 1 with the
     * same data returns null.
     */
    public String[] getIMEI(int num) {
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    if (!TextUtils.isEmpty(temp.getString("IMEI_1")) ||
                            (num > 1 && !TextUtils.isEmpty(temp.getString("IMEI_2")))) {
                        String[] result;
                        result = new String[(num == 0 ? 1 : num)];
                        result[0] = temp.getString("IMEI_1");
                        if (result.length > 1) {
                            result[1] = temp.getString("IMEI_2");
                            Log.d(TAG, "Dualsim device. get imei 2 from rmm area , " + result[1]);
                        }
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Blanks RID and sets RLC_STATUS to the string "-1", so getRLCID then returns null and
     * getRegiStatus returns -1; other keys stay. Unlike the setters, it writes nothing when no
     * data is stored.
     */
    public void clearSecureDataForRecheck() {
        Log.d(TAG, "[resetSecureData]");
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    temp.put("RID", "");
                    temp.put("RLC_STATUS", "-1");
                    mRlcManager.setClientData(temp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RemoteLockControlException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does what clearSecureDataForRecheck does and also blanks 2rd, bootTime, 3rd and bootDate.
     * Afterwards checkRMMFunctions returns false because bootTime is empty.
     */
    public void resetSecureData() {
        Log.d(TAG, "[resetSecureData]");
        synchronized (m_Sync) {
            JSONObject temp = getSecureData();
            if (temp != null) {
                try {
                    temp.put("RID", "");
                    temp.put("RLC_STATUS", "-1");
                    temp.put("2rd", "");
                    temp.put("bootTime", "");
                    temp.put("3rd", "");
                    temp.put("bootDate", "");
                    mRlcManager.setClientData(temp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RemoteLockControlException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The query result is discarded, so the call only lets a RemoteLockControlException reach the
     * caller. Otherwise the method returns true only when a non-empty bootTime is stored.
     */
    public boolean checkRMMFunctions() throws RemoteLockControlException {
        String bootTime;
        initRlcInstance();
        mRlcManager.query();
        bootTime = getStringInSecure("bootTime");
        if (TextUtils.isEmpty(bootTime)) {
            Log.d(TAG, "[checkRMMFunctions] Boot time empty");
            return false;
        }
        return true;
    }

    /**
     * Asks the manager to bind to the lock screen; failures are only logged.
     */
    public void bindToLockListner() {
        Log.d(TAG, "[bindToLockListner]");
        initRlcInstance();
        try {
            mRlcManager.bindToLockScreen();
        } catch (RemoteLockControlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts data with the given IV through the manager; exceptions reach the caller.
     */
    public byte[] encryptData(byte[] iv, byte[] data) throws RemoteLockControlException {
        initRlcInstance();
        return mRlcManager.encryptData(iv, data);
    }
}
