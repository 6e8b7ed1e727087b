/*
 * Checks KamcordInterface's set-up and recording against GemsConfig. The config Properties are
 * static and shared, so the fields save a clone at construction. tearDown restores that clone,
 * undoing every setProperty and remove a test makes. setUp also zeroes the static frame counter.
 */
package platforms.kamcord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kamcord.android.Kamcord;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import platforms.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class KamcordTest {
    private final Properties m_config = ReflectionHelpers.getStaticField(GemsConfig.class, "ms_properties");
    /**
     * The clone is a separate table, so later changes to m_config do not reach the saved copy.
     */
    private final Properties m_saved = (Properties) m_config.clone();

    @Before
    public void setUp() {
        AppHarness.reset();
        // The frame counter is static and would otherwise carry over between tests.
        Kamcord.ms_framesRecorded = 0;
    }

    @After
    public void tearDown() {
        m_config.clear();
        m_config.putAll(m_saved);
    }

    @Test
    public void framesAreRecordedBetweenStartAndStop() throws Exception {
        // Set before the launch so that Gems' start sees the force flag and turns Kamcord on.
        m_config.setProperty("kamcord.forceEnable", "true");
        Gems gems = AppHarness.launchGems();
        assertTrue(KamcordInterface.isEnableKamcord());

        Cocos2dxRenderer renderer = gems.getCocos2dxGLSurfaceView().getCocos2dxRenderer();
        KamcordInterface.startRecording();
        // Only frames drawn between start and stop count: two here, while the frame drawn after
        // stop is not recorded.
        renderer.onDrawFrame();
        renderer.onDrawFrame();
        KamcordInterface.setKamcordTitle("Boss fight");
        KamcordInterface.stopRecording();
        renderer.onDrawFrame();
        KamcordInterface.showWatchView();
        AppHarness.idle();
        assertEquals(2, Kamcord.ms_framesRecorded);
        assertEquals("Boss fight", Kamcord.ms_videoTitle);
        assertEquals("watch", Kamcord.ms_lastView);
        KamcordInterface.showView();
        AppHarness.idle();
        assertEquals("share", Kamcord.ms_lastView);
    }

    @Test
    public void setUpFollowsTheConfig() throws Exception {
        AppHarness.launchGems();
        assertEquals("kamcord_dev_key", Kamcord.ms_devKey);
        assertEquals("Lite", Kamcord.ms_appName);
        // Without niconico settings the fourth share target is 3; with all three niconico keys set
        // it becomes 6.
        assertArrayEquals(new int[] { 1, 0, 2, 3 }, Kamcord.ms_shareTargets);
        // Without the force flag, Kamcord stays off in this configuration.
        assertFalse(KamcordInterface.isEnableKamcord());

        m_config.setProperty("kamcord.niconico.key", "nk");
        m_config.setProperty("kamcord.niconico.secret", "ns");
        m_config.setProperty("kamcord.niconico.desc", "played");
        KamcordInterface.initKamcord();
        assertArrayEquals(new int[] { 1, 0, 2, 6 }, Kamcord.ms_shareTargets);
        assertEquals("ns", Kamcord.ms_nicoNicoSecret);
        assertEquals("played", Kamcord.ms_nicoNicoDescription);

        // Without a dev secret, initKamcord sets no dev key and leaves Kamcord off.
        m_config.remove("kamcord.dev_secret");
        Kamcord.ms_devKey = null;
        KamcordInterface.initKamcord();
        assertNull(Kamcord.ms_devKey);
        assertFalse(KamcordInterface.isEnableKamcord());
    }
}
