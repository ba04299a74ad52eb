package com.android.server.pwm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error of a PWM operation, thrown inside the PWM service and handed to clients in the result
 * bundle. The code tells what failed: 1 invalid chip, 2 invalid channel, 3 read error, 4 write
 * error, 5 not supported by the legacy LED chip, 6 period not set, 7 period out of range, 8 channel
 * enabled.
 */
public class PWMExceptionImpl extends Exception implements Parcelable {

	private final int chip;
	private final int channel;
	private final int code;

	public PWMExceptionImpl(int chip, int channel, int code) {
		this(chip, channel, code, null);
	}

	public PWMExceptionImpl(int chip, int channel, int code, String message) {
		super(message);
		this.chip = chip;
		this.channel = channel;
		this.code = code;
	}

	/** Returns the PWM chip of the failed operation. */
	public int getChip() {
		return chip;
	}

	/** Returns the PWM channel of the failed operation. */
	public int getChannel() {
		return channel;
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
		dest.writeInt(chip);
		dest.writeInt(channel);
		dest.writeInt(code);
		dest.writeString(getMessage());
	}

	public static final Parcelable.Creator<PWMExceptionImpl> CREATOR = new Parcelable.Creator<PWMExceptionImpl>() {
		@Override
		public PWMExceptionImpl createFromParcel(Parcel in) {
			return new PWMExceptionImpl(in.readInt(), in.readInt(), in.readInt(), in.readString());
		}

		@Override
		public PWMExceptionImpl[] newArray(int size) {
			return new PWMExceptionImpl[size];
		}
	};
}
