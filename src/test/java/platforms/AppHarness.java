package platforms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mobage.android.Mobage;
import com.mobage.android.bank.Debit;
import com.mobage.android.social.User;
import com.mobage.android.social.common.Service;
import com.skeinglobe.vikingwars.main.ActivityInit;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;

import host.GameServer;
import host.NativeLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import platforms.dena.mobage.MobageData;
import platforms.dena.mobage.MobageLoginActivity;
import platforms.dena.mobage.Platform;
import platforms.dena.mobage.model.MobageAPIManager;
import platforms.dena.mobage.provider.Param;

/** Drives the app as Android would: resets the singletons, follows started activities, waits. */
public final class AppHarness {
    /**
     * The player signed in on the login dialog; LaunchTest checks its id, name and grade.
     */
    public static final User PLAYER = new User("1001", "Alice", "http://localhost/alice.png", 2, true);
    /**
     * Controllers of started activities not yet destroyed, oldest first.
     */
    private static final List<ActivityController<?>> ms_open = new ArrayList<ActivityController<?>>();

    /** Forgets all state that lives across tests in the sandbox. */
    public static void reset() {
        // Destroys everything first, so lifecycle callbacks still run against the old singletons.
        settle(true);
        // Cleared by reflection so each test builds every singleton anew.
        ReflectionHelpers.setStaticField(GemsManager.class, "ms_data", null);
        ReflectionHelpers.setStaticField(Platform.class, "ms_data", null);
        ReflectionHelpers.setStaticField(MobageData.class, "ms_data", null);
        ReflectionHelpers.setStaticField(MobageAPIManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Param.class, "instance", null);
        ReflectionHelpers.setStaticField(Gems.class, "ms_instance", null);
        ReflectionHelpers.<List<?>>getStaticField(Mobage.class, "ms_listeners").clear();
        ReflectionHelpers.setStaticField(Mobage.class, "ms_user", null);
        Mobage.setServiceError(null);
        Mobage.ms_lifecycle.clear();
        Debit.setUserPays(false);
        Service.ms_sent.clear();
        NativeLibrary.ms_calls.clear();
        // Drains posted messages, then drops pending started intents so follow() can't pick up one
        // from an earlier test.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall time, since server and SDK work runs off the looper; the loop idles and sleeps 10
        // ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Finished activities are destroyed before another starts, as Android would.
        settle(false);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ms_open.add(controller);
        return controller.get();
    }

    /** Starts the activity that the app asked for next, once it has asked. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent[] next = new Intent[1];
        // Takes the intent inside the condition, because getNextStartedActivity removes it; the
        // array carries it out of the lambda.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the app started another activity.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return start(cls, next[0]);
    }

    /** From the launcher to the game screen, signing the player in on the login dialog. */
    public static Gems launchGems() throws Exception {
        signIn();
        Gems gems = follow(Gems.class);
        idle();
        return gems;
    }

    /** From the launcher until the session id is stored and Gems is asked for. */
    public static void signIn() throws Exception {
        Param.loadConfigMap(RuntimeEnvironment.getApplication());
        GameServer.get();
        start(ActivitySplashEntry.class, null);
        waitFor(() -> Mobage.ms_bLoginDialogShown);
        Mobage.signIn(PLAYER);
        follow(ActivityInit.class);
        follow(MobageLoginActivity.class);
        // The login activity stores the token asynchronously.
        waitFor(() -> MobageData.getInstance().getAccessToken() != null);
    }

    /** Leaves the activity started last and comes back to it, as the user does. */
    public static void leaveAndReturn() {
        // Full pause, stop, restart and resume of the newest activity.
        ms_open.get(ms_open.size() - 1).pause().stop().restart().resume();
    }

    /** Destroys the activities that finished (all of them with everything set), as Android would. */
    public static void settle(boolean everything) {
        // Iterates a copy, since ms_open shrinks inside the loop.
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(ms_open)) {
            if (everything || controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                ms_open.remove(controller);
            }
        }
    }
}
