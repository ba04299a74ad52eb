package com.att.iqi.lib.metrics.lc;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Location result whose flags byte packs a result code in the low nibble and validity bits in the
 * high nibble: bit 4 latitude/longitude, bit 5 accuracy, bit 6 time stamp.
 */
public class LC30 extends Metric {
	public static final ID ID = new ID("LC30");

	public static final byte IQ_LOC_METHOD_UNKNOWN = 0;
	public static final byte IQ_LOC_METHOD_CELLULAR = 1;
	public static final byte IQ_LOC_METHOD_WIFI = 2;
	public static final byte IQ_LOC_METHOD_ALT = 3;

	public static final byte IQ_LOC_RESULTS_UNKNOWN = 0;
	public static final byte IQ_LOC_RESULTS_SUCCESS = 1;
	public static final byte IQ_LOC_RESULTS_UNAVAILABLE = 2;
	public static final byte IQ_LOC_RESULTS_IN_USE = 7;
	public static final byte IQ_LOC_RESULTS_USER_DENIED = 8;
	public static final byte IQ_LOC_RESULTS_USER_UNAUTHORIZED = 9;

	private long gpsTimeStamp;
	private int latitude;
	private int longitude;
	private short accuracy;
	private byte flags;
	private byte method;

	public LC30() {
		super();
		clear();
	}

	protected LC30(final Parcel in) {
		// Accuracy arrives as an int from the Parcel and is narrowed back to short; read order
		// must match writeToParcel.
		super(in);

		// version
		if (in.readInt() >= 1) {
			gpsTimeStamp = in.readLong();
			latitude = in.readInt();
			longitude = in.readInt();
			accuracy = (short) in.readInt();
			flags = in.readByte();
			method = in.readByte();
		}
	}

	/**
	 * Zeroes both nibbles of flags along with the data fields; method keeps its value.
	 */
	public void clear() {
		gpsTimeStamp = 0;
		latitude = 0;
		longitude = 0;
		accuracy = 0;
		flags = 0x00;
	}

	/**
	 * Gets the accuracy (accuracy of the horizontal position in meters).
	 *
	 * @return accuracy
	 */
	public short getAccuracy() {
		return accuracy;
	}

	/**
	 * Gets the GPS Time Stamp.
	 *
	 * @return GPS Time Stamp (number of milliseconds elapsed since the GPS
	 *         epoch)
	 */
	public long getGPSTimeStamp() {
		return gpsTimeStamp;
	}

	/**
	 * Gets the latitude (in the range of -90 to 90).
	 *
	 * @return latitude (in degrees * 10<sup>6</sup>)
	 */
	public int getLatitude() {
		return latitude;
	}

	/**
	 * Gets the longitude (in the range of -180 to 180).
	 *
	 * @return longitude (in degrees * 10<sup>6</sup>)
	 */
	public int getLongitude() {
		return longitude;
	}

	/**
	 * Gets the method for the location request that leads to this location
	 * result.
	 *
	 * @return method
	 */
	public byte getMethod() {
		return method;
	}

	/**
	 * Gets the results for the location result.
	 *
	 * @return results
	 */
	public byte getResults() {
		return (byte) (flags & 0x0F);
	}

	/**
	 * Gets the Unix Time Stamp (number of milliseconds elapsed since January 1,
	 * 1970).
	 *
	 * @return Unix Time Stamp
	 */
	public long getUnixTimeStamp() {
		// Adds the fixed offset between GPS and Unix stamps; a GPS stamp of 1000 gives
		// 315964783000.
		return gpsTimeStamp + 315964782000L;
	}

	/**
	 * Gets the valid fields that are valid for this location result.
	 *
	 * @return valid field
	 */
	public byte getValid() {
		return (byte) (flags & 0xF0);
	}

	/**
	 * Writes 8 + 4 + 4 + 2 + 1 + 1 = 20 bytes; accuracy is a short here but an int in the Parcel.
	 */
	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		data.putLong(gpsTimeStamp);
		data.putInt(latitude);
		data.putInt(longitude);
		data.putShort(accuracy);
		data.put(flags);
		data.put(method);

