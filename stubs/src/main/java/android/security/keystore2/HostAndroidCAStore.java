/*
 * Stand-in for the host's "AndroidCAStore" JCA key store (Android's conscrypt provider registers it;
 * the host lacks the provider): the trusted CA certificates, through Android 15's own
 * TrustedCertificateKeyStoreSpi, with the user's added certificates below
 * <program.root>/data/misc/user/0 (cacerts-added, cacerts-removed), where the host's user
 * configuration directory is. Aliases are "system:<file>" and "user:<file>".
 */
package android.security.keystore2;

import com.android.org.conscrypt.TrustedCertificateKeyStoreSpi;
import com.android.org.conscrypt.TrustedCertificateStore;

import java.io.File;
import java.security.Provider;

public final class HostAndroidCAStore extends Provider {
    public HostAndroidCAStore() {
        super("HostAndroidCAStore", "1.0", "Android CA store (host)");
        putService(new Service(this, "KeyStore", "AndroidCAStore", TrustedCertificateKeyStoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                // the user directory of the root this store is opened under
                TrustedCertificateStore.setDefaultUserDirectory(new File(System.getProperty("program.root", "") + "/data/misc/user/0"));
                return new TrustedCertificateKeyStoreSpi();
            }
        });
    }
}
