package com.android.server.cloudconnector.utils;

import com.android.com.digi.connector.core.DataPoint;

/**
 * Fixed-size ring of data points: when it is full, a new point replaces the oldest. Points are
 * read oldest first. Not synchronized; callers hold their own lock.
 */
public class DataPointCircularBuffer {

	private final DataPoint[] points;
	private int first;
	private int count;

	public DataPointCircularBuffer(int capacity) {
		points = new DataPoint[Math.max(capacity, 1)];
	}

	/** Adds a point, dropping the oldest one if the buffer is full. */
	public void write(DataPoint point) {
		points[(first + count) % points.length] = point;
		if (count < points.length) {
			count++;
		} else {
			first = (first + 1) % points.length;
		}
	}

	/** Returns how many points can be read. */
	public int availableToRead() {
		return count;
	}

	/**
	 * Moves up to {@code length} of the oldest points into {@code dest} from {@code offset}.
	 *
	 * @return The number of points read.
	 */
	public int read(DataPoint[] dest, int offset, int length) {
		int n = Math.min(length, count);
		for (int i = 0; i < n; i++) {
			dest[offset + i] = points[first];
			points[first] = null;
			first = (first + 1) % points.length;
		}
		count -= n;
		return n;
	}

	/** Moves all points out, oldest first. */
	public DataPoint[] readAll() {
		DataPoint[] all = new DataPoint[count];
		read(all, 0, count);
		return all;
	}
}
