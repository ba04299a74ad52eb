/*
 * The caller fills bssInfo objects, hands them over with setBssInfo, and serialize or the Parcel
 * writes them out. The array is cloned on the way in and on the way out, but the bssInfo objects
 * themselves are shared. Changing an entry after setBssInfo therefore changes this metric.
 * Channels come from frequencies through WL14.frequencyToChannel.
 */
package com.att.iqi.lib.metrics.wl;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Wi-Fi scan list, strongest first. Serialized as a count byte, then per access point six BSSID
 * bytes, channel byte, RSSI level byte (0-15, 0xFF unknown), SSID (length byte, at most 32 bytes)
 * and capabilities (length byte, at most 255 bytes).
 */
public class WL18 extends Metric {
	public static final ID ID = new ID("WL18");

	/** One access point of the scan list. */
	public static class bssInfo {
		private final byte[] bssId = new byte[6];
		private String ssid = "";
		private String capabilities = "";
		private byte channel;
		private byte rssi;

		/** The six BSSID bytes, to be filled in place. */
		public byte[] getBssId() {
			// Returns the held array itself, not a copy, so the caller can write the six bytes
			// straight into this entry.
			return bssId;
		}

		public String getSsid() {
			return ssid;
		}

		public byte getChannel() {
			return channel;
		}

		public byte getRssi() {
			return rssi;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid == null ? "" : ssid;
		}

		public void setCapabilities(String capabilities) {
			this.capabilities = capabilities == null ? "" : capabilities;
		}

		public void setChanFromFreq(int frequency) {
			// Example: 2437 MHz gives (2437 - 2407) / 5 = 6. Frequencies outside the handled bands
			// give channel 0.
			this.channel = WL14.frequencyToChannel(frequency);
		}

		public void setRssi(byte rssi) {
			this.rssi = rssi;
		}
	}

	private bssInfo[] bssInfos = new bssInfo[0];

	public WL18() {
		super();
	}

	protected WL18(Parcel in) {
		super(in);
		if (in.readInt() >= 1) {
			// The count read first sizes the array. Each entry is then read in writeToParcel's
			// order: BSSID, SSID, capabilities, channel, RSSI. This differs from the payload
			// order.
			bssInfos = new bssInfo[in.readInt()];
			for (int i = 0; i < bssInfos.length; i++) {
				bssInfo info = new bssInfo();
				in.readByteArray(info.bssId);
				info.ssid = in.readString();
				info.capabilities = in.readString();
				info.channel = in.readByte();
				info.rssi = in.readByte();
				bssInfos[i] = info;
			}
		}
	}

	public bssInfo[] getBssInfo() {
		return bssInfos.clone();
	}

	public WL18 setBssInfo(bssInfo[] infos) {
		// The clone copies only the array of references. A null argument throws
		// NullPointerException.
		this.bssInfos = infos.clone();
		return this;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		// The Parcel keeps every entry, but the payload holds at most the first 255. Example: one
		// access point with SSID "home" and capabilities "[ESS]" gives 1 + 6 + 1 + 1 + (1 + 4) +
		// (1 + 5) = 20 bytes.
		int count = Math.min(bssInfos.length, 255);
		data.put((byte) count);
		for (int i = 0; i < count; i++) {
			bssInfo info = bssInfos[i];
			data.put(info.bssId);
			data.put(info.channel);
			data.put(info.rssi);
			WL14.putString(data, info.ssid, 32);
			WL14.putString(data, info.capabilities, 255);
		}
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(bssInfos.length);
		for (bssInfo info : bssInfos) {
			dest.writeByteArray(info.bssId);
			dest.writeString(info.ssid);
			dest.writeString(info.capabilities);
			dest.writeByte(info.channel);
			dest.writeByte(info.rssi);
		}
	}

	public static final Parcelable.Creator<WL18> CREATOR = new Parcelable.Creator<WL18>() {
		@Override
		public WL18 createFromParcel(Parcel in) {
			return new WL18(in);
		}

		@Override
		public WL18[] newArray(int size) {
			return new WL18[size];
		}
	};
}
