/*
 * Moves an extended battery and storage health record across a HIDL parcel as a fixed 144-byte
 * block. An embedded HealthInfo takes offset 0, scalar fields sit at fixed offsets 72 to 111, and
 * two vector headers of 16 bytes each sit at 112 and 128. The write path goes writeToParcel, then
 * writeEmbeddedToBlob, which places each vector's elements in a child blob linked with putBlob.
 * The read path goes readFromParcel, then readEmbeddedFromParcel, which fetches those child
 * buffers with readEmbeddedBuffer using the parent blob's handle and the header offset. Reads and
 * writes must use identical offsets and element sizes, or one side decodes the other's bytes into
 * the wrong fields.
 */
package vendor.samsung.hardware.exthealth.V1_0;

import android.hardware.health.V1_0.HealthInfo;
import android.hardware.health.V2_0.DiskStats;
import android.hardware.health.V2_0.StorageInfo;
import android.os.HidlSupport;
import android.os.HwBlob;
import android.os.HwParcel;

import java.util.ArrayList;
import java.util.Objects;

public final class ExtHealthInfo {
    /**
     * Final, so reads fill this object in place rather than replacing it; it takes the bytes
     * before offset 72, where the first scalar field starts.
     */
    public final HealthInfo defaultHealthInfo = new HealthInfo();
    public int batteryCurrentAverage;
    public int batteryCurrentNow;
    public int batteryOnline;
    public int batteryCurrentAvg;
    public int batteryChargeType;
    /**
     * These four booleans take one byte each at offsets 92, 93, 94 and 95, so the next int lands
     * on offset 96.
     */
    public boolean batteryPowerSharingOnline;
    public boolean chargerPogoOnline;
    public boolean batteryHighVoltageCharger;
    public boolean batterySWSelfDischarging;
    public int batterySecEvent;
    public int batterySecCurrentEvent;
    /**
     * Stored as a single byte at offset 104; the next int is placed at 108, so bytes 105 to 107
     * are neither read nor written here.
     */
    public boolean chargerOTGOnline;
    public int wirelessPowerSharingTxEvent;
    /**
     * Final list that readEmbeddedFromParcel clears and refills, so any code holding this
     * reference sees the newly read contents.
     */
    public final ArrayList<DiskStats> diskStats = new ArrayList<DiskStats>();
    public final ArrayList<StorageInfo> storageInfos = new ArrayList<StorageInfo>();

