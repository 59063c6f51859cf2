/*
 * Drives the push path end to end: GcmHost.push broadcasts a GCM message and runs the intent
 * service it starts. Posted notifications are read back from Robolectric's NotificationManager
 * shadow by message id. The tests cover a single notification and its tap intent, the summary
 * shown for two unread messages, hidden messages, and the mute preference. They also check how
 * GcmIntentService.getIntentFromJson turns a message's JSON into an Intent.
 */
package com.user.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.google.android.gcm.GcmHost;
import com.renlalin.storagmanager.NotificationSqlManager;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.NotificationActivity;
import com.zalbera.browsers.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String PAGE = "http://example.com/pushed";
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the extras of one push: mid is the id the notification is posted under, user carries
     * the sender's Facebook name as nested JSON, and intent names the activity to open with its
     * extras.
     */
    private static Intent message(String mid, String text) throws Exception {
        return new Intent().putExtra("mid", mid).putExtra("message", text).putExtra("url_com", PAGE)
                .putExtra("user", "{\"facebook\":{\"name\":\"Ann Lee\",\"id\":\"200\"}}")
                .putExtra("intent", new JSONObject().put("class", MainActivity.class.getName())
                        .put("extra", new JSONObject().put("keyUrlMessage", PAGE)).toString());
    }

    private Intent tapIntent(Notification notification) {
        // The intent saved in the notification's PendingIntent, that is, what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushShowsTheSenderAndMessageAndATapOpensItsPage() throws Exception {
        GcmHost.push(message("7", "Ann replied"));
        // The first message is expected under id 7, titled with the sender's Facebook name and
        // showing the message as text; a tap should open MainActivity on the page with FROM_PUSH
        // set.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Ann Lee", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann replied", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapIntent(shown);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PAGE, tap.getStringExtra("keyUrlMessage"));
        assertEquals(Uri.parse(PAGE), tap.getData());
        assertTrue(tap.getBooleanExtra("FROM_PUSH", false));
        // The message is also expected to be stored by NotificationSqlManager.
        assertEquals("Ann replied", NotificationSqlManager.getInstance(app).getModel().get(0).getCommentContent());

        // With two unread, the second post is expected to be a summary with count text and number
        // 2, and a tap should open NotificationActivity with show_lasted instead of a page.
        GcmHost.push(message("8", "Ann again"));
        Notification summary = shadowOf(notifications).getNotification(8);
        assertEquals("You Have 2 New Notifications", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, summary.number);
        assertEquals(NotificationActivity.class.getName(), tapIntent(summary).getComponent().getClassName());
        assertTrue(tapIntent(summary).hasExtra("show_lasted"));

        // opening the hub from the push clears the count
        Robolectric.buildActivity(NotificationActivity.class, tapIntent(summary)).create();
        // The default of -1 makes a missing key fail, so the count must actually be stored as 0.
        assertEquals(0, app.getSharedPreferences("Notifications", 0).getInt("count", -1));
    }

    @Test
    public void hiddenPushesShowNothing() throws Exception {
        // A hidden message is expected to post nothing and leave the count alone; a default of 0
        // also passes if the key was never written.
        GcmHost.push(message("9", "quiet").putExtra("type", "hidden"));
        assertNull(shadowOf(notifications).getNotification(9));
        assertEquals(0, app.getSharedPreferences("Notifications", 0).getInt("count", 0));
    }

    @Test
    public void theMuteSettingSilencesSoundAndVibration() throws Exception {
        // setup() runs the preference screen through its lifecycle so the mute checkbox exists to
        // be found.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference mute = (CheckBoxPreference) settings.findPreference("mute notification");
        assertNotNull(mute);
        // Reading with a default of true passes only if false is actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mute notification", true));

        GcmHost.push(message("10", "loud"));
        Notification loud = shadowOf(notifications).getNotification(10);
        assertNotNull(loud.vibrate);
        // The sound is expected to be a raw resource of this app addressed by its generated id.
        assertEquals("android.resource://" + app.getPackageName() + "/2131165184", loud.sound.toString());

        // Checking the box writes the preference, so the next notification is expected to carry
        // neither vibration nor sound.
        mute.setChecked(true);
        GcmHost.push(message("11", "quiet"));
        Notification quiet = shadowOf(notifications).getNotification(11);
        assertNull(quiet.vibrate);
        assertNull(quiet.sound);
    }

    @Test
    public void theTapIntentIsBuiltFromTheMessagesJson() throws Exception {
        // The JSON's class names the component, the url extra becomes the intent's data, and
        // strings, booleans and non-zero ints become extras; an int of zero is expected to be left
        // out, and the action is ACTION_VIEW.
        Intent intent = GcmIntentService.getIntentFromJson(app, new JSONObject()
                .put("class", MainActivity.class.getName())
                .put("extra", new JSONObject().put("url", PAGE).put("name", "x").put("flag", true).put("n", 3).put("zero", 0)));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(PAGE), intent.getData());
        assertEquals("x", intent.getStringExtra("name"));
        assertTrue(intent.getBooleanExtra("flag", false));
        assertEquals(3, intent.getIntExtra("n", 0));
        assertFalse(intent.hasExtra("zero"));

        // A class name that does not resolve is expected to give an intent with no component.
        Intent plain = GcmIntentService.getIntentFromJson(app, new JSONObject().put("class", "no.such.Screen").put("action", "go"));
        assertNull(plain.getComponent());
    }
}
