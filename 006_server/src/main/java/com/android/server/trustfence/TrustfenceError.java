package com.android.server.trustfence;

/**
 * Enumeration to compile the different Trustfence errors.
 */
public enum TrustfenceError {
	/**
	 * Index values are the codes carried under the "error" bundle key and returned by the native
	 * CAAM calls, so existing numbers must not change; 0 means success.
	 */
	SUCCESS                  (0,   "Success"),
	ERROR_CAAM_DEVICE        (1,   "Error opening CAAM device"),
	ERROR_ENCRYPT            (2,   "General encrypt error"),
	ERROR_DECRYPT            (3,   "General decrypt error"),
	ERROR_DATA_TOO_SMALL     (4,   "Given data is too small"),
	ERROR_DATA_TOO_BIG       (5,   "Given data is too big"),
	ERROR_NO_DATA            (6,   "No data provided"),
	ERROR_TAMPER_INVALID_IFACE    (7, "Invalid tamper interface"),
	ERROR_TAMPER_IFACE_NOT_ACTIVE (8, "Tamper interface is not active"),
	ERROR_TAMPER_READ_IFACE       (9, "Error reading from tamper interface"),
	ERROR_TAMPER_WRITE_IFACE     (10, "Error writing to tamper interface"),
	
	/**
	 * Any code not listed above, including unexpected native return values, maps to this entry in
	 * get().
	 */
	UNKNOWN                (999,   "Unknown error");
	
	// Variables.
	private final int index;
	private final String description;
	
	/**
	 * Class constructor. Instantiates a new {@code TrustfenceError} with the given parameters.
	 * 
	 * @param index Index that identifies the TrustfenceError.
	 * @param description Description of the error.
	 */
	TrustfenceError(int index, String description) {
		this.index = index;
		this.description = description;
	}

	/**
	 * Returns the TrustfenceError's index.
	 * 
	 * @return The TrustfenceError's index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the TrustfenceError's description.
	 * 
	 * @return The TrustfenceError's description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the {@code TrustfenceError} for the given index.
	 * 
	 * @param i Index that identifies the desired {@code TrustfenceError}.
	 * 
	 * @return The {@code TrustfenceError} corresponding to the given index. 
	 *         {@code TrustfenceError.UNKNOWN} if not found.
	 */
	public static TrustfenceError get(int i) {
		// Linear scan over values(); the first matching index wins, so indices must stay unique.
		for(TrustfenceError error : values()) 
			if(error.getIndex() == i)
				return error;
		
		return TrustfenceError.UNKNOWN;
	}
	
	@Override
	public String toString() {
		// Yields the description text, not the constant name.
		return description;
	}
}
