package com.att.iqi.lib.metrics.lc;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Location record of four bytes followed by ten ints, 4 + 10 * 4 = 44 bytes when serialized;
 * serialize, writeToParcel and the Parcel constructor must all use the same field order.
 */
public class LC18 extends Metric {
	public static final ID ID = new ID("LC18");

	private byte requestType;
	private byte source;
	private byte result;
	private byte fieldsValid;
	private int latitude;
	private int longitude;
	private int altitude;
	private int velocityHorizontal;
	private int velocityVertical;
	private int heading;
	private int uncertaintyAngle;
	private int uncertaintyAint;
	private int uncertaintyPerpendicular;
	private int uncertaintyAltitude;

	public LC18() {
		super();
		clear();
	}

	protected LC18(final Parcel in) {
		// A version below 1 reads nothing and leaves every field at 0, source included, because
		// this path does not call clear().
		super(in);

		// version
		if (in.readInt() >= 1) {
			requestType = in.readByte();
			source = in.readByte();
			result = in.readByte();
			fieldsValid = in.readByte();
			latitude = in.readInt();
			longitude = in.readInt();
			altitude = in.readInt();
			velocityHorizontal = in.readInt();
			velocityVertical = in.readInt();
			heading = in.readInt();
			uncertaintyAngle = in.readInt();
			uncertaintyAint = in.readInt();
			uncertaintyPerpendicular = in.readInt();
			uncertaintyAltitude = in.readInt();
		}
	}

	/**
	 * Resets every field to 0 except source, which is set to 4 (Unknown) so an untouched record
	 * reports Unknown rather than source 0.
	 */
	public void clear() {
		requestType = 0;
		source = 4;
		result = 0;
		fieldsValid = 0;
		latitude = 0;
		longitude = 0;
		altitude = 0;
		velocityHorizontal = 0;
		velocityVertical = 0;
		heading = 0;
		uncertaintyAngle = 0;
		uncertaintyAint = 0;
		uncertaintyPerpendicular = 0;
		uncertaintyAltitude = 0;
	}

	/**
	 * Gets the altitude (-410000<=altitude<=20000000).
	 *
	 * @return altitude (in meters * 1000)
	 */
	public int getAltitude() {
		return altitude;
	}

	/**
	 * Gets the valid fields.
	 *
	 * @return valid fields
	 */
	public byte getFieldsValid() {
		return fieldsValid;
	}

