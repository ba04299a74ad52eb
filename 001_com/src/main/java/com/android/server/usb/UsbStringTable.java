/*
 * Turns a USB class, subclass and protocol triplet into a readable label such as "Audio" or
 * "Hub(Full speed Hub )". The constructor fills a hash set with UsbClassMap entries. Some entries
 * are keyed on the whole triplet and some on the class alone. findString walks that set and
 * returns the text of the first entry whose three-int equals accepts the triplet. Nothing in the
 * class writes the set after construction, so lookups only read it.
 */
package com.android.server.usb;

import java.util.HashSet;
import java.util.Iterator;

public class UsbStringTable {
	
	private final static String TAG = "UsbDevice";
	private final static String STRING_USB_DEVICE = "Interface Descriptors";
	private final static String STRING_USB_HID	= "HID";
	private final static String STRING_USB_HUB = "Hub";
	private final static String STRING_USB_DIAGNOSTIC_DEVICE = "Diagnostic Device";
	private final static String STRING_USB_APPLICATION_SPECIFIC = "Application Specific";
	private final static String STRING_USB_WIRELESS_CONTROLLER = "Wireless Controller";
	private final static String STRING_USB_MISCELLANEOUS = "Miscellaneous";
	private final static String STRING_USB_PHYSICAL = "Physical";
	private final static String STRING_USB_IMAGE = "Image";
	private final static String STRING_USB_SMART_CARD = "Smart Card";
	private final static String STRING_USB_CONTENT_SECURITY = "Content Security";
	private final static String STRING_USB_VIDEO = "Video";
	private final static String STRING_USB_PERSONAL_HEALTHCARE = "Personal Healthcare";
	private final static String STRING_USB_AUDIO = "Audio";
	private final static String STRING_USB_PRINTER = "Printer";
	private final static String STRING_USB_MASS_STROAGE = "Mass Storage";
	private final static String STRING_USB_CDC_CONTROL = "CDC Control";
	private final static String STRING_USB_CDC_DATA = "CDC Data";
	private final static String STRING_USB_VENDOR_SPECIFIC = "Vendor Specific";
	/**
	 * Holds every known entry and is filled once in the constructor. Each class value appears
	 * either as one class-only entry or as full-triplet entries, never both. So at most one entry
	 * can match a triplet, and the set's iteration order does not change the result.
	 */
	private final HashSet<UsbClassMap> UsbClassSet = new HashSet<UsbClassMap>();

	/**
	 * One table row: a key of class, subclass and protocol, plus a main label and an optional
	 * detail label.
	 */
	private class UsbClassMap {
		private final int clasz;
		private final int subclass;
		private final int protocol;
		private final String sztext;
		private final String szsubtext;
		/**
		 * When true the entry matches on class alone; only the two-argument constructor sets it.
		 */
		private boolean onlyclasz = false;

		UsbClassMap(int clasz, int subclass, int protocol) {
			this.clasz = clasz;
			this.subclass = subclass;
			this.protocol = protocol;
			this.sztext = null;
			this.szsubtext = null;
		}

		UsbClassMap(int clasz, int subclass, int protocol, String sztext) {
			this.clasz = clasz;
			this.subclass = subclass;
			this.protocol = protocol;
			this.sztext = sztext;
			this.szsubtext = null;

		}

		UsbClassMap(int clasz, int subclass, int protocol, String sztext,
				String szsubtext) {
			this.clasz = clasz;
			this.subclass = subclass;
			this.protocol = protocol;
			this.sztext = sztext;
			this.szsubtext = szsubtext;

		}

		/**
		 * Class-only entry: subclass and protocol are stored as 0 but are ignored by both equals
		 * methods.
		 */
		UsbClassMap(int clasz, String sztext) {
			this.onlyclasz = true;
			this.clasz = clasz;
			this.subclass = 0;
			this.protocol = 0;
			this.sztext = sztext;
			this.szsubtext = null;
		}

		/**
		 * Match test used by findString; for example, the class-only entry for 8 accepts (8, 6,
		 * 80).
		 */
		public boolean equals(int clasz, int subclass, int protocol) {
			if (this.onlyclasz) {
				return this.clasz == clasz;
			}
			return this.clasz == clasz && this.subclass == subclass
					&& this.protocol == protocol;
		}

		/**
		 * Applies this entry's onlyclasz rule to the other entry's fields, so the result can
		 * differ when the two entries are swapped.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof UsbClassMap) {
				if (this.onlyclasz) {
					return ((UsbClassMap) obj).clasz == this.clasz;
				}
				return ((UsbClassMap) obj).clasz == this.clasz
						&& ((UsbClassMap) obj).subclass == this.subclass
						&& ((UsbClassMap) obj).protocol == this.protocol;
			}
			return false;
		}

		/**
		 * Packs the three values into one int, e.g. (224, 1, 3) gives 0xE00103. Values within 0 to
		 * 255 give distinct codes, while larger subclass or protocol values spill into the higher
		 * fields. Class-only entries hash with subclass and protocol 0.
		 */
		@Override
		public int hashCode() {
			return (clasz << 16 | subclass << 8 | protocol);
		}

		/**
		 * Appends the detail in parentheses with a space before the closing one, e.g. (9, 0, 1)
		 * yields "Hub(Hi-speed hub with single TT )".
		 */
		@Override
		public String toString() {
			String tmp = new String(sztext);
			if (szsubtext != null) {
				tmp += "(" + szsubtext + " )";
			}
			return tmp;
		}
	}

