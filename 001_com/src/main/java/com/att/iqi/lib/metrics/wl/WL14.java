package com.att.iqi.lib.metrics.wl;

import android.os.Parcel;
import android.os.Parcelable;

import com.att.iqi.lib.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Wi-Fi connection attempt: mode, peer (BSSID) MAC, channel and SSID. Serialized as mode byte, six
 * MAC bytes, channel byte, SSID length byte and at most 32 SSID bytes.
 */
public class WL14 extends Metric {
	public static final ID ID = new ID("WL14");

	public static final byte MODE_UNKNOWN = 0;
	public static final byte MODE_INFRASTRUCTURE = 1;

	private byte mode;
	private final byte[] peerMacAddr = new byte[6];
	private byte channel;
	private String ssid = "";

	public WL14() {
		super();
	}

	protected WL14(Parcel in) {
		super(in);
		if (in.readInt() >= 1) {
			mode = in.readByte();
			in.readByteArray(peerMacAddr);
			channel = in.readByte();
			ssid = in.readString();
		}
	}

	/**
	 * The channel number of a frequency (MHz): 2412-2472 give 1-13, 2484 gives 14, the 5 and 6
	 * GHz bands count in 5 MHz steps from 5000 and 5950; anything else gives 0.
	 */
	public static byte frequencyToChannel(int frequency) {
		if (frequency == 2484) {
			return 14;
		}
		if (frequency >= 2412 && frequency <= 2472) {
			return (byte) ((frequency - 2407) / 5);
		}
		if (frequency >= 5000 && frequency <= 5900) {
			return (byte) ((frequency - 5000) / 5);
		}
		if (frequency > 5950 && frequency <= 7115) {
			return (byte) ((frequency - 5950) / 5);
		}
		return 0;
	}

	/** Writes a string as a length byte and at most max bytes of UTF-8. */
	static void putString(ByteBuffer data, String s, int max) {
		byte[] bytes = s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		int length = Math.min(bytes.length, max);
		data.put((byte) length);
		data.put(bytes, 0, length);
	}

	public void clear() {
		mode = MODE_UNKNOWN;
		java.util.Arrays.fill(peerMacAddr, (byte) 0);
		channel = 0;
		ssid = "";
	}

	public byte getChannel() {
		return channel;
	}

	public byte getMode() {
		return mode;
	}

	public byte[] getPeerMacAddr() {
		return peerMacAddr.clone();
	}

	public String getSsid() {
		return ssid;
	}

	public WL14 setChannel(byte channel) {
		this.channel = channel;
		return this;
	}

	public WL14 setModeInfrastructure() {
		this.mode = MODE_INFRASTRUCTURE;
		return this;
	}

	public WL14 setPeerMacAddr(byte[] mac) {
		System.arraycopy(mac, 0, peerMacAddr, 0, 6);
		return this;
	}

	public WL14 setSsid(String ssid) {
		this.ssid = ssid == null ? "" : ssid;
		return this;
	}

	@Override
	protected int serialize(ByteBuffer data) throws BufferOverflowException {
		data.put(mode);
		data.put(peerMacAddr);
		data.put(channel);
		putString(data, ssid, 32);
		return data.position();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte(mode);
		dest.writeByteArray(peerMacAddr);
		dest.writeByte(channel);
		dest.writeString(ssid);
	}

	public static final Parcelable.Creator<WL14> CREATOR = new Parcelable.Creator<WL14>() {
		@Override
		public WL14 createFromParcel(Parcel in) {
			return new WL14(in);
		}

		@Override
		public WL14[] newArray(int size) {
			return new WL14[size];
		}
	};
}
