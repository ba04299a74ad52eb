package com.android.server;

/** The hook surface of OpAggressiveDoze, as its host calls it. */
public interface IOpAggressiveDoze {

}
