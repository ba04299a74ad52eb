/* Stand-in for the OEM framework's AIDL interface IClipboardDataPasteEvent: the paste target that gets a chosen clip. Local binder only. */
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.content.clipboard.data.SemClipData;

public interface IClipboardDataPasteEvent extends IInterface {
    String DESCRIPTOR = "android.sec.clipboard.IClipboardDataPasteEvent";

    void onPaste(SemClipData clip) throws RemoteException;

    abstract class Stub extends Binder implements IClipboardDataPasteEvent {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClipboardDataPasteEvent asInterface(IBinder obj) {
            return obj == null ? null : (IClipboardDataPasteEvent) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
