package platforms;

import com.skeinglobe.vikingwars.main.Gems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.dena.mobage.MobageData;

/**
 * The start run (README): the launcher activity under Robolectric with the stand-ins, signing the
 * stand-in player in when the login dialog asks, up to the Gems screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Resets first, as the tests do, so this run starts from a fresh harness.
        AppHarness.reset();
        Gems gems = AppHarness.launchGems();
        // Prints which player reached Gems and with which session.
        System.out.println("Gems screen is up for " + MobageData.getInstance().getNickname()
                + " with session " + gems.getSessionId());
    }
}
