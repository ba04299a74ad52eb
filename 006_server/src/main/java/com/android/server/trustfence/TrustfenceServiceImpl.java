/*
 * Binder service that runs CAAM blob encryption and decryption and manages tamper interfaces for
 * remote callers. Every binder method checks the caller's permission through
 * checkCallingPermission before doing any work. Results come back in a Bundle: data goes under
 * ID_DATA (a byte array for crypto, an int 1 or 0 for queries), and a failure is stored as an
 * error index under ID_ERROR. A bundle with neither key means the call succeeded with nothing to
 * return. Crypto goes to TrustfenceNative through private wrappers with output buffers sized by
 * BLOB_OVERHEAD, while tamper calls go to one TamperInterfacesManager whose exceptions are turned
 * into error indices.
 */
package com.android.server.trustfence;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;

import java.io.IOException;

public class TrustfenceServiceImpl extends ITrustfenceService.Stub {
	// Constants.
	private static final String TAG = "TrustfenceService";
	public static final boolean D = false;
	
	// Extra bytes added by the CAAM blob encapsulation.
	private static final int BLOB_OVERHEAD = 48;
	/**
	 * Largest plaintext encryptCAAMBlob accepts, which gives a largest blob of 65535 + 48 = 65583
	 * bytes.
	 */
	private static final int BLOB_MAX_INPUT_SIZE = 65535;
	/**
	 * Bundle keys that callers read: ID_ERROR holds a TrustfenceError index and ID_DATA holds the
	 * result.
	 */
	public static final String ID_ERROR = "error";
	public static final String ID_DATA = "data";

	/**
	 * Permission enforced on callers whose UID differs from this process's UID.
	 */
	private static final String TRUSTFENCE_PERMISSION = "com.digi.android.permission.TRUSTFENCE";
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	// Variables
	private final Context context;
	private final TamperInterfacesManager tamperManager;
	
	/**
	 * The native call fills outData and returns an error index, which the callers compare with
	 * TrustfenceError.SUCCESS.
	 */
	private int native_caamBlobEncrypt(byte[] data, int dataLen, 
			byte[] key, byte[] outData) { return TrustfenceNative.caamBlobEncrypt(data, dataLen, key, outData); }
	private int native_caamBlobDecrypt(byte[] data, int dataLen,
			byte[] key, byte[] outData) { return TrustfenceNative.caamBlobDecrypt(data, dataLen, key, outData); }

	/**
	 * Constructor for Trustfence service.
	 * 
	 * @param context Context for Trustfence service.
	 */
	public TrustfenceServiceImpl(Context context) {
		this.context = context;
		// Created once here and shared by every tamper method below.
		tamperManager = new TamperInterfacesManager(context);
	}

