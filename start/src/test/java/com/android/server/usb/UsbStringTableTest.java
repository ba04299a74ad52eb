/*
 * Checks UsbStringTable lookups by USB class, subclass and protocol: an exact match, a class-only
 * entry that accepts any subclass and protocol, and the fallback label for an unmatched subclass
 * or class.
 */
package com.android.server.usb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UsbStringTableTest {
    /** Labels by class, subclass and protocol; class-only entries take any subclass. */
    @Test
    public void labelsUsbInterfaces() {
        UsbStringTable table = new UsbStringTable();
        assertEquals("Hub(Full speed Hub )", table.findString(9, 0, 0));
        assertEquals("HID", table.findString(3, 7, 9));
        assertEquals("Image", table.findString(6, 1, 1));
        // Class 6 matches for subclass 1 but not for subclass 2, so it has no class-only entry and
        // falls back to the default label.
        assertEquals("Unknown device", table.findString(6, 2, 1));
        assertEquals("Unknown device", table.findString(200, 0, 0));
    }
}
