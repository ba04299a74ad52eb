package com.android.server.semclipboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.os.ServiceManager;
import android.sec.clipboard.ClipboardUIManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardDataUiEvent;
import android.sec.clipboard.IClipboardService;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;
import android.sec.clipboard.data.IClipboardDataList;

import com.samsung.android.content.clipboard.IOnClipboardEventListener;
import com.samsung.android.content.clipboard.IOnUserChangedListener;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemImageClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.Part001Ui;
import start.Start;

/** The OEM clipboard ("semclipboard"), called as apps and the clipboard UI call it. */
@RunWith(RobolectricTestRunner.class)
public class SemClipboardServiceTest {
    /** The knox policy provider's answers (policy call -> "true"/"false"); none = no answer. */
    static final Map<String, String> POLICY = new HashMap<>();

    /** The host's knox policy provider (content://com.sec.knox.provider). */
    public static class KnoxPolicy extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String answer = POLICY.get(selection);
            if (answer == null) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(new String[] {selection});
            c.addRow(new Object[] {answer});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context mContext;
    private IClipboardService mClipboard;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        POLICY.clear();
        Robolectric.setupContentProvider(KnoxPolicy.class, "com.sec.knox.provider");
        // the platform (uid 1000) and an app signed with another key
        signedPackage("android", Process.SYSTEM_UID, "0a0b");
        signedPackage("com.example.app", 10123, "0c0d");
        Start.boot(mContext, new Part001Ui());
        mClipboard = IClipboardService.Stub.asInterface(ServiceManager.getService("semclipboard"));
        mClipboard.addClipboardEventListener(new IOnClipboardEventListener.Stub() {
            @Override
            public void onClipboardEvent(int event, SemClipData clip) {
                mEvents.add(event + ":" + (clip == null ? "" : text(clip)));
            }

            @Override
            public void onUpdateFilter(int filter) {
                mEvents.add("filter:" + filter);
            }
        }, mContext.getPackageName());
    }

    @After
    public void systemAgain() {
        ShadowBinder.setCallingUid(Process.myUid());
    }

    private static String text(SemClipData clip) {
        return clip instanceof SemTextClipData ? ((SemTextClipData) clip).getText().toString()
                : clip instanceof SemHtmlClipData ? ((SemHtmlClipData) clip).getHtml() : clip.getClipType() + "";
    }

    private void signedPackage(String name, int uid, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    /** Copies as an app; the clip is stored off the binder thread, so this waits for it. */
    private int copy(SemClipData clip) throws Exception {
        int result = mClipboard.setClipDataToSem(clip.getClipType(), clip, mContext.getPackageName(), 0);
        for (int i = 0; result == 0 && i < 1000 && mClipboard.getClip(clip.getClipId()) == null; i++) {
            Thread.sleep(10);
        }
        return result;
    }

    /** Newest first, an equal clip moves up instead of twice, the same as the last one is refused (2), at most 20, a clip with no form of the asked type is refused (1). */
    @Test
    public void storeRules() throws Exception {
        assertEquals(0, copy(new SemTextClipData("a")));
        assertEquals(0, copy(new SemTextClipData("b")));
        assertEquals(2, copy(new SemTextClipData("b")));
        assertEquals(0, copy(new SemTextClipData("a")));
        assertEquals(2, mClipboard.getCount());
        assertEquals(List.of("a", "b"), mClipboard.getClipedStrings(1, 5));
        assertEquals(1, mClipboard.setClipDataToSem(2, new SemTextClipData("no image"), "app", 0));
        assertEquals(3, mClipboard.setClipDataToSem(1, null, "app", 0));
        for (int i = 0; i < 21; i++) {
            copy(new SemTextClipData("t" + i));
        }
        assertEquals(20, mClipboard.getCount());
        assertEquals(List.of("t20", "t19"), mClipboard.getClipedStrings(1, 2));
        // HTML pastes as text where text is asked
        assertEquals(0, copy(new SemHtmlClipData("<b>bold</b>", "bold")));
        assertEquals("bold", ((SemTextClipData) mClipboard.getClipData(1)).getText().toString());
        assertEquals("1:a", mEvents.get(0));
    }

    /** The knox policy decides: clipboard off refuses (4) and hides everything; sharing off shows an app only its own clips. */
    @Test
    public void knoxPolicyGatesTheClipboard() throws Exception {
        ShadowBinder.setCallingUid(10123);
        assertEquals(0, copy(new SemTextClipData("mine")));
        ShadowBinder.setCallingUid(10124);
        assertEquals(0, copy(new SemTextClipData("theirs")));

        POLICY.put("isClipboardShareAllowedAsUser", "false");
        ShadowBinder.setCallingUid(10123);
        assertEquals("mine", text(mClipboard.getClipData(1)));
        assertEquals(1, mClipboard.getCount());
        POLICY.remove("isClipboardShareAllowedAsUser");
        assertEquals("theirs", text(mClipboard.getClipData(1)));

        POLICY.put("isClipboardAllowedAsUser", "false");
        assertEquals(4, mClipboard.setClipDataToSem(1, new SemTextClipData("x"), "app", 0));
        assertNull(mClipboard.getClipData(1));
        assertEquals(0, mClipboard.getCount());
        // only the system or a platform-signed caller may clear
        POLICY.clear();
        assertFalse(mClipboard.removeAll());
        assertEquals(2, mClipboard.getCount());
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertTrue(mClipboard.removeAll());
        assertEquals(0, mClipboard.getCount());
        assertTrue(mEvents.contains("3:"));
    }

    /** The panel: shown through the UI app with the paste filter; the registered UI reads the list, pastes a chosen clip and removes one. */
    @Test
    public void clipboardPanel() throws Exception {
        copy(new SemTextClipData("one"));
        copy(new SemTextClipData("two"));
        List<SemClipData> pasted = new ArrayList<>();
        IClipboardDataPasteEvent target = new IClipboardDataPasteEvent.Stub() {
            @Override
            public void onPaste(SemClipData clip) {
                pasted.add(clip);
            }
        };
        mClipboard.showDialogWithType(1, target);
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardUIManager.ACTION_SHOW, shown.getAction());
        assertEquals(1, shown.getIntExtra("format", -1));

        IClipboardDataList[] list = new IClipboardDataList[1];
        IClipboardDataUiEvent[] ui = new IClipboardDataUiEvent[1];
        List<Integer> changes = new ArrayList<>();
        mClipboard.registClipboardWorkingFormUiInterfaces(new IClipboardWorkingFormUiInterface.Stub() {
            @Override
            public void setClipboardDataMgr(IClipboardDataList l) {
                list[0] = l;
            }

            @Override
            public void setClipboardDataUiEvent(IClipboardDataUiEvent e) {
                ui[0] = e;
            }

            @Override
            public void setClipboardDataListChange(int state) {
                changes.add(state);
            }
        });
        assertEquals(2, list[0].size());
        ui[0].selectItem(1, target);
        assertEquals("one", text(pasted.get(0)));
        ui[0].removeItem(0);
        assertEquals(List.of(2), changes);
        assertEquals("one", text(list[0].getItem(0)));

        mClipboard.updateFilter(4, target);
        assertTrue(mEvents.contains("filter:4"));
        mClipboard.dismissDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(ClipboardUIManager.ACTION_DISMISS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    /** Each user has its own clips; a switch shows that user's and tells the user listeners; a removed user's clips go. */
    @Test
    public void clipsPerUser() throws Exception {
        List<Integer> users = new ArrayList<>();
        mClipboard.addUserChangedListener(new IOnUserChangedListener.Stub() {
            @Override
            public void onUserChanged(int userId) {
                users.add(userId);
            }
        }, mContext.getPackageName());
        copy(new SemTextClipData("owner's"));
        mClipboard.multiUserMode(10, "SWITCHED");
        assertEquals(0, mClipboard.getCount());
        copy(new SemTextClipData("user 10's"));
        mClipboard.multiUserMode(0, "SWITCHED");
        assertEquals(List.of("owner's"), mClipboard.getClipedStrings(1, 5));
        mClipboard.multiUserMode(10, "REMOVED");
        mClipboard.multiUserMode(10, "SWITCHED");
        assertEquals(0, mClipboard.getCount());
        assertEquals(List.of(10, 0, 10, 10), users);
    }

    /** An image clip is handed out with a content URI of the clipboard's provider, which gives its file. */
    @Test
    public void imageClipsGetAContentUri() throws Exception {
        File bitmap = new File(mContext.getFilesDir(), "clip.png");
        Files.write(bitmap.toPath(), new byte[] {1, 2, 3});
        SemImageClipData image = new SemImageClipData();
        image.setBitmapPath(bitmap.getPath());
        assertEquals(0, copy(image));
        SemImageClipData pasted = (SemImageClipData) mClipboard.getClipData(2);
        Uri uri = pasted.getContentUri();
        assertNotNull(uri);
        assertEquals(SemClipboardProvider.AUTHORITY, uri.getAuthority());
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }
}
