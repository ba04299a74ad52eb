package com.att.iqi.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Base of every IQI metric record. A metric is known by its four-letter ID (each subclass holds it
 * in its public static field ID), serializes its payload for the IQ agent and travels in a Parcel.
 * The Parcel form is the base part, then the layout version that the subclasses read after
 * super(in), then the subclass fields.
 */
public abstract class Metric implements Parcelable {
    /** The Parcel layout written here: a subclass reads its fields when the version is at least the one that added them. */
    static final int PARCEL_VERSION = 2;

    /** The four-letter code of a metric, e.g. "UI46". */
    public static final class ID {
        private final String mName;

        public ID(String name) {
            if (name == null || name.length() != 4) {
                throw new IllegalArgumentException("metric id must have four letters: " + name);
            }
            this.mName = name;
        }

        /** The four letters as one big-endian int, as the agent keys metrics. */
        public int asInt() {
            return (mName.charAt(0) << 24) | (mName.charAt(1) << 16) | (mName.charAt(2) << 8) | mName.charAt(3);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ID && ((ID) o).mName.equals(mName);
        }

        @Override
        public int hashCode() {
            return mName.hashCode();
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    protected Metric() {
    }

    protected Metric(Parcel in) {
    }

    /**
     * Writes the payload at the buffer's position.
     *
     * @return the buffer's position after the payload
     */
    protected abstract int serialize(ByteBuffer data) throws BufferOverflowException;

    /** The ID held in the public static field ID of this metric's class. */
    public ID getId() {
        try {
            return (ID) getClass().getField("ID").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " has no metric ID", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PARCEL_VERSION);
    }
}
