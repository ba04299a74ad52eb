/*
 * Follows the e-sport guide from the moment a user-initiated switch turns the mode on. The test
 * clicks through the two intro pages in the inflated guide layout and checks what is stored in
 * per-user system settings. ESportMode and ESportGuider are both static singletons, so setUp
 * clears both, and the test ends with the mode off.
 */
package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.UserHandle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlalor.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: the e-sport guide the user's switch brings up: intro pages, "don't show again" kept in settings. */
@RunWith(RobolectricTestRunner.class)
public class ESportGuiderTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(ESportMode.class, "sInstance", null);
        set(ESportGuider.class, "sInstance", null);
    }

    @Test
    public void guideWalksBothIntrosAndRemembersDontShowAgain() throws Exception {
        // The second argument true marks the switch as the user's, which is what brings the guide
        // up.
        ESportMode.getInstance(mContext).setEnable(true, true); // the user turns e-sport mode on
        ESportGuider guider = ESportGuider.getInstance(mContext);
        assertTrue(guider.isAcquired());
        android.view.ViewGroup window = (android.view.ViewGroup) get(guider, "mESportGuideLayout");
        TextView title = window.findViewById(R.id.oneplus_contents_function_title);
        TextView button = window.findViewById(R.id.oneplus_contents_text_button);
        assertEquals(mContext.getString(R.string.boost_mode_no_disturb_intro_title), title.getText().toString());
        assertEquals(mContext.getString(R.string.boost_btn_next), button.getText().toString());
        ((CheckBox) window.findViewById(R.id.oneplus_contents_dont_show_again)).setChecked(true);
        button.performClick(); // next: the game boost page
        assertEquals(mContext.getString(R.string.boost_mode_game_boost_intro_title), title.getText().toString());
        assertEquals(mContext.getString(R.string.game_dnd_btn_text), button.getText().toString());
        // The second click closes the guide, so isAcquired turns false.
        button.performClick(); // done
        assertFalse(guider.isAcquired());
        // Both keys read 1 against a default of 0, which shows the guide wrote them for the
        // current user.
        assertEquals(1, Settings.System.getIntForUser(mContext.getContentResolver(), "boost_mode_no_disturb_intro", 0,
                UserHandle.USER_CURRENT));
        assertEquals(1, Settings.System.getIntForUser(mContext.getContentResolver(), "boost_mode_game_boost_intro", 0,
                UserHandle.USER_CURRENT));
        ESportMode.getInstance(mContext).setEnable(false, true);
        ESportMode.getInstance(mContext).setEnable(true, true); // both intros seen: no guide again
        assertFalse(guider.isAcquired());
        // Turns the mode off again before the test returns.
        ESportMode.getInstance(mContext).setEnable(false, true);
    }
}
