/*
 * Stand-in for the OEM's TIMA JCA keystore provider: KeyStore types "TIMAKeyStore" and
 * "FipsTimaKeyStore", whose secret-key entries live in the TIMA trusted application, reached through
 * the "tima" service (ITimaService KeyStore3_* / FipsKeyStore3_*). An entry is read back only with the
 * password it was stored under.
 */
package com.sec.tima.keystore;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.service.tima.ITimaService;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.spec.SecretKeySpec;

public final class TimaKeyStoreProvider extends Provider {
    public TimaKeyStoreProvider() {
        super("TIMAKeyStore", "3.0", "TIMA keystore");
        put("KeyStore.TIMAKeyStore", Tima.class.getName());
        put("KeyStore.FipsTimaKeyStore", FipsTima.class.getName());
    }

    public static final class Tima extends Spi {
        public Tima() {
            super(false);
        }
    }

    public static final class FipsTima extends Spi {
        public FipsTima() {
            super(true);
        }
    }

    abstract static class Spi extends KeyStoreSpi {
        private final boolean mFips;

        Spi(boolean fips) {
            mFips = fips;
        }

        private static ITimaService tima() throws KeyStoreException {
            ITimaService tima = ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
            if (tima == null) {
                throw new KeyStoreException("tima service not available");
            }
            return tima;
        }

        private static int now() {
            return (int) (System.currentTimeMillis() / 1000);
        }

        private static char[] password(KeyStore.ProtectionParameter protection) {
            return protection instanceof KeyStore.PasswordProtection
                    ? ((KeyStore.PasswordProtection) protection).getPassword() : new char[0];
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException {
            Key key = engineGetKey(alias, password(protection));
            return key == null ? null : new KeyStore.SecretKeyEntry((SecretKeySpec) key);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            try {
                byte[] value = mFips ? tima().FipsKeyStore3_get(alias, password) : tima().KeyStore3_get(alias, password);
                return value == null ? null : new SecretKeySpec(value, "AES");
            } catch (KeyStoreException | RemoteException e) {
                return null;
            }
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection)
                throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("only secret keys are kept");
            }
            engineSetKeyEntry(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), password(protection), null);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            try {
                byte[] value = key.getEncoded();
                int result = mFips ? tima().FipsKeyStore3_put(alias, value, now(), password)
                        : tima().KeyStore3_put(alias, value, now(), password);
                if (result != 0) {
                    throw new KeyStoreException("put failed: " + result);
                }
            } catch (RemoteException e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            engineSetKeyEntry(alias, new SecretKeySpec(key, "AES"), new char[0], chain);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            try {
                if (mFips ? !tima().FipsKeyStore3_del(alias, now()) : !tima().KeyStore3_del(alias, now())) {
                    throw new KeyStoreException("no entry " + alias);
                }
            } catch (RemoteException e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            try {
                return mFips ? tima().FipsKeyStore3_exist(alias, now()) : tima().KeyStore3_exist(alias, now());
            } catch (KeyStoreException | RemoteException e) {
                return false;
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                String[] aliases = mFips ? tima().FipsKeyStore3_saw("", now()) : tima().KeyStore3_saw("", now());
                return Collections.enumeration(Arrays.asList(aliases == null ? new String[0] : aliases));
            } catch (KeyStoreException | RemoteException e) {
                return Collections.emptyEnumeration();
            }
        }

        @Override
        public int engineSize() {
            return Collections.list(engineAliases()).size();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            try {
                long mtime = mFips ? tima().FipsKeyStore3_getmtime(alias) : tima().KeyStore3_getmtime(alias);
                return mtime < 0 ? null : new Date(mtime);
            } catch (KeyStoreException | RemoteException e) {
                return null;
            }
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("only secret keys are kept");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
