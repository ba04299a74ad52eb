/*
 * Drives the push-registration receiver, the duplicate-message filter, and several push helpers
 * against the Robolectric application context. Registrations are checked through the "SPP" value
 * that PreferencesUtil keeps. The filter's answers depend on the order of its calls, because each
 * message id it sees is remembered. The HMAC check compares HMACUtil.encryption with a digest
 * computed directly through the JCA.
 */
package com.samsung.android.rlc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.samsung.android.rlc.common.Extra;
import com.samsung.android.rlc.db.PushFilterDBHandler;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPPReceiverTest {
    /**
     * Builds the push agent's registration-changed broadcast with status 0, carrying the given app
     * id and registration id.
     */
    private static Intent registration(String appId, String regId) {
        return new Intent("com.sec.spp.RegistrationChangedAction").putExtra("appId", appId)
                .putExtra("com.sec.spp.Status", 0).putExtra("RegistrationID", regId);
    }

    /** The push agent's registration notice for this client's app id is kept; others are ignored. */
    @Test
    public void sppRegistrationOfTheClientsAppIdIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        new SPPReceiver().onReceive(context, registration("eb850acb179b3447", "reg-1"));
        assertEquals("reg-1", PreferencesUtil.getRegistraionID(context, "SPP"));
        // A registration for a different app id must leave the stored "SPP" registration id at
        // "reg-1".
        new SPPReceiver().onReceive(context, registration("other-app", "reg-2"));
        assertEquals("reg-1", PreferencesUtil.getRegistraionID(context, "SPP"));
    }

    @Test
    public void repeatedPushMessagesAreFilteredOnce() {
        PushFilterDBHandler filter = new PushFilterDBHandler(RuntimeEnvironment.getApplication());
        // The first sighting of "m-1" is new, so it returns false and the id is recorded.
        assertFalse(filter.isSameMessageID("m-1", "SPP"));
        // The same id arriving under "GCM" still counts as repeated, so the filter matches on the
        // message id whatever the push type.
        assertTrue(filter.isSameMessageID("m-1", "GCM"));
        assertFalse(filter.isSameMessageID("m-2", "SPP"));
    }

    @Test
    public void errorCodesHostAndSignature() throws Exception {
        assertEquals(Extra.PushErrorCode.INVALID_APP_ID, Extra.PushErrorCode.valueOf(Extra.PushErrorCode.INVALID_APP_ID.getValue()));
        // A number with no matching constant maps to UNDEFINED instead of throwing.
        assertEquals(Extra.PushErrorCode.UNDEFINED, Extra.PushErrorCode.valueOf(12345));
        assertEquals("rmm.example", PushUtil.getDMDomain(RuntimeEnvironment.getApplication()));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // NO_WRAP keeps the Base64 text on one line, so it can equal HMACUtil's output exactly; a
        // different key must give a different digest.
        String expected = Base64.encodeToString(mac.doFinal("message".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals(expected, HMACUtil.encryption("message", "key"));
        assertNotEquals(expected, HMACUtil.encryption("message", "other"));
    }
}
