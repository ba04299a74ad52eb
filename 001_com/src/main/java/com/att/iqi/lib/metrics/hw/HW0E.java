/*
 * Holds one event byte as a Parcelable metric. setEvent fills it, serialize appends it to a
 * ByteBuffer, and writeToParcel and the Parcel constructor carry it after the base-class fields.
 */
package com.att.iqi.lib.metrics.hw;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW0E extends Metric {
	public static final ID ID = new ID("HW0E");

	private byte event;

	public HW0E() {
		super();
	}

	protected HW0E(final Parcel in) {
		super(in);

		// version
		if (in.readInt() >= 1) {
			// Read only when the version int that follows the base fields is 1 or more; below
			// that, event keeps its default of 0.
			event = in.readByte();
		}
	}

	/**
	 * Gets the event.
	 *
	 * @return event
	 */
	public byte getEvent() {
		return event;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		data.put(event);
		// Returns the buffer's absolute position after the put, so a buffer already holding 10
		// bytes yields 11, not 1.
		return data.position();
	}

	/**
	 * Sets the event.
	 *
	 * @return this instance
	 */
	public HW0E setEvent(final byte event) {
		this.event = event;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte(event);
	}

	public static final Parcelable.Creator<HW0E> CREATOR = new Parcelable.Creator<HW0E>() {
		@Override
		public HW0E createFromParcel(Parcel in) {
			return new HW0E(in);
		}

		@Override
		public HW0E[] newArray(int size) {
			return new HW0E[size];
		}
	};
}