	/**
	 * Registers the known classes. Entries given only a class number cover every subclass and
	 * protocol of that class, while the rest need an exact triplet.
	 */
	public UsbStringTable() {
		UsbClassSet.add(new UsbClassMap(0, 0, 0, STRING_USB_DEVICE));
		UsbClassSet.add(new UsbClassMap(1, STRING_USB_AUDIO));
		UsbClassSet.add(new UsbClassMap(2, STRING_USB_CDC_CONTROL));
		UsbClassSet.add(new UsbClassMap(3, STRING_USB_HID));
		UsbClassSet.add(new UsbClassMap(5, STRING_USB_PHYSICAL));
		UsbClassSet.add(new UsbClassMap(6, 1, 1, STRING_USB_IMAGE));
		UsbClassSet.add(new UsbClassMap(7, STRING_USB_PRINTER));
		UsbClassSet.add(new UsbClassMap(8, STRING_USB_MASS_STROAGE));
		UsbClassSet.add(new UsbClassMap(9, 0, 0, STRING_USB_HUB, "Full speed Hub"));
		UsbClassSet.add(new UsbClassMap(9, 0, 1, STRING_USB_HUB, "Hi-speed hub with single TT"));
		UsbClassSet.add(new UsbClassMap(9, 0, 2, STRING_USB_HUB, "Hi-speed hub with multiple TTs"));
		UsbClassSet.add(new UsbClassMap(10, STRING_USB_CDC_DATA));
		UsbClassSet.add(new UsbClassMap(11, STRING_USB_SMART_CARD));
		UsbClassSet.add(new UsbClassMap(13, 0, 0, STRING_USB_CONTENT_SECURITY));
		UsbClassSet.add(new UsbClassMap(14, STRING_USB_VIDEO));
		UsbClassSet.add(new UsbClassMap(15, STRING_USB_PERSONAL_HEALTHCARE));
		UsbClassSet.add(new UsbClassMap(220, 1, 1,STRING_USB_DIAGNOSTIC_DEVICE));
		UsbClassSet.add(new UsbClassMap(224, 1, 1, STRING_USB_WIRELESS_CONTROLLER,
				"Bluetooth Programming Interface"));
		UsbClassSet.add(new UsbClassMap(224, 1, 2, STRING_USB_WIRELESS_CONTROLLER,
				"UWB Radio Control Interface"));
		UsbClassSet.add(new UsbClassMap(224, 1, 3, STRING_USB_WIRELESS_CONTROLLER,
				"Remote NDIS"));
		UsbClassSet.add(new UsbClassMap(224, 1, 4, STRING_USB_WIRELESS_CONTROLLER,
				"Bluetooth AMP Controller"));
		UsbClassSet.add(new UsbClassMap(224, 2, 1, STRING_USB_WIRELESS_CONTROLLER,
				"Host Wire Adapter Control/Data interface"));
		UsbClassSet.add(new UsbClassMap(224, 2, 2, STRING_USB_WIRELESS_CONTROLLER,
				"Device Wire Adapter Control/Data interface"));
		UsbClassSet.add(new UsbClassMap(224, 2, 3, STRING_USB_WIRELESS_CONTROLLER,
				"Device Wire Adapter Isochronous interface"));
		UsbClassSet.add(new UsbClassMap(239, 1, 1, STRING_USB_MISCELLANEOUS,
				"Active Sync device"));
		UsbClassSet.add(new UsbClassMap(239, 1, 2, STRING_USB_MISCELLANEOUS,
				"Palm Sync"));
		UsbClassSet.add(new UsbClassMap(239, 2, 1, STRING_USB_MISCELLANEOUS,
				"Interface Association Descriptor"));
		UsbClassSet.add(new UsbClassMap(239, 2, 2, STRING_USB_MISCELLANEOUS,
				"Wire Adapter Multifunction"));
		UsbClassSet.add(new UsbClassMap(239, 3, 1, STRING_USB_MISCELLANEOUS,
				"Cable Based Association Framework"));
		UsbClassSet.add(new UsbClassMap(254, 1, 1, STRING_USB_MISCELLANEOUS,
				"Device Firmware Upgrade"));
		UsbClassSet.add(new UsbClassMap(254, 2, 0, STRING_USB_MISCELLANEOUS,
				"IRDA Bridge device"));
		UsbClassSet.add(new UsbClassMap(254, 3, 0, STRING_USB_MISCELLANEOUS,
				"USB Test and Measurement Device"));
		UsbClassSet.add(new UsbClassMap(254, 3, 1, STRING_USB_MISCELLANEOUS,
				"USB Test and Measurement Device"));
		UsbClassSet.add(new UsbClassMap(255, STRING_USB_VENDOR_SPECIFIC));
	}

	/**
	 * Scans the whole set because lookups use the three-int match, not hashing. Falls back to
	 * "Unknown device" when nothing matches, e.g. (6, 1, 2), since class 6 is listed only as (6,
	 * 1, 1).
	 */
	public String findString(int clasz, int subclass, int protocol) {
		String sztmp = "Unknown device";
		// Holds the set's monitor for the whole scan, so callers on different threads iterate one
		// at a time.
		synchronized (UsbClassSet) {
			if (UsbClassSet.isEmpty())
				return sztmp;
			Iterator<UsbClassMap> i = UsbClassSet.iterator();
			while (i.hasNext()) {
				UsbClassMap itmp = i.next();
				if (itmp.equals(clasz, subclass, protocol)) {
					sztmp = itmp.toString();
					break;
				}
			}
		}
		return sztmp;
	}
}
