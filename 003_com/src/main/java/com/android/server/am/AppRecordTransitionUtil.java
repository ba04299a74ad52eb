/*
 * Handles the "omm-…" dumpsys debug commands and a debug-gated logger. dumpsysOMM splits the
 * command on '-', picks a handler from the second token, and each test handler re-splits the same
 * string, parses its fields, prints them, asks the SocketTransition singleton to build a JSON
 * message and writes that message's bytes with writeOMM. The logging flag debugOMM is the OR of
 * two system properties, read once at class load, and a runtime switch. slogger reads this flag on
 * every call. updateORMSystemProperties sets a persistent property when the package passed in
 * equals ORM_PACKAGE.
 */
package com.android.server.am;

import android.os.SystemProperties;
import android.util.Slog;

import java.io.PrintWriter;

import org.json.JSONObject;

class AppRecordTransitionUtil {
    public static final String TAG = "LORM-AppRecordTransition";
    public static final String ORM_PACKAGE = "com.ixlalor.orm";
    public static final String ORM_SERVICE = "com.ixlalor.orm.OPManagerService";
    public static final String ORM_RESTART = "persist.vendor.orm.restart";
    public static final String ORM_DEBUG = "persist.sys.orm.debug";
    public static final String ORM_TEST = "persist.sys.orm.test";
    /**
     * Read once when the class is initialized, so a later change to the property has no effect
     * here until the process restarts.
     */
    private static final boolean DEBUG_A =
            SystemProperties.getBoolean(ORM_DEBUG,false);
    //dumpsys command debug open
    private static boolean debug = false;
    static final boolean OMM_TEST =
            SystemProperties.getBoolean(ORM_TEST,false);
    /**
     * Cached OR of the three switches. It must be recomputed whenever debug changes, as
     * switchOMMLog does, or slogger keeps using the old value.
     */
    private static boolean debugOMM = DEBUG_A || debug || OMM_TEST;
    static void dumpsysOMM(String cmd, PrintWriter pw){
        // Tokens are split on '-', so "omm-on" gives ["omm", "on"] and the handler is chosen from
        // index 1. The first token itself is never checked.
        String[] strCMD = cmd.split("-");
        // A command with no '-' at all, such as "omm", yields one token and falls to the
        // bad-command message.
        if(strCMD.length >= 2){
            String subCmd = strCMD[1];
            switch(subCmd){

                case "on":
                    switchOMMLog(pw, "on");
                    break;
                case "off":
                    switchOMMLog(pw, "off");
                    break;
                case "help":
                    testOMMHelp(pw);
                    break;
                case "info":
                    dumpsysAppRecordInfo(pw);
                    break;
                // The test handlers get the whole command string and do their own splitting and
                // length checks.
                case "testNotePSSChanged":
                    testNotePSSChanged(pw, cmd);
                    break;
                case "testNoteProcessStateChanged":
                    testNoteProcessStateChanged(pw, cmd);
                    break;
                case "testProcessStateBM":
                    testProcessStateBM(pw, cmd);
                    break;
                case "testAppStateBM":
                    testAppStateBM(pw, cmd);
                    break;
                default:
                    pw.println(" Bad command: \"" + cmd + " \" ! "
                            + "Please input \"dumpsys activity omm-help\" to get help !");
                break;
            }
        }else{
            pw.println(" Bad command: \"" + cmd + " \" ! "
                    + "Please input \"dumpsys activity omm-help\" to get help !");
        }
    }
    private static void switchOMMLog(PrintWriter pw, String switcher) {
        // Any value other than "on" turns logging off.
        if("on".equals(switcher)){
            debug= true;
            debugOMM = DEBUG_A || debug || OMM_TEST;
            pw.println("debug omm switch is on!");
        }else{
            debug= false;
            debugOMM = DEBUG_A || debug || OMM_TEST;
            pw.println("debug omm switch is off!");
        }
    }

