/*
 * Drives GemsJNI's static entry points after Gems is launched. It checks what reaches Mobage's
 * Service and Debit and what comes back to native code through NativeLibrary.ms_calls. Most calls
 * post work to the main thread, so each is followed by AppHarness.idle() before its effect is
 * checked. The coin balance shows the pattern: it reads 0 until the posted fetch has run.
 */
package platforms.dena.mobage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobage.android.Mobage;
import com.mobage.android.bank.Debit;
import com.mobage.android.social.common.Service;
import com.skeinglobe.vikingwars.main.Gems;

import host.NativeLibrary;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platforms.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {
    /**
     * Kept from setUp so later checks can read the Gems shared preferences.
     */
    private Gems m_gems;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        m_gems = AppHarness.launchGems();
    }

    @Test
    public void nativeCallsReachMobageAndAnswerBack() {
        assertEquals("1001", GemsJNI.getExternalId());
        assertEquals("http://localhost/alice.png", GemsJNI.getProfileImageUrl());
        assertEquals(2, GemsJNI.getMobageUserGrade());
        Debit.setBalance(300);
        // The first read returns the cached 0 and starts a fetch; after idle the 300 set on Debit
        // is seen.
        assertEquals(0, GemsJNI.getMobaCoin());
        AppHarness.idle();
        assertEquals(300, GemsJNI.getMobaCoin());

        GemsJNI.showMobageSNSInvite("title", "message", "http://localhost/invite");
        AppHarness.idle();
        assertArrayEquals(new String[] { "sns_invite", "title", "message", "http://localhost/invite" }, Service.ms_page);

        GemsJNI.onOpenMobageUpgradeMemberLink();
        AppHarness.idle();
        // Closing the upgrade page is what sends onDismissUpgradeMemberPage to native code.
        Service.closePage();
        AppHarness.idle();
        Service.ms_texts.put("t1", "Hello");
        // Ids are comma-separated; t2 has no text, so the result JSON carries only t1.
        GemsJNI.requestTextData("t1,t2");
        AppHarness.idle();
        // Order matters: the dismiss callback comes before the text result.
        assertEquals(Arrays.asList("onDismissUpgradeMemberPage", "mobageTextDataResult|{\"t1\":\"Hello\"}"), NativeLibrary.ms_calls);

        GemsJNI.showLogoutDialog();
        AppHarness.idle();
        // Closing the logout page logs the user out and shows the login dialog again.
        Service.closePage();
        AppHarness.idle();
        assertNull(Mobage.getCurrentUser());
        assertTrue(Mobage.ms_bLoginDialogShown);
    }

    @Test
    public void eachCodeGoesWhereItBelongs() {
        // Calls and page names are paired by index, so both arrays must keep the same length and
        // order.
        Runnable[] calls = { GemsJNI::onOpenMobaCoinCharger, GemsJNI::onOpenMobageLink, GemsJNI::showShopLegalLink,
                GemsJNI::onOpenMobageFriendPicker, GemsJNI::onOpenMobageStrategyLink, GemsJNI::onOpenMobageSuggestionLink };
        String[] pages = { "bank", "community", "shop_legal", "friend_picker", "strategy", "suggestion" };
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            AppHarness.idle();
            assertEquals(pages[i], Service.ms_page[0]);
        }

        GemsJNI.inAppIndetermination();
        AppHarness.idle();
        // Code 503 has no handler and is only logged under the PlatformInterface tag.
        assertEquals("handleJniMessage() unhandled code: 503", ShadowLog.getLogsForTag("PlatformInterface").get(0).msg);

        GemsJNI.invalidAccessToken();
        AppHarness.idle();
        assertNull(Mobage.getCurrentUser());
        // Again a one-shot flag: it is true once after the invalid-token logout.
        assertTrue(Platform.getInstance().needGemsRestart());
        assertFalse(Platform.getInstance().needGemsRestart());

        SharedPreferences pref = m_gems.getSharedPreferences(m_gems.getPackageName(), Context.MODE_PRIVATE);
        // encrypt_token is given a value so the checks below prove that unregister removes both
        // keys.
        pref.edit().putString("encrypt_token", "e").commit();
        GemsJNI.unregister();
        AppHarness.idle();
        assertFalse(pref.contains("access_token"));
        assertFalse(pref.contains("encrypt_token"));
        assertFalse(MobageData.getInstance().isInitLocalUser());

        // Once Gems is gone, custom action 401 and message 5 must open no page, and the friends
        // JSON is empty.
        AppHarness.settle(true);
        Service.ms_page = null;
        Platform.getInstance().invokeCustomAction(401, null);
        Platform.getInstance().handleJniMessage(android.os.Message.obtain(null, 5));
        assertNull(Service.ms_page);
        assertEquals("", GemsJNI.mobageGetFriends());
    }

    @Test
    public void refreshingTheTokenStoresANewSession() {
        String session = GemsJNI.getAccessToken();
        GemsJNI.refreshMobageAccessToken();
        // The new token arrives in the background, so the test waits until it differs from the old
        // one and then checks that it was also stored.
        AppHarness.waitFor(() -> !session.equals(GemsJNI.getAccessToken()));
        assertNotEquals(null, GemsJNI.getAccessToken());
        assertEquals(GemsJNI.getAccessToken(), m_gems.getSharedPreferences(m_gems.getPackageName(), Context.MODE_PRIVATE).getString("access_token", null));
    }
}