    /**
     * Decodes a top-level vector of these records: a 16-byte header is read first, then one child
     * buffer holding count times 144 bytes. For example, a count of 3 asks for 432 bytes, and the
     * records start at 0, 144 and 288.
     */
    public static final ArrayList<ExtHealthInfo> readVectorFromParcel(HwParcel parcel) {
        ArrayList<ExtHealthInfo> _hidl_vec = new ArrayList<ExtHealthInfo>();
        HwBlob _hidl_blob  = parcel.readBuffer(16 /* size */);
        {
            // The element count sits at byte 8 of the vector header; the buffer reference is at
            // byte 0.
            int _hidl_vec_size = _hidl_blob.getInt32(0 + 8 /* offsetof(hidl_vec<T>, mSize) */);
            // The child buffer is found by the parent blob's handle and the header offset 0, and
            // is marked nullable.
            HwBlob childBlob = parcel.readEmbeddedBuffer(
                    _hidl_vec_size * 144,_hidl_blob.handle(),
                    0 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);

            _hidl_vec.clear();
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                ExtHealthInfo _hidl_vec_element = new ExtHealthInfo();
                // Each element decodes itself from its own 144-byte slot inside the shared child
                // blob.
                _hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, _hidl_index_0 * 144);
                _hidl_vec.add(_hidl_vec_element);
            }
        }
        return _hidl_vec;
    }

    /**
     * Encodes the list as a 16-byte header plus one child blob of size times 144 bytes. The list
     * and every element must be non-null, because size() and each element's writeEmbeddedToBlob
     * are called on them directly.
     */
    public static final void writeVectorToParcel(
            HwParcel parcel, ArrayList<ExtHealthInfo> _hidl_vec) {
        HwBlob _hidl_blob = new HwBlob(16 /* size */);
        {
            int _hidl_vec_size = _hidl_vec.size();
            _hidl_blob.putInt32(0 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
            // The ownership flag at byte 12 is written as false, the same value the nested vectors
            // in writeEmbeddedToBlob use.
            _hidl_blob.putBool(0 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
            HwBlob childBlob = new HwBlob(_hidl_vec_size * 144);
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                _hidl_vec.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, _hidl_index_0 * 144);
            }
            // The child blob is linked at the header's buffer offset 0 before the header itself is
            // written to the parcel.
            _hidl_blob.putBlob(0 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
        }
        parcel.writeBuffer(_hidl_blob);
    }

    @Override
    public final boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        // Requires the exact class, so equality is checked only between instances of this type.
        if (otherObject.getClass() != ExtHealthInfo.class) {
            return false;
        }
        ExtHealthInfo other = (ExtHealthInfo)otherObject;
        // The nested struct and the two lists are compared with deepEquals, and the primitives are
        // compared with !=.
        if (!HidlSupport.deepEquals(this.defaultHealthInfo, other.defaultHealthInfo)) {
            return false;
        }
        if (this.batteryCurrentAverage != other.batteryCurrentAverage) {
            return false;
        }
        if (this.batteryCurrentNow != other.batteryCurrentNow) {
            return false;
        }
        if (this.batteryOnline != other.batteryOnline) {
            return false;
        }
        if (this.batteryCurrentAvg != other.batteryCurrentAvg) {
            return false;
        }
        if (this.batteryChargeType != other.batteryChargeType) {
            return false;
        }
        if (this.batteryPowerSharingOnline != other.batteryPowerSharingOnline) {
            return false;
        }
        if (this.chargerPogoOnline != other.chargerPogoOnline) {
            return false;
        }
        if (this.batteryHighVoltageCharger != other.batteryHighVoltageCharger) {
            return false;
        }
        if (this.batterySWSelfDischarging != other.batterySWSelfDischarging) {
            return false;
        }
        if (this.batterySecEvent != other.batterySecEvent) {
            return false;
        }
        if (this.batterySecCurrentEvent != other.batterySecCurrentEvent) {
            return false;
        }
        if (this.chargerOTGOnline != other.chargerOTGOnline) {
            return false;
        }
        if (this.wirelessPowerSharingTxEvent != other.wirelessPowerSharingTxEvent) {
            return false;
        }
        if (!HidlSupport.deepEquals(this.diskStats, other.diskStats)) {
            return false;
        }
        if (!HidlSupport.deepEquals(this.storageInfos, other.storageInfos)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same sixteen fields that equals compares, so records that are equal produce
        // equal hash codes.
        return Objects.hash(
                HidlSupport.deepHashCode(this.defaultHealthInfo),
                HidlSupport.deepHashCode(this.batteryCurrentAverage),
                HidlSupport.deepHashCode(this.batteryCurrentNow),
                HidlSupport.deepHashCode(this.batteryOnline),
                HidlSupport.deepHashCode(this.batteryCurrentAvg),
                HidlSupport.deepHashCode(this.batteryChargeType),
                HidlSupport.deepHashCode(this.batteryPowerSharingOnline),
                HidlSupport.deepHashCode(this.chargerPogoOnline),
                HidlSupport.deepHashCode(this.batteryHighVoltageCharger),
                HidlSupport.deepHashCode(this.batterySWSelfDischarging),
                HidlSupport.deepHashCode(this.batterySecEvent),
                HidlSupport.deepHashCode(this.batterySecCurrentEvent),
                HidlSupport.deepHashCode(this.chargerOTGOnline),
                HidlSupport.deepHashCode(this.wirelessPowerSharingTxEvent),
                HidlSupport.deepHashCode(this.diskStats),
                HidlSupport.deepHashCode(this.storageInfos));
    }

    /**
     * Decodes one record starting at _hidl_offset inside an already-read blob. Scalars are read
     * directly from the blob, while the two vectors each pull a further embedded buffer from the
     * parcel. The vectors are read in the same order writeEmbeddedToBlob writes them: diskStats
     * first, then storageInfos.
     */
    public final void readEmbeddedFromParcel(
            HwParcel parcel, HwBlob _hidl_blob, long _hidl_offset) {
        // The embedded HealthInfo is read first, at the record's base offset.
        defaultHealthInfo.readEmbeddedFromParcel(parcel, _hidl_blob, _hidl_offset + 0);
        batteryCurrentAverage = _hidl_blob.getInt32(_hidl_offset + 72);
        batteryCurrentNow = _hidl_blob.getInt32(_hidl_offset + 76);
        batteryOnline = _hidl_blob.getInt32(_hidl_offset + 80);
        batteryCurrentAvg = _hidl_blob.getInt32(_hidl_offset + 84);
        batteryChargeType = _hidl_blob.getInt32(_hidl_offset + 88);
        batteryPowerSharingOnline = _hidl_blob.getBool(_hidl_offset + 92);
        chargerPogoOnline = _hidl_blob.getBool(_hidl_offset + 93);
        batteryHighVoltageCharger = _hidl_blob.getBool(_hidl_offset + 94);
        batterySWSelfDischarging = _hidl_blob.getBool(_hidl_offset + 95);
        batterySecEvent = _hidl_blob.getInt32(_hidl_offset + 96);
        batterySecCurrentEvent = _hidl_blob.getInt32(_hidl_offset + 100);
        chargerOTGOnline = _hidl_blob.getBool(_hidl_offset + 104);
        wirelessPowerSharingTxEvent = _hidl_blob.getInt32(_hidl_offset + 108);

        {
            // The diskStats header starts at 112, so its count is at 120. Each DiskStats takes 112
            // bytes; for example, a count of 2 fetches a 224-byte child buffer, with the second
            // entry at offset 112.
            int _hidl_vec_size = _hidl_blob.getInt32(_hidl_offset + 112 + 8 /* offsetof(hidl_vec<T>, mSize) */);
            HwBlob childBlob = parcel.readEmbeddedBuffer(
                    _hidl_vec_size * 112,_hidl_blob.handle(),
                    _hidl_offset + 112 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);

            // Existing entries are dropped so that a re-read replaces the list contents instead of
            // appending to them.
            diskStats.clear();
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                DiskStats _hidl_vec_element = new DiskStats();
                _hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, _hidl_index_0 * 112);
                diskStats.add(_hidl_vec_element);
            }
        }

        {
            // The storageInfos header starts at 128, so its count is at 136; 128 plus 16 header
            // bytes ends exactly at the record size of 144. Each StorageInfo takes 48 bytes, so a
            // count of 3 fetches 144 bytes.
            int _hidl_vec_size = _hidl_blob.getInt32(_hidl_offset + 128 + 8 /* offsetof(hidl_vec<T>, mSize) */);
            HwBlob childBlob = parcel.readEmbeddedBuffer(
                    _hidl_vec_size * 48,_hidl_blob.handle(),
                    _hidl_offset + 128 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);

            storageInfos.clear();
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                StorageInfo _hidl_vec_element = new StorageInfo();
                _hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, _hidl_index_0 * 48);
                storageInfos.add(_hidl_vec_element);
            }
        }
    }

    /**
     * Used for a record sent on its own rather than inside a vector: it reads a standalone
     * 144-byte buffer and decodes it at offset 0.
     */
    public final void readFromParcel(HwParcel parcel) {
        HwBlob _hidl_blob = parcel.readBuffer(144 /* size */);
        readEmbeddedFromParcel(parcel, _hidl_blob, 0 /* parentOffset */);
    }

    @Override
    public final String toString() {
        // Builds a brace-wrapped list of ".name = value" pairs in declaration order; nested values
        // and the lists are printed with their own toString.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(".defaultHealthInfo = ");
        builder.append(this.defaultHealthInfo);
        builder.append(", .batteryCurrentAverage = ");
        builder.append(this.batteryCurrentAverage);
        builder.append(", .batteryCurrentNow = ");
        builder.append(this.batteryCurrentNow);
        builder.append(", .batteryOnline = ");
        builder.append(this.batteryOnline);
        builder.append(", .batteryCurrentAvg = ");
        builder.append(this.batteryCurrentAvg);
        builder.append(", .batteryChargeType = ");
        builder.append(this.batteryChargeType);
        builder.append(", .batteryPowerSharingOnline = ");
        builder.append(this.batteryPowerSharingOnline);
        builder.append(", .chargerPogoOnline = ");
        builder.append(this.chargerPogoOnline);
        builder.append(", .batteryHighVoltageCharger = ");
        builder.append(this.batteryHighVoltageCharger);
        builder.append(", .batterySWSelfDischarging = ");
        builder.append(this.batterySWSelfDischarging);
        builder.append(", .batterySecEvent = ");
        builder.append(this.batterySecEvent);
        builder.append(", .batterySecCurrentEvent = ");
        builder.append(this.batterySecCurrentEvent);
        builder.append(", .chargerOTGOnline = ");
        builder.append(this.chargerOTGOnline);
        builder.append(", .wirelessPowerSharingTxEvent = ");
        builder.append(this.wirelessPowerSharingTxEvent);
        builder.append(", .diskStats = ");
        builder.append(this.diskStats);
        builder.append(", .storageInfos = ");
        builder.append(this.storageInfos);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Encodes one record into _hidl_blob at _hidl_offset; the blob must have at least _hidl_offset
     * plus 144 bytes available. Scalars are written in place, and each vector gets its header here
     * plus a separate child blob for its elements.
     */
    public final void writeEmbeddedToBlob(
            HwBlob _hidl_blob, long _hidl_offset) {
        // The embedded HealthInfo writes itself at the record's base offset, mirroring the read
        // side.
        defaultHealthInfo.writeEmbeddedToBlob(_hidl_blob, _hidl_offset + 0);
        _hidl_blob.putInt32(_hidl_offset + 72, batteryCurrentAverage);
        _hidl_blob.putInt32(_hidl_offset + 76, batteryCurrentNow);
        _hidl_blob.putInt32(_hidl_offset + 80, batteryOnline);
        _hidl_blob.putInt32(_hidl_offset + 84, batteryCurrentAvg);
        _hidl_blob.putInt32(_hidl_offset + 88, batteryChargeType);
        _hidl_blob.putBool(_hidl_offset + 92, batteryPowerSharingOnline);
        _hidl_blob.putBool(_hidl_offset + 93, chargerPogoOnline);
        _hidl_blob.putBool(_hidl_offset + 94, batteryHighVoltageCharger);
        _hidl_blob.putBool(_hidl_offset + 95, batterySWSelfDischarging);
        _hidl_blob.putInt32(_hidl_offset + 96, batterySecEvent);
        _hidl_blob.putInt32(_hidl_offset + 100, batterySecCurrentEvent);
        _hidl_blob.putBool(_hidl_offset + 104, chargerOTGOnline);
        _hidl_blob.putInt32(_hidl_offset + 108, wirelessPowerSharingTxEvent);

        {
            int _hidl_vec_size = diskStats.size();
            _hidl_blob.putInt32(_hidl_offset + 112 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
            // The ownership flag at byte 12 of each vector header is written as false, the same as
            // in writeVectorToParcel.
            _hidl_blob.putBool(_hidl_offset + 112 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
            // An empty list produces a zero-length child blob, which is still linked in so the
            // header always has a buffer attached.
            HwBlob childBlob = new HwBlob(_hidl_vec_size * 112);
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                diskStats.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, _hidl_index_0 * 112);
            }
            // Linking the child blob at the header's offset is what lets the reader locate it
            // through readEmbeddedBuffer with the same parent offset.
            _hidl_blob.putBlob(_hidl_offset + 112 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
        }

        {
            int _hidl_vec_size = storageInfos.size();
            _hidl_blob.putInt32(_hidl_offset + 128 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
            _hidl_blob.putBool(_hidl_offset + 128 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
            // StorageInfo entries are laid out at 48-byte strides, matching the read loop in
            // readEmbeddedFromParcel.
            HwBlob childBlob = new HwBlob(_hidl_vec_size * 48);
            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                storageInfos.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, _hidl_index_0 * 48);
            }
            _hidl_blob.putBlob(_hidl_offset + 128 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
        }
    }

    /**
     * Counterpart of readFromParcel: it fills a fresh 144-byte blob at offset 0 and writes it to
     * the parcel as one buffer.
     */
    public final void writeToParcel(HwParcel parcel) {
        HwBlob _hidl_blob = new HwBlob(144 /* size */);
        writeEmbeddedToBlob(_hidl_blob, 0 /* parentOffset */);
        parcel.writeBuffer(_hidl_blob);
    }
};
