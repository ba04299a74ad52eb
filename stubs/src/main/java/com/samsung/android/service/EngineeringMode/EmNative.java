/*
 * Stand-in for the native libraries libengmode / libengmode2 and the engineering mode trusted
 * application behind them (TrustZone is not rebuilt). State below the program root in /efs/em:
 * "id" (this device's EM id, made once), "token" (the installed token), "fuse", "priority_time".
 * A token is the text "EMTOKEN;id=<device id>;modes=<m>_<m>...;expiry=<yyyyMMdd>"; one made for
 * another device, or malformed, is refused. An ESS token or ITL record is the Base64 of a token.
 * The token state goes to the property security.em.tstate: "NM" with a token, "NT" without.
 * Results: 0 ok (installToken, removeToken, recoveryITL..., sendFuseCmd, setPriorityTime, EM20
 * getStatus); isTokenInstalled and the EM10/15 getStatus answer 1 yes / 0 no; errors -1100 bad
 * token, -1200 no token, -1400 mode not granted, -1500 token expired.
 */
package com.samsung.android.service.EngineeringMode;

import android.os.Process;
import android.os.SystemProperties;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmNative {
    public static final int OK = 0;
    public static final int BAD_TOKEN = -1100;
    public static final int NO_TOKEN = -1200;
    public static final int NOT_GRANTED = -1400;
    public static final int EXPIRED = -1500;
    private static final Map<Integer, Integer> sUseCount = new HashMap<>();

    private EmNative() {
    }

    private static File file(String name) {
        File dir = new File(System.getProperty("program.root", "") + "/efs/em");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean write(String name, byte[] data) {
        try {
            Files.write(file(name).toPath(), data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** This device's EM id: 32 hex digits, made on first use. */
    public static synchronized String id() {
        String id = read("id");
        if (id == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02X", x));
            }
            id = sb.toString();
            write("id", id.getBytes(StandardCharsets.US_ASCII));
        }
        return id;
    }

    /** A token's fields, or null when it is malformed or made for another device. */
    private static Map<String, String> parse(String token) {
        if (token == null || !token.startsWith("EMTOKEN;")) {
            return null;
        }
        Map<String, String> f = new HashMap<>();
        for (String kv : token.trim().substring(8).split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                f.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        if (!id().equals(f.get("id")) || f.get("modes") == null || f.get("expiry") == null
                || !f.get("expiry").matches("\\d{8}")) {
            return null;
        }
        return f;
    }

    private static Map<String, String> installed() {
        return parse(read("token"));
    }

    private static List<Integer> modes(Map<String, String> token) {
        List<Integer> modes = new ArrayList<>();
        for (String m : token.get("modes").split("_")) {
            modes.add(Integer.parseInt(m));
        }
        return modes;
    }

    private static void setTstate() {
        SystemProperties.set("security.em.tstate", installed() != null ? "NM" : "NT");
    }

    public static synchronized int installToken(byte[] token) {
        if (token == null || parse(new String(token, StandardCharsets.UTF_8)) == null) {
            return BAD_TOKEN;
        }
        int ret = write("token", token) ? OK : BAD_TOKEN;
        sUseCount.clear();
        setTstate();
        return ret;
    }

    /** 1 when a token is installed and, with a server date (yyyyMMdd), not expired then. */
    public static synchronized int isTokenInstalled(String serverDate) {
        setTstate();
        Map<String, String> t = installed();
        return t != null && (serverDate == null || t.get("expiry").compareTo(serverDate) >= 0) ? 1 : 0;
    }

    /** 0 when the installed token grants mode (not expired at serverDate); else NO_TOKEN, EXPIRED or NOT_GRANTED. */
    public static synchronized int checkMode(int mode, String serverDate) {
        Map<String, String> t = installed();
        if (t == null) {
            return NO_TOKEN;
        }
        if (serverDate != null && t.get("expiry").compareTo(serverDate) < 0) {
            return EXPIRED;
        }
        if (!modes(t).contains(mode)) {
            return NOT_GRANTED;
        }
        sUseCount.merge(mode, 1, Integer::sum);
        return OK;
    }

    /** EM10/15 form: 1 granted, 0 not. */
    public static int getStatus(int mode, String serverDate) {
        return checkMode(mode, serverDate) == OK ? 1 : 0;
    }

    /** EM20 form: the caller must be the EM app, or checked by uid, or platform signed. */
    public static int getStatus(int mode, String serverDate, boolean isEmApp, int uidChecked, String procName,
            String pkgName, int uid, int signature) {
        if (!isEmApp && uidChecked != 1 && signature != 1) {
            return NOT_GRANTED;
        }
        return checkMode(mode, serverDate);
    }

    /** "OK,<count>,<m>_<m>..." or "ERROR_TOKEN_NOT_INSATLLED". */
    public static synchronized byte[] getModes() {
        Map<String, String> t = installed();
        if (t == null) {
            return "ERROR_TOKEN_NOT_INSATLLED".getBytes(StandardCharsets.US_ASCII);
        }
        return ("OK," + modes(t).size() + "," + t.get("modes")).getBytes(StandardCharsets.US_ASCII);
    }

    public static synchronized int getNumOfModes() {
        Map<String, String> t = installed();
        return t == null ? NO_TOKEN : modes(t).size();
    }

    /** How often mode was granted since the token was installed. */
    public static synchronized int getTUC(int mode) {
        return installed() == null ? NO_TOKEN : sUseCount.getOrDefault(mode, 0);
    }

    public static synchronized String getExpiryDate() {
        Map<String, String> t = installed();
        return t == null ? null : t.get("expiry");
    }

    public static synchronized byte[] readToken() {
        String t = read("token");
        return t == null ? null : t.getBytes(StandardCharsets.UTF_8);
    }

    public static synchronized int removeToken() {
        boolean removed = file("token").delete();
        setTstate();
        return removed ? OK : NO_TOKEN;
    }

    public static synchronized void init() {
        setTstate();
    }

    public static synchronized void syncTstate() {
        setTstate();
    }

    public static byte[] getId() {
        return id().getBytes(StandardCharsets.US_ASCII);
    }

    /** The process name of pid: this process is the system server, others from /proc/<pid>/cmdline. */
    public static String getProcessName(int pid) {
        if (pid == Process.myPid()) {
            return "system_server";
        }
        try {
            String s = new String(Files.readAllBytes(new File(System.getProperty("program.root", "")
                    + "/proc/" + pid + "/cmdline").toPath()), StandardCharsets.UTF_8);
            int end = s.indexOf('\0');
            return end < 0 ? s.trim() : s.substring(0, end);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] message(String kind, String... fields) {
        StringBuilder sb = new StringBuilder(kind).append(";id=").append(id());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append(';').append(fields[i]).append('=').append(fields[i + 1]);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    public static byte[] getRequestMsg(String projectCode, String customCode, byte[] serverTime, int status,
            String model, String imei) {
        return message("EMREQ", "project", projectCode, "custom", customCode, "time",
                serverTime == null ? "" : new String(serverTime, StandardCharsets.UTF_8),
                "status", String.valueOf(status), "model", model, "imei", imei);
    }

    public static byte[] makeTokenReq(String projectCode, String customCode, byte[] issueInfo, String interval,
            String imei) {
        return message("EMREQ", "project", projectCode, "custom", customCode, "issue", hex(issueInfo),
                "interval", interval, "imei", imei);
    }

    public static byte[] makeTimeReq() {
        return message("EMTIME");
    }

    /** The server date (yyyyMMdd) at the start of the server's answer, or null. */
    public static String updateTime(byte[] respBody) {
        String s = respBody == null ? "" : new String(respBody, StandardCharsets.UTF_8).trim();
        return s.length() >= 8 && s.substring(0, 8).matches("\\d{8}") ? s.substring(0, 8) : null;
    }

    public static byte[] makeITLReq(String tokenId, String cl) {
        return message("EMITL", "token", tokenId, "cl", cl);
    }

    /** Re-installs the token an ITL record carries (Base64 of a token). */
    public static int recoveryITL(byte[] itl) {
        try {
            return installToken(Base64.decode(itl, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return BAD_TOKEN;
        }
    }

    public static int sendFuseCmd() {
        return write("fuse", new byte[] {1}) ? OK : BAD_TOKEN;
    }

    public static int setPriorityTime(byte[] reqTime) {
        return reqTime != null && write("priority_time", reqTime) ? OK : BAD_TOKEN;
    }

    // ESS (V1): requests carry the session's prefix body, the debugger certificate and the IMEI.

    public static byte[] makeTokenReqForESS(String prefixBody, byte[] cert, String imei) {
        return message("ESSREQ", "prefix", prefixBody, "cert", hex(cert), "imei", imei);
    }

    /** The token deletion message; the token is removed. */
    public static byte[] makeDelTokenForESS(String prefixBody, byte[] cert, String imei) {
        byte[] msg = message("ESSDEL", "prefix", prefixBody, "cert", hex(cert), "imei", imei,
                "removed", String.valueOf(removeToken() == OK));
        return msg;
    }

    public static byte[] makeITLReqForESS(String prefixBody, byte[] cert) {
        return message("ESSITL", "prefix", prefixBody, "cert", hex(cert));
    }

    /** Installs the ESS token; "OK" or null. */
    public static byte[] installTokenForESS(String rxIv, String etoken) {
        return recoveryITL(etoken.getBytes(StandardCharsets.US_ASCII)) == OK
                ? "OK".getBytes(StandardCharsets.US_ASCII) : null;
    }

    public static int recoveryITLForESS(String rxIv, String ersd) {
        return recoveryITL(ersd.getBytes(StandardCharsets.US_ASCII));
    }
}
