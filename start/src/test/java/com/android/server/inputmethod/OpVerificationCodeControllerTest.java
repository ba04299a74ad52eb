package com.android.server.inputmethod;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.internal.inputmethod.IRemoteInputConnection;
import com.android.server.UiThread;
import com.android.server.vcaction.IOpVerificationCodeController;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import sun.misc.Unsafe;

import start.Part003Rest;
import start.Start;

/** Job 91: a verification code from the SMS app shows as a bubble above the IME; a tap types it in. */
@RunWith(RobolectricTestRunner.class)
public class OpVerificationCodeControllerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final StringBuilder mTyped = new StringBuilder(); // what reached the edited field

    private static void idle() { // the main thread (broadcasts), then the UI thread (the bubble)
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(UiThread.get().getLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T> T allocate(Class<T> type) throws ReflectiveOperationException {
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        return type.cast(((Unsafe) unsafe.get(null)).allocateInstance(type));
    }

    @Test
    public void codeShowsAboveTheKeyboardOfAnEmptyDigitsFieldAndTapTypesIt() throws Exception {
        freshRoot();
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest());
        // the input method manager: an empty number field has the IME shown, with its input connection
        InputMethodManagerService imms = allocate(InputMethodManagerService.class); // its state only, not its service
        imms.mCurEditorInfo = new EditorInfo();
        imms.mCurEditorInfo.inputType = InputType.TYPE_CLASS_NUMBER;
        imms.mCurEditorInfo.setInitialSurroundingText("");
        imms.mCurInputConnection = (IRemoteInputConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRemoteInputConnection.class}, (p, m, a) -> {
                    if (m.getName().equals("commitText")) {
                        mTyped.append(a[1]);
                    }
                    return null;
                });
        ImeVisibilityStateComputer visibility = allocate(ImeVisibilityStateComputer.class);
        visibility.setInputShown(true);
        set(imms, "mVisibilityStateComputer", visibility);
        IOpVerificationCodeController controller = (IOpVerificationCodeController)
                OneplusContextStub.queryInterface(EStubType.oneplus_verificationcode_controller);
        controller.initController(mContext, imms);
        controller.notifyImeAttributeChanged(64, true); // digits only
        controller.notifyIMELayoutChanged(true, null); // the window manager: IME visible

        ShadowWindowManagerImpl windowManager = Shadow.extract(mContext.getSystemService(WindowManager.class));
        int shown = windowManager.getViews().size();
        ShadowProcess.setUid(10100); // an app's code, not the SMS app's: no bubble
        mContext.sendBroadcast(new Intent("oneplus.intent.action.MMSVerification")
                .putExtra("verification_code_str", "000000"));
        ShadowProcess.setUid(Process.SYSTEM_UID);
        idle();
        assertEquals(shown, windowManager.getViews().size());

        mContext.sendBroadcast(new Intent("oneplus.intent.action.MMSVerification")
                .putExtra("verification_code_str", "482913"));
        idle();
        List<View> windows = windowManager.getViews();
        View bubble = windows.get(windows.size() - 1);
        int box = mContext.getResources().getIdentifier("vc_box", "id", mContext.getPackageName());
        assertEquals("482913", ((TextView) bubble.findViewById(box)).getText().toString());

        View content = bubble.findViewById(mContext.getResources().getIdentifier("vc_content_custom", "id",
                mContext.getPackageName()));
        long now = SystemClock.uptimeMillis();
        UiThread.getHandler().post(() -> { // a tap, on the bubble's thread
            content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            content.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        });
        idle();
        assertEquals("482913", mTyped.toString()); // committed one character at a time
    }
}
