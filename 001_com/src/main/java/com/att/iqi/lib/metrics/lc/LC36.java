/*
 * Packs one location fix into a Parcelable metric with optional parts. setFromLocation clears the
 * record and copies an android Location as scaled integers; each optional setter raises its
 * group's bit in fieldOptions, and setProvider packs either a provider code or a name length into
 * providerBits. serialize, writeToParcel and the Parcel constructor use those two bytes to decide
 * which optional ints and whether the name follow, so all three must keep the same group order:
 * horizontal accuracy, altitude, bearing, speed, then name.
 */
package com.att.iqi.lib.metrics.lc;

import android.annotation.TargetApi;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.annotation.NonNull;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class LC36 extends Metric {
	public static final ID ID = new ID("LC36");

	// data fields
	private static final byte IQ_LOC_FLAG_HAS_HORIZONTAL_ACCURACY = 0x01;
	private static final byte IQ_LOC_FLAG_HAS_BEARING = 0x02;
	private static final byte IQ_LOC_FLAG_HAS_SPEED = 0x04;
	private static final byte IQ_LOC_FLAG_HAS_ALTITUDE = 0x08;

	// provider
	public static final byte PROVIDER_NAME_SHIFT = 3;
	/**
	 * Upper five bits of providerBits: (byte)(0xff << 3) is 0xF8, holding a name length of 0 to
	 * 31.
	 */
	public static final byte PROVIDER_NAME_MASK = (byte) (0xff << PROVIDER_NAME_SHIFT);
	/**
	 * Low three bits, 0x07, hold the provider code 1 to 3 used for the named platform providers.
	 */
	private static final byte PROVIDER_CODE_MASK = ~PROVIDER_NAME_MASK;
	private static final byte PROVIDER_CODE_GPS = 1;
	private static final byte PROVIDER_CODE_NETWORK = 2;
	private static final byte PROVIDER_CODE_FUSED = 3;

	private long elapsedNanos; /* Time when this measurement was taken */
	private long utcTime; /* Time when this measurement was taken (UTC time in millis since 1/1/1970) */
	private byte fieldOptions; /* Bit field with the presence flags for the last fields */
	private byte providerBits; /* LP this measurement came from: GPS, Network, Fused; Name length */
	private int latitude; /* Latitudinal position scaled by 10^6 */
	private int longitude; /* Longitudinal position scaled by 10^6 */
	private int horizontalAccuracy; /* Radius of horizontal uncertainty in millimeters */
	private int altitude; /* Altitude in millimeters */
	private int verticalAccuracy; /* Altitude uncertainty in millimeters */
	private int bearing; /* Degree scaled by 10^6 */
	private int bearingAccuracy; /* Degree scaled by 10^6 */
	private int speed; /* Speed in millimeters/s */
	private int speedAccuracy; /* Speed uncertainty in millimeters/s */
	private String providerName; /* Optional provider name */

	public LC36() {
		super();
		clear();
	}

	/**
	 * All state comes from setFromLocation, which clears first; a null location gives the cleared
	 * record, and an out-of-range latitude or longitude makes this constructor throw
	 * IllegalArgumentException.
	 */
	public LC36(Location location) {
		setFromLocation(location);
	}

	protected LC36(Parcel in) {
		super(in);

		int version = in.readInt();

		// Below version 2 nothing is read, and since clear() is not called here the fields keep
		// Java defaults: 0 and a null providerName.
		if (version >= 2) {
			elapsedNanos = in.readLong();
			utcTime = in.readLong();
			fieldOptions = in.readByte();
			providerBits = in.readByte();

			latitude = in.readInt();
			longitude = in.readInt();

			// Each optional group is read only when its fieldOptions bit is set, in the order
			// writeToParcel wrote them; any other order would shift every later int.
			if ((fieldOptions & IQ_LOC_FLAG_HAS_HORIZONTAL_ACCURACY) != 0) horizontalAccuracy = in.readInt();
			if ((fieldOptions & IQ_LOC_FLAG_HAS_ALTITUDE) != 0) {
				altitude = in.readInt();
				verticalAccuracy = in.readInt();
			}
			if ((fieldOptions & IQ_LOC_FLAG_HAS_BEARING) != 0) {
				bearing = in.readInt();
				bearingAccuracy = in.readInt();
			}
			if ((fieldOptions & IQ_LOC_FLAG_HAS_SPEED) != 0) {
				speed = in.readInt();
				speedAccuracy = in.readInt();
			}

			// A name string follows only when the length bits are nonzero; the coded providers 1
			// to 3 have those bits clear.
			if ((providerBits & PROVIDER_NAME_MASK) != 0) providerName = in.readString();
		}
	}

	// clamp input to [min_value_int, max_value_int]
	private int clampToInt(long value) {
		// Math.round(double) returns a long, so this saturates instead of wrapping: 3e9 becomes
		// 2147483647 rather than a negative int.
		if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
		if (value < Integer.MIN_VALUE) return Integer.MIN_VALUE;
		return (int) value;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private int verticalAccuracyMillis(@NonNull Location location) {
		// The SDK check keeps the API 26 getters from running on older releases; there, or when
		// the fix lacks the value, 0 is returned and still stored, because the caller sets the
		// group flag anyway.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
			// A vertical accuracy of 2.5 m becomes 2500.
			return Math.round(location.getVerticalAccuracyMeters() * 1000f);
		}
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private int bearingAccuracyMicroDegrees(@NonNull Location location) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasBearingAccuracy()) {
			return Math.round(location.getBearingAccuracyDegrees() * 1E6f);
		}
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private int speedAccuracyMillis(@NonNull Location location) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasSpeedAccuracy()) {
			return Math.round(location.getSpeedAccuracyMetersPerSecond() * 1000f);
		}
		return 0;
	}

	public void clear() {
		elapsedNanos = 0;
		utcTime = 0;
		fieldOptions = (byte) 0;
		providerBits = (byte) 0;
		// Latitude, longitude and bearing are set one above the largest value their setters
		// accept, so a cleared record holds values no setter can produce.
		latitude = 90000001;
		longitude = 180000001;
		horizontalAccuracy = 0;
		altitude = 0;
		verticalAccuracy = 0;
		bearing = 360000001;
		bearingAccuracy = 0;
		speed = 0;
		speedAccuracy = 0;
		// Empty rather than null, so getProvider returns an empty string when providerBits is 0
		// after clear().
		providerName = "";
	}

	/**
	 * Gets the altitude.
	 *
	 * @return altitude (in meters * 1000)
	 */
	public int getAltitude() {
		return altitude;
	}

	public int getBearing() {
		return bearing;
	}

	public int getBearingAccuracy() {
		return bearingAccuracy;
	}

	public long getElapsedNanos() {
		return elapsedNanos;
	}

	public byte getFieldOptions() {
		return fieldOptions;
	}

	public int getHorizontalAccuracy() {
		return horizontalAccuracy;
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

	public String getProvider() {
		// Matches the whole byte, so only the pure codes 1, 2 and 3 map to platform names; 0 or
		// any byte carrying a name length returns providerName.
		switch (providerBits) {
			case PROVIDER_CODE_GPS:
				return LocationManager.GPS_PROVIDER;
			case PROVIDER_CODE_NETWORK:
				return LocationManager.NETWORK_PROVIDER;
			case PROVIDER_CODE_FUSED:
				return "fused";
			default:
				return providerName;
		}
	}

	public byte getProviderEnum() {
		return (byte) (providerBits & PROVIDER_CODE_MASK);
	}

	public byte getProviderNameLength() {
		// The & 0x1F undoes sign extension: for length 31 providerBits is (byte)0xF8 = -8, -8 >> 3
		// is -1, and -1 & 0x1F gives 31.
		return (byte) ((providerBits >> PROVIDER_NAME_SHIFT) & 0x1F);
	}

	public int getSpeed() {
		return speed;
	}

	public int getSpeedAccuracy() {
		return speedAccuracy;
	}

	public long getUtcTime() {
		return utcTime;
	}

	public int getVerticalAccuracy() {
		return verticalAccuracy;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		data.putLong(elapsedNanos);
		data.putLong(utcTime);
		data.put(fieldOptions);
		data.put(providerBits);
		// The spacer exists only in this buffer form; the fixed header is 8+8+1+1+2 = 20 bytes, so
		// latitude begins 20 bytes past the starting position.
		data.putShort((short) 0); // two-byte spacer

		data.putInt(latitude);
		data.putInt(longitude);

		if ((fieldOptions & IQ_LOC_FLAG_HAS_HORIZONTAL_ACCURACY) != 0) data.putInt(horizontalAccuracy);
		if ((fieldOptions & IQ_LOC_FLAG_HAS_ALTITUDE) != 0) {
			data.putInt(altitude);
			data.putInt(verticalAccuracy);
		}
		if ((fieldOptions & IQ_LOC_FLAG_HAS_BEARING) != 0) {
			data.putInt(bearing);
			data.putInt(bearingAccuracy);
		}
		if ((fieldOptions & IQ_LOC_FLAG_HAS_SPEED) != 0) {
			data.putInt(speed);
			data.putInt(speedAccuracy);
		}

		// The name bytes carry no prefix or terminator; their count is known only from the length
		// bits in providerBits.
		if ((providerBits & PROVIDER_NAME_MASK) != 0) {
			data.put(providerName.getBytes(Charset.defaultCharset()));
		}

		return data.position();
	}

	/**
	 * Sets the altitude.
	 *
	 * @param altitude altitude (in meters * 1000)
	 * @param verticalAccuracy altitude uncertainty (in meters * 1000)
	 * @return this instance
	 */
	public LC36 setAltitude(int altitude, int verticalAccuracy) {
		this.altitude = altitude;
		this.verticalAccuracy = verticalAccuracy;
		fieldOptions = (byte) (fieldOptions | IQ_LOC_FLAG_HAS_ALTITUDE);
		return this;
	}

	/**
	 * Sets the bearing (0<=bearing<=360000000).
	 *
	 * @param bearing in degrees multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if bearing is out of range
	 */
	public LC36 setBearing(final int bearing, final int accuracy) throws IllegalArgumentException {
		// The check runs before any assignment, so a rejected bearing leaves bearing, accuracy and
		// the flag unchanged; accuracy itself is not range-checked.
		if (bearing < 0 || bearing > 360000000) {
			throw new IllegalArgumentException("illegal bearing");
		}

		this.bearing = bearing;
		this.bearingAccuracy = accuracy;
		fieldOptions = (byte) (fieldOptions | IQ_LOC_FLAG_HAS_BEARING);
		return this;
	}

	public LC36 setElapsedNanos(long elapsedNanos) {
		this.elapsedNanos = elapsedNanos;
		return this;
	}

	public LC36 setFromLocation(Location location) throws IllegalArgumentException {
		// Clearing first drops fieldOptions bits from any earlier fix, since the setters only ever
		// set bits and never clear them.
		clear();

		if (location != null) {
			setElapsedNanos(location.getElapsedRealtimeNanos());
			setUtcTime(location.getTime());
			// Example: latitude 37.4219983 gives 37421998.3, rounded to 37421998. setLatitude
			// still throws if the Location holds a value outside ±90 degrees.
			setLatitude(clampToInt(Math.round(location.getLatitude() * 1E6)));
			setLongitude(clampToInt(Math.round(location.getLongitude() * 1E6)));
			// Math.round(float) returns an int and saturates at Integer.MAX_VALUE, so the
			// float-based fields need no clampToInt; 4.7 m becomes 4700.
			if (location.hasAccuracy()) setHorizontalAccuracy(Math.round(location.getAccuracy() * 1000f));
			if (location.hasAltitude()) setAltitude(clampToInt(Math.round(location.getAltitude() * 1000)), verticalAccuracyMillis(location));
			if (location.hasBearing()) setBearing(clampToInt(Math.round(location.getBearing() * 1E6)), bearingAccuracyMicroDegrees(location));
			if (location.hasSpeed()) setSpeed(Math.round(location.getSpeed() * 1000f), speedAccuracyMillis(location));

			// Called last; it replaces the providerBits and providerName left by clear().
			setProvider(location.getProvider());
		}

		return this;
	}

	public LC36 setHorizontalAccuracy(int horizontalAccuracy) {
		this.fieldOptions = (byte) (fieldOptions | IQ_LOC_FLAG_HAS_HORIZONTAL_ACCURACY);
		this.horizontalAccuracy = horizontalAccuracy;
		return this;
	}

	/**
	 * Sets the latitude (in the range of -90 to 90).
	 *
	 * @param latitude (in degrees * 10<sup>6</sup>)
	 * @return this instance
	 * @throws IllegalArgumentException if latitude is out of range
	 */
	public LC36 setLatitude(final int latitude) throws IllegalArgumentException {
		if (latitude < -90000000 || latitude > 90000000) {
			throw new IllegalArgumentException("illegal latitude");
		}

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
	public LC36 setLongitude(final int longitude) throws IllegalArgumentException {
		if (longitude < -180000000 || longitude > 180000000) {
			throw new IllegalArgumentException("illegal longitude");
		}

		this.longitude = longitude;
		return this;
	}

	public LC36 setProvider(String provider) {
		// null is treated as empty, which reaches the default branch with length 0 and leaves
		// providerBits 0 with no name.
		if (provider == null) provider = "";

		providerName = "";
		switch (provider) {
			case LocationManager.GPS_PROVIDER:
				providerBits = PROVIDER_CODE_GPS;
				break;
			case LocationManager.NETWORK_PROVIDER:
				providerBits = PROVIDER_CODE_NETWORK;
				break;
			case "fused":
				providerBits = PROVIDER_CODE_FUSED;
				break;
			default:
				providerBits = 0;
				// other providers keep up to 31 characters of their name
				int length = Math.min(provider.length(), 31);
				if (length > 0) {
					providerName = provider.substring(0, length);
					// A 7-character name gives 7 << 3 = 56 (0x38) with the code bits zero; names
					// longer than 31 characters are cut to 31.
					providerBits = Integer.valueOf(length << PROVIDER_NAME_SHIFT).byteValue();
				}
				break;
		}

		return this;
	}

	/**
	 * No range check; the flag makes speed and its accuracy appear in every later serialize and
	 * parcel write until clear() runs.
	 */
	public LC36 setSpeed(int speed, int accuracy) {
		this.speed = speed;
		this.speedAccuracy = accuracy;
		fieldOptions = (byte) (fieldOptions | IQ_LOC_FLAG_HAS_SPEED);
		return this;
	}

	public LC36 setUtcTime(long utcTime) {
		this.utcTime = utcTime;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Unlike serialize, no spacer is written; the Parcel constructor must read these fields in
		// exactly this order.
		dest.writeLong(elapsedNanos);
		dest.writeLong(utcTime);
		dest.writeByte(fieldOptions);
		dest.writeByte(providerBits);
		dest.writeInt(latitude);
		dest.writeInt(longitude);

		if ((fieldOptions & IQ_LOC_FLAG_HAS_HORIZONTAL_ACCURACY) != 0) {
			dest.writeInt(horizontalAccuracy);
		}
		if ((fieldOptions & IQ_LOC_FLAG_HAS_ALTITUDE) != 0) {
			dest.writeInt(altitude);
			dest.writeInt(verticalAccuracy);
		}
		if ((fieldOptions & IQ_LOC_FLAG_HAS_BEARING) != 0) {
			dest.writeInt(bearing);
			dest.writeInt(bearingAccuracy);
		}
		if ((fieldOptions & IQ_LOC_FLAG_HAS_SPEED) != 0) {
			dest.writeInt(speed);
			dest.writeInt(speedAccuracy);
		}

		// Written with writeString so the constructor's readString recovers it; this condition
		// must stay identical to the reader's.
		if ((providerBits & PROVIDER_NAME_MASK) != 0) {
			dest.writeString(providerName);
		}
	}

	public static final Parcelable.Creator<LC36> CREATOR = new Parcelable.Creator<LC36>() {
		@Override
		public LC36 createFromParcel(Parcel in) {
			return new LC36(in);
		}

		@Override
		public LC36[] newArray(int size) {
			return new LC36[size];
		}
	};
}