		return data.position();
	}

	/**
	 * Sets the accuracy.
	 *
	 * @param accuracy accuracy of the horizontal position in meters
	 * @return this instance
	 */
	public LC30 setAccuracy(final short accuracy) {
		// No range check; any call marks accuracy valid through bit 5.
		flags = (byte) (flags | 1 << 5);
		this.accuracy = accuracy;
		return this;
	}

	/**
	 * Sets the GPS Time Stamp.
	 *
	 * @param gpsTimeStamp number of milliseconds elapsed since the GPS epoch
	 * @return this instance
	 * @throws IllegalArgumentException if timeStamp is invalid
	 */
	public LC30 setGPSTimeStamp(final long gpsTimeStamp) throws IllegalArgumentException {
		// A zero stamp clears bit 6 before throwing, so the previously stored stamp stays but is
		// marked invalid.
		if (gpsTimeStamp == 0) {
			flags = (byte) (flags & ~(1 << 6));
			throw new IllegalArgumentException("wrong GPSTimeStamp");
		}

		flags = (byte) (flags | 1 << 6);
		this.gpsTimeStamp = gpsTimeStamp;
		return this;
	}

	/**
	 * Sets the latitude (in the range of -90 to 90).
	 *
	 * @param latitude (in degrees * 10<sup>6</sup>)
	 * @return this instance
	 * @throws IllegalArgumentException if latitude is out of range
	 */
	public LC30 setLatitude(final int latitude) throws IllegalArgumentException {
		// Latitude and longitude share bit 4, so a rejected value for either clears validity for
		// both.
		if (latitude < -90000000 || latitude > 90000000) {
			flags = (byte) (flags & ~(1 << 4));
			throw new IllegalArgumentException("wrong latitude");
		}

		flags = (byte) (flags | 1 << 4);
		this.latitude = latitude;
		return this;
	}

	/**
	 * Sets the longitude (in the range of -180 to 180).
	 *
	 * @param longitude (in degrees * 10<sup>6</sup>)
	 * @return this instance
	 * @throws IllegalArgumentException if longitude is out of range
	 */
	public LC30 setLongitude(final int longitude) throws IllegalArgumentException {
		if (longitude < -180000000 || longitude > 180000000) {
			flags = (byte) (flags & ~(1 << 4));
			throw new IllegalArgumentException("wrong longitude");
		}

		flags = (byte) (flags | 1 << 4);
		this.longitude = longitude;
		return this;
	}

	/**
	 * Set the method for the location request that leads to this location
	 * result.
	 *
	 * @param method <pre>
	 *               0 = Unknown
	 *               1 = Cellular
	 *               2 = Wi-Fi
	 *               3 = ALT
	 * </pre>
	 * @return this instance
	 * @throws IllegalArgumentException if method is out of range
	 */
	public LC30 setMethod(final byte method) throws IllegalArgumentException {
		if (method > 3) {
			throw new IllegalArgumentException("wrong method");
		}

		this.method = method;
		return this;
	}

	/**
	 * Sets the results for the location result.
	 *
	 * @param result result for the location result
	 * @return this instance
	 * @throws IllegalArgumentException is result is invalid
	 */
	public LC30 setResults(final byte result) throws IllegalArgumentException {
		byte results = (byte) (result & 0x0F);
		byte validity = (byte) (result & 0xF0);

		// Accepted codes are 0, 1, 2, 7, 8 and 9, the IQ_LOC_RESULTS values; 3 to 6 and 10 to 15
		// fail.
		if (results > 9 || (results > 2 && results < 7)) {
			throw new IllegalArgumentException("wrong result");
		}

		// Validity bits cannot be set through this call; 0x11 is rejected here.
		if (validity != 0) {
			throw new IllegalArgumentException("wrong result");
		}

		flags = (byte) ((flags & 0xF0) | result);
		return this;
	}

	/**
	 * Sets the Unix Time Stamp.
	 *
	 * @param unixTimeStamp number of milliseconds elapsed since January 1, 1970
	 * @return this instance
	 * @throws IllegalArgumentException if timeStamp is invalid
	 */
	public LC30 setUnixTimeStamp(final long unixTimeStamp) throws IllegalArgumentException {
		// Stamps below the offset would give a negative GPS stamp and are rejected; 315964783000
		// stores 1000.
		if (unixTimeStamp < 315964782000L) {
			flags = (byte) (flags & ~(1 << 6));
			throw new IllegalArgumentException("wrong UnixTimeStamp");
		}

		flags = (byte) (flags | 1 << 6);
		gpsTimeStamp = unixTimeStamp - 315964782000L;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(gpsTimeStamp);
		dest.writeInt(latitude);
		dest.writeInt(longitude);
		dest.writeInt(accuracy);
		dest.writeByte(this.flags);
		dest.writeByte(method);
	}

	public static final Parcelable.Creator<LC30> CREATOR = new Parcelable.Creator<LC30>() {
		@Override
		public LC30 createFromParcel(Parcel in) {
			return new LC30(in);
		}

		@Override
		public LC30[] newArray(int size) {
			return new LC30[size];
		}
	};
}
