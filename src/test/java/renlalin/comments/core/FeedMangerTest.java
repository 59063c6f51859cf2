/*
 * Tests FeedManger's trending feed of recent comments. setUp stores 55 comments by one user on a
 * single page and signs in as that user. The first load brings 50, newest first. next(20) brings
 * the remaining 5, and a further next adds nothing and calls no listener. The feed is also written
 * to trending.obj in the external files directory, and after a reset with a blank user id it is
 * read back whole.
 */
package renlalin.comments.core;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import cyvedex.adam.server.RegisterApplication;
import support.Accounts;
import support.AppState;
import support.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedMangerTest {
    /**
     * A one-element array, so the anonymous listener can count onUpdateTrending calls.
     */
    private final int[] updates = {0};

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        String ann = Accounts.otherUser("200", "Ann Lee");
        // Comments 0 to 54 are created in order, so "comment 54" is the newest.
        for (int i = 0; i < 55; i++)
            Pages.comment("http://example.com/feed", ann, "comment " + i, null);
        RegisterApplication.getInstance(RuntimeEnvironment.getApplication()).onRegisterFacebookServer(ann);
    }

    private FeedManger listened(FeedManger feed) {
        feed.addOnUpdateListener(new FeedManger.OnUpdateTrendingListener() {
            @Override
            public void onUpdateTrending(ArrayList<CommentModel> list, boolean change) {
                updates[0]++;
            }

            @Override
            public void onBefore(int diff) {
            }

            @Override
            public void onImagesUpdates(String url, android.graphics.Bitmap bitmap, boolean change) {
            }
        });
        return feed;
    }

    @Test
    public void theFeedLoadsTheFiftyNewestPagesOnAndIsKeptForTheNextStart() throws Exception {
        FeedManger feed = listened(FeedManger.getInstance(RuntimeEnvironment.getApplication()));
        // The first page holds 50 items, with the newest first.
        AppState.idleUntil(() -> feed.getTrending().size() == 50);
        assertEquals("comment 54", feed.getTrending().get(0).getCommentContent());

        // Only 5 comments remain, so the list reaches 55 with the oldest last.
        feed.next(20);
        AppState.idleUntil(() -> feed.getTrending().size() == 55);
        assertEquals("comment 0", feed.getTrending().get(54).getCommentContent());
        int told = updates[0];
        feed.next(20);
        // Allows a second for the server's empty answer to arrive before checking that nothing
        // changed.
        long answered = System.currentTimeMillis() + 1000;
        AppState.idleUntil(() -> System.currentTimeMillis() > answered);
        // a page past the end adds nothing and tells nobody
        assertEquals(told, updates[0]);
        assertEquals(55, feed.getTrending().size());

        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "trending.obj").exists());
        AppState.reset();
        RegisterApplication.getUser().userId = "";
        // A fresh load gives 50 items, so seeing 55 again shows that the list was read from
        // trending.obj.
        FeedManger again = FeedManger.getInstance(RuntimeEnvironment.getApplication());
        AppState.idleUntil(() -> again.getTrending().size() == 55);
        assertEquals("comment 54", again.getTrending().get(0).getCommentContent());
    }
}
