/*
 * Tests the sign-in path through Facebook and the friend list it syncs. The account is described
 * through system properties: an id, a first and last name, and the friends as comma-separated
 * id:name pairs. Only friends who also hold an account on the app's server, made with
 * Accounts.otherUser, are stored through FriendsForPushManager. One test connects directly. The
 * other starts from the browser's comment prompt, which leads to RegisterActvity and connects
 * there while the browser is stopped.
 */
package cyvedex.adam.server;

import com.renlalin.storagmanager.FriendsForPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cyvedex.sociel.manager.FacebookFriends;
import support.AppState;
import support.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        System.setProperty("facebook.id", "100");
        System.setProperty("facebook.first_name", "Dana");
        System.setProperty("facebook.last_name", "Levi");
        // Two friends, of whom only id 200 is given an app account in each test, so exactly one
        // stored friend is expected after a sync.
        System.setProperty("facebook.friends", "200:Ann Lee,300:Not On App");
    }

    @After
    public void tearDown() {
        // Only the friends property is changed inside a test, so only it is cleared; setUp sets
        // the others again before every test.
        System.clearProperty("facebook.friends");
    }

    @Test
    public void connectingRegistersTheFacebookUserAndSyncsFriendsWhoUseTheApp() throws Exception {
        // Registers the other user on the server under Facebook id 200 and returns that user's
        // server id.
        String ann = Accounts.otherUser("200", "Ann Lee");
        Accounts.signIn();
        String userId = RegisterApplication.getUserId();
        assertEquals("Dana", RegisterApplication.getUser().name);
        assertEquals("100", RegisterApplication.getFacebookUserId());
        assertTrue(RegisterApplication.isFacebookRegisteration());
        // the server's answer is now the app's user id
        assertEquals(userId, new org.json.JSONObject(Accounts.call("users/facebook/login",
                "{\"id\":\"100\",\"name\":\"x\"}", "application/json")).getString("_id"));

        // Friend 300 has no account, so the list holds only the one friend.
        ArrayList<FacebookFriends> friends = FriendsForPushManager.getFriends(RuntimeEnvironment.getApplication());
        assertEquals(1, friends.size());
        assertEquals(ann, friends.get(0).getUserId());
        assertNotEquals(ann, userId);

        // Ann leaves the friend list: the next sync deletes her row; a friend added alone is stored
        System.setProperty("facebook.friends", "300:Not On App");
        FriendsForPushManager.updateFriendsList(RuntimeEnvironment.getApplication());
        // The sync runs in the background, so the test idles until the flag for a finished friend
        // update is set.
        AppState.idleUntil(RegisterApplication::isFacebookFriendsUpdate);
        // When no friend row is left, getFriends returns null rather than an empty list.
        assertNull(FriendsForPushManager.getFriends(RuntimeEnvironment.getApplication()));
        // addFriend reports true once the row is stored, and the new row is then the first one
        // read back.
        assertTrue(FriendsForPushManager.addFriend(RuntimeEnvironment.getApplication(), "Bob", "u9"));
        assertEquals("u9", FriendsForPushManager.getFriends(RuntimeEnvironment.getApplication()).get(0).getUserId());
    }

    @Test
    public void aUserWhoIsNotConnectedIsAskedToConnectBeforeCommenting() throws Exception {
        String ann = Accounts.otherUser("200", "Ann Lee");
        org.robolectric.android.controller.ActivityController<com.zalbera.browsers.MainActivity> opened =
                support.Browser.open("http://example.com");
        com.zalbera.browsers.MainActivity browser = opened.get();
        // The user is not connected, so commenting shows the LoginFragmentSecond dialog tagged
        // "face".
        support.Browser.comment(browser, "hi");
        support.Browser.idle();
        com.zalbera.browsers.LoginFragmentSecond ask = (com.zalbera.browsers.LoginFragmentSecond)
                browser.getSupportFragmentManager().findFragmentByTag("face");
        ((android.app.AlertDialog) ask.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        support.Browser.idle();
        // The positive button leads to RegisterActvity, with a main_activity extra that marks
        // where the user came from.
        android.content.Intent home = org.robolectric.Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(com.user.manager.RegisterActvity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("main_activity"));

        // connecting there, with the browser stopped behind it, syncs and stores the friend once
        opened.pause().stop();
        org.robolectric.Robolectric.buildActivity(com.user.manager.RegisterActvity.class, home).setup().get()
                .findViewById(com.zalbera.browsers.R.id.connect_facebook).performClick();
        long settled = System.currentTimeMillis() + 2000; // time for a second sync, had one started
        // Waits both for the update flag and past the deadline, so that a second sync, if any,
        // would have added a duplicate before the count is checked.
        AppState.idleUntil(() -> RegisterApplication.isFacebookFriendsUpdate() && System.currentTimeMillis() > settled);
        ArrayList<FacebookFriends> friends = FriendsForPushManager.getFriends(RuntimeEnvironment.getApplication());
        assertEquals(1, friends.size());
        assertEquals(ann, friends.get(0).getUserId());
        // The browser's own RegisterFacebook sits in a private field, so reflection reads it. Its
        // isCallback staying false shows that the connection was handled in RegisterActvity, not
        // by the stopped browser.
        java.lang.reflect.Field browserFacebook = browser.getClass().getDeclaredField("registerFacebook");
        browserFacebook.setAccessible(true);
        assertFalse(((RegisterFacebook) browserFacebook.get(browser)).isCallback);
    }
}
