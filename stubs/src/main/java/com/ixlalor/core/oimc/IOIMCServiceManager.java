/*
 * Stand-in for the OEM OIMC engine's client interface: functions registered by name, and rules that
 * start or stop them when a mode is entered or left.
 */
package com.ixlalor.core.oimc;

public interface IOIMCServiceManager {
    void registerRemoteAction(String fName, IOIMCRemoteAction action);

    void unRegisterRemoteAction(String fName);

    /** 1 while the function runs, 2 after it stopped, 0 before either. */
    int getRemoteFuncStatus(String fName);

    String[] getRemoteFuncConfig(String fName);

    /** A mode is entered (action 1) or left (action 2). */
    void notifyModeChange(String mode, int action, int raw);

    void addFuncRule(OIMCRule rule, int user);

    void removeFuncRule(OIMCRule rule, int user);

    void addFuncRuleGlobal(OIMCRule rule);

    void removeFuncRuleGlobal(OIMCRule rule);

    void runRuleGlobal(OIMCRule rule);
}
