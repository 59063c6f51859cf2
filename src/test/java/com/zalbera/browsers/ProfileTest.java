package com.zalbera.browsers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
public class ProfileTest {
    /** The server outlives each test: every test has users of its own. */
    private static int tests;
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        tests++;
        // Ids are built from the counter: the first test makes Ann "201" and Bob "301".
        ann = Accounts.otherUser("20" + tests, "Ann Lee");
        bob = Accounts.otherUser("30" + tests, "Bob Katz");
        String comment = Pages.comment("http://example.com/p", ann, "by ann", null);
        // Bob's like is what makes Ann's header show "1 peanuts".
        Accounts.call("likes/comments", "commentId=" + comment + "&likeState=like&userId=" + bob,
                "application/x-www-form-urlencoded");
        Accounts.signIn();
    }

    private static ListView list(ProfileActivity profile) {
        ListView list = (ListView) profile.findViewById(R.id.listView);
        // A fixed 480 by 1200 size lets the header and comment rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        return list;
    }

    @Test
    public void anAuthorsProfileShowsNameLikesAndCommentsAndFollowsAndUnfollows() throws Exception {
        CommentModel author = new CommentModel();
        author.setUserId(ann);
        author.setMemberName("Ann Lee");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("commentModel", author)).setup().get();
        // Two rows: the profile header and Ann's one comment.
        AppState.idleUntil(() -> list(profile).getAdapter().getCount() == 2);
        ListView list = list(profile);
        // The header is child 0 of the laid-out list.
        View header = list.getChildAt(0);
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.textName)).getText().toString());
        assertEquals("1 peanuts", ((TextView) header.findViewById(R.id.peanutsCount)).getText().toString());
        assertEquals("by ann", ((CommentModel) list.getAdapter().getItem(1)).getCommentContent());
        // a row reused for an author whose picture is not cached shows no picture
        CommentModel byAnn = (CommentModel) list.getAdapter().getItem(1), unpictured = new CommentModel();
        // A 1 by 1 bitmap is cached for Ann, her row is built, and then the same view is bound to
        // a model with no picture, so its image must be cleared, not left as Ann's.
        renlalin.comments.core.CommentListAdapter.persons.put(byAnn.getFacebookId(),
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        renlalin.comments.core.CommentsProfileAdapter rows = new renlalin.comments.core.CommentsProfileAdapter(profile,
                new java.util.ArrayList<>(java.util.Arrays.asList(byAnn, unpictured)));
        View reused = rows.getView(0, null, list);
        rows.getView(1, reused, list);
        assertEquals(null, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                reused.findViewById(R.id.personCommentImage)).getDrawable()).getBitmap());

        // The comment row opens its page in the browser through "splash url".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("http://example.com/p", shadowOf(profile).getNextStartedActivity().getStringExtra("splash url"));

        View follow = header.findViewById(R.id.follow_image);
        // Each press toggles: the first follow reaches the server, and the second removes it
        // again.
        follow.performClick();
        AppState.idleUntil(() -> follows(ann));
        follow.performClick();
        AppState.idleUntil(() -> !follows(ann));
    }

    private static boolean follows(String userId) {
        // Compares ids one by one; an empty following list gives false.
        for (cyvedex.adam.server.User user : RegisterApplication.getUser().following)
            if (userId.equals(user.userId))
                return true;
        return false;
    }

    @Test
    public void theOwnProfileGoesToMyWapps() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("userId", RegisterApplication.getUserId())).setup().get();
        Intent mine = shadowOf(profile).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), mine.getComponent().getClassName());
        assertTrue(mine.hasExtra("show_profile"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void followListsComeFromTheServerAndOpenAProfile() throws Exception {
        String me = RegisterApplication.getUserId();
        // a user who never connected Facebook is followed too
        String plain = new org.json.JSONObject(Accounts.call("users", "regId=plain" + tests, "application/x-www-form-urlencoded")).getString("_id");
        Accounts.call("PUT", "usersfollow/add", "followingId=" + me + "&followedId=" + bob, "application/x-www-form-urlencoded");
        Accounts.call("PUT", "usersfollow/add", "followingId=" + me + "&followedId=" + plain, "application/x-www-form-urlencoded");
        Accounts.call("PUT", "usersfollow/add", "followingId=" + ann + "&followedId=" + me, "application/x-www-form-urlencoded");
        RegisterApplication.getInstance(null).updateFollowers();
        AppState.idleUntil(() -> follows(bob) && follows(plain) && RegisterApplication.getUser().followers.size() == 1);

        FollowActivity following = Robolectric.buildActivity(FollowActivity.class,
                new Intent().putExtra("show_following", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Following", ((TextView) following.findViewById(R.id.titleText)).getText().toString());
        ListView rows = (ListView) following.findViewById(android.R.id.list);
        int last = rows.getAdapter().getCount() - 1;
        View row = rows.getAdapter().getView(last, null, rows);
        // The plain user's row has an empty name; in that case the row before it is used, so the
        // test does not depend on which of the two comes last.
        if (((TextView) row.findViewById(R.id.textName)).getText().length() == 0) // the user without Facebook
            row = rows.getAdapter().getView(--last, null, rows);
        assertEquals("Bob Katz", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        rows.performItemClick(row, last, last);
        Intent open = shadowOf(following).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        // Clicking a follow row opens that user's profile by "userId".
        assertEquals(bob, open.getStringExtra("userId"));

        // With no extra, FollowActivity lists followers: Ann only.
        FollowActivity followers = Robolectric.buildActivity(FollowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView fans = (ListView) followers.findViewById(android.R.id.list);
        assertEquals("Ann Lee", ((TextView) fans.getAdapter().getView(0, null, fans).findViewById(R.id.textName)).getText().toString());
        assertFalse(followers.isFinishing());

        // a profile whose user is unknown, then asked for the user without Facebook
        org.robolectric.android.controller.ActivityController<ProfileActivity> unknown =
                Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("userId", "nobody")).setup();
        // The profile first gets an id nobody has, then a new intent with the plain user's id,
        // whose model must load despite having no Facebook data.
        unknown.newIntent(new Intent().putExtra("userId", plain));
        AppState.idleUntil(() -> unknown.get().profileModel != null);
        assertEquals(plain, unknown.get().profileModel.getUserId());
    }
}
