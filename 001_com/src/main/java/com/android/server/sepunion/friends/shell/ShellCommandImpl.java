/*
 * Forwards shell commands to a command service and prints its reply. onCommand or onHelp hands a
 * first word to executeCommand. executeCommand joins that word with the remaining shell arguments
 * and sends the list through CmdSvcFacade. It then prints the "paramStr0" string from the Bundle
 * the service returns.
 */
package com.android.server.sepunion.friends.shell;

import android.content.Context;
import android.os.Bundle;
import android.os.ShellCommand;
import android.text.TextUtils;

import com.android.server.sepunion.friends.cmdsvc.CmdSvcFacade;
import com.android.server.sepunion.friends.util.LogFrs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ShellCommandImpl extends ShellCommand {
    private static final String TAG = "ShellCmdImpl";
    
    private final Context mContext;
    
    private boolean mEnabled;
    
    public ShellCommandImpl(Context context, boolean enabled) {
        mContext = context;
        setEnabled(enabled);
    }
    
    /**
     * Returns true only when at least one argument was gathered and the service returned a
     * non-null Bundle. An empty list skips the service call entirely.
     */
    private boolean executeCommand(String firstOption) {
        List<String> argList = getArgList(firstOption);
        
        boolean executed = false;
        if (argList.size() > 0) {
            Bundle reply = new CmdSvcFacade<Bundle>(mContext).perform(
                    (svc) -> svc.command(argList));
            
            if (reply != null) {
                String replyMsg = getReplyMsg(reply);
                printMsg(replyMsg);
                executed = true;
            }
        }
        
        return executed;
    }
    
    /**
     * Collection stops at the first null or empty argument, so any arguments after an empty string
     * are never read.
     */
    private List<String> getArgList(String firstOption) {
        List<String> argList = new ArrayList<>();
        
        if (!TextUtils.isEmpty(firstOption)) {
            argList.add(firstOption);
        }
        
        String nextOption = getNextArg();
        while (!TextUtils.isEmpty(nextOption)) {
            argList.add(nextOption);
            nextOption = getNextArg();
        }
        
        return argList;
    }
    
    private String getReplyMsg(Bundle reply) {
        LogFrs.v(TAG, "getReplyMsg");
        
        // A reply without "paramStr0" yields "", and printMsg then prints nothing for it.
        return reply.getString("paramStr0", "");
    }
    
    private void printMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            PrintWriter pw = getOutPrintWriter();
            if (pw != null) {
                // A newline is added only when it is missing: "ok" prints as "ok\n", while "ok\n"
                // prints unchanged.
                if (msg.endsWith("\n")) {
                    pw.print(msg);
                } else {
                    pw.println(msg);
                }
            }
        }
    }
    
    public boolean isEnabled() {
        return mEnabled;
    }
    
    @Override
    public int onCommand(String cmd) {
        // 0 means the service replied; -1 covers both an empty argument list and a null reply.
        if (executeCommand(cmd)) {
            return 0;
        } else {
            return -1;
        }
    }
    
    @Override
    public void onHelp() {
        // The help text comes from the service itself, and the boolean result is dropped.
        executeCommand("help");
    }
    
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
