/*
 * Checks the request chain that c sends through the test AdServer, and an event sent from native
 * code. Each request is expected to name the current screen in _xtrack and the one before it in
 * _pre_xtrack.
 */
package jp.co.galterix.android.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.List;

import jp.co.galterix.android.AdServer;
import jp.co.galterix.android.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platforms.AppHarness;
import platforms.dena.mobage.GemsJNI;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * The request list belongs to a shared singleton, so setUp clears it before each test.
     */
    private final List<String> m_requests = AdServer.getInstance().m_requests;

    @Before
    public void setUp() {
        AppHarness.reset();
        m_requests.clear();
    }

    @Test
    public void screensAreTrackedInAChain() {
        Application app = RuntimeEnvironment.getApplication();
        d host = new d(app);
        c tracker = new c(host);
        // a with a name must throw IllegalStateException until a() with no argument has been
        // called.
        assertThrows(IllegalStateException.class, () -> tracker.a("title"));
        tracker.a();
        tracker.a("title");
        tracker.a("battle");
        AppHarness.waitFor(() -> m_requests.size() == 2);
        String start = "/p/track?_app=" + app.getPackageName() + "&_xtid=" + host.s() + "&_xuniq=" + host.l();
        // The first screen has an empty _pre_xtrack, and the second names "title".
        assertEquals(start + "&_xtrack=title&_pre_xtrack=", m_requests.get(0));
        assertEquals(start + "&_xtrack=battle&_pre_xtrack=title", m_requests.get(1));

        // With ad_tracking_send false, "shop" sends no request, yet it is still remembered: the
        // third request carries _pre_xtrack=shop.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ad_tracking_send", false).commit();
        tracker.a("shop");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ad_tracking_send", true).commit();
        tracker.b();
        tracker.a();
        tracker.a("gacha");
        // Only one more request arrives, for "gacha", so the total becomes 3.
        AppHarness.waitFor(() -> m_requests.size() == 3);
        assertEquals(start + "&_xtrack=gacha&_pre_xtrack=shop", m_requests.get(2));
    }

    @Test
    public void aCustomEventFromNativeCodeIsTracked() throws Exception {
        // Goes through splash, sign-in and login until the Gems screen is created, so its Mobage
        // side is set up.
        AppHarness.launchGems();
        GemsJNI.sendAdCustomEvent("tutorial_end");
        AppHarness.waitFor(() -> m_requests.size() == 1);
        // The event from native code must appear as the _xtrack value.
        assertTrue(m_requests.get(0).contains("&_xtrack=tutorial_end&"));
    }
}
