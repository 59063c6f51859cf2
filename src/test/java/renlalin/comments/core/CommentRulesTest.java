/*
 * Tests how server JSON becomes comment models and how a page vote moves its counts. setUp makes
 * "self42" the signed-in user, so the parser can tell the user's own comments, likes and recipient
 * entries apart. user() and comment() build JSON in the shape the parser reads. ParseCmmentsToList
 * flattens threads into one ordered list, parseCommentModel reads a single comment, and
 * CommentListAdapter shows the models. PageData counts likes and dislikes and remembers the
 * previous vote.
 */
package renlalin.comments.core;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cyvedex.adam.server.RegisterApplication;
import support.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Gives the user the id self42, which the comments below use as their author, liker or
        // recipient.
        RegisterApplication.getInstance(RuntimeEnvironment.getApplication()).onRegisterFacebookServer("self42");
    }

    private static JSONObject user(String id, String name) throws Exception {
        return new JSONObject().put("_id", id).put("facebook", new JSONObject().put("name", name).put("id", "1"));
    }

    /**
     * Builds a comment whose author id is nested under user.id._id next to numOfGivenLikeComments
     * 4, with an empty children array when none is given.
     */
    private static JSONObject comment(String id, String authorId, JSONArray children) throws Exception {
        return new JSONObject().put("_id", id).put("content", "text " + id).put("numOfLikes", 2).put("numOfDislikes", 1)
                .put("created", System.currentTimeMillis())
                .put("user", new JSONObject().put("name", "N" + authorId).put("facebookId", "77")
                        .put("id", new JSONObject().put("_id", authorId).put("numOfGivenLikeComments", 4)))
                .put("children", children == null ? new JSONArray() : children);
    }

    @Test
    public void ownCommentsComeFirstAndRepliesFollowTheirParent() throws Exception {
        // Thread a has reply a1, which has reply a11. Comment m is the user's own, and b stands
        // alone.
        JSONArray page = new JSONArray()
                .put(comment("a", "ann", new JSONArray().put(comment("a1", "bob",
                        new JSONArray().put(comment("a11", "ann", null))))))
                .put(comment("m", "self42", null))
                .put(comment("b", "bob", null));
        ArrayList<CommentModel> list = ParseCmmentsToList.getList(page, "http://p", "p1");
        String order = "";
        // Writes each id, followed by "<parent" for a reply, into one string, so order and
        // parentage are checked in one assertion.
        for (CommentModel c : list)
            order += c.getCommentId() + (c.getParentId() == null ? "" : "<" + c.getParentId()) + " ";
        // The own comment m comes first and b comes before a here. Each reply follows directly
        // after its parent.
        assertEquals("m b a a1<a a11<a1 ", order);
        // Index 3 is the reply a1, which still carries the page URL passed to getList.
        assertEquals("http://p", list.get(3).getCommentURL());
        // Index 0 is m, and its member like count is the author's numOfGivenLikeComments, 4.
        assertEquals(4, list.get(0).getMenmberLikeCount());
    }

    @Test
    public void theUsersOwnRatingAndTheSharedNamesAreReadForAuthorAndRecipientsOnly() throws Exception {
        // Two likes, of which the user's own is the dislike with id l1.
        JSONObject mine = comment("m", "self42", null)
                .put("likes", new JSONArray().put(new JSONObject().put("userId", "bob").put("likeState", "like").put("_id", "l0"))
                        .put(new JSONObject().put("userId", "self42").put("likeState", "dislike").put("_id", "l1")))
                // users whose facebook object has no name are read and not listed
                .put("repliedToUsers", new JSONArray().put(new JSONObject().put("_id", "zed").put("facebook", new JSONObject())))
                .put("sharedToUsers", new JSONArray().put(user("self42", "Me Myself")).put(user("ann", "Ann Lee"))
                        .put(new JSONObject().put("_id", "zed").put("facebook", new JSONObject()))
                        .put(user("cat", "Catherine Zeta-Jones")).put(user("dan", "Daniel Radcliffe"))
                        .put(user("eve", "Eve")));
        CommentModel parsed = ParseCmmentsToList.parseCommentModel(mine, "http://p", "p1");
        // The like whose userId is self42 is picked, which gives l1 and the state "dislike".
        assertEquals("l1", parsed.getLikeId());
        assertEquals("dislike", parsed.getLastLikeState());
        assertEquals(0, parsed.isMemberLike());
        // the user's own name is not listed, and names stop before running together
        assertEquals(", Ann Lee, Catherine Zeta-Jones, Daniel Radcliffe", parsed.getUsers());

        JSONObject others = comment("o", "bob", null).put("sharedToUsers", new JSONArray().put(user("ann", "Ann Lee")));
        CommentModel plain = ParseCmmentsToList.parseCommentModel(others, "http://p", "p1");
        // The user is neither the author nor a recipient of this comment, so no names are read.
        assertNull(plain.getUsers());
        // a row that showed the names, reused for a comment without any, shows none
        CommentListAdapter rows = new CommentListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(java.util.Arrays.asList(parsed, plain)));
        // Row 0 is built for the comment that lists names. It is then reused for the comment
        // without any, and its tv_push_to text must be cleared.
        android.view.View row = rows.getView(0, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        rows.getView(1, row, null);
        assertEquals("", ((android.widget.TextView) row.findViewById(com.zalbera.browsers.R.id.tv_push_to)).getText().toString());
        JSONObject toMe = comment("t", "bob", null).put("sharedToUsers", new JSONArray().put(user("self42", "Me")));
        // Shared to the user alone, by another author: the only name would be the user's own, so
        // getUsers is null.
        assertNull(ParseCmmentsToList.parseCommentModel(toMe, "http://p", "p1").getUsers());
    }

    @Test
    public void aPageVoteMovesTheCountsAndRemembersTheLastState() {
        // A page with 5 likes and 2 dislikes and no vote from the user yet.
        PageData page = new PageData("http://p", 5, 2, PageData.NETRAL);
        // Liking from neutral raises likes to 6 and records the previous state, "none".
        assertTrue(page.setUserLike(PageData.LIKE));
        assertEquals(6, page.getLikes());
        assertEquals("none", page.getLastLikeState());
        // Switching to dislike takes the like back (5) and adds a dislike (3). The last state is
        // "like".
        assertTrue(page.setUserLike(PageData.DISLIKE));
        assertEquals(5, page.getLikes());
        assertEquals(3, page.getDislike());
        assertEquals("like", page.getLastLikeState());
        // Withdrawing the vote takes the dislike back, to 2.
        assertTrue(page.setUserLike(PageData.NETRAL));
        assertEquals(2, page.getDislike());
        // Setting the same state again, or an unknown value such as -5, returns false and changes
        // no count.
        assertFalse(page.setUserLike(PageData.NETRAL));
        assertFalse(page.setUserLike(-5));
        assertEquals(5, page.getLikes());
    }
}
