/*
 * Checks sign-in through the Mobage login flow up to the Gems screen under Robolectric, and each
 * test starts from AppHarness.reset(). The first test follows the session token from MobageData
 * into GemsJNI, Gems and shared preferences, and watches Gems forward its lifecycle to Mobage. The
 * second signs a different user in while Gems is up and follows the restart chain. The third feeds
 * bad login answers and expects the restart dialog. GameServer's answerNext() replaces only the
 * next reply, so each loop pass sets it just before starting the login activity.
 */
package platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobage.android.Mobage;
import com.mobage.android.social.User;
import com.skeinglobe.vikingwars.main.ActivityInit;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;

import host.GameServer;
import host.NativeLibrary;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.skeinglobe.vikingwars.utils.GemsConfig;

import platforms.dena.mobage.GemsJNI;
import platforms.dena.mobage.MobageData;
import platforms.dena.mobage.MobageLoginActivity;
import platforms.dena.mobage.Platform;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void signInGetsASessionAndRunsGemsThroughEveryHook() throws Exception {
        Gems gems = AppHarness.launchGems();

        String session = MobageData.getInstance().getAccessToken();
        assertEquals(session, GemsJNI.getAccessToken());
        // The same token must also be the Gems session id and be saved under "access_token" in the
        // package-named private preferences.
        assertEquals(session, gems.getSessionId());
        assertEquals(session, gems.getSharedPreferences(gems.getPackageName(), Context.MODE_PRIVATE).getString("access_token", null));
        assertNotNull(Platform.getInstance().getGemsMobage());
        // containsAll rather than equals, because the lifecycle record may hold other entries
        // around these three.
        assertTrue(Mobage.ms_lifecycle.containsAll(Arrays.asList("onCreate:Gems", "onStart:Gems", "onResume:Gems")));

        // After settling, Gems must have gone through pause, stop and destroy, leaving no Gems
        // instance and no Gems Mobage object on the platform.
        AppHarness.settle(true);
        assertTrue(Mobage.ms_lifecycle.containsAll(Arrays.asList("onPause:Gems", "onStop:Gems", "onDestroy:Gems")));
        assertNull(Platform.getInstance().getGemsMobage());
        assertNull(Gems.getInstance());
    }

    @Test
    public void anotherLoginOnGemsTearsItDownAndSignsInAnew() throws Exception {
        Gems gems = AppHarness.launchGems();
        // Leaving and returning puts Gems back in the foreground before the second user signs in.
        AppHarness.leaveAndReturn();
        Mobage.signIn(new User("1002", "Bob", "", 1, true));
        AppHarness.idle();

        // The old user's logout reaches native code once with result 0, and Gems is finished
        // rather than resumed.
        assertEquals(Arrays.asList("mobageLogoutResult|0"), NativeLibrary.ms_calls);
        assertTrue(gems.isFinishing());
        assertFalse(GemsManager.getInstance().resumeToGems());
        // needGemsRestart() is a one-shot flag: the first read returns true and clears it, so the
        // next read is false.
        assertTrue(Platform.getInstance().needGemsRestart());
        assertFalse(Platform.getInstance().needGemsRestart());

        // The restart runs splash entry, then init (which picks up the new user 1002), then the
        // login activity and Gems, in that order.
        AppHarness.follow(ActivitySplashEntry.class);
        AppHarness.follow(ActivityInit.class);
        assertEquals("1002", MobageData.getInstance().getUserId());

        AppHarness.follow(MobageLoginActivity.class);
        AppHarness.waitFor(() -> MobageData.getInstance().getAccessToken() != null);
        AppHarness.follow(Gems.class);
        // Reset the flag so the assertion below proves that logging out from the new Gems shows
        // the login dialog again.
        Mobage.ms_bLoginDialogShown = false;
        Mobage.logout();
        AppHarness.idle();
        assertTrue(Mobage.ms_bLoginDialogShown);
    }

    @Test
    public void brokenOrMissingAnswersShowTheRestartDialog() throws Exception {
        AppHarness.signIn();
        AppHarness.settle(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Properties config = ReflectionHelpers.getStaticField(GemsConfig.class, "ms_properties");
        String gameUrl = config.getProperty("url.game");
        // Five failure cases: empty body, non-JSON, an error code, JSON without
        // temporary_credential, and null, which points url.game at port 1 so the connection itself
        // fails.
        for (String answer : new String[] { "", "not json", "{\"error\":-5}", "{\"temporary_credential_x\":1}", null }) {
            if (answer != null) {
                GameServer.get().answerNext(answer);
            } else {
                config.setProperty("url.game", "http://localhost:1");
            }
            // Count taken before the start, so waitFor passes only once a new dialog has appeared.
            int dialogs = ShadowDialog.getShownDialogs().size();
            AppHarness.start(MobageLoginActivity.class, null);
            AppHarness.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Login failed. Please restart the game.", shadowOf(dialog).getMessage().toString());
            // Pressing the positive button must route back to the splash entry activity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivitySplashEntry.class.getName(), next.getComponent().getClassName());
        }
        // Restore the URL because GemsConfig's properties are static and shared with later tests.
        config.setProperty("url.game", gameUrl);
    }
}
