/*
 * Stand-in for the OEM framework's AIDL interface IClipboardWorkingFormUiInterface: the clipboard UI
 * (panel/edge app) that shows the list; it is given the list and the UI event sink and told of
 * list changes (1 added, 2 removed, 3 cleared). Local binder only.
 */
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.sec.clipboard.data.IClipboardDataList;

public interface IClipboardWorkingFormUiInterface extends IInterface {
    String DESCRIPTOR = "android.sec.clipboard.IClipboardWorkingFormUiInterface";

    void setClipboardDataMgr(IClipboardDataList list) throws RemoteException;

    void setClipboardDataUiEvent(IClipboardDataUiEvent event) throws RemoteException;

    void setClipboardDataListChange(int state) throws RemoteException;

    abstract class Stub extends Binder implements IClipboardWorkingFormUiInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClipboardWorkingFormUiInterface asInterface(IBinder obj) {
            return obj == null ? null : (IClipboardWorkingFormUiInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
