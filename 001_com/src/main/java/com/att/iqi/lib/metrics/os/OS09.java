/*
 * Keeps a list of process entries that callers add, and writes them either as the payload that
 * IQIManager.submitMetric stores or as a Parcel. addProcessInfo returns this, so calls can be
 * chained. reset empties the list so one object can be refilled for the next snapshot; this works
 * because submitMetric serializes the metric at once. The Parcel form keeps every entry and the
 * full long CPU time, while the payload caps both.
 */
package com.att.iqi.lib.metrics.os;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of the running processes: per process its pid, seconds since it started, CPU time (ms),
 * memory (PSS, kB) and name. Serialized as a short count, then per process int pid, int elapsed,
 * int cpu (saturated), int memory, a byte name length and up to 255 bytes of name.
 */
public class OS09 extends Metric {
	public static final ID ID = new ID("OS09");

	/**
	 * One immutable process entry. cpuUsage is a long here and in the Parcel; it is cut down to an
	 * int only in the payload.
	 */
	private static final class ProcessInfo {
		final int pid;
		final int elapsedTime;
		final long cpuUsage;
		final int memoryUsage;
		final String name;

		ProcessInfo(int pid, int elapsedTime, long cpuUsage, int memoryUsage, String name) {
			this.pid = pid;
			this.elapsedTime = elapsedTime;
			this.cpuUsage = cpuUsage;
			this.memoryUsage = memoryUsage;
			this.name = name;
		}
	}

	private final List<ProcessInfo> processes = new ArrayList<>();

	public OS09() {
		super();
	}

	protected OS09(Parcel in) {
		super(in);
		// Reads the layout version that follows the base part. A parcel older than version 1
		// leaves the list empty. Otherwise it reads a count and then the entries, field by field
		// in the order writeToParcel writes them.
		if (in.readInt() >= 1) {
			for (int i = in.readInt(); i > 0; i--) {
				processes.add(new ProcessInfo(in.readInt(), in.readInt(), in.readLong(), in.readInt(), in.readString()));
			}
		}
	}

	public OS09 addProcessInfo(int pid, int elapsedTime, long cpuUsage, int memoryUsage, String name) {
		processes.add(new ProcessInfo(pid, elapsedTime, cpuUsage, memoryUsage, name));
		return this;
	}

	public int getProcessCount() {
		return processes.size();
	}

	public void reset() {
		processes.clear();
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		// The count and the loop use the same cap, so the short count always matches the number of
		// entries written. For example, one process named "init", written from position 0, takes 2
		// + 16 + 1 + 4 = 23 bytes.
		data.putShort((short) Math.min(processes.size(), Short.MAX_VALUE));
		for (int i = 0; i < Math.min(processes.size(), Short.MAX_VALUE); i++) {
			ProcessInfo p = processes.get(i);
			data.putInt(p.pid);
			data.putInt(p.elapsedTime);
			// Saturates instead of wrapping: a CPU time of 3,000,000,000 ms is written as
			// Integer.MAX_VALUE, not as a negative int.
			data.putInt((int) Math.min(p.cpuUsage, Integer.MAX_VALUE));
			data.putInt(p.memoryUsage);
			// A null name is written as a length byte of 0 with no name bytes.
			byte[] name = p.name == null ? new byte[0] : p.name.getBytes(StandardCharsets.UTF_8);
			int length = Math.min(name.length, 255);
			data.put((byte) length);
			data.put(name, 0, length);
		}
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(processes.size());
		for (ProcessInfo p : processes) {
			dest.writeInt(p.pid);
			dest.writeInt(p.elapsedTime);
			dest.writeLong(p.cpuUsage);
			dest.writeInt(p.memoryUsage);
			dest.writeString(p.name);
		}
	}

	public static final Parcelable.Creator<OS09> CREATOR = new Parcelable.Creator<OS09>() {
		@Override
		public OS09 createFromParcel(Parcel in) {
			return new OS09(in);
		}

		@Override
		public OS09[] newArray(int size) {
			return new OS09[size];
		}
	};
}
