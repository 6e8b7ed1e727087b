/*
 * Checks friend refresh and messaging through GemsJNI, with Gems launched in setUp. setFriends
 * builds the list that People serves, and sets the last User flag on every friend whose index is
 * divisible by 3. The first test shows that those flagged friends land in app_friends_info (40 of
 * 120) and the rest in friends_info (80). The second checks the order in which invites and
 * messages reach Mobage's Service.
 */
package platforms.dena.mobage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobage.android.Mobage;
import com.mobage.android.social.User;
import com.mobage.android.social.common.People;
import com.mobage.android.social.common.Service;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import platforms.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.launchGems();
    }

    /**
     * Friend i gets id "f"+i and nickname "Friend"+i; i % 3 == 0 sets the flag, so 120 friends
     * give 40 flagged ones and 60 give 20.
     */
    private static void setFriends(int count) {
        User[] friends = new User[count];
        for (int i = 0; i < count; i++) {
            friends[i] = new User("f" + i, "Friend" + i, "", 1, i % 3 == 0);
        }
        People.setFriends(friends);
    }

    @Test
    public void aRefreshReadsEveryPageIntoTheFriendsJson() throws Exception {
        setFriends(120);
        // Clear the friend init flag so the refresh below has to set it again.
        ReflectionHelpers.setField(MobageData.getInstance(), "m_initFriends", false);
        GemsJNI.mobageRefreshFriends();
        // Two main-looper tasks are not enough to finish the paged read, so the init flag is still
        // false; idle() then runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(MobageData.getInstance().isInitFriends());
        AppHarness.idle();
        assertTrue(MobageData.getInstance().isInitialize());
        JSONObject json = new JSONObject(GemsJNI.mobageGetFriends());
        assertEquals(40, json.getJSONArray("app_friends_info").length());
        assertEquals(80, json.getJSONArray("friends_info").length());
        // Nickname lookup answers only for flagged friends: f3 (3 % 3 == 0) is found, f4 is not.
        assertEquals("Friend3", MobageData.getInstance().getFriendNickname("f3"));
        assertNull(MobageData.getInstance().getFriendNickname("f4"));

        setFriends(60);
        GemsJNI.mobageRefreshFriends();
        AppHarness.idle();
        assertEquals(60, MobageData.getInstance().getWholeFriendCount());

        // With a service error set, the refresh fails and the earlier count of 60 must survive
        // instead of dropping to 3.
        Mobage.setServiceError(new com.mobage.android.Error(500, "down"));
        setFriends(3);
        GemsJNI.mobageRefreshFriends();
        AppHarness.idle();
        assertEquals(60, MobageData.getInstance().getWholeFriendCount());
    }

    @Test
    public void invitesAndMessagesReachMobage() {
        GemsJNI.mobageInvite("f1", "join us");
        GemsJNI.sendMessage("f2", "hello");
        AppHarness.idle();
        // The platform message is URL-decoded, and each {name} is replaced by the nickname, so
        // both the encoded and the plain placeholder become Alice.
        Platform.getInstance().sendPlatformMessage("f3", "Hi%20%7Bname%7D%2C%20{name}%21");
        assertArrayEquals(new String[] { "invite", "f1", "join us" }, Service.ms_sent.get(0));
        assertArrayEquals(new String[] { "message", "f2", "hello" }, Service.ms_sent.get(1));
        assertArrayEquals(new String[] { "message", "f3", "Hi Alice, Alice!" }, Service.ms_sent.get(2));
    }
}
