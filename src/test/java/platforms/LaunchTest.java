package platforms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mobage.android.Mobage;
import com.skeinglobe.vikingwars.main.ActivityInit;
import com.skeinglobe.vikingwars.main.GemsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obdelor.a12016412.lite.R;

import platforms.dena.mobage.MobageData;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void launchSignsInAndMovesOnToActivityInit() {
        ActivitySplashEntry splash = AppHarness.start(ActivitySplashEntry.class, null);
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.versionName)).getText().toString());
        assertEquals(" (rev.1)", ((TextView) splash.findViewById(R.id.tvRevision)).getText().toString());
        assertArrayEquals(new String[] { "JP", "SANDBOX", "sdk_app_id:12016412", "sandbox_consumer_secret", "12016412" }, Mobage.ms_initialized);

        AppHarness.waitFor(() -> Mobage.ms_bLoginDialogShown);
        Mobage.signIn(AppHarness.PLAYER);
        AppHarness.follow(ActivityInit.class);

        assertTrue(splash.isFinishing());
        assertEquals("1001", MobageData.getInstance().getUserId());
        assertEquals("Alice", MobageData.getInstance().getNickname());
        assertEquals(2, MobageData.getInstance().getGrade());
        assertTrue(GemsManager.getInstance().getCurrentActivity() instanceof ActivityInit);
    }
}
