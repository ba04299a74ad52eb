/* Stand-in for the OEM framework's AIDL interface IClipboardDataUiEvent: what the clipboard UI does to the list (remove, clear, select). Local binder only. */
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IClipboardDataUiEvent extends IInterface {
    String DESCRIPTOR = "android.sec.clipboard.IClipboardDataUiEvent";

    void removeItem(int index) throws RemoteException;

    boolean removeAll() throws RemoteException;

    void selectItem(int index, IClipboardDataPasteEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IClipboardDataUiEvent {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClipboardDataUiEvent asInterface(IBinder obj) {
            return obj == null ? null : (IClipboardDataUiEvent) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
