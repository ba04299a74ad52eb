/*
 * Carries two bytes, cause and processor, as a Parcelable metric: setters fill them, serialize
 * writes them to a ByteBuffer, and the parcel methods copy them after the base-class fields.
 */
package com.att.iqi.lib.metrics.hw;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW12 extends Metric {
	public static final ID ID = new ID("HW12");

	private byte processor;
	private byte cause;

	public HW12() {
		super();
	}

	protected HW12(final Parcel in) {
		super(in);

		// version
		if (in.readInt() >= 1) {
			// Cause is read before processor, matching writeToParcel; changing only one side's
			// order would swap the two values. Both stay 0 when the version is below 1.
			cause = in.readByte();
			processor = in.readByte();
		}
	}

	/**
	 * Gets the cause.
	 *
	 * @return cause
	 */
	public short getCause() {
		// The widening cast keeps the sign, so a stored byte 0xFF comes back as -1, not 255.
		return (short) cause;
	}

	/**
	 * Gets the processor.
	 *
	 * @return processor
	 */
	public byte getProcessor() {
		return processor;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		// Same cause-then-processor order as the parcel; throws BufferOverflowException when fewer
		// than 2 bytes remain.
		data.put(cause);
		data.put(processor);
		return data.position();
	}

	/**
	 * Sets the cause.
	 *
	 * @return this instance
	 */
	public HW12 setCause(final byte cause) {
		this.cause = cause;
		return this;
	}

	/**
	 * Sets the processor.
	 *
	 * @return this instance
	 */
	public HW12 setProcessor(final byte processor) {
		this.processor = processor;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte(cause);
		dest.writeByte(processor);
	}

	public static final Parcelable.Creator<HW12> CREATOR = new Parcelable.Creator<HW12>() {
		@Override
		public HW12 createFromParcel(Parcel in) {
			return new HW12(in);
		}

		@Override
		public HW12[] newArray(int size) {
			return new HW12[size];
		}
	};
}
