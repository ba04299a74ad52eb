/*
 * Wraps an ArrayList as a Consumer: each String passed to accept goes, with that list, to
 * ExecStringCrypto.lambda$getDecryptedMultipleData$1; a non-String argument throws
 * ClassCastException.
 */
package com.android.server.sepunion.friends.executable;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class DecryptedDataConsumer implements Consumer {
    private final ArrayList decryptedList;

    public DecryptedDataConsumer(ArrayList decryptedList) {
        this.decryptedList = decryptedList;
    }

    @Override
    public final void accept(Object obj) {
        ExecStringCrypto.lambda$getDecryptedMultipleData$1(this.decryptedList, (String) obj);
    }
}
