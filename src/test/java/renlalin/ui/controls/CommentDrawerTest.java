/*
 * Robolectric tests of the comment drawer in the browser, run against a test server that keeps its
 * data across tests. For that reason each test instance takes a new, numbered page. setUp lists
 * one Facebook friend and gives that friend a server account. openDrawerOn signs in, opens and
 * loads the page, waits for the server's page id and opens the SlidingDrawer. The tests then act
 * on the drawer's views and poll the server with AppState.idleUntil until it reflects the action.
 * They cover page votes, threads, recent comments on an empty page, shared comments, replies,
 * comment ratings, image sharing, links and profiles.
 */
package renlalin.ui.controls;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalin.storagmanager.MyWappManager;
import com.zalbera.browsers.AddWaapActivity;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.ProfileActivity;
import com.zalbera.browsers.R;
import com.zalbera.browsers.SlidingDrawer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cyvedex.adam.server.RegisterApplication;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.FeedManger;
import renlalin.comments.core.RecentCommentAdapter;
import support.Accounts;
import support.AppState;
import support.Browser;
import support.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentDrawerTest {
    /** The server outlives each test: every test talks about a page of its own. */
    private static int pages;
    /**
     * JUnit makes a new instance for each test, so incrementing the static counter here gives
     * every test a distinct page.
     */
    private final String PAGE = "http://example.com/story" + ++pages;
    private MainActivity activity;
    private String ann;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // The one listed friend is the one given an account on the next line, so that friend
        // appears in the friend picker.
        System.setProperty("facebook.friends", "200:Ann Lee");
        ann = Accounts.otherUser("200", "Ann Lee");
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.friends");
    }

    /** Signed in, the browser on the page, its load played, the drawer opened. */
    private void openDrawerOn(String url) throws Exception {
        Accounts.signIn();
        activity = Browser.open(url).get();
        Browser.load();
        // Waits for the server's page id, so the page's data is in place before the drawer opens.
        AppState.idleUntil(() -> DataTag.getCurrentPageData().getUrlId() != null);
        Browser.idle();
        ((SlidingDrawer) activity.findViewById(R.id.slider)).open();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListAdapter comments() {
        return ((ListView) activity.findViewById(R.id.comment_layout_list)).getAdapter();
    }

    /**
     * Builds a fresh view for a row from the adapter without a view to reuse, so clicks on it act
     * on that row's model.
     */
    private View row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.comment_layout_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void thePageShowsItsCountsAndTheUsersOwnVote() throws Exception {
        // The other user dislikes and this user likes before the page opens, so both counters read
        // 1 and only the like button is selected.
        Pages.like(PAGE, ann, "dislike");
        Accounts.signIn();
        Pages.like(PAGE, RegisterApplication.getUserId(), "like");
        activity = Browser.open(PAGE).get();
        Browser.load();
        AppState.idleUntil(() -> DataTag.getCurrentPageData().getUrlId() != null);
        ((SlidingDrawer) activity.findViewById(R.id.slider)).open();
        assertEquals("1", text(R.id.tvCounterLike));
        assertEquals("1", text(R.id.tvCounterDislike));
        assertTrue(activity.findViewById(R.id.LikeButtonSlayder).isSelected());
        assertFalse(activity.findViewById(R.id.DisLikeButtonSlayder).isSelected());
    }

    @Test
    public void likingThenDislikingThePageCreatesThenUpdatesTheRating() throws Exception {
        openDrawerOn(PAGE);
        String me = RegisterApplication.getUserId();
        // The counter changes at once, before the server answers, and the like id arrives with the
        // answer.
        activity.findViewById(R.id.LikeButtonSlayder).performClick();
        assertEquals("1", text(R.id.tvCounterLike));
        AppState.idleUntil(() -> DataTag.getCurrentPageData().getLikeId() != null);
        String likeId = DataTag.getCurrentPageData().getLikeId();
        assertEquals("like", Pages.info(PAGE, me).getJSONObject("currentUserLike").getString("likeState"));

        // Switching to dislike updates the same rating on the server: its _id stays the like id.
        activity.findViewById(R.id.DisLikeButtonSlayder).performClick();
        assertEquals("0", text(R.id.tvCounterLike));
        assertEquals("1", text(R.id.tvCounterDislike));
        // The server may not answer yet. The catch returns false, so polling goes on until the
        // dislike count reaches 1.
        AppState.idleUntil(() -> {
            try {
                return Pages.info(PAGE, me).getJSONObject("url").getInt("numOfDislikes") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject mine = Pages.info(PAGE, me).getJSONObject("currentUserLike");
        assertEquals("dislike", mine.getString("likeState"));
        assertEquals(likeId, mine.getString("_id"));
    }

    @Test
    public void thePagesCommentsShowWithRepliesAndAnEmptyPageShowsRecentOnes() throws Exception {
        String first = Pages.comment(PAGE, ann, "first!", null);
        // A reply by the author to the author's own comment, listed right after its parent with
        // that parent's id.
        Pages.comment(PAGE, ann, "replying to myself", first);
        openDrawerOn(PAGE);
        AppState.idleUntil(() -> comments().getCount() == 2);
        CommentModel reply = (CommentModel) comments().getItem(1);
        assertEquals("replying to myself", reply.getCommentContent());
        assertEquals(first, reply.getParentId());

        // the first start's registration loaded the feed of recent comments
        AppState.idleUntil(() -> !FeedManger.getInstance(null).getTrending().isEmpty());
        // Opens a tab on a page with no comments, where the drawer shows recent comments from the
        // feed instead.
        MainActivity.mData.addMorePage("http://example.com/quiet", true, false);
        Browser.load();
        ListView recent = (ListView) activity.findViewById(R.id.recent_comment_layout_list);
        AppState.idleUntil(() -> recent.getAdapter() instanceof RecentCommentAdapter);
        // Counts the tabs first, because clicking a recent comment opens its page in a new tab.
        int tabs = MainActivity.mData.getCount();
        recent.getAdapter().getView(0, null, recent).performClick();
        Browser.idle();
        assertEquals(tabs + 1, MainActivity.mData.getCount());
        assertEquals(((CommentModel) recent.getAdapter().getItem(0)).getCommentURL(), DataTag.getCurrentTab().getWebView().getUrl());
    }

    @Test
    public void aWrittenCommentGoesToThePickedFriendsAppearsAndIsKept() throws Exception {
        openDrawerOn(PAGE);
        // The share button opens a friend picker in a popup window, where position 1 holds the
        // friend's row.
        activity.findViewById(R.id.shareWaap).performClick();
        ListView friends = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewFriends);
        View annRow = friends.getAdapter().getView(1, null, friends);
        assertEquals("Ann Lee", ((TextView) annRow.findViewById(R.id.textView1)).getText().toString());
        ((CheckBox) annRow.findViewById(R.id.checkBox1)).performClick();
        activity.findViewById(R.id.share_facebook).performClick();

        Browser.comment(activity, "what a story");
        AppState.idleUntil(() -> comments().getCount() == 1);
        assertEquals("what a story", ((CommentModel) comments().getItem(0)).getCommentContent());

        // The server stores the friend under sharedToUsers, and MyWappManager keeps the written
        // comment locally.
        JSONObject sent = Pages.comments(PAGE, ann).getJSONObject(0);
        assertEquals(ann, sent.getJSONArray("sharedToUsers").getJSONObject(0).getString("_id"));
        assertEquals("what a story", MyWappManager.getInstance(activity).getModel().get(0).getCommentContent());
        // The friend's row in new_members_for_push gets a time above zero when the comment is
        // pushed.
        android.database.Cursor pushed = activity.openOrCreateDatabase("members", 0, null)
                .rawQuery("SELECT time FROM new_members_for_push WHERE friend_user_id = ?", new String[] {ann});
        pushed.moveToFirst();
        assertTrue(pushed.getLong(0) > 0);
        pushed.close();
    }

    @Test
    public void aReplyGoesToTheParentsThreadAndToItsAuthor() throws Exception {
        String first = Pages.comment(PAGE, ann, "first!", null);
        openDrawerOn(PAGE);
        AppState.idleUntil(() -> comments().getCount() == 1);
        // The reply action starts AddWaapActivity, which is built from that intent to write and
        // send the reply.
        row(0).findViewById(R.id.tvReplyList).performClick();
        Intent replyIntent = shadowOf(activity).getNextStartedActivity();
        AddWaapActivity reply = Robolectric.buildActivity(AddWaapActivity.class, replyIntent).setup().get();
        ((TextView) reply.findViewById(R.id.editSendComment)).setText("agreed");
        reply.findViewById(R.id.send_waap_slayder).performClick();
        // Polls until the parent comment on the server holds one child.
        AppState.idleUntil(() -> {
            try {
                return Pages.comments(PAGE, ann).getJSONObject(0).getJSONArray("children").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject child = Pages.comments(PAGE, ann).getJSONObject(0).getJSONArray("children").getJSONObject(0);
        assertEquals("agreed", child.getString("content"));
        JSONArray shared = child.getJSONArray("sharedToUsers");
        // The reply is shared to the parent's author, and the reply screen finishes.
        assertEquals(ann, shared.getJSONObject(0).getString("_id"));
        assertTrue(reply.isFinishing());
    }

    @Test
    public void ratingACommentCountsSwitchesAndWithdrawsOnTheServer() throws Exception {
        String first = Pages.comment(PAGE, ann, "rate me", null);
        openDrawerOn(PAGE);
        AppState.idleUntil(() -> comments().getCount() == 1);
        View row = row(0);
        TextView plus = row.findViewById(R.id.textPlus), minus = row.findViewById(R.id.textMinus);
        // The plus count rises from 0 to 1 at once, and the server catches up later.
        row.findViewById(R.id.imagePlus).performClick();
        assertEquals("1", plus.getText().toString());
        AppState.idleUntil(() -> likesOn(first, "like") == 1);

        // Minus switches the rating: plus drops to 0, minus rises to 1, and the server moves the
        // count across.
        row.findViewById(R.id.imageMinus).performClick();
        assertEquals("0", plus.getText().toString());
        assertEquals("1", minus.getText().toString());
        AppState.idleUntil(() -> likesOn(first, "dislike") == 1 && likesOn(first, "like") == 0);

        // Minus again withdraws the dislike, taking it to 0 locally and on the server.
        row.findViewById(R.id.imageMinus).performClick();
        assertEquals("0", minus.getText().toString());
        AppState.idleUntil(() -> likesOn(first, "dislike") == 0);
    }

    /**
     * Reads the page's first comment, the only one in these tests, with an empty user id. It
     * returns -1 on any failure, so the polling waits on.
     */
    private int likesOn(String commentId, String state) {
        try {
            JSONObject c = Pages.comments(PAGE, "").getJSONObject(0);
            return c.getInt(state.equals("like") ? "numOfLikes" : "numOfDislikes");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void anOwnCommentIsSharedAsAnImage() throws Exception {
        openDrawerOn(PAGE);
        // An own comment makes the image-share prompt visible.
        Browser.comment(activity, "look at this");
        View prompt = activity.findViewById(R.id.image_popup_share);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the tutorial's hints may show over it: the share dialog is the one with the share button
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.share_image_button) != null)
                dialog.findViewById(R.id.share_image_button).performClick();
        // The share is sent as an image, and the attached stream points to a file that is not
        // empty.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(new java.io.File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aLinkInACommentOpensATabAndTheAuthorsNameItsProfile() throws Exception {
        Pages.comment(PAGE, ann, "see http://example.com/linked", null);
        openDrawerOn(PAGE);
        AppState.idleUntil(() -> comments().getCount() == 1);
        View row = row(0);
        // Lays out the row at 480 px wide, so the content TextView has a Layout to turn a text
        // offset into coordinates.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        TextView content = row.findViewById(R.id.textContent);
        // Aims at the offset of "linked" inside the link: x is its horizontal position plus
        // padding, and y is the middle of its line plus padding.
        int end = content.getText().toString().indexOf("linked");
        int line = content.getLayout().getLineForOffset(end);
        float x = content.getLayout().getPrimaryHorizontal(end) + content.getTotalPaddingLeft();
        float y = (content.getLayout().getLineTop(line) + content.getLayout().getLineBottom(line)) / 2f
                + content.getTotalPaddingTop();
        // A down and an up at the same point form a tap on the link, which opens its URL in the
        // current tab.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Browser.idle();
        assertEquals("http://example.com/linked", DataTag.getCurrentTab().getWebView().getUrl());

        // Tapping the author's name starts ProfileActivity, with the comment model and the
        // author's id as an extra.
        row.findViewById(R.id.textName).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann, ((CommentModel) profile.getSerializableExtra("commentModel")).getUserId());
    }
}
