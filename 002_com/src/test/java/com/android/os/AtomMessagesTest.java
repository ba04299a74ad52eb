/*
 * Checks that the atom protobuf messages encode and decode as expected, that they treat unknown
 * enum values as expected, and that the case lookup tables have entries for the cases they cover.
 */
package com.android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.EnableDisableReasonEnum;

import org.junit.Test;

public class AtomMessagesTest {

    @Test
    public void atomMessagesSerializeAndParseWithTheirFieldNumbers() throws Exception {
        byte[] bytes = KernelTrace.newBuilder().setLog("abc").build().toByteArray();
        // Field 1 with wire type 2 gives the tag byte 0x0a, followed by the length 3 and the bytes
        // of "abc".
        assertArrayEquals(new byte[] {0x0a, 3, 'a', 'b', 'c'}, bytes);
        KernelTrace trace = KernelTrace.parseFrom(bytes);
        assertTrue(trace.hasLog());
        assertEquals("abc", trace.getLog());
        // A message with no field set encodes to no bytes.
        assertEquals(0, KernelTrace.newBuilder().build().toByteArray().length);

        BluetoothState state = BluetoothState.parseFrom(BluetoothState.newBuilder().setPackagename("p")
                .setState(BluetoothState.State.ON)
                .setReason(EnableDisableReasonEnum.ENABLE_DISABLE_REASON_AIRPLANE_MODE).build().toByteArray());
        assertEquals("p", state.getPackagename());
        assertEquals(BluetoothState.State.ON, state.getState());
        assertEquals(EnableDisableReasonEnum.ENABLE_DISABLE_REASON_AIRPLANE_MODE, state.getReason());
        // Empty input parses into a message with no field present.
        assertFalse(EmmcCrcErrorInfo.parseFrom(new byte[0]).hasReason());
    }

    @Test
    public void unknownEnumNumbersStayUnsetAndTheSwitchTablesMapEveryCase() throws Exception {
        // reason = 99 is no reason this enum knows
        BluetoothState state = BluetoothState.parseFrom(new byte[] {0x18, 99});
        // The byte 0x18 tags field 3 as a varint; a value outside the enum leaves the field unset,
        // and the getter falls back to the unspecified value.
        assertFalse(state.hasReason());
        assertEquals(EnableDisableReasonEnum.ENABLE_DISABLE_REASON_UNSPECIFIED, state.getReason());

        assertEquals(1, AtomsProtoSwitchMaps.FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.KERNEL_TRACE.ordinal()]);
        assertEquals(47, AtomsProtoSwitchMaps.FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.FIHATOM_NOT_SET.ordinal()]);
        // Every pushed case must map to a positive table entry.
        for (AtomsProto.Atom.PushedCase c : AtomsProto.Atom.PushedCase.values()) {
            assertTrue(c.name(), AtomsProtoSwitchMaps.PUSHED_CASE[c.ordinal()] > 0);
        }
    }
}
