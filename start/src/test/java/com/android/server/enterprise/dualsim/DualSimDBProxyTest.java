/*
 * Tests the registry that ties SIM cards, keyed by the DS_IccId string, to the admin uid that
 * claimed them, together with each card's phone-number white list and the single card that forced
 * data or messaging goes through. setUp boots the enterprise services and installs and activates
 * two admins, uids 10001 and 10002, that hold the dual-SIM permission. It then nulls the
 * registry's static instance before fetching it, so each test gets a registry built on its own
 * host's storage. Two tests read the "DualSim" table back through EdmStorageProvider to check what
 * the registry actually wrote, not only what its getters report.
 */
package com.android.server.enterprise.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import start.Part001Enterprise;
import start.Start;

/** The corporate SIM registry of the dual-SIM policy, over the enterprise storage the EDMS keeps. */
@RunWith(RobolectricTestRunner.class)
public class DualSimDBProxyTest {
    private Context mContext;
    private DualSimDBProxy mProxy;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Start.boot(mContext, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_DUAL_SIM");
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.b.mdm", 10002, "com.samsung.android.knox.permission.KNOX_DUAL_SIM");
        // Both packages get the dual-SIM permission at install, before activation, so each admin
        // already holds it when it registers cards.
        edms.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        edms.activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        // The registry keeps the context of its first use; each test's host is a new one.
        ReflectionHelpers.setStaticField(DualSimDBProxy.class, "mDualSimDBProxy", null);
        mProxy = DualSimDBProxy.getInstance(mContext);
    }

    @Test
    public void adminRegistersItsCorporateCardWithNumbers() {
        assertTrue(mProxy.addCorporateSimcard(10001, "8901"));
        // The row is found by its DS_IccId column and must carry the claiming uid in adminUid,
        // which shows that addCorporateSimcard writes to the DualSim table that EdmStorageProvider
        // reads.
        ContentValues row = new ContentValues();
        row.put("DS_IccId", "8901");
        assertEquals(Integer.valueOf(10001), new EdmStorageProvider(mContext).getValue("DualSim", "adminUid", row).getAsInteger("adminUid"));
        assertTrue(mProxy.isCorporateSimcard(10001, "8901"));
        // A number can be added once the same admin owns the card; the list it reads back holds
        // exactly that number.
        assertTrue(mProxy.addPhoneToSimcardWhiteList(10001, "8901", "+15550100"));
        assertEquals(Arrays.asList("+15550100"), mProxy.getWhiteListForSimcard(10001, "8901"));
    }

    @Test
    public void aCardBelongsToOneAdmin() {
        assertTrue(mProxy.addCorporateSimcard(10001, "8901"));
        assertTrue("the owner again", mProxy.addCorporateSimcard(10001, "8901"));
        // Ownership is exclusive: the claim by 10002 on a card that 10001 holds fails, and the
        // ownership check for 10002 stays false.
        assertFalse(mProxy.addCorporateSimcard(10002, "8901"));
        assertFalse(mProxy.isCorporateSimcard(10002, "8901"));
        assertTrue("any admin's card", mProxy.isCorporateSimcard("8901"));
        assertFalse(mProxy.isCorporateSimcard("8902"));
        // Every write to a white list (add, remove, clear) is refused to a uid that does not own
        // the card, even when the card exists.
        assertFalse(mProxy.addPhoneToSimcardWhiteList(10002, "8901", "+15550101"));
        assertTrue(mProxy.addPhoneToSimcardWhiteList(10001, "8901", "+15550100"));
        // Reads differ from writes: a non-owner gets an empty list rather than an error.
        assertEquals(Collections.emptyList(), mProxy.getWhiteListForSimcard(10002, "8901"));
        assertEquals("no owner check", Arrays.asList("+15550100"), mProxy.getWhiteListForSimcard(-1, "8901"));
        assertFalse(mProxy.removePhoneFromSimcardWhiteList(10002, "8901", "+15550100"));
        assertFalse(mProxy.clearWhiteList(10002, "8901"));
        assertFalse(mProxy.removeCorporateSimcard(10002, "8901"));
        // Only the owner's remove succeeds, and it frees the card entirely, so the one-argument
        // check turns false and the other admin may then claim it.
        assertTrue(mProxy.removeCorporateSimcard(10001, "8901"));
        assertFalse(mProxy.isCorporateSimcard("8901"));
        assertTrue("free again", mProxy.addCorporateSimcard(10002, "8901"));
    }

    @Test
    public void whiteListNumbersAreRemovedOneByOneOrAllAtOnce() {
        mProxy.addCorporateSimcard(10001, "8901");
        mProxy.addPhoneToSimcardWhiteList(10001, "8901", "+15550100");
        mProxy.addPhoneToSimcardWhiteList(10001, "8901", "+15550101");
        mProxy.addPhoneToSimcardWhiteList(10001, "8901", "+15550102");
        // Removing one of three numbers succeeds once; the list that remains keeps the other two
        // in the order they were added.
        assertTrue(mProxy.removePhoneFromSimcardWhiteList(10001, "8901", "+15550101"));
        assertFalse("already gone", mProxy.removePhoneFromSimcardWhiteList(10001, "8901", "+15550101"));
        assertEquals(Arrays.asList("+15550100", "+15550102"), mProxy.getWhiteListForSimcard(10001, "8901"));
        // clearWhiteList returns true only when it removed something, so the second call on an
        // already empty list returns false.
        assertTrue(mProxy.clearWhiteList(10001, "8901"));
        assertFalse("nothing left", mProxy.clearWhiteList(10001, "8901"));
        assertEquals(Collections.emptyList(), mProxy.getWhiteListForSimcard(10001, "8901"));
    }

    @Test
    public void oneCardAtATimeCarriesForcedDataAndMessaging() {
        mProxy.addCorporateSimcard(10001, "8901");
        mProxy.addCorporateSimcard(10002, "8902");
        // With no card selected yet, isDataForced is false and the messaging card is null.
        assertFalse(mProxy.isDataForced());
        assertNull(mProxy.getActiveSimcardForMessaging());
        assertTrue(mProxy.forceDataThroughSimcard("8901"));
        // A second force moves the flag instead of adding a second one; the row count below finds
        // exactly one row with SimDataForce "true".
        assertTrue(mProxy.forceDataThroughSimcard("8902"));
        assertEquals("8902", mProxy.getForcedDataSimcard());
        // Messaging follows the same single-card rule: the later call replaces the earlier card.
        assertTrue(mProxy.setActiveSimcardForMessaging("8901"));
        assertTrue(mProxy.setActiveSimcardForMessaging("8902"));
        assertEquals("8902", mProxy.getActiveSimcardForMessaging());
        ContentValues forced = new ContentValues();
        forced.put("SimDataForce", "true");
        assertEquals(1, new EdmStorageProvider(mContext).getCount("DualSim", forced));
        assertTrue(mProxy.isDataForced());
        // disableForceData clears only the forced-data card, so getForcedDataSimcard returns null
        // while the messaging choice is kept.
        assertTrue(mProxy.disableForceData());
        assertFalse(mProxy.isDataForced());
        assertNull(mProxy.getForcedDataSimcard());
        assertEquals("messaging stays", "8902", mProxy.getActiveSimcardForMessaging());
    }
}
