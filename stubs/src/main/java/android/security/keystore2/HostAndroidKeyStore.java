/*
 * Stand-in for the "AndroidKeyStore" JCA provider over the keystore2 daemon, which the host lacks:
 * RSA key pairs generated from a KeyPairGeneratorSpec, each kept under its alias with a self-signed
 * certificate of the spec's subject, serial and dates. The entries are files below
 * <program.root>/data/misc/keystore (the daemon's store), so they outlive the process.
 */
package android.security.keystore2;

import android.security.KeyPairGeneratorSpec;

import com.android.internal.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class HostAndroidKeyStore extends Provider {
    public HostAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "Android KeyStore (host)");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
        // Only RSA key pair generation is registered, where the platform provider also offers EC
        // pairs, secret key generators and other algorithms.
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    private static File dir() {
        return new File(System.getProperty("program.root", "") + "/data/misc/keystore");
    }

    private static File file(String alias) {
        return new File(dir(), alias);
    }

    /** The alias's private key and certificate, or null when there is none. */
    private static KeyStore.PrivateKeyEntry read(String alias) {
        File f = file(alias);
        if (!f.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            String algorithm = in.readUTF();
            byte[] key = new byte[in.readInt()];
            in.readFully(key);
            byte[] cert = new byte[in.readInt()];
            in.readFully(cert);
            PrivateKey privateKey = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(key));
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
            return new KeyStore.PrivateKeyEntry(privateKey, new Certificate[] {certificate});
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    private static void write(String alias, PrivateKey key, Certificate cert) throws KeyStoreException {
        dir().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(alias)))) {
            out.writeUTF(key.getAlgorithm());
            out.writeInt(key.getEncoded().length);
            out.write(key.getEncoded());
            out.writeInt(cert.getEncoded().length);
            out.write(cert.getEncoded());
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
    }

    /** The store: private key entries only, as the daemon keeps generated keys. */
    public static final class Spi extends KeyStoreSpi {
        /** The daemon's keys need no password: the entry as it is kept. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return read(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = read(alias);
            // This gives a software key whose getEncoded returns its PKCS#8 bytes, unlike the
            // platform store, whose private keys stay in keystore2 and return null from
            // getEncoded.
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = read(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = read(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            File f = file(alias);
            return f.isFile() ? new Date(f.lastModified()) : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("only private keys with their certificate are kept");
            }
            write(alias, (PrivateKey) key, chain[0]);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // Certificate-only entries are refused here, unlike the platform store, which keeps
            // trusted certificates under an alias.
            throw new KeyStoreException("only private keys with their certificate are kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            file(alias).delete();
        }

        @Override
        public Enumeration<String> engineAliases() {
            String[] names = dir().list();
            List<String> aliases = new ArrayList<>();
            if (names != null) {
                Collections.addAll(aliases, names);
            }
            return Collections.enumeration(aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return file(alias).isFile();
        }

        @Override
        public int engineSize() {
            return Collections.list(engineAliases()).size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // This is always false here, while the platform store answers true for an alias that
            // holds only a certificate.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : Collections.list(engineAliases())) {
                if (cert.equals(engineGetCertificate(alias))) {
                    return alias;
                }
            }
            return null;
        }

        /**
         * Storing does nothing here, unlike the platform store, which throws
         * UnsupportedOperationException because it cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * The stream and password are ignored, where the platform store throws
         * IllegalArgumentException when either is non-null.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** RSA pairs: generated, certified by themselves as the spec says, and stored under its alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec mSpec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("a KeyPairGeneratorSpec with an alias is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only a KeyPairGeneratorSpec is taken, while the platform generator also accepts a
            // KeyGenParameterSpec.
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyPairGeneratorSpec is needed");
            }
            mSpec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
                cert.setSerialNumber(mSpec.getSerialNumber());
                cert.setSubjectDN(mSpec.getSubjectDN());
                cert.setIssuerDN(mSpec.getSubjectDN());
                cert.setNotBefore(mSpec.getStartDate());
                cert.setNotAfter(mSpec.getEndDate());
                cert.setPublicKey(pair.getPublic());
                cert.setSignatureAlgorithm("SHA256WithRSA");
                write(mSpec.getKeystoreAlias(), pair.getPrivate(), cert.generate(pair.getPrivate()));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("key generation failed", e);
            }
        }
    }
}
