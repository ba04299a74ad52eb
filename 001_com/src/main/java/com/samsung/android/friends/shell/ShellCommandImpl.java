/*
 * Passes Android shell commands to a command service and prints its reply. The command name and
 * the remaining shell arguments are gathered into one list, sent through CmdSvcFacade, and the
 * reply bundle's "paramStr0" string is written to the shell output. onCommand returns 0 when a
 * reply arrives and -1 when the list is empty or the reply is null. onHelp takes the same path
 * with "help" as the command. The enabled flag is stored and read but not consulted on the command
 * path.
 */
package com.samsung.android.friends.shell;

import android.content.Context;
import android.os.Bundle;
import android.os.ShellCommand;
import android.text.TextUtils;

import com.samsung.android.friends.cmdsvc.CmdSvcFacade;
import com.samsung.android.friends.util.LogFrs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ShellCommandImpl extends ShellCommand {
    private static final String TAG = "ShellCmdImpl";
    private final Context mContext;
    private boolean mEnabled;

    public ShellCommandImpl(Context context, boolean enabled) {
        this.mContext = context;
        setEnabled(enabled);
    }

    private boolean executeCommand(String cmdHeader) {
        List<String> cmdList = getArgList(cmdHeader);
        // With no header and no arguments, the service is never called and the command counts as
        // failed.
        if (cmdList.size() > 0) {
            Bundle reply = new CmdSvcFacade<Bundle>(this.mContext).perform(
                    service -> service.command(cmdList));
            if (reply == null) {
                return false;
            }
            printMsg(getReplyMsg(reply));
            return true;
        }
        return false;
    }

    private List<String> getArgList(String cmdHeader) {
        List<String> cmdList = new ArrayList<>();
        if (!TextUtils.isEmpty(cmdHeader)) {
            cmdList.add(cmdHeader);
        }
        String arg = getNextArg();
        // Collection stops at the first null or empty argument, so any arguments after an empty
        // string are never read.
        while (!TextUtils.isEmpty(arg)) {
            cmdList.add(arg);
            arg = getNextArg();
        }
        return cmdList;
    }

    private String getReplyMsg(Bundle reply) {
        LogFrs.v(TAG, "getReplyMsg");
        // A missing key yields "", which printMsg then skips, so the reply prints nothing.
        return reply.getString("paramStr0", "");
    }

    private void printMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            PrintWriter pw = getOutPrintWriter();
            if (pw != null) {
                // This keeps a trailing newline from doubling: "ok\n" is printed as is, while "ok"
                // gets println.
                if (msg.endsWith("\n")) {
                    pw.print(msg);
                } else {
                    pw.println(msg);
                }
            }
        }
    }

    public boolean isEnabled() {
        return this.mEnabled;
    }

    public int onCommand(String cmd) {
        if (executeCommand(cmd)) {
            return 0;
        }
        return -1;
    }

    public void onHelp() {
        executeCommand("help");
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}
