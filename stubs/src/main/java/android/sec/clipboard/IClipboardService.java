/*
 * Stand-in for the OEM framework's AIDL interface android.sec.clipboard.IClipboardService (the
 * "semclipboard" binder). Local binder only: Stub.asInterface gives the in-process service.
 */
package android.sec.clipboard;

import android.content.ClipData;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.content.clipboard.IOnClipboardEventListener;
import com.samsung.android.content.clipboard.IOnUserChangedListener;
import com.samsung.android.content.clipboard.data.SemClipData;

import java.util.List;

public interface IClipboardService extends IInterface {
    String DESCRIPTOR = "android.sec.clipboard.IClipboardService";

    SemClipData getClipData(int dataType) throws RemoteException;

    int setData(int dataType, SemClipData data, boolean checkKnoxWrapper, int callingId) throws RemoteException;

    int setClipData(int dataType, SemClipData data, String callingPackage, int callingId) throws RemoteException;

    int setClipDataToSem(int dataType, SemClipData data, String callingPackage, int callingId) throws RemoteException;

    int setClipDataFromOriginal(int dataType, SemClipData data) throws RemoteException;

    void addClip(ClipData clip, int type) throws RemoteException;

    SemClipData getClip(String id) throws RemoteException;

    List<SemClipData> getClips() throws RemoteException;

    List<String> getClipedStrings(int type, int maxItems) throws RemoteException;

    int getCount() throws RemoteException;

    boolean updateClip(String id, SemClipData data) throws RemoteException;

    boolean removeClip(String id) throws RemoteException;

    boolean removeAll() throws RemoteException;

    boolean pasteClip(String id) throws RemoteException;

    void showDialog() throws RemoteException;

    void showDialogWithType(int format, IClipboardDataPasteEvent event) throws RemoteException;

    void dismissDialog() throws RemoteException;

    boolean isShowing() throws RemoteException;

    void updateDialogShowingState(boolean showing) throws RemoteException;

    void updateFilter(int format, IClipboardDataPasteEvent event) throws RemoteException;

    void updateFilterWithInputType(int format, int inputType, IClipboardDataPasteEvent event) throws RemoteException;

    int getFilter() throws RemoteException;

    void registClipboardWorkingFormUiInterfaces(IClipboardWorkingFormUiInterface ui) throws RemoteException;

    void unRegistClipboardWorkingFormUiInterfaces(IClipboardWorkingFormUiInterface ui) throws RemoteException;

    void addClipboardEventListener(IOnClipboardEventListener listener, String packageName) throws RemoteException;

    void removeClipboardEventListener(IOnClipboardEventListener listener) throws RemoteException;

    void addUserChangedListener(IOnUserChangedListener listener, String packageName) throws RemoteException;

    void removeUserChangedListener(IOnUserChangedListener listener) throws RemoteException;

    int getPersonaId() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isClipboardAllowed(int userId) throws RemoteException;

    boolean isClipboardShareAllowed(int userId) throws RemoteException;

    boolean isPackageAllowed(int userId) throws RemoteException;

    boolean isPackageAllowedCLP(boolean clipboardAllowed, boolean shareAllowed, boolean keyguardShowing) throws RemoteException;

    boolean isKnoxKeyguardShowing() throws RemoteException;

    void loadSEClipboard() throws RemoteException;

    void multiUserMode(int userId, String state) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so calls that arrive
     * through the binder from another process never reach these methods.
     */
    abstract class Stub extends Binder implements IClipboardService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, because queryLocalInterface finds no
         * local object; an AIDL-generated Stub would wrap that binder in a proxy instead.
         */
        public static IClipboardService asInterface(IBinder obj) {
            return obj == null ? null : (IClipboardService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
