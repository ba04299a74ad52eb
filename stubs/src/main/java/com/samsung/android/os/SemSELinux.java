/*
 * Stand-in for the OEM members of android.os.SELinux: the domain and file type an app's processes
 * and data get from its seinfo (as seapp_contexts maps them, with a SEAMS container level such as
 * ":s0:c205" kept), and the loaded policy's version from /sys/fs/selinux/policyvers below the
 * program root.
 */
package com.samsung.android.os;

import android.os.Process;
import android.os.UserHandle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SemSELinux {
    private SemSELinux() {
    }

    private static String level(String seinfo) {
        int at = seinfo == null ? -1 : seinfo.indexOf(":s0");
        return at < 0 ? "" : seinfo.substring(at);
    }

    private static String base(int uid, String seinfo) {
        String s = seinfo == null ? "default" : seinfo.split(":")[0];
        if (UserHandle.getAppId(uid) == Process.SYSTEM_UID) {
            return "system";
        }
        switch (s) {
            case "platform":
                return "platform";
            case "privapp":
                return "priv";
            default:
                return "untrusted";
        }
    }

    public static String getDomain(int uid, String seinfo, String packageName, boolean isSystemServer) {
        return base(uid, seinfo) + "_app" + level(seinfo);
    }

    public static String getFileType(int uid, String seinfo, String packageName, boolean isSystemServer) {
        String base = base(uid, seinfo);
        return (base.equals("untrusted") ? "app" : base.equals("priv") ? "privapp" : base + "_app") + "_data_file" + level(seinfo);
    }

    public static String getSEPolicyVersion() {
        try {
            return new String(Files.readAllBytes(new File(System.getProperty("program.root", "")
                    + "/sys/fs/selinux/policyvers").toPath()), StandardCharsets.US_ASCII).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
