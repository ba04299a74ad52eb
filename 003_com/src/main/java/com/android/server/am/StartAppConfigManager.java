/*
 * Holds the start-app rules and answers which policy applies to a start request. Rules come in
 * through addNewConfig, which drops some shapes, sorts the rest by policy into one of six lists,
 * and indexes caller-plus-authority blocks in blockAuthes. startNewConfig wipes all of this before
 * a fresh set is loaded, and puts the built-in pass rules back each time. getPolicyInConfig
 * matches a request against the lists in a fixed order using substring tests. The lists and the
 * map are read and written under MLOCK.
 */
package com.android.server.am;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to hold and match start-app configure.
 *
 */
public class StartAppConfigManager {
    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the way
     * to reach the shared rules.
     */
    private static StartAppConfigManager mInstance = null;
    /**
     * Guards the rule lists, blockAuthes and mSpecialPassPackages so reload, lookup and dump do
     * not interleave.
     */
    private static final Object MLOCK = new Object();
    /**
     * Each constant carries a label for printing and an integer code from 0 to 3, which
     * addNewConfig takes in and getPolicyInConfig hands back.
     */
    public static enum ConfigPolicy {
        BlockNotRunning("BlockNotRunning",0),
        Pass("Pass",1),
        Block("Block",2),
        BlockNotForeground("BlockNotForeground",3);

        public final  String label;
        public  final int policy;
        ConfigPolicy(String label, int policy){
            this.label = label;
            this.policy = policy;
        }
        /**
         * Maps an integer code back to its constant; getPolicy gives null for any code outside 0
         * to 3, including the -1 and -2 results of getPolicyInConfig.
         */
        private static final Map<Integer, ConfigPolicy> BY_POLICY = new HashMap<Integer, ConfigPolicy>();
        static{
            for(ConfigPolicy type : ConfigPolicy.values()){
                BY_POLICY.put(type.policy, type);
            }
        }

        public static ConfigPolicy getPolicy(int pol){
            return BY_POLICY.get(pol);
        }
    }
    /**
     * One stored rule, or one request to test against the rules. A null field in a stored rule is
     * a wildcard; in a request it means the value is absent.
     */
    public static class StartAppConfig{
        public ConfigPolicy policy;
        public String callerPackage;
        public String calleePackage;
        public String calleeComponent;
        public String intentAction;
        public String providerAuth;
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(107);
            sb.append(" callerPackage:");
            sb.append(callerPackage != null ? callerPackage : "any");

            sb.append("; calleePackage:");
            sb.append(calleePackage != null ? calleePackage : "any");

            sb.append("; calleeComponent:");
            sb.append(calleeComponent != null ? calleeComponent : "any");

            sb.append("; intentAction:");
            sb.append(intentAction != null ? intentAction : "any");

            sb.append("; providerAuth:");
            sb.append(providerAuth != null? providerAuth : "any");

            sb.append("; policy:");
            sb.append(policy.label);
            return sb.toString();
        }

