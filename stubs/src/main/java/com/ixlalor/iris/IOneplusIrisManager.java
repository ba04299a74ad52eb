/*
 * Stand-in for the OEM framework's client interface of the iris display service; the service's binder
 * (IOnePlusIris) is what OneplusContext hands out for it.
 */
package com.ixlalor.iris;


public interface IOneplusIrisManager {
    int getPreferedModeId(int modeId);
}
