/*
 * Holds a metric tagged GS02 that carries a call id and a one-byte call state. Values are set
 * through chained setters, then written as raw bytes into a ByteBuffer or into an Android Parcel,
 * which CREATOR reads back.
 */
package com.att.iqi.lib.metrics.gs;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS02 extends Metric {

    public static final Metric.ID ID = new Metric.ID("GS02");

    /********** data attributes **********/
    private int			callId;
    private byte		callState;

    public GS02() {
        super();
    }

    protected GS02(Parcel in) {
        super(in);
        // The fields are read only when this version is 1 or higher; otherwise they keep their
        // default of zero.
        int vers = in.readInt();
        if (vers >= 1) {
            callId = in.readInt();
            callState  = in.readByte();
        };
    }

    public int getCallId() {
        return callId;
    }

    public byte getCallState() {
        return callState;
    }

    /**
     * Appends 5 bytes, the 4-byte id then the state byte, and returns the new position, so
     * starting at 0 it returns 5; fewer than 5 bytes remaining throws BufferOverflowException.
     */
    @Override
    protected int serialize(ByteBuffer bb) throws BufferOverflowException {
        bb.putInt(callId);
        bb.put(callState);
        return bb.position();
    }

    /**
     * Returns this so setter calls can be chained.
     */
    public GS02 setCallId(int i) {
        callId = i;
        return this;
    }

    public GS02 setCallState(byte b) {
        callState = b;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The id is written before the state, the order in which the parcel constructor reads
        // them.
        dest.writeInt(callId);
        dest.writeByte(callState);
    }

    public static final Parcelable.Creator<GS02> CREATOR = new Parcelable.Creator<GS02>() {
        @Override
        public GS02 createFromParcel(Parcel in) {
            return new GS02(in);
        }

        @Override
        public GS02[] newArray(int size) {
            return new GS02[size];
        }
    };
}
