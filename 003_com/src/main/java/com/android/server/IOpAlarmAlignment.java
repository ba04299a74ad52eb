package com.android.server;

/** The hook surface of OpAlarmAlignment, as its host calls it. */
public interface IOpAlarmAlignment {

}
