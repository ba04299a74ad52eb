package com.android.server;

/** The hook surface of OpVibratorService, as its host calls it. */
public interface IOpVibratorService {

}
