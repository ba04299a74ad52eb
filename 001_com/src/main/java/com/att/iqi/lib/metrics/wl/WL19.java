/*
 * Holds the end of one session. The setters replace null strings with "" and return this for
 * chaining. clear zeroes every field so the object can be reused for the next session. serialize
 * uses WL14.putString for both strings, and the Parcel keeps the same fields in full.
 */
package com.att.iqi.lib.metrics.wl;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * End of a Wi-Fi session: peer MAC, SSID, bytes received and sent during it, and the reason text.
 * Serialized as six MAC bytes, SSID (length byte, at most 32 bytes), two longs and the reason
 * (length byte, at most 255 bytes).
 */
public class WL19 extends Metric {
	public static final ID ID = new ID("WL19");

	private final byte[] peerMacAddr = new byte[6];
	private String ssid = "";
	private long bytesRcvd;
	private long bytesSent;
	private String reason = "";

	public WL19() {
		super();
	}

	protected WL19(Parcel in) {
		super(in);
		// A parcel whose layout version is below 1 leaves all fields at their cleared values.
		// Otherwise the fields are read in the order writeToParcel writes them.
		if (in.readInt() >= 1) {
			in.readByteArray(peerMacAddr);
			ssid = in.readString();
			bytesRcvd = in.readLong();
			bytesSent = in.readLong();
			reason = in.readString();
		}
	}

	public void clear() {
		java.util.Arrays.fill(peerMacAddr, (byte) 0);
		ssid = "";
		bytesRcvd = 0;
		bytesSent = 0;
		reason = "";
	}

	public long getBytesRcvd() {
		return bytesRcvd;
	}

	public long getBytesSent() {
		return bytesSent;
	}

	public String getReason() {
		return reason;
	}

	public WL19 setBytesRcvd(long bytesRcvd) {
		this.bytesRcvd = bytesRcvd;
		return this;
	}

	public WL19 setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
		return this;
	}

	public WL19 setPeerMacAddr(byte[] mac) {
		// Copies exactly six bytes. An array shorter than six throws
		// ArrayIndexOutOfBoundsException, and a longer one has its extra bytes ignored.
		System.arraycopy(mac, 0, peerMacAddr, 0, 6);
		return this;
	}

	public WL19 setReason(String reason) {
		this.reason = reason == null ? "" : reason;
		return this;
	}

	public WL19 setSsid(String ssid) {
		this.ssid = ssid == null ? "" : ssid;
		return this;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		data.put(peerMacAddr);
		WL14.putString(data, ssid, 32);
		// Both counters are written as full big-endian longs, with no cap. Example: SSID "lab" and
		// an empty reason give 6 + 4 + 8 + 8 + 1 = 27 bytes.
		data.putLong(bytesRcvd);
		data.putLong(bytesSent);
		WL14.putString(data, reason, 255);
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByteArray(peerMacAddr);
		dest.writeString(ssid);
		dest.writeLong(bytesRcvd);
		dest.writeLong(bytesSent);
		dest.writeString(reason);
	}

	public static final Parcelable.Creator<WL19> CREATOR = new Parcelable.Creator<WL19>() {
		@Override
		public WL19 createFromParcel(Parcel in) {
			return new WL19(in);
		}

		@Override
		public WL19[] newArray(int size) {
			return new WL19[size];
		}
	};
}
