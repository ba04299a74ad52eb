package com.android.server;

/**
 * A handler of one factory AT command: getCmd() names the command it takes (such as "DEVROOTK"),
 * processCmd() runs it with the command's parameters and returns the reply text.
 */
public interface IWorkOnAt {
    String getCmd();

    String processCmd(String cmd);
}