    private static void testOMMHelp(PrintWriter pw){
        pw.println("==================================OMM commands help:==================================\n"
                + "\t1. You can input these command to get all command: dumpsys activity omm-help\n\n"
                + "\t2. You cat get all info that pass to omm by this command: dumpsys activity omm-info\n\n"
                + "\t3. You can open debug switch on by this command: dumpsys activity omm-on\n\n"
                + "\t4. You can close debug switch off by this command: dumpsys activity omm-off\n\n"
                + "\t5. dumpsys activity omm-testNotePSSChanged-pkg-uid-pid-pss\n"
                + "\texp:dumpsys activity omm-testNotePSSChanged-com.test.pss-23494-6767-23234\n\n"
                + "\t6. dumpsys activity omm-testNoteProcessStateChanged-pkg-uid-procName-pid-bm-start\n"
                + "\texp:dumpsys activity omm-testNoteProcessStateChanged-com.test.process-23496-com.test.process-6769-2-start\n\n"
                + "\t7. dumpsys activity omm-testNoteProcessStateChanged-pkg-uid-procName-pid-remove\n"
                + "\texp:dumpsys activity omm-testNoteProcessStateChanged-com.test.process-23496-com.test.process-6769-2-remove\n\n"
                + "\t8. dumpsys activity omm-testProcessStateBM-pkg-uid-pid-bm\n"
                + "\texp:dumpsys activity omm-testProcessStateBM-com.process.bm-4566-5656-2\n\n"
                + "\t9. dumpsys activity omm-testAppStateBM-pkg-uid-pid-bm\n"
                + "\texp:dumpsys activity omm-testAppStateBM-com.app.bm-4535-4656-1024\n");
    }

    private static void testNotePSSChanged(PrintWriter pw, String cmd) {
        String[] strCMD = cmd.split("-");
        // Needs at least six tokens: prefix, subcommand, pkg, uid, pid, pss, and any extra tokens
        // are ignored. The help example "omm-testNotePSSChanged-com.test.pss-23494-6767-23234"
        // gives pkg com.test.pss, uid 23494, pid 6767 and pss 23234.
        if(strCMD.length >= 6){
            String pkg = strCMD[2];
            // A non-numeric field makes parseInt or parseLong throw NumberFormatException, which
            // this method does not catch.
            int uid = Integer.parseInt(strCMD[3]);
            int pid = Integer.parseInt(strCMD[4]);
            long pss = Long.parseLong(strCMD[5]);

            pw.println(" testNotePSSChanged "
                    + " pkg = " + pkg
                    + " uid = " + uid
                    + " pid = " + pid
                    + " pss = " + pss);
            JSONObject pssJson =
                    SocketTransition.getInstance().createPssUpdate(pkg, uid, pid, pss);
            // The message is written only when the builder returns a JSON object, and writeOMM
            // gets null as its second argument.
            if(pssJson != null){
                String pssStr = pssJson.toString();
                SocketTransition.getInstance().writeOMM(pssStr.getBytes(), null);
            }
        }else{
            pw.println(" Bad command! Please input like dumpsys activity omm-testNotePSSChanged-pkg-uid-pid-pss");
            return;
        }
    }

    private static void testNoteProcessStateChanged(PrintWriter pw, String cmd) {
        // This empty object is replaced in both branches below, so it is sent only if the length
        // check passes.
        JSONObject procJson = new JSONObject();
        String[] strCMD = cmd.split("-");
        // Needs eight tokens: prefix, subcommand, pkg, uid, procName, pid, bm, action. The bm
        // token is required and parsed even for a removal.
        if(strCMD.length >= 8){
            String pkg = strCMD[2];
            int uid = Integer.parseInt(strCMD[3]);
            String procName = strCMD[4];
            int pid = Integer.parseInt(strCMD[5]);
            int bm = Integer.parseInt(strCMD[6]);
            // Any action token other than exactly "start", including "remove", takes the removal
            // path.
            boolean isStart = "start".equals(strCMD[7]);
            if(isStart){
                procJson = SocketTransition.getInstance().createProcessStart(pkg, uid, pid, procName, bm);
            }else{
                // For removal, the parsed bm is only printed. The builder receives the fixed
                // values 0 and -999 instead.
                procJson = SocketTransition.getInstance().createProcessRemove(pkg, uid, pid, procName, 0, -999);
            }
            pw.println(" testNoteProcessStateChanged "
                    + " pkg = " + pkg
                    + " uid = " + uid
                    + " pid = " + pid
                    + " procName " + procName
                    + " bm = " + bm
                    + " isStart = " + isStart);
        }else{
            pw.println(" Bad command! please input like dumpsys activity omm-testNoteProcessStateChanged-pkg-uid-procName-pid-bm-start");
            return;
        }
        // Sending happens after the parameters are printed, and only when a builder returned
        // non-null.
        if(procJson != null){
            String procStr = procJson.toString();
            SocketTransition.getInstance().writeOMM(procStr.getBytes(), null);
        }
    }

