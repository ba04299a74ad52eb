/*
 * Parses a textual MAC address into a caller-supplied byte array, one octet per element. Each run
 * of hex digits is one octet, and any single non-hex character separates octets. convert skips a
 * null array, fillMacBytes pulls octets from ParseMACString one at a time, and any parse error
 * leaves the whole array zeroed.
 */
package com.att.iqi.lib.metrics;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class ConvertMacStringToBytes {
    private static class ParseMACString {
        private String mac;
        private int length;
        private int position;
        private int octetCount;

        public ParseMACString(String str) {
            mac = str;
            length = mac == null ? 0 : mac.length();
            position = 0;
            octetCount = 0;
        }

        private int nextDigit() {
            // The position advances even when the character is not a hex digit, so this call also
            // consumes the separator.
            return (position < length) ? Character.digit(mac.charAt(position++), 16) : -1;
        }

        public byte nextByteValue() throws InvalidParameterException {
            int b;
            int val = nextDigit();
            if (val < 0) {
                throw new InvalidParameterException("Bad Mac value");
            }
            // For example, "0a:1b" reads 0, then a gives 10, and ':' ends the octet.
            while ((b = nextDigit()) >= 0) {
                val = val * 16 + b;
            }
            if (val > 255) {
                throw new InvalidParameterException("Bad Mac value");
            }
            // After the sixth octet, any leftover text makes the whole address invalid.
            if (++octetCount == 6 && position < length) {
                throw new InvalidParameterException("Bad Mac value");
            }
            return (byte)val;
        }
    }
    private static void fillMacBytes(byte[] mac, String macstr) {
        ParseMACString pms = new ParseMACString(macstr);
        // An array longer than six fails on the seventh read, which finds no digit.
        for (int index = 0; index < mac.length; ++index) {
            try {
                mac[index] = pms.nextByteValue();
            } catch (InvalidParameterException e) {
                // we failed to get a valid mac
                Arrays.fill(mac, (byte)0);
                return;
            }
        }
        return;
    }
    
    public static void convert(byte[] bMac, String macStr) {
        if (bMac != null) {
            fillMacBytes(bMac, macStr);
        }
    }
}
