package com.android.server.gpio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error of a GPIO operation, thrown inside the GPIO service and handed to clients in the result
 * bundle. The code tells what failed: 1 invalid or missing port, 3 read error, 4 write error.
 */
public class GPIOExceptionImpl extends Exception implements Parcelable {

	private final int gpio;
	private final int code;

	public GPIOExceptionImpl(int gpio, int code) {
		this(gpio, code, null);
	}

	public GPIOExceptionImpl(int gpio, int code, String message) {
		super(message);
		this.gpio = gpio;
		this.code = code;
	}

	/** Returns the kernel number of the GPIO port that failed. */
	public int getGpio() {
		return gpio;
	}

	/** Returns the error code. */
	public int getCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gpio);
		dest.writeInt(code);
		dest.writeString(getMessage());
	}

	public static final Parcelable.Creator<GPIOExceptionImpl> CREATOR = new Parcelable.Creator<GPIOExceptionImpl>() {
		@Override
		public GPIOExceptionImpl createFromParcel(Parcel in) {
			return new GPIOExceptionImpl(in.readInt(), in.readInt(), in.readString());
		}

		@Override
		public GPIOExceptionImpl[] newArray(int size) {
			return new GPIOExceptionImpl[size];
		}
	};
}
