/*
 * Adapts a static FrsServiceImpl check into a Predicate. It captures an accessory key, a mapping
 * array and a flag, and tests each CmdSvc by passing all four to that method.
 */
package com.samsung.android.friends;

import com.samsung.android.friends.cmdsvc.CmdSvc;

import java.util.function.Predicate;

public final class MappedAccessoryPredicate implements Predicate {
    private final byte[] accessoryKey;
    private final boolean flag;
    private final byte[] mapping;

    public MappedAccessoryPredicate(byte[] accessoryKey, byte[] mapping, boolean flag) {
        this.accessoryKey = accessoryKey;
        this.mapping = mapping;
        this.flag = flag;
    }

    @Override
    public final boolean test(Object obj) {
        // The argument must be a CmdSvc; any other type fails the cast with ClassCastException.
        return FrsServiceImpl._lambda$hasMappedAccessory$0(this.accessoryKey, this.mapping, this.flag, (CmdSvc) obj);
    }
}
