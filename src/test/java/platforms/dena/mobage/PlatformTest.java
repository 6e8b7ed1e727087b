/*
 * Checks Platform's URL launches, small getters and callbacks, push notifications, the
 * notification setting and MobageData's rules. nextStarted() reads the next Intent recorded by the
 * application shadow and returns null once none is left. For a browser launch it returns the data
 * URI, otherwise the component class name. Each assertion consumes one launch, so calls and checks
 * must stay in matching order.
 */
package platforms.dena.mobage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.RemoteNotification;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;
import com.skeinglobe.vikingwars.utils.GemsConfig;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import platforms.ActivitySplashEntry;
import platforms.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Every activity start is recorded on this application's shadow.
     */
    private final Application m_app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    private String nextStarted() {
        Intent next = shadowOf(m_app).getNextStartedActivity();
        // The data string wins because URL launches carry a URI, while activity launches carry
        // only a component.
        return next == null ? null : next.getDataString() != null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void platformCallsOpenWhatTheyShould() throws Exception {
        Gems gems = AppHarness.launchGems();
        Platform platform = Platform.getInstance();
        platform.openUpdateUri(gems, "com.example");
        // The update URL is the configured base plus market and package_name query arguments.
        assertEquals("http://localhost:18080/update?market=aot&package_name=com.example", nextStarted());
        platform.openReviewUri(gems, "com.example");
        assertEquals("http://play.google.com/store/apps/details?id=com.example", nextStarted());
        // With activity checking on, nothing resolves the review Intent. The call must not throw,
        // and it queues no launch, because the next read sees the official page.
        shadowOf(m_app).checkActivities(true);
        platform.openReviewUri(gems, "com.example");
        shadowOf(m_app).checkActivities(false);
        platform.openOfficialPage(gems);
        assertEquals("http://localhost:18080/official", nextStarted());
        Properties config = ReflectionHelpers.getStaticField(GemsConfig.class, "ms_properties");
        String official = config.getProperty("url.officialPage");
        // A configured https URL is opened exactly as given instead of the default.
        config.setProperty("url.officialPage", "https://localhost/news");
        platform.openOfficialPage(gems);
        // Restored before the assertion, so a failing check cannot leave the shared static config
        // changed.
        config.setProperty("url.officialPage", official);
        assertEquals("https://localhost/news", nextStarted());

        // The event link query carries the signed-in user id 1001.
        assertEquals("?SN=1001", platform.getEventLinkQueryString());
        assertEquals("YOUR_GCM_SENDER_ID", platform.getGCMSenderId());
        Boolean[] told = { null };
        // onGameExit hands its flag to the callback unchanged.
        platform.onGameExit(true, isLogout -> told[0] = isLogout);
        assertTrue(told[0]);
        platform.onOpenNoticeActivity(gems);
        assertSame(gems, ReflectionHelpers.getField(platform, "mCurrentActivity"));
        // With a current activity, moving to login starts the splash entry; once the current
        // activity is null, nothing is started.
        platform.moveToLoginActivity();
        assertEquals(ActivitySplashEntry.class.getName(), nextStarted());
        GemsManager.getInstance().setCurrentActivity(null);
        platform.moveToLoginActivity();
        assertNull(nextStarted());
        // The logout runs on the main thread, so the current user is null only after idle.
        platform.onLogout();
        AppHarness.idle();
        assertNull(Mobage.getCurrentUser());
    }

    private String pushAndRead(String message) {
        // The push arrives as an Intent with its text in the "message" extra, and the text of the
        // first posted notification is read back.
        RemoteNotification.receive(m_app, new Intent().putExtra("message", message));
        NotificationManager manager = m_app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushesShowAStatusBarNotification() throws Exception {
        // One push arrives with only the splash entry running and one with Gems up, so both app
        // states must post a notification.
        AppHarness.start(ActivitySplashEntry.class, null);
        assertEquals("Raid starts", pushAndRead("Raid starts"));
        AppHarness.settle(true);
        AppHarness.launchGems();
        assertEquals("Raid ends", pushAndRead("Raid ends"));
    }

    @Test
    public void notificationSettingIsSwitchedAndCached() throws Exception {
        AppHarness.signIn();
        // Even with the setting read failing while Gems starts, registration is still reported as
        // on.
        Mobage.setServiceError(new com.mobage.android.Error(503, "down"));
        AppHarness.follow(Gems.class);
        AppHarness.idle();
        Mobage.setServiceError(null);
        assertTrue(GemsJNI.isRegisteredNotification());

        GemsJNI.unRegisterNotification();
        AppHarness.idle();
        assertFalse(GemsJNI.isRegisteredNotification());
        GemsJNI.registerNotification();
        AppHarness.idle();
        assertTrue(GemsJNI.isRegisteredNotification());
        assertTrue(RemoteNotification.isEnabled());

        // A stored setting of false is applied on the next Gems start.
        MobageData.getInstance().setMobageNotificationSetting(false);
        AppHarness.settle(true);
        AppHarness.start(Gems.class, null);
        AppHarness.idle();
        assertFalse(GemsJNI.isRegisteredNotification());
    }

    @Test
    public void mobageDataKeepsItsRules() throws Exception {
        MobageData data = MobageData.getInstance();
        // checkFirstLogin is true once, then false until uninitialize resets it.
        assertTrue(data.checkFirstLogin());
        assertFalse(data.checkFirstLogin());
        data.uninitialize();
        assertTrue(data.checkFirstLogin());

        GemsManager.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).get());
        SharedPreferences pref = m_app.getSharedPreferences(m_app.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putString("encrypt_token", "e").commit();
        // With only encrypt_token present, clearCachedToken keeps it; once access_token exists
        // too, both keys are removed.
        data.clearCachedToken();
        assertTrue(pref.contains("encrypt_token"));
        pref.edit().putString("access_token", "a").commit();
        data.clearCachedToken();
        assertFalse(pref.contains("encrypt_token") || pref.contains("access_token"));

        // A numeric user_id is read back as the string "77", and a missing profile image URL reads
        // as an empty string.
        data.setLocalUser(new JSONObject().put("user_id", 77).put("nickname", "Zed"));
        assertEquals("77", data.getUserId());
        assertEquals("Zed", data.getNickname());
        assertEquals("", data.getProfileImageUrl());
        assertTrue(data.isInitLocalUser());
    }
}
