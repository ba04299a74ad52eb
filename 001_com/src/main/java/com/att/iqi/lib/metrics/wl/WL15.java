/*
 * Holds one connection result. The setters turn a null string into "", so serialize and the Parcel
 * never see null. clear resets all three fields so one object can be reused for the next attempt.
 * Both strings are encoded by WL14.putString.
 */
package com.att.iqi.lib.metrics.wl;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Result of a Wi-Fi connection attempt: peer MAC, SSID and the result text. Serialized as six MAC
 * bytes, SSID (length byte, at most 32 bytes) and result (length byte, at most 255 bytes).
 */
public class WL15 extends Metric {
	public static final ID ID = new ID("WL15");

	private final byte[] peerMacAddr = new byte[6];
	private String ssid = "";
	private String result = "";

	public WL15() {
		super();
	}

	protected WL15(Parcel in) {
		super(in);
		// A parcel whose layout version is below 1 leaves the MAC zeroed and both strings empty.
		if (in.readInt() >= 1) {
			in.readByteArray(peerMacAddr);
			ssid = in.readString();
			result = in.readString();
		}
	}

	public void clear() {
		java.util.Arrays.fill(peerMacAddr, (byte) 0);
		ssid = "";
		result = "";
	}

	public String getResult() {
		return result;
	}

	public String getSsid() {
		return ssid;
	}

	public WL15 setPeerMacAddr(byte[] mac) {
		// Copies exactly six bytes into the held array. A longer array has its extra bytes
		// ignored, an array shorter than six throws ArrayIndexOutOfBoundsException, and null
		// throws NullPointerException.
		System.arraycopy(mac, 0, peerMacAddr, 0, 6);
		return this;
	}

	public WL15 setResult(String result) {
		this.result = result == null ? "" : result;
		return this;
	}

	public WL15 setSsid(String ssid) {
		this.ssid = ssid == null ? "" : ssid;
		return this;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		// Example: SSID "lab" and result "OK" give 6 + (1 + 3) + (1 + 2) = 13 bytes from position
		// 0.
		data.put(peerMacAddr);
		WL14.putString(data, ssid, 32);
		WL14.putString(data, result, 255);
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByteArray(peerMacAddr);
		dest.writeString(ssid);
		dest.writeString(result);
	}

	public static final Parcelable.Creator<WL15> CREATOR = new Parcelable.Creator<WL15>() {
		@Override
		public WL15 createFromParcel(Parcel in) {
			return new WL15(in);
		}

		@Override
		public WL15[] newArray(int size) {
			return new WL15[size];
		}
	};
}
