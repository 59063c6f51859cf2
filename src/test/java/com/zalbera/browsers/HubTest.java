/*
 * Covers NotificationActivity, whose three-page ViewPager holds notifications at 0, the feed of
 * recent comments at 1 and "My wapps" at 2. The data is seeded on the comments server through the
 * Pages and Accounts helpers. setUp creates a second user, Ann, signs in, and keeps both user ids.
 * hub() builds the activity with an optional empty extra that picks its start page, and list()
 * fetches a page's fragment from the pager adapter and sizes its ListView. tearDown advances the
 * main looper five seconds so delayed work runs before the next test.
 */
package com.zalbera.browsers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvedex.mywapp.LastsCommentsFragment;
import com.google.android.gcm.GcmHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cyvedex.adam.server.RegisterApplication;
import renlalin.comments.core.CommentModel;
import support.Accounts;
import support.AppState;
import support.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private static int pages;
    /**
     * JUnit makes a new instance for each test, so the static counter gives each one its own page
     * URL: hub1, hub2 and so on.
     */
    private final String page = "http://example.com/hub" + ++pages;
    private String ann, me;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        ann = Accounts.otherUser("200", "Ann Lee");
        Accounts.signIn();
        me = RegisterApplication.getUserId();
    }

    @After
    public void tearDown() {
        // idleFor moves the main looper's clock forward five seconds and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static NotificationActivity hub(String extra) {
        Intent intent = new Intent();
        // The value is empty; only the key chooses the start page.
        if (extra != null)
            intent.putExtra(extra, "");
        NotificationActivity hub = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // Idling runs posted work, so the pager and its fragments exist when the hub is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    private static ViewPager pager(NotificationActivity hub) {
        return (ViewPager) hub.findViewById(R.id.pager);
    }

    private static ListView list(NotificationActivity hub, int page) {
        // instantiateItem gives the pager's fragment at that position, and its view holds the
        // standard android.R.id.list.
        Fragment fragment = (Fragment) pager(hub).getAdapter().instantiateItem(pager(hub), page);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // An exact 480 by 2000 size leaves room for several rows to be laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theHubOpensOnTheAskedPageAndItsStripAndBarLeadOn() {
        // "show_lasted" opens page 0, "show_profile" page 2, and no extra opens page 1.
        assertEquals(0, pager(hub("show_lasted")).getCurrentItem());
        assertEquals(2, pager(hub("show_profile")).getCurrentItem());
        NotificationActivity hub = hub(null);
        assertEquals(1, pager(hub).getCurrentItem());
        // The strip's first child holds one tab view per page; the third is "My wapps", and
        // clicking it moves the pager to 2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.sliding_tab1)).getChildAt(0);
        assertEquals("My wapps", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager(hub).getCurrentItem());

        // A search typed into the hub's own bar is passed on in the "splash search" extra of the
        // started intent.
        support.Browser.enter(support.Browser.urlBar(hub, "menu"), "kittens");
        assertEquals("kittens", shadowOf(hub).getNextStartedActivity().getStringExtra("splash search"));

        // The menu is inflated by hand and its items go straight to onMenuItemClick, so it never
        // has to be shown.
        android.support.v7.widget.PopupMenu menu = new android.support.v7.widget.PopupMenu(hub, strip);
        menu.inflate(R.menu.menu_notifcations);
        hub.onMenuItemClick(menu.getMenu().findItem(R.id.menu_new_tab));
        assertEquals("http://google.co.il", shadowOf(hub).getNextStartedActivity().getStringExtra("splash url"));
        hub.onMenuItemClick(menu.getMenu().findItem(R.id.menu_history));
        // History is started for a result, so it is read from the started-for-result queue.
        assertEquals(HistoryActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        hub.onMenuItemClick(menu.getMenu().findItem(R.id.menu_home));
        assertTrue(shadowOf(hub).getNextStartedActivity().hasExtra("main_activity"));
    }

    @Test
    public void notificationsListPushesKeptHereThenTheServersAndOpenTheirPage() throws Exception {
        // Ann's reply to my comment makes one server notification, and the push adds one kept on
        // the device, so two rows are expected.
        String mine = Pages.comment(page, me, "my words", null);
        Pages.comment(page, ann, "I disagree", mine);
        // The push carries its message, the page in "url_com" and the sender as a JSON user
        // object.
        GcmHost.push(new Intent().putExtra("message", "Ann pushed").putExtra("url_com", page)
                .putExtra("user", "{\"facebook\":{\"name\":\"Ann Lee\",\"id\":\"200\"}}"));

        NotificationActivity hub = hub("show_lasted");
        AppState.idleUntil(() -> list(hub, 0).getAdapter().getCount() == 2);
        ListView list = list(hub, 0);
        // the server's notifications are listed first, then the pushes kept on the device
        CommentModel fromServer = (CommentModel) list.getAdapter().getItem(0);
        // The server notification's content is the reply text without a name, starting with a
        // space.
        assertEquals(" replied to your comment", fromServer.getCommentContent());
        assertEquals("Ann pushed", ((CommentModel) list.getAdapter().getItem(1)).getCommentContent());

        // A server row opens MainActivity with the page in "keyUrlMessage"; a push row uses
        // "splash url".
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(page, open.getStringExtra("keyUrlMessage"));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(page, shadowOf(hub).getNextStartedActivity().getStringExtra("splash url"));
    }

    @Test
    public void theHotFeedShowsRecentCommentsOpensTheirPageAndFollowsAuthors() throws Exception {
        // Ann writes on two pages; "hot take", written last, is expected on top.
        Pages.comment(page + "/older", ann, "older take", null);
        Pages.comment(page, ann, "hot take", null);
        NotificationActivity hub = hub(null);
        AppState.idleUntil(() -> list(hub, 1).getAdapter().getCount() > 0);
        ListView list = list(hub, 1);
        CommentModel top = (CommentModel) list.getAdapter().getItem(0);
        assertEquals("hot take", top.getCommentContent());

        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(page, open.getStringExtra("splash url"));

        View follow = row(list, 0).findViewById(R.id.follow_image);
        follow.performClick();
        // every row of the author follows along
        assertTrue(((CommentModel) list.getAdapter().getItem(0)).isFollowing());
        // Both rows are Ann's, so one press on the first row's follow control marks both.
        assertTrue(((CommentModel) list.getAdapter().getItem(1)).isFollowing());
        // The follow also reaches the server; the signed-in user's following list fills once that
        // returns.
        AppState.idleUntil(() -> !RegisterApplication.getUser().following.isEmpty());
        assertEquals(ann, RegisterApplication.getUser().following.get(0).userId);
    }

    @Test
    public void myWappsShowsTheHeaderAndOwnCommentsWhichGoToTheirPageOrAreDeleted() throws Exception {
        String mine = Pages.comment(page, me, "mine", null);
        // Ann follows me; updateFollowers reloads the list, so the header count reads "1".
        Accounts.call("PUT", "usersfollow/add", "followingId=" + ann + "&followedId=" + me, "application/x-www-form-urlencoded");
        RegisterApplication.getInstance(null).updateFollowers();
        AppState.idleUntil(() -> RegisterApplication.getUser().followers.size() == 1);
        NotificationActivity hub = hub("show_profile");
        // Two rows: the profile header and my one comment.
        AppState.idleUntil(() -> list(hub, 2).getAdapter().getCount() == 2);
        ListView list = list(hub, 2);
        View header = list.getChildAt(0);
        assertEquals("1", ((TextView) header.findViewById(R.id.textFollowersCount)).getText().toString());

        View row = row(list, 1);
        // The row is clicked before its go-to-page and delete controls are used.
        list.performItemClick(row, 1, 1);
        row.findViewById(R.id.gourl_tv).performClick();
        assertEquals(page, shadowOf(hub).getNextStartedActivity().getStringExtra("splash url"));
        // Delete drops the row at once; the server copy is checked by the wait below.
        row.findViewById(R.id.delete_tv).performClick();
        assertEquals(1, list.getAdapter().getCount());
        AppState.idleUntil(() -> {
            try {
                return Pages.comments(page, me).length() == 0;
            } catch (Exception e) {
                // An error while asking the server counts as not yet deleted, so idleUntil keeps
                // waiting.
                return false;
            }
        });
        header.findViewById(R.id.linearFollowers).performClick();
        Intent followers = shadowOf(hub).getNextStartedActivity();
        assertEquals(FollowActivity.class.getName(), followers.getComponent().getClassName());
        // The followers area opens FollowActivity with show_followers set to true.
        assertTrue(followers.getBooleanExtra("show_followers", false));

        // a comment written in the browser afterwards is listed when My wapps opens again
        MainActivity browser = support.Browser.open(page + "/later").get();
        support.Browser.load();
        // Commenting needs the page's urlId, so the test waits for it before opening the slider.
        AppState.idleUntil(() -> DataTag.getCurrentPageData().getUrlId() != null);
        ((SlidingDrawer) browser.findViewById(R.id.slider)).open();
        support.Browser.comment(browser, "written later");
        // The test waits until the comment reaches MyWappManager, then reopens My wapps.
        AppState.idleUntil(() -> !com.renlalin.storagmanager.MyWappManager.getInstance(browser).getModel().isEmpty());
        NotificationActivity again = hub("show_profile");
        // The earlier comment is gone, so two rows again means the header and the new comment.
        AppState.idleUntil(() -> list(again, 2).getAdapter().getCount() == 2);
    }
}
