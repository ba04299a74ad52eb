/* Stand-in for the OEM framework's AIDL interface IClipboardDataList: the clip list as the clipboard UI reads and edits it. Local binder only. */
package android.sec.clipboard.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.content.clipboard.data.SemClipData;

public interface IClipboardDataList extends IInterface {
    String DESCRIPTOR = "android.sec.clipboard.data.IClipboardDataList";

    boolean removeData(int index) throws RemoteException;

    SemClipData getItem(int index) throws RemoteException;

    int size() throws RemoteException;

    boolean updateData(int index, SemClipData data) throws RemoteException;

    SemClipData getClipByID(String id) throws RemoteException;

    abstract class Stub extends Binder implements IClipboardDataList {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClipboardDataList asInterface(IBinder obj) {
            // A binder from another process gives null here, where an AIDL-generated stub would
            // wrap it in a proxy.
            return obj == null ? null : (IClipboardDataList) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
