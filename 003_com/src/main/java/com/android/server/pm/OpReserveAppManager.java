package com.android.server.pm;

/** Registered for the package manager; nothing of it is called yet. */
public class OpReserveAppManager {
}
