package com.samsung.android.knox.keystore;

import android.os.Bundle;

/**
 * A certificate enrolment request of the knox certificate enrolment policy (CEP): the keystore it
 * goes to ("UCM" for a universal credential manager storage, described by credentialStorageBundle),
 * the alias of the certificate, and extras for the certificate signing request.
 */
public class EnrollmentProfile {
    public String keystoreType;
    public Bundle credentialStorageBundle;
    public String certificateAlias;
    public Bundle csrExtra;
}
