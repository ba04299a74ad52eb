/*
 * Wraps an ArrayList as a Consumer: each String passed to accept goes, with that list, to
 * ExecStringCrypto.lambda$getEncryptedMultipleData$0; a non-String argument throws
 * ClassCastException.
 */
package com.android.server.sepunion.friends.executable;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class EncryptedDataConsumer implements Consumer {
    private final ArrayList encryptedList;

    public EncryptedDataConsumer(ArrayList encryptedList) {
        this.encryptedList = encryptedList;
    }

    @Override
    public final void accept(Object obj) {
        ExecStringCrypto.lambda$getEncryptedMultipleData$0(this.encryptedList, (String) obj);
    }
}
