/*
 * Computes HMAC-SHA256 digests as NO_WRAP Base64 and checks SHA256withRSA/PSS signatures against
 * an RSA public key taken from an X.509 certificate. The key lives in a shared static field, so
 * generatePublicKey must succeed before verify, which returns false while no key is set.
 */
package com.samsung.android.rlc.util;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACUtil {

	private static final String TAG = HMACUtil.class.getName();
	private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

	private static RSAPublicKey publicKey = null;
	private static final String BASE_SIGN_ALGORITHM = "SHA256withRSA/PSS";

	/**
	 * Key and message bytes use the platform default charset; failures from getInstance or init
	 * propagate to the caller, while a failure in doFinal or encoding returns null.
	 */
	public static String encryption(String message, String key) throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
		String digest = null;

		byte[] keyBytes = key.getBytes();
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA256_ALGORITHM);
		// signing key를 생성한다.
		Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM); // mac 객체 생성한다.
		mac.init(signingKey);

		try {
			byte[] rawHmac = mac.doFinal(message.getBytes());
			byte[] hexArray = android.util.Base64.encode(rawHmac, android.util.Base64.NO_WRAP);
			digest = new String(hexArray);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return digest;
	}

	/**
	 * Null, empty or unparsable input leaves the field unchanged and returns whatever key was
	 * stored earlier, possibly null; a non-RSA certificate key makes the cast throw
	 * ClassCastException, which is not caught here.
	 */
	public static RSAPublicKey generatePublicKey(byte[] pubKey) {
		try {
			if (pubKey != null && pubKey.length > 0) {
				Log.i(TAG, "generatePublicKey : " + pubKey.length);

				CertificateFactory cff = CertificateFactory.getInstance("X.509");
				Certificate cert = cff.generateCertificate(new ByteArrayInputStream(pubKey));

				publicKey = (RSAPublicKey)cert.getPublicKey();
			}

		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * Writes two lowercase hex digits per byte, so 0x0A becomes 0a.
	 */
	private static String toHexString(byte[] bytes) {
		Formatter formatter = new Formatter();

		for (byte b : bytes) {
			formatter.format("%02x", b);
		}

		return formatter.toString();
	}


	public static boolean verify(byte[] DataToCompare, byte[] signature ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException{

		if(publicKey == null) return false;

		Signature sig = Signature.getInstance(BASE_SIGN_ALGORITHM);
		sig.initVerify(publicKey);
		sig.update(DataToCompare);

		return sig.verify(signature);
	}

}
