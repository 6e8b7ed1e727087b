/*
 * Runs the launch through the Robolectric harness: the splash screen, Mobage initialization and
 * sign-in, the login error and cancel dialogs, and a second launch while a game screen is still
 * alive. AppHarness.reset clears the singletons and the fakes' records before each test.
 */
package platforms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.mobage.android.Mobage;
import com.skeinglobe.vikingwars.main.ActivityInit;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.obdelor.a12016412.lite.R;

import platforms.dena.mobage.MobageData;
import platforms.dena.mobage.Platform;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void launchSignsInAndMovesOnToActivityInit() {
        // use_tstore is saved in the package-named preferences; the last two assertions expect it
        // to be copied into GemsManager and into Platform's static field.
        RuntimeEnvironment.getApplication().getSharedPreferences("jp.obdelor.a12016412.lite", Context.MODE_PRIVATE)
                .edit().putBoolean("use_tstore", true).commit();
        // Registers the splash sound's resource URI so that the shadow media player can create a
        // player for it, with a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.obdelor.a12016412.lite/" + R.raw.ui_splash),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer[] sound = { null };
        // Keeps the shadow of the player created next, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
        ActivitySplashEntry splash = AppHarness.start(ActivitySplashEntry.class, null);
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.versionName)).getText().toString());
        assertEquals(" (rev.1)", ((TextView) splash.findViewById(R.id.tvRevision)).getText().toString());
        // The splash sound must have started.
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
        // The fake SDK records the exact arguments of its initialization, and they must match in
        // order.
        assertArrayEquals(new String[] { "JP", "SANDBOX", "sdk_app_id:12016412", "sandbox_consumer_secret", "12016412" }, Mobage.ms_initialized);

        AppHarness.waitFor(() -> Mobage.ms_bLoginDialogShown);
        Mobage.signIn(AppHarness.PLAYER);
        // Signing in must lead the app to ask for ActivityInit next.
        AppHarness.follow(ActivityInit.class);

        assertTrue(splash.isFinishing());
        // The signed-in user's id, nickname and grade must be copied from PLAYER into MobageData.
        assertEquals("1001", MobageData.getInstance().getUserId());
        assertEquals("Alice", MobageData.getInstance().getNickname());
        assertEquals(2, MobageData.getInstance().getGrade());
        // ActivityInit is still current, because ActivityInit's onCreate set it and only
        // ActivityInit has been followed so far.
        assertTrue(GemsManager.getInstance().getCurrentActivity() instanceof ActivityInit);
        assertTrue(GemsManager.getInstance().isUseTStore());
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(Platform.class, "m_bUseTStore"));
    }

    @Test
    public void failedAndCanceledLoginsShowTheirDialogs() {
        AppHarness.start(ActivitySplashEntry.class, null);
        AppHarness.waitFor(() -> Mobage.ms_bLoginDialogShown);

        // A failed login (code 500) must show the error dialog; its button must kill the process.
        Mobage.failLogin(new com.mobage.android.Error(500, "down"));
        AppHarness.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login error", shadowOf(dialog).getTitle().toString());
        assertEquals("Login failed. Please restart the game.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A canceled login shows its own message; its button must bring the login dialog back.
        Mobage.cancelLogin();
        AppHarness.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login was canceled.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(Mobage.ms_bLoginDialogShown);
    }

    @Test
    public void aLiveGemsIsBroughtToTheFront() throws Exception {
        AppHarness.launchGems();
        // With a live Gems, a second splash must ask for Gems again instead of starting a new
        // login.
        ActivitySplashEntry splash = AppHarness.start(ActivitySplashEntry.class, null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Gems.class.getName(), next.getComponent().getClassName());
        // The mask tests only the reorder bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The second splash must finish itself after passing control back to Gems.
        assertTrue(splash.isFinishing());
    }
}