    /**
     * Uses the same six-token layout as the PSS test, with an int bm in the last position, e.g.
     * "omm-testProcessStateBM-com.process.bm-4566-5656-2" gives uid 4566, pid 5656, bm 2.
     */
    private static void testProcessStateBM(PrintWriter pw, String cmd) {
        String[] strCMD = cmd.split("-");
        if(strCMD.length >= 6){
            String pkg = strCMD[2];
            int uid = Integer.parseInt(strCMD[3]);
            int pid = Integer.parseInt(strCMD[4]);
            int bm = Integer.parseInt(strCMD[5]);
            JSONObject bmJson = SocketTransition.getInstance().createProcessStateBM(pkg, uid, pid , bm);
            pw.println(" testProcessStateBM "
                    + " pkg = " + pkg
                    + " uid = " + uid
                    + " pid = " + pid
                    + " bm = " + bm);
            if(bmJson != null){
                String bmStr = bmJson.toString();
                SocketTransition.getInstance().writeOMM(bmStr.getBytes(), null);
            }
        }else{
            pw.println(" Bad command! please input like dumpsys activity omm-testProcessStateBM-pkg-uid-pid-bm");
            return;
        }
    }

    /**
     * Same parsing and send path as testProcessStateBM, but the message is built by
     * createAppStateBM.
     */
    private static void testAppStateBM(PrintWriter pw, String cmd) {
        String[] strCMD = cmd.split("-");
        if(strCMD.length >= 6){
            String pkg = strCMD[2];
            int uid = Integer.parseInt(strCMD[3]);
            int pid = Integer.parseInt(strCMD[4]);
            int bm = Integer.parseInt(strCMD[5]);
            JSONObject bmJson =
                    SocketTransition.getInstance().createAppStateBM(pkg, uid, pid, bm);
            pw.println(" testAppStateBM "
                    + " pkg = " + pkg
                    + " uid = " + uid
                    + " pid = " + pid
                    + " bm = " + bm);
            if(bmJson != null){
                String bmStr = bmJson.toString();
                SocketTransition.getInstance().writeOMM(bmStr.getBytes(), null);
            }
        }else{
            pw.println(" Bad command! please input like dumpsys activity omm-testAppStateBM-pkg-uid-pid-bm");
            return;
        }
    }

    private static void dumpsysAppRecordInfo(PrintWriter pw){
        // Prints whatever the AppRecordManagerService singleton reports for "omm-info".
        AppRecordManagerService mARManagerService = AppRecordManagerService.getInstance();
        mARManagerService.dumpOMMAppRecordInfo(pw);
    }

    static void slogger(String msg){
        // Debug messages are dropped unless a property or the runtime switch enabled debugOMM.
        if(debugOMM){
            Slog.d(TAG, msg);
        }
    }

    public static void updateORMSystemProperties(String pkgName){
        // Only an exact package match sets the restart property to "true". reportSyspropChanged
        // then notifies listeners that a system property changed.
        if(ORM_PACKAGE.equals(pkgName)){
            Slog.e(TAG,  "orm is died we need disable orm");
            SystemProperties.set(ORM_RESTART,  "true");
            SystemProperties.reportSyspropChanged();
        }
    }
}
