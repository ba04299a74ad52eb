package com.android.server.pm.permission;

/** Registered for the permission policy; nothing of it is called yet. */
public class OpSensitivePermGrantPolicyManager {
}
