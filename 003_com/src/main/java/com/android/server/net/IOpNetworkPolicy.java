package com.android.server.net;

/** The hook surface of OpNetworkPolicy, as its host calls it. */
public interface IOpNetworkPolicy {

}
