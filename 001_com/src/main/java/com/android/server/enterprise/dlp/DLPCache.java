package com.android.server.enterprise.dlp;

import java.util.HashMap;
import java.util.Map;

/** What the DLP hooks need to know fast about one user: active or not, the whitelisted apps and their kind, the audited events. */
public class DLPCache {
    public boolean isActivated;
    /** Package name to its whitelist type (0 whitelisted, 1 consumer). */
    public final Map<String, Integer> mWhitelistedPkgs = new HashMap<>();
    public boolean auditCreate;
    public boolean auditOpen;
    public boolean auditRename;
    public boolean auditExpired;
    public boolean auditUnauthorized;
}