	/**
	 * Gets the heading of device (0<=heading<=359999999).
	 *
	 * @return heading in degrees multiplied by 10<sup>6</sup>.
	 */
	public int getHeading() {
		return heading;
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
	 * Gets the requestType.
	 *
	 * @return requestType
	 */
	public byte getRequestType() {
		return requestType;
	}

	/**
	 * Gets the result.
	 *
	 * @return result
	 */
	public byte getResult() {
		return result;
	}

	/**
	 * Gets the source of this location record.
	 *
	 * @return source <pre>
	 *         0 = Wi-Fi Positioning System (WPS),
	 *         1 = AGPS,
	 *         2 = GPS,
	 *         3 = Cell tower &amp; Base station,
	 *         4 = Unknown;
	 * </pre>
	 */
	public byte getSource() {
		return source;
	}

	/**
	 * Gets the uncertaintyAint (0<=uncertaintyAint<=100000000) major axis of
	 * ellipse.
	 *
	 * @return uncertaintyAint in meters multiplied by 10<sup>6</sup>.
	 */
	public int getUncertaintyAint() {
		return uncertaintyAint;
	}

	/**
	 * Gets the uncertaintyAltitude (0<=uncertaintyAltitude<=20000000).
	 *
	 * @return uncertaintyAltitude in meters multiplied by 10<sup>6</sup>.
	 */
	public int getUncertaintyAltitude() {
		return uncertaintyAltitude;
	}

	/**
	 * Gets the uncertaintyAngle (0<=uncertaintyAngle<=179999999) of the
	 * ellipse.
	 *
	 * @return uncertaintyAngle in degrees multiplied by 10<sup>6</sup>.
	 */
	public int getUncertaintyAngle() {
		return uncertaintyAngle;
	}

	/**
	 * Gets the uncertaintyPerpendicular (0<=uncertaintyPerpendicular<=100000000)
	 * minor axis of ellipse.
	 *
	 * @return uncertaintyPerpendicular in meters multiplied by 10<sup>6</sup>.
	 */
	public int getUncertaintyPerpendicular() {
		return uncertaintyPerpendicular;
	}

	/**
	 * Gets the horizontal velocity (0<=velocityHorizontal<=340000).
	 *
	 * @return velocityHorizontal in meters/second multiplied by 1000.
	 */
	public int getVelocityHorizontal() {
		return velocityHorizontal;
	}

	/**
	 * Gets the vertical velocity (-340000<=velocityVertical<=340000).
	 *
	 * @return velocityVertical in meters/second multiplied by 1000.
	 */
	public int getVelocityVertical() {
		return velocityVertical;
	}

	/**
	 * Returns the buffer position afterwards, so a buffer entered at position p ends at p + 44.
	 */
	@Override
	protected int serialize(final ByteBuffer data) throws BufferOverflowException {
		data.put(requestType);
		data.put(source);
		data.put(result);
		data.put(fieldsValid);
		data.putInt(latitude);
		data.putInt(longitude);
		data.putInt(altitude);
		data.putInt(velocityHorizontal);
		data.putInt(velocityVertical);
		data.putInt(heading);
		data.putInt(uncertaintyAngle);
		data.putInt(uncertaintyAint);
		data.putInt(uncertaintyPerpendicular);
		data.putInt(uncertaintyAltitude);
		return data.position();
	}

	/**
	 * Sets the altitude (-410000<=altitude<=20000000).
	 *
	 * @param altitude altitude (in meters * 1000)
	 * @return this instance
	 * @throws IllegalArgumentException if altitude is out of range
	 */
	public LC18 setAltitude(final int altitude) throws IllegalArgumentException {
		// Millimetres: the bounds are -410 m and 20000 m inclusive, so 1500.25 m is passed as
		// 1500250.
		if (altitude < -410000 || altitude > 20000000) {
			throw new IllegalArgumentException("wrong altitude");
		}

		this.altitude = altitude;
		return this;
	}

	/**
	 * Sets the areas where the values are or are not valid; each bit indicates
	 * whether the field has valid data (0<=fieldsValid<=63).
	 *
	 * @param fieldsValid [0] Latitude, Longitude [1] Altitude [2] Heading [3]
	 *                    Horizontal Velocity [4] Vertical Velocity
	 * @return this instance
	 * @throws IllegalArgumentException if fieldsValid is invalid
	 */
	public LC18 setFieldsValid(final byte fieldsValid) throws IllegalArgumentException {
		// Only the low six bits may be set; a negative byte is rejected as well as anything above
		// 63. Latitude/longitude plus altitude is 0b11 = 3.
		if (fieldsValid < 0 || fieldsValid > 63) {
			throw new IllegalArgumentException("wrong fieldValid");
		}

		this.fieldsValid = fieldsValid;
		return this;
	}

	/**
	 * Sets the heading (0<=heading<=359999999).
	 *
	 * @param heading in degrees multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if heading is out of range
	 */
	public LC18 setHeading(final int heading) throws IllegalArgumentException {
		// The upper bound is 359999999, so a full turn of 360 degrees has to be passed as 0; 90.5
		// degrees is 90500000.
		if (heading < 0 || heading > 359999999) {
			throw new IllegalArgumentException("wrong heading");
		}

		this.heading = heading;
		return this;
	}

	/**
	 * Sets the latitude (in the range of -90 to 90).
	 *
	 * @param latitude (in degrees * 10<sup>6</sup>)
	 * @return this instance
	 * @throws IllegalArgumentException if latitude is out of range
	 */
	public LC18 setLatitude(final int latitude) throws IllegalArgumentException {
		// Microdegrees with inclusive bounds of exactly ±90 degrees; 37.5 degrees is 37500000.
		if (latitude < -90000000 || latitude > 90000000) {
			throw new IllegalArgumentException("wrong latitude");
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
	public LC18 setLongitude(final int longitude) throws IllegalArgumentException {
		// Microdegrees with inclusive bounds of ±180 degrees; -122.4194 degrees is -122419400.
		if (longitude < -180000000 || longitude > 180000000) {
			throw new IllegalArgumentException("wrong longitude");
		}

		this.longitude = longitude;
		return this;
	}

	/**
	 * Sets the request type (0<=requestType<=3).
	 *
	 * @param requestType request type
	 * @return this instance
	 * @throws IllegalArgumentException if requestType is out of range
	 */
	public LC18 setRequestType(final byte requestType) throws IllegalArgumentException {
		// Accepts 0 to 3 inclusive; negative bytes are rejected.
		if (requestType < 0 || requestType > 3) {
			throw new IllegalArgumentException("wrong request type");
		}

		this.requestType = requestType;
		return this;
	}

	/**
	 * Sets the result to indicate Positioning succeeded # Positioning temporarily
	 * unavailable # Positioning did not succeed because positioning was not even
	 * attempted (due to errors)
	 *
	 * @param result <pre>
	 *               0 = No Result
	 *               1 = Positioning succeeded
	 *               2 = Positioning temporarily unavailable
	 *               3 - 6 = PP reserved error codes
	 *               7 = Positioning did not succeed because positioning was not even attempted (due to errors)
	 *               </pre>
	 * @return this instance
	 * @throws IllegalArgumentException if result is out of range
	 */
	public LC18 setResult(final byte result) throws IllegalArgumentException {
		// All eight codes 0 to 7 pass, including the reserved range 3 to 6.
		if (result < 0 || result > 7) {
			throw new IllegalArgumentException("wrong result");
		}

		this.result = result;
		return this;
	}

	/**
	 * Sets the source of this location record.
	 *
	 * @param source <pre>
	 *               0 = Wi-Fi Positioning System (WPS),
	 *               1 = AGPS,
	 *               2 = GPS,
	 *               3 = Cell tower &amp; Base station,
	 *               4 = Unknown;
	 *               </pre>
	 * @return this instance
	 * @throws IllegalArgumentException if source is out of range
	 */
	public LC18 setSource(final byte source) throws IllegalArgumentException {
		// Accepts 0 to 4; 4 is the value clear() assigns.
		if (source < 0 || source > 4) {
			throw new IllegalArgumentException("wrong source");
		}

		this.source = source;
		return this;
	}

	/**
	 * Sets the uncertaintyAint (0<=uncertaintyAint<=100000000).
	 *
	 * @param uncertaintyAint in meters multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if uncertainty is out of range
	 */
	public LC18 setUncertaintyAint(final int uncertaintyAint) throws IllegalArgumentException {
		if (uncertaintyAint < 0 || uncertaintyAint > 100000000) {
			throw new IllegalArgumentException("wrong uncertaintyAint");
		}

		this.uncertaintyAint = uncertaintyAint;
		return this;
	}

	/**
	 * Sets the uncertaintyAltitude (0<=uncertaintyAltitude<=20000000).
	 *
	 * @param uncertaintyAltitude in meters multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if uncertainty is out of range
	 */
	public LC18 setUncertaintyAltitude(final int uncertaintyAltitude)
			throws IllegalArgumentException {
		if (uncertaintyAltitude < 0 || uncertaintyAltitude > 20000000) {
			throw new IllegalArgumentException("wrong uncertaintyAltitude");
		}

		this.uncertaintyAltitude = uncertaintyAltitude;
		return this;
	}

	/**
	 * Sets the uncertaintyAngle (0<=uncertaintyAngle<=179999999).
	 *
	 * @param uncertaintyAngle in degrees multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if uncertainty is out of range
	 */
	public LC18 setUncertaintyAngle(final int uncertaintyAngle) throws IllegalArgumentException {
		// The bound 179999999 keeps the angle below 180 degrees; 45 degrees is 45000000.
		if (uncertaintyAngle < 0 || uncertaintyAngle > 179999999) {
			throw new IllegalArgumentException("wrong uncertaintyAngle");
		}

		this.uncertaintyAngle = uncertaintyAngle;
		return this;
	}

	/**
	 * Sets the uncertaintyPerpendicular (0<=uncertaintyPerpendicular<=100000000).
	 *
	 * @param uncertaintyPerpendicular in meters multiplied by 10<sup>6</sup>.
	 * @return this instance
	 * @throws IllegalArgumentException if uncertainty is out of range
	 */
	public LC18 setUncertaintyPerpendicular(final int uncertaintyPerpendicular)
			throws IllegalArgumentException {
		if (uncertaintyPerpendicular < 0 || uncertaintyPerpendicular > 100000000) {
			throw new IllegalArgumentException("wrong uncertaintyPerpendicular");
		}

		this.uncertaintyPerpendicular = uncertaintyPerpendicular;
		return this;
	}

	/**
	 * Sets the horizontal velocity (0<=velocityHorizontal<=340000).
	 *
	 * @param velocityHorizontal in meters/second multiplied by 1000.
	 * @return this instance
	 * @throws IllegalArgumentException if velocity is out of range
	 */
	public LC18 setVelocityHorizontal(final int velocityHorizontal)
			throws IllegalArgumentException {
		// Millimetres per second: 340000 is 340 m/s, and negative values are rejected here, unlike
		// the vertical velocity.
		if (velocityHorizontal < 0 || velocityHorizontal > 340000) {
			throw new IllegalArgumentException("wrong horizontal velocity");
		}

		this.velocityHorizontal = velocityHorizontal;
		return this;
	}

	/**
	 * Sets the vertical velocity (-340000<=velocityVertical<=340000).
	 *
	 * @param velocityVertical in meters/second multiplied by 1000.
	 * @return this instance
	 * @throws IllegalArgumentException if velocity is out of range
	 */
	public LC18 setVelocityVertical(final int velocityVertical)
			throws IllegalArgumentException {
		// Signed so the direction of vertical movement is kept; bounds are ±340 m/s, so -2.5 m/s
		// is -2500.
		if (velocityVertical < -340000 || velocityVertical > 340000) {
			throw new IllegalArgumentException("wrong vertical velocity");
		}

		this.velocityVertical = velocityVertical;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the order the Parcel constructor reads; any change must be made in
		// both.
		super.writeToParcel(dest, flags);
		dest.writeByte(requestType);
		dest.writeByte(source);
		dest.writeByte(result);
		dest.writeByte(fieldsValid);
		dest.writeInt(latitude);
		dest.writeInt(longitude);
		dest.writeInt(altitude);
		dest.writeInt(velocityHorizontal);
		dest.writeInt(velocityVertical);
		dest.writeInt(heading);
		dest.writeInt(uncertaintyAngle);
		dest.writeInt(uncertaintyAint);
		dest.writeInt(uncertaintyPerpendicular);
		dest.writeInt(uncertaintyAltitude);
	}

	public static final Parcelable.Creator<LC18> CREATOR = new Parcelable.Creator<LC18>() {
		@Override
		public LC18 createFromParcel(Parcel in) {
			return new LC18(in);
		}

		@Override
		public LC18[] newArray(int size) {
			return new LC18[size];
		}
	};
}