	/**
	 * Calls the native method to encrypt.
	 * 
	 * @param data Data to encrypt in CAAM.
	 * @param key Key for the encryption.
	 * 
	 * @return The encrypted data.
	 */
	@Override
	public Bundle encryptCAAMBlob(byte[] data, byte[] key) {
		// Checked before input validation, so a caller without permission gets an exception rather
		// than an error bundle.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		Bundle b = new Bundle();
		
		/* Check data validity. */
		if (data == null || data.length == 0) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_NO_DATA.getIndex());
			return b;
		}
		// Limit example: 65535 bytes passes, while 65536 bytes is rejected.
		if (data.length > BLOB_MAX_INPUT_SIZE) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_DATA_TOO_BIG.getIndex());
			return b;
		}
		
		// Example: 100 bytes of input give a 148-byte output buffer that the native call fills.
		byte[] encryptedData = new byte[data.length + BLOB_OVERHEAD];
		int errorCode = native_caamBlobEncrypt(data, data.length, key, encryptedData);
		// On failure the native code is stored unchanged as the error and no data key is set, so a
		// caller checks for ID_ERROR first.
		if (errorCode == TrustfenceError.SUCCESS.getIndex())
			b.putByteArray(ID_DATA, encryptedData);
		else
			b.putInt(ID_ERROR, errorCode);
		return b;
	}

	/**
	 * Calls the native method to decrypt.
	 * 
	 * @param encryptedData Data to decrypt in CAAM.
	 * @param key Key for the decryption.
	 * 
	 * @return The decrypted data.
	 */
	@Override
	public Bundle decryptCAAMBlob(byte[] encryptedData, byte[] key) {
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		Bundle b = new Bundle();
		
		/* Check data validity. */
		if (encryptedData == null || encryptedData.length == 0) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_NO_DATA.getIndex());
			return b;
		}
		// Example: a 48-byte blob is rejected here, while a 49-byte blob decrypts into a 1-byte
		// buffer.
		if (encryptedData.length <= BLOB_OVERHEAD) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_DATA_TOO_SMALL.getIndex());
			return b;
		}
		
		byte[] decryptedData = new byte[encryptedData.length - BLOB_OVERHEAD];
		// The full blob length is passed, and decryptedData is already sized to the payload the
		// native call should write.
		int errorCode = native_caamBlobDecrypt(encryptedData, encryptedData.length, key, decryptedData);
		if (errorCode == TrustfenceError.SUCCESS.getIndex())
			b.putByteArray(ID_DATA, decryptedData);
		else
			b.putInt(ID_ERROR, errorCode);
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumTamperInterfaces() {
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		return tamperManager.getNumTamperInterfaces();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle registerTamperEventListener(int iface, ITamperEventListener listener) {
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		Bundle b = new Bundle();
		// A null listener returns an empty bundle, so no error key is set and nothing is
		// registered.
		if (listener == null) return b;
		
		try {
			// An IOException from the manager is reported as an invalid interface, and an
			// IllegalStateException as an inactive interface.
			tamperManager.registerTamperEventListener(iface, listener);
		} catch (IOException e) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle removeTamperEventListener(int iface, ITamperEventListener listener) {
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		Bundle b = new Bundle();
		if (listener == null) return b;
		
		try {
			// Same error mapping as registration: IOException means an invalid interface,
			// IllegalStateException an inactive one.
			tamperManager.removeTamperEventListener(iface, listener);
		} catch (IOException e) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle tamperEventListenerCallbackFinished(int iface, ITamperEventListener listener) {
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		Bundle b = new Bundle();
		if (listener == null) return b;
		
		try {
			// Forwarded to the manager for the given interface and listener, with the same mapping
			// of the two exceptions to error indices.
			tamperManager.tamperEventListenerCallbackFinished(iface, listener);
		} catch (IOException e) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle isTamperInterfaceActive(int iface) {
		Bundle b = new Bundle();

		// Check the permissions.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		try {
			boolean active = tamperManager.isInterfaceActive(iface);
			// The boolean is sent as an int under ID_DATA, 1 for active and 0 for inactive.
			b.putInt(ID_DATA, active ? 1 : 0);
		} catch (IOException e) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
		}
		
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle ackTamperEvent(int iface) {
		Bundle b = new Bundle();

		// Check the permissions.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		try {
			tamperManager.ackEvent(iface);
		} catch (IOException e) {
			// The exception message text decides the error, so the manager's wording "Invalid
			// interface number" must stay as it is. Any other I/O failure is reported as a write
			// error.
			if (e.getMessage().contains("Invalid interface number"))
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
			else
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_WRITE_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle clearTamperEvent(int iface) {
		Bundle b = new Bundle();

		// Check the permissions.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		try {
			tamperManager.clearEvent(iface);
		} catch (IOException e) {
			// Same message test as ackTamperEvent: invalid interface, otherwise a write error.
			if (e.getMessage().contains("Invalid interface number"))
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
			else
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_WRITE_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle isTamperEventTriggered(int iface) {
		Bundle b = new Bundle();

		// Check the permissions.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		try {
			boolean triggered = tamperManager.isEventTriggered(iface);
			b.putInt(ID_DATA, triggered ? 1 : 0);
		} catch (IOException e) {
			// For this read, an IOException whose message does not name an invalid interface is
			// reported as a read error.
			if (e.getMessage().contains("Invalid interface number"))
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
			else
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_READ_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		
		return b;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bundle isTamperEventAcknowledged(int iface) {
		Bundle b = new Bundle();

		// Check the permissions.
		checkCallingPermission(TRUSTFENCE_PERMISSION);
		
		try {
			boolean acked = tamperManager.isEventAcknowledged(iface);
			// As with isTamperEventTriggered, the result is sent as 1 or 0, and I/O failures split
			// into invalid interface or read error.
			b.putInt(ID_DATA, acked ? 1 : 0);
		} catch (IOException e) {
			if (e.getMessage().contains("Invalid interface number"))
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex());
			else
				b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_READ_IFACE.getIndex());
		} catch (IllegalStateException ex) {
			b.putInt(ID_ERROR, TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex());
		}
		
		return b;
	}

	/**
	 * Shared gate for every binder method; a null permission throws IllegalArgumentException at
	 * once.
	 */
	private void checkCallingPermission(String permission) {
		if (permission == null) {
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		}
		int callerUid = Binder.getCallingUid();
		// Calls whose UID matches this process's UID skip enforcement; only callers with a
		// different UID are checked.
		if (callerUid != android.os.Process.myUid()) {
			// Throws SecurityException when the binder caller lacks the permission, which ends the
			// method before any bundle is returned.
			context.enforceCallingPermission(permission, null);
		}
	}
}
