/*
 * Stand-in for com.android.server.connectivity.MockableSystemProperties, ConnectivityService's
 * wrapper of SystemProperties, which Android 15's services.jar no longer has. The hooks only pass it
 * on, so it holds no members.
 */
package com.android.server.connectivity;

public class MockableSystemProperties {
}
