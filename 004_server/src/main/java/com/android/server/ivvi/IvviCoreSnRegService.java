/*
 * Registers the device serial number with a remote HTTP server and writes a server-supplied app
 * list into the package manager's installed map, both from Timer threads started when the service
 * is bound. onBind looks up the core, package and connectivity services, then starts two
 * one-minute timers. One timer registers the device, or, once it is registered, reports the stored
 * registration stamp; the other fetches the app list until one fetch succeeds. Registration state
 * lives both in the isAleardyReg field and in the persist.sys.isSnReg property, which holds the
 * registration timestamp or "0". The regData field is shared between registByPost and the
 * registration task.
 */
package com.android.server.ivvi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageManagerOem;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IIvviCoreManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvviCoreSnRegService extends Service {

    private static final String TAG = "IvviCoreSnRegService";

    private static final boolean DEBUG = false;

    private IIvviCoreManager mIIvviCoreManager;

    private IPackageManager iPackageManager;

    private boolean isAleardyReg = false;

    /**
     * Holds the 17-digit timestamp sent with the latest registration request; registByPost writes
     * it, a successful registration persists it, and the update branch reloads it from the
     * property.
     */
    private String regData ;

    /**
     * Static, so every instance shares the one fetched by the latest onBind; both network checks
     * return false until it is set.
     */
    private static ConnectivityManager connectivityManager;

    private Timer mRegTimer;

    private Timer mUpdateInstallTimer;

    @Override
    public void onDestroy() {
        // Cancelling both timers stops their background threads, which would otherwise keep firing
        // every minute after the service is gone.
        if (mRegTimer != null) mRegTimer.cancel();
        if (mUpdateInstallTimer != null) mUpdateInstallTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind fetches these handles again and restarts both timers, because checkAndReg and
        // updateInstallFilterMap cancel any timer they started before.
        mIIvviCoreManager = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
        iPackageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        checkAndReg();
        updateInstallFilterMap();
        return new IvviCoreSnRegServiceBinder();
    }
    public class IvviCoreSnRegServiceBinder extends Binder {
        public IvviCoreSnRegService getIvviCoreSnRegService() {
            return IvviCoreSnRegService.this;
        }
    }


    /** The registration server; the setting persist.sys.snreg.server points it elsewhere. */
    private static String server() {
        return SystemProperties.get("persist.sys.snreg.server", "http://www.snreg.example:2300");
    }

    public boolean checkIsAleardyReg (){
        // Any value other than "0" counts as registered; after a successful registration the
        // property holds the timestamp, so this turns true.
        return !"0".equals(SystemProperties.get("persist.sys.isSnReg","0"));
    }

    public void checkAndReg(){
        if (mRegTimer != null) mRegTimer.cancel();
        final Timer regTimer = new Timer();
        mRegTimer = regTimer;
        // First run after one second, then every 60 000 ms; this task never cancels its own timer.
        regTimer.schedule(new TimerTask() {
            // Kept per task, so each new timer starts with true; it goes false after the first
            // update request answered with 200, so only the first report from this timer sends
            // true.
            boolean regCountFlag = true;
            public void run() {
                // Registration needs a connected network, an active Wi-Fi network and neither flag
                // set; if any check fails but the property is set, the update branch runs instead,
                // with no network check.
                if(isNetworkAvailable() && isWiFi() && !isAleardyReg && !checkIsAleardyReg()){
                    try {
                        if(mIIvviCoreManager != null){
                            String sn = mIIvviCoreManager.getIvviCoreParam().getSerialno();
                            String result = registByPost(sn);
                            // A reply counts as success when ":0," appears after its first
                            // character; a null reply from a non-200 status or an error is
                            // ignored, and the next tick retries.
                            if(result != null && result.indexOf(":0,")>0){
                                // Persisting regData, which registByPost has just set, is what
                                // makes checkIsAleardyReg true on later ticks and after restarts.
                                SystemProperties.set("persist.sys.isSnReg",regData);
                                isAleardyReg = true;
                            }
                        }
                    } catch (RemoteException e) {
                        Slog.e(TAG, "here is error!!!! to get the serialno!!");
                        e.printStackTrace();
                    }
                }else if(checkIsAleardyReg()){
                    // Reloading from the property sends the stamp that was persisted, not a newer
                    // one left in regData by a failed registration attempt.
                    regData = SystemProperties.get("persist.sys.isSnReg","0");
                    String path = null;
                    HttpURLConnection conn = null;
                    try {
                        path = server() + "/bs/snReg/updateRegInfoBySnRegData?regData="+URLEncoder.encode(regData, "UTF-8")+"&regCountFlag="+regCountFlag+"&userName=demo-1.0.0";
                        URL url = new URL(path);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");
                        int code = conn.getResponseCode();


                        if (code == 200) {
                            regCountFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }
            }
        }, 1000,1000*60);
    }

    public void updateInstallFilterMap(){
        if (mUpdateInstallTimer != null) mUpdateInstallTimer.cancel();
        final Timer updateInstallTimer = new Timer();
        mUpdateInstallTimer = updateInstallTimer;
        updateInstallTimer.schedule(new TimerTask() {
            // Kept per task; once it is true the timer cancels itself, so a successful sync
            // happens once per bind, and failures retry each minute.
            boolean isUpdateSuccess = false;
            public void run() {
                if(isNetworkAvailable() && isWiFi() && !isUpdateSuccess){
                    isUpdateSuccess = updateThirdAppInfo();
                    if (isUpdateSuccess) updateInstallTimer.cancel();
                }
            }
        }, 1000,1000*60);
    }

    /** Applies the server's app list to the installed map; true once it was applied. */
    public boolean updateThirdAppInfo () {
        HttpURLConnection conn = null;
        try{
            // The soft type is the first 12 characters of ro.product.version; a shorter value
            // makes substring throw, which the catch below turns into false, while the
            // 15-character default passes.
            String path = server() + "/bs/thirdApp?areaUse=china&softType="+SystemProperties.get("ro.product.version","xxxxxxxxxxxxxxx").substring(0,12);
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream in = conn.getInputStream();
                String json = readInputStream(in);
                JSONObject jsonObject = new JSONObject(json);
                if(jsonObject != null){
                    // Each item of the "data" array must carry opt, packageName and types; a
                    // missing field throws before setInstalledMap, so nothing is written.
                    JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
                    Map<String, String> installMap = IPackageManagerOem.getInstalledMap(iPackageManager);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        String opt = item.getString("opt");
                        String packageName = item.getString("packageName");
                        String types = item.getString("types");

                        // "del" removes a present package and "add" inserts an absent one, so an
                        // existing entry's types value is never replaced; other opt values are
                        // ignored.
                        if("del".equals(opt) && installMap.get(packageName) != null){
                            installMap.remove(packageName);
                        }else if("add".equals(opt) && installMap.get(packageName) == null){
                            installMap.put(packageName,types);
                        }
                    }
                    IPackageManagerOem.setInstalledMap(iPackageManager, installMap);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return false;
    }

    public boolean isNetworkAvailable() {
        if (connectivityManager == null) {
            return false;
        } else {
            // True as soon as any network, not only the active one, reports CONNECTED.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isWiFi () {
        if (connectivityManager == null) {
            return false;
        } else {
            // Checks only the active network, so a connected Wi-Fi network that is not active does
            // not count.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    public String registByPost(String sn) {
        HttpURLConnection conn = null;
        try {
            // The stamp is set before the request, so regData changes even when the request fails.
            regData = IvviCoreUtils.getCurrentTime();
            String path = server() + "/bs/snReg/doRegInsert?sn="+URLEncoder.encode(sn, "UTF-8")+"&regData="+regData+"&userName=demo-1.0.0";
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                String text = readInputStream(is);
                return text;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }


    public  String readInputStream(InputStream is) {
        try {
            // Reads UTF-8 text in 1024-character chunks until end of stream; on an encoding or I/O
            // error it returns the string "filed", which has no ":0," and so reads as a failed
            // registration.
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            char[] c = new char[1024];
            int ind = 0;
            StringBuffer sb = new StringBuffer();
            while ((ind = isr.read(c, 0, c.length)) != -1) {
                sb.append(c, 0, ind);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "filed";
    }


}
