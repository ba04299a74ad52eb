/*
 * Stand-in for the OEM SDK's com.samsung.android.service.DeviceRootKeyService.Tlv: the tag/value
 * pairs a client adds to a service key request.
 */
package com.samsung.android.service.DeviceRootKeyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tlv {
    private final Map<Integer, byte[]> mValues = new TreeMap<>();

    /** False for a negative tag or a null or empty value. */
    public boolean setTlv(int tag, byte[] value) {
        if (tag < 0 || value == null || value.length == 0) {
            return false;
        }
        mValues.put(tag, value.clone());
        return true;
    }

    public List<Integer> getValidKeyList() {
        return new ArrayList<>(mValues.keySet());
    }

    public byte[] getTlvValue(int tag) {
        return mValues.get(tag);
    }
}
