/*
 * Callback that local code implements to receive a tamper event's interface index.
 */
package com.android.server.trustfence;

public interface TamperEventListenerImpl {

  void eventTriggered(int interfaceIndex);
}
