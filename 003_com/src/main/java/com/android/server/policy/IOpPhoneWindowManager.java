package com.android.server.policy;

/** The OEM phone window policy as the registry hands it out. */
public interface IOpPhoneWindowManager {
}
