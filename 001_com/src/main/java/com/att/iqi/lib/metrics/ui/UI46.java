/*
 * A plain value holder for one application run. Its setters return this, so a caller can fill it
 * in one chain. The copy constructor gives an independent snapshot because every field is a
 * primitive. serialize and writeToParcel write the same five fields in the same order.
 */
package com.att.iqi.lib.metrics.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Resource use of one application run, submitted when its last process exits or on query: the
 * long application id, the run id, CPU time (ms), maximum memory (bytes, a DWORD) and the number of
 * running processes. Serialized as long, int, int, int, short (22 bytes).
 */
public class UI46 extends Metric {
	public static final ID ID = new ID("UI46");

	private long instAppID;
	private int runAppID;
	private int elapsedCpu;
	private int maxMemoryUsed;
	private short runProcesses;

	public UI46() {
		super();
	}

	/**
	 * Copies the five primitive fields, so later setter calls on either object do not affect the
	 * other.
	 */
	public UI46(UI46 other) {
		super();
		instAppID = other.instAppID;
		runAppID = other.runAppID;
		elapsedCpu = other.elapsedCpu;
		maxMemoryUsed = other.maxMemoryUsed;
		runProcesses = other.runProcesses;
	}

	protected UI46(Parcel in) {
		super(in);
		// A parcel whose layout version is below 1 leaves every field at zero.
		if (in.readInt() >= 1) {
			instAppID = in.readLong();
			runAppID = in.readInt();
			elapsedCpu = in.readInt();
			maxMemoryUsed = in.readInt();
			// In the Parcel, runProcesses travels as an int and is narrowed back to a short here.
			// writeToParcel widens it, so any short value survives the round trip unchanged.
			runProcesses = (short) in.readInt();
		}
	}

	public long getInstAppID() {
		return instAppID;
	}

	public int getRunAppID() {
		return runAppID;
	}

	public int getElapsedCpu() {
		return elapsedCpu;
	}

	public int getMaxMemoryUsed() {
		return maxMemoryUsed;
	}

	public short getRunProcesses() {
		return runProcesses;
	}

	public UI46 setInstAppID(long instAppID) {
		this.instAppID = instAppID;
		return this;
	}

	public UI46 setRunAppID(int runAppID) {
		this.runAppID = runAppID;
		return this;
	}

	public UI46 setElapsedCpu(int elapsedCpu) {
		this.elapsedCpu = elapsedCpu;
		return this;
	}

	public UI46 setMaxMemoryUsed(int maxMemoryUsed) {
		this.maxMemoryUsed = maxMemoryUsed;
		return this;
	}

	public UI46 setRunProcesses(short runProcesses) {
		this.runProcesses = runProcesses;
		return this;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		// ByteBuffer writes these big-endian by default. From a fresh buffer at position 0, as
		// submitMetric allocates, the returned position is 8 + 4 + 4 + 4 + 2 = 22.
		data.putLong(instAppID);
		data.putInt(runAppID);
		data.putInt(elapsedCpu);
		data.putInt(maxMemoryUsed);
		data.putShort(runProcesses);
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(instAppID);
		dest.writeInt(runAppID);
		dest.writeInt(elapsedCpu);
		dest.writeInt(maxMemoryUsed);
		dest.writeInt(runProcesses);
	}

	public static final Parcelable.Creator<UI46> CREATOR = new Parcelable.Creator<UI46>() {
		@Override
		public UI46 createFromParcel(Parcel in) {
			return new UI46(in);
		}

		@Override
		public UI46[] newArray(int size) {
			return new UI46[size];
		}
	};
}
