/*
 * Tests the starts of RegisterApplication through the "register_shared" preferences and the device
 * reports the test server records. Each start goes through start(), which builds the instance,
 * runs the services queued on the push host and returns the user id. The preferences outlive
 * AppState.reset(), so a later start sees what an earlier one stored.
 */
package cyvedex.adam.server;

import android.content.SharedPreferences;

import com.google.android.gcm.GcmHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import support.Accounts;
import support.AppState;
import support.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** RegisterApplication's three starts: register through the push client, finish with a stored reg id, or load the user. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The application's registration preferences; they hold the user id under app_id_name and the
     * last recorded currentVersionCode.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("register_shared", 0);
    }

    /**
     * Counts the server's device reports made for one user id, so a test can check that a device
     * is reported exactly once.
     */
    private static int reportsFrom(String userId) {
        int n = 0;
        for (Map<String, String> report : AppState.SERVER.deviceReports)
            if (userId.equals(report.get("userId")))
                n++;
        return n;
    }

    private static String start() throws Exception {
        RegisterApplication.getInstance(RuntimeEnvironment.getApplication());
        GcmHost.runStartedServices();
        return RegisterApplication.getUserId();
    }

    @Test
    public void theFirstStartRegistersThroughThePushClientAndReportsTheDeviceOnce() throws Exception {
        String first = start();
        assertFalse(first.isEmpty());
        // The new user id is stored under app_id_name.
        assertEquals(first, prefs.getString("app_id_name", ""));
        AppState.idleUntil(() -> reportsFrom(first) == 1);
        // The first start also records currentVersionCode as 1.
        AppState.idleUntil(() -> prefs.getInt("currentVersionCode", 0) == 1);

        // a stored reg id without a user id finishes the registration without the push client
        prefs.edit().remove("app_id_name").commit();
        AppState.reset();
        // The stored reg id is still present, so this start gets a new user id without going
        // through the push client.
        String second = start();
        assertNotEquals(first, second);
        assertEquals(second, prefs.getString("app_id_name", ""));
        // Allows half a second for any device report to arrive before checking that none was sent
        // for the second id.
        long until = System.currentTimeMillis() + 500;
        AppState.idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(0, reportsFrom(second));
    }

    @Test
    public void laterStartsUseTheStoredUserAndReadItsLikeCount() throws Exception {
        String me = start();
        // the first start's own requests answer first, the like count among them
        AppState.idleUntil(() -> reportsFrom(me) == 1);
        long settled = System.currentTimeMillis() + 500;
        AppState.idleUntil(() -> System.currentTimeMillis() > settled);
        // Another user likes a comment of this user on the server, so the next start should read a
        // like count of 1.
        String ann = Accounts.otherUser("200", "Ann Lee");
        String comment = Pages.comment("http://example.com/liked", me, "like me", null);
        Accounts.call("likes/comments", "commentId=" + comment + "&likeState=like&userId=" + ann,
                "application/x-www-form-urlencoded");

        AppState.reset();
        // The reset keeps the preferences, so this start reuses the stored user id.
        assertEquals(me, start());
        AppState.idleUntil(() -> RegisterApplication.getUser().likeCount == 1);
    }
}
