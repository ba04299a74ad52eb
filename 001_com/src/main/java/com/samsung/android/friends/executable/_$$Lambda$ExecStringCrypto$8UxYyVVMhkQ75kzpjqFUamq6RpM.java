/*
 * Consumer bound to one captured ArrayList: each accept casts its argument to String and hands it,
 * together with that list, to ExecStringCrypto._lambda$getEncryptedMultipleData$0.
 */
package com.samsung.android.friends.executable;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class _$$Lambda$ExecStringCrypto$8UxYyVVMhkQ75kzpjqFUamq6RpM implements Consumer {
    private final ArrayList f$0;

    public _$$Lambda$ExecStringCrypto$8UxYyVVMhkQ75kzpjqFUamq6RpM(ArrayList arrayList) {
        this.f$0 = arrayList;
    }

    @Override
    public final void accept(Object obj) {
        ExecStringCrypto._lambda$getEncryptedMultipleData$0(this.f$0, (String) obj);
    }
}