        /**
         * Joins the five fields with ';' in caller, callee, component, action, authority order,
         * and puts [^;]* in place of each null field so it spans one segment. A rule with only
         * callerPackage "a" gives a;[^;]*;[^;]*;[^;]*;[^;]*.
         */
        public String toRegex(){
            StringBuilder sb = new StringBuilder(34);
            sb.append(callerPackage != null ? callerPackage : "[^;]*");
            sb.append(";");
            sb.append(calleePackage != null ? calleePackage : "[^;]*");
            sb.append(";");
            sb.append(calleeComponent != null ? calleeComponent : "[^;]*");
            sb.append(";");
            sb.append(intentAction != null ? intentAction : "[^;]*");
            sb.append(";");
            sb.append(providerAuth != null? providerAuth : "[^;]*");
            return sb.toString();
        }
    }

    public static StartAppConfigManager getInstance(){
        if(mInstance == null){
            mInstance = new StartAppConfigManager();
        }
        return mInstance;
    }

    /**
     * One list per policy. The two Defer lists hold the BlockNotRunning and BlockNotForeground
     * rules that shouldDefer sets apart, and lookup checks them after the four plain lists.
     */
    protected List<StartAppConfig> configListBlockNotRunning;
    protected List<StartAppConfig> configListPass;
    protected List<StartAppConfig> configListBlock;
    protected List<StartAppConfig> configListBlockNotForeground;
    protected List<StartAppConfig> configListBlockNotRunningDefer;
    protected List<StartAppConfig> configListBlockNotForegroundDefer;

    /**
     * Maps a caller package to the provider authorities blocked for it. Only Block rules that name
     * a caller and an authority, and nothing else, are added here.
     */
    protected Map<String, List<String>> blockAuthes = new HashMap<String, List<String>>();

    protected List<String> deferPolicyCallerPackage;
    protected List<String> deferPolicyCalleePackage;

    /**
     * Built-in Pass rules, one per callee substring. They are kept separately so startNewConfig
     * can restore them after clearing configListPass.
     */
    private List<StartAppConfig> mSpecialPassPackages;

    private StartAppConfigManager(){
        configListBlockNotRunning = new ArrayList<StartAppConfig>();
        configListPass = new ArrayList<StartAppConfig>();
        configListBlock = new ArrayList<StartAppConfig>();
        configListBlockNotForeground = new ArrayList<StartAppConfig>();
        configListBlockNotRunningDefer = new ArrayList<StartAppConfig>();
        configListBlockNotForegroundDefer = new ArrayList<StartAppConfig>();
        deferPolicyCallerPackage = new ArrayList<String>();
        deferPolicyCalleePackage = new ArrayList<String>();
        mSpecialPassPackages = new ArrayList<StartAppConfig>();

        // These are substrings, not full package names. Because matching uses contains, a callee
        // package such as com.example.mail matches "mail" and passes, ahead of any block rule.
        List<String> specialList = Arrays.asList("clock", "alarm", "calendar", "plan", "mail", "note", "test", "cts");
        synchronized(MLOCK){
        for(String name:specialList) {
            StartAppConfig config = new StartAppConfig();
            config.calleePackage = name;
            config.policy = ConfigPolicy.Pass;
            mSpecialPassPackages.add(config);
        }

        configListPass.addAll(mSpecialPassPackages);
        }
    }

    /**
     * Wraps the arguments in a request and checks the lists in this order: Pass,
     * BlockNotForeground, BlockNotRunning, Block, then the two defer lists. The first list with a
     * matching rule decides, so a request matched by both a Pass and a Block rule gets 1. A defer
     * match gives -1 or -2, and null means no rule matched.
     */
    protected Integer getPolicyInConfig(String callerPackage, String calleePackage, String component, String intentAction, String providerAuth){
        StartAppConfig config = new StartAppConfig();
        config.callerPackage = callerPackage;
        config.calleePackage = calleePackage;
        config.calleeComponent = component;
        config.intentAction = intentAction;
        config.providerAuth = providerAuth;
        synchronized(MLOCK){
        if(configListPass != null && isInConfigList(config, configListPass)){
            return ConfigPolicy.Pass.policy;
        } else if(configListBlockNotForeground != null && isInConfigList(config, configListBlockNotForeground)){
            return ConfigPolicy.BlockNotForeground.policy;
        } else if (configListBlockNotRunning != null && isInConfigList(config, configListBlockNotRunning)){
            return ConfigPolicy.BlockNotRunning.policy;
        } else if (configListBlock != null && isInConfigList(config, configListBlock)){
            return ConfigPolicy.Block.policy;
        } else if (configListBlockNotRunningDefer != null && isInConfigList(config, configListBlockNotRunningDefer)){
            return -1;//all defer policy is not the stand value.
        } else if (configListBlockNotForegroundDefer != null && isInConfigList(config, configListBlockNotForegroundDefer)){
            return -2;
        }
        }
        return null;
    }

    /**
     * A rule matches when each of its non-null fields is a substring of the request's same field.
     * A request field that is null fails any rule that sets that field. For example, rule caller
     * "com.a" matches request caller "com.abc", but not a request with no caller. The method
     * returns on the first matching rule.
     */
    private boolean isInConfigList(StartAppConfig config, List<StartAppConfig> list){
        for(StartAppConfig config_inFile:list){
            if(config_inFile.callerPackage != null && (config.callerPackage == null || !config.callerPackage.contains(config_inFile.callerPackage))){
                continue;
            } else if(config_inFile.calleePackage != null && (config.calleePackage == null || !config.calleePackage.contains(config_inFile.calleePackage))){
                continue;
            } else if(config_inFile.calleeComponent != null && (config.calleeComponent == null || !config.calleeComponent.contains(config_inFile.calleeComponent))){
                continue;
            } else if(config_inFile.intentAction != null && (config.intentAction == null || !config.intentAction.contains(config_inFile.intentAction))){
                continue;
            } else if(config_inFile.providerAuth != null && (config.providerAuth == null || !config.providerAuth.contains(config_inFile.providerAuth))){
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the map under MLOCK and returns the stored list itself, not a copy. A caller with no
     * entry gets a new empty list, which is not put into the map.
     */
    protected List<String> getBlockedAuthesForCaller(String callerPackage){
        List<String> authes = null;
        synchronized(MLOCK){
            authes = blockAuthes.get(callerPackage);
        }
        if(authes == null){
            authes = new ArrayList<String>();
        }
        return authes;
    }

    /**
     * Call this before loading a new rule set, since addNewConfig only adds and never removes. The
     * built-in pass rules are added back so they survive every reload.
     */
    protected void startNewConfig(){
        synchronized(MLOCK){

        configListBlockNotRunning.clear();
        configListPass.clear();
        configListBlock.clear();
        configListBlockNotForeground.clear();
        configListBlockNotRunningDefer.clear();
        configListBlockNotForegroundDefer.clear();

        blockAuthes.clear();
        configListPass.addAll(mSpecialPassPackages);
        }
    }

    /**
     * True only for a BlockNotRunning or BlockNotForeground rule with no component, action or
     * authority, and with at most one of caller and callee set. For example, callee "x" alone with
     * BlockNotRunning goes to the defer list, but caller "a" with callee "x" does not.
     */
    private boolean shouldDefer(StartAppConfig config){
        if(config.calleeComponent != null || config.intentAction != null || config.providerAuth != null
                || (config.policy != ConfigPolicy.BlockNotRunning && config.policy != ConfigPolicy.BlockNotForeground)){
            return false;
        }

        if(config.callerPackage != null && config.calleePackage != null){
            return false;
        }
        return true;
    }

    /**
     * A rule with any component, action or authority is kept. Without those, a rule is dropped
     * when both packages are null, since it would match every request. It is also dropped when
     * exactly one package is set with the Block code: caller "a" alone with Block is dropped.
     */
    private boolean shouldIgnore(String callerPackage, String calleePackage, String component, String intentAction, String providerAuth, int policyValue){
        if(component != null || intentAction != null || providerAuth != null){
            return false;
        }
        if(callerPackage == null && calleePackage == null){
            OnePlusStartAppControl.log("addNewConfig: all null. ignore.");
            return true;
        }
        if(callerPackage != null && calleePackage != null){
            return false;
        }
        if(policyValue != ConfigPolicy.Block.policy){
            return false;
        }
        OnePlusStartAppControl.log("addNewConfig: block package. ignore.");
        return true;
    }

    /**
     * Filters out the ignored shapes first, then stores the rule under MLOCK in the list for its
     * policy. Nothing is de-duplicated, so a rule added twice is stored twice.
     */
    protected void addNewConfig(String callerPackage, String calleePackage, String component, String intentAction, String providerAuth, int policyValue){
        if(shouldIgnore(callerPackage, calleePackage, component, intentAction, providerAuth, policyValue)){
            return;
        }

        StartAppConfig config = new StartAppConfig();
        config.callerPackage = callerPackage;
        config.calleePackage = calleePackage;
        config.calleeComponent = component;
        config.intentAction = intentAction;
        config.providerAuth = providerAuth;
        config.policy = ConfigPolicy.getPolicy(policyValue);
        synchronized(MLOCK){
        switch(config.policy){
            case Pass:
                configListPass.add(config);
                break;
            case Block:
                configListBlock.add(config);

                // Only a rule made of exactly a caller and an authority is indexed here, so
                // getBlockedAuthesForCaller can give that caller its blocked authorities. The rule
                // also stays in configListBlock for lookup.
                if(callerPackage != null && calleePackage == null && component == null && intentAction == null && providerAuth != null){
                    List<String> authes = blockAuthes.get(callerPackage);
                    if(authes == null){
                        authes = new ArrayList<String>();
                        blockAuthes.put(callerPackage, authes);
                    }
                    authes.add(providerAuth);
                }
                break;
            case BlockNotForeground:
                if(shouldDefer(config)){
                    configListBlockNotForegroundDefer.add(config);
                } else {
                    configListBlockNotForeground.add(config);
                }
                break;
            case BlockNotRunning:
                if(shouldDefer(config)){
                    configListBlockNotRunningDefer.add(config);
                } else {
                    configListBlockNotRunning.add(config);
                }
                break;
            default:
                break;
        }
        }
    }

    /**
     * Logs every rule under MLOCK, in the same list order that getPolicyInConfig checks.
     */
    protected void dump(){
        synchronized(MLOCK){
        for(StartAppConfig config:configListPass){
            OnePlusStartAppControl.log("dump # config Pass:"+config);
        }
        for(StartAppConfig config:configListBlockNotForeground){
            OnePlusStartAppControl.log("dump # config BlockNotForeground:"+config);
        }
        for(StartAppConfig config:configListBlockNotRunning){
            OnePlusStartAppControl.log("dump # config BlockNotRunning:"+config);
        }
        for(StartAppConfig config:configListBlock){
            OnePlusStartAppControl.log("dump # config Block:"+config);
    }
    for(StartAppConfig config:configListBlockNotRunningDefer){
            OnePlusStartAppControl.log("dump # config BlockNotRunningDefer:"+config);
        }
        for(StartAppConfig config:configListBlockNotForegroundDefer){
            OnePlusStartAppControl.log("dump # config BlockNotForegroundDefer:"+config);
        }
    }
    }
}
