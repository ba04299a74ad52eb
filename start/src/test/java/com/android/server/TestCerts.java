/*
 * Builds one key pair and a self-signed X.509 certificate for it, with issuer and subject both set
 * to the given name, so tests can hand the pair over as key material and check signatures against
 * the certificate. keyBlob packs both into one byte array, and hex turns bytes into text.
 */
package com.android.server;

import com.android.internal.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/** Keys and self-signed certificates for the key services' tests. */
final class TestCerts {
    final KeyPair keyPair;
    final X509Certificate cert;

    /**
     * Only "EC" selects a 256-bit key with SHA256withECDSA; any other algorithm name gets a
     * 2048-bit key and SHA256withRSA.
     */
    TestCerts(String algorithm, String subject) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
        g.initialize(algorithm.equals("EC") ? 256 : 2048);
        keyPair = g.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(new X500Principal(subject));
        gen.setSubjectDN(new X500Principal(subject));
        // The validity runs from one day (86 400 000 ms) before now to 365 days after, so the
        // certificate is already valid when it is made.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        gen.setPublicKey(keyPair.getPublic());
        gen.setSignatureAlgorithm(algorithm.equals("EC") ? "SHA256withECDSA" : "SHA256withRSA");
        cert = gen.generate(keyPair.getPrivate());
    }

    /** The private key (PKCS#8) followed by the certificate. */
    byte[] keyBlob() throws Exception {
        // The two DER encodings are written back to back with no length or separator, so a reader
        // finds where the certificate starts from the private key's own DER length.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(keyPair.getPrivate().getEncoded());
        out.write(cert.getEncoded());
        return out.toByteArray();
    }

    /**
     * Each byte becomes two uppercase hex digits; Formatter adds 256 to a negative byte, so {10,
     * -1} gives "0AFF".
     */
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
