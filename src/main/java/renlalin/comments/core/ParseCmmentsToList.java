/*
 * Turns server JSON arrays of comments into flat lists of CommentModel. getList puts the current
 * user's top-level comments first, and addReplyToList places each comment's replies, which
 * parseCommentModel gathers recursively from "children", right after it. getHotList builds a feed
 * list through parseHotCommentModelNewFeed, which takes follow and vote state from flags on each
 * item. Parse errors are printed and swallowed, so a missing field leaves a partly filled model
 * instead of ending the list. StringAgo renders creation times relative to now.
 */
package renlalin.comments.core;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.User;

public class ParseCmmentsToList {

	/**
	 * Incremented by each hot-comment parse and shared across calls; nothing in this class resets
	 * it.
	 */
	static int counter = 0;
	/**
	 * Used by StringAgo for dates more than a week old, in day/month/year order.
	 */
	static DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	/*
	 * get the commentList order the comment according userId's
	 */
	@SuppressLint("NewApi")
	public static ArrayList<CommentModel> getList(JSONArray ja, String url,
			String urlId) {
		ArrayList<JSONObject> SortedList = new ArrayList<JSONObject>();
		// Entries that are not JSON objects are skipped after printing a stack trace.
		for (int i = 0; i < ja.length(); i++)
			try {
				SortedList.add(ja.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// The comparator ranks the current user's comments after all others and returns 0 for
		// every other pair, including pairs where a user or id object is missing. Because
		// Collections.sort is stable, the other comments keep their order. Example: [A(other),
		// B(mine), C(other)] sorts to [A, C, B].
		Collections.sort(SortedList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				try {
					JSONObject idObj1 = lhs.optJSONObject("user")
							.optJSONObject("id");
					JSONObject idObj2 = rhs.optJSONObject("user")
							.optJSONObject("id");

					if (idObj1.getString("_id").equals(
							RegisterApplication.getUserId())
							&& !idObj2.getString("_id").equals(
									RegisterApplication.getUserId()))
						return 1;
					else if (!idObj1.getString("_id").equals(
							RegisterApplication.getUserId())
							&& idObj2.getString("_id").equals(
									RegisterApplication.getUserId()))
						return -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		});

		ArrayList<CommentModel> list = new ArrayList<CommentModel>();
		CommentModel comment;
		try {
			// Walking backwards puts the current user's comments first and reverses the rest; [A,
			// C, B] becomes B, C, A.
			for (int i = SortedList.size() - 1; i >= 0; i--) {
				comment = parseCommentModel(SortedList.get(i), url, urlId);
				list.add(comment);
				// Replies are added immediately after their parent, before the next top-level
				// comment.
				addReplyToList(comment, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static ArrayList<CommentModel> getHotList(JSONArray ja) {

		ArrayList<CommentModel> list = new ArrayList<CommentModel>();
		CommentModel comment;

		try {
			// An entry that is not a JSON object ends the loop, but the items already parsed are
			// kept.
			for (int i = 0; i < ja.length(); i++) {
				comment = parseHotCommentModelNewFeed(ja.getJSONObject(i));
				list.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	private static CommentModel parseHotCommentModel(JSONObject obj) {
		counter++;

		CommentModel comment = new CommentModel();

		try {
			JSONObject urlObj = obj.optJSONObject("urlId");
			comment.setUrlId(urlObj.optString("_id"));
			comment.setCommentURL(urlObj.optString("url"));
			comment.setCommentImage(urlObj.optString("image"));
			comment.setCommentTitle(urlObj.optString("title"));
			comment.setDescription(urlObj.optString("description"));
		} catch (Exception a) {
			System.err.println(a);
		}

		try {
			comment.setCommentContent(obj.getString("content"));
			comment.setCommentLike(obj.getInt("numOfLikes"));
			comment.setCommentUnLike(obj.getInt("numOfDislikes"));
			comment.setCommentId(obj.getString("_id"));

			JSONObject userObj = obj.getJSONObject("user");
			comment.setMemberName(userObj.optString("name"));
			comment.setFacebookId(tryParse(userObj.optString("facebookId")));
			comment.setUserId(userObj.getString("id"));

			comment.setMenmberLikeCount(userObj.optInt("numOfGivenLikeComments"));

			Date d = new Date(obj.getLong("created"));
			comment.setCommentDate(StringAgo(d));

			for (User user : RegisterApplication.getUser().following)
				if (comment.getUserId().equals(user.userId)) {
					comment.setFollowing(true);
					break;
				}

			JSONArray likes = obj.optJSONArray("likes");
			if (likes != null && likes.length() > 0)
				for (int i = 0; i < likes.length(); i++) {
					JSONObject like = (JSONObject) likes.get(i);
					if (like.getString("userId").equals(
							RegisterApplication.getUserId())) {
						String state = like.optString("likeState");
						comment.setLikeId(like.getString("_id"));
						comment.setLastLikeState(state);
						if (!state.equals("none"))
							comment.setMemberLike(state.equals("like") ? 1 : 0);
					}
				}
		} catch (Exception a) {
			System.out.println(a);
		}
		return comment;
	}

	/**
	 * The URL fields have their own try block, so a missing "urlId" object does not stop the rest
	 * of the parse. In the second block the first missing required field (content, numOfLikes,
	 * numOfDislikes, _id, user or created) skips every field after it.
	 */
	private static CommentModel parseHotCommentModelNewFeed(JSONObject obj) {
		counter++;

		CommentModel comment = new CommentModel();

		try {
			JSONObject urlObj = obj.optJSONObject("urlId");
			comment.setUrlId(urlObj.optString("_id"));
			comment.setCommentURL(urlObj.optString("url"));
			comment.setCommentImage(urlObj.optString("image"));
			comment.setCommentTitle(urlObj.optString("title"));
			comment.setDescription(urlObj.optString("description"));
		} catch (Exception a) {
			System.err.println(a);
		}

		try {
			comment.setCommentContent(obj.getString("content"));
			comment.setCommentLike(obj.getInt("numOfLikes"));
			comment.setCommentUnLike(obj.getInt("numOfDislikes"));
			comment.setCommentId(obj.getString("_id"));

			JSONObject userObj = obj.getJSONObject("user");
			comment.setMemberName(userObj.optString("name"));
			comment.setFacebookId(tryParse(userObj.optString("facebookId")));

			// The user id and the given-like count come only from the nested "id" object; without
			// it the user id stays unset.
			JSONObject idObj = userObj.optJSONObject("id");

			if (idObj != null) {
				comment.setMenmberLikeCount(idObj
						.getInt("numOfGivenLikeComments"));
				comment.setUserId(idObj.optString("_id"));
			}
			Date d = new Date(obj.getLong("created"));
			comment.setCommentDate(StringAgo(d));

			comment.setFollowing(obj.optBoolean("isFollowed"));
			// "like" maps to 1 and "dislike" to 0; anything else, including a missing key, maps to
			// -1, the same values as PageData's LIKE, DISLIKE and NETRAL.
			String state = obj.optString("likeState", "none");
			comment.setMemberLike(state.equals("like") ? 1 : state
					.equals("dislike") ? 0 : -1);

		} catch (Exception a) {
			System.out.println(a);
		}
		return comment;
	}

	/**
	 * Depth-first walk that appends each reply and then its own replies, giving each reply the id
	 * of its direct parent. Example: A with replies B (which has reply C) and D gives A, B, C, D,
	 * and C's parent is B.
	 */
	private static void addReplyToList(CommentModel comment,
			ArrayList<CommentModel> list) {
		if (comment.getReplyComments() != null)
			for (CommentModel commentModel : comment.getReplyComments()) {
				commentModel.setParentId(comment.getCommentId());
				list.add(commentModel);

				if (commentModel.getReplyComments() != null)
					addReplyToList(commentModel, list);
			}

	}

	/*
	 * get the commentModel
	 */

	public static CommentModel parseCommentModel(JSONObject obj, String url,
			String urlId) {
		CommentModel comment = new CommentModel();

		try {

			// If the caller gives no url or urlId, both are read from the comment's own "urlId"
			// object, and a failure there is ignored. Otherwise the caller's values are used,
			// which is how replies get their parent's values.
			if (url == null || urlId == null || url.isEmpty()
					|| urlId.isEmpty())
				try {

					JSONObject urlObj = obj.getJSONObject("urlId");
					comment.setUrlId(urlObj.getString("_id"));
					comment.setCommentURL(urlObj.getString("url"));

				} catch (Exception e) {

				}
			else {
				comment.setUrlId(urlId);
				comment.setCommentURL(url);
			}
			comment.setCommentContent(obj.getString("content"));
			comment.setCommentLike(obj.getInt("numOfLikes"));
			comment.setCommentUnLike(obj.getInt("numOfDislikes"));
			comment.setCommentId(obj.getString("_id"));

			JSONObject userObj = obj.getJSONObject("user");
			comment.setMemberName(userObj.getString("name"));
			// getString requires the key to be present; a non-numeric facebookId becomes 0 through
			// tryParse.
			comment.setFacebookId(tryParse(userObj.getString("facebookId")));

			JSONObject idObj = userObj.optJSONObject("id");
			if (idObj != null) {
				comment.setMenmberLikeCount(idObj
						.getInt("numOfGivenLikeComments"));
				comment.setUserId(idObj.optString("_id"));
			}

			Date d = new Date(obj.getLong("created"));
			comment.setCommentDate(StringAgo(d));

			// True when the current user wrote this comment, and set again below when the current
			// user is the one replied to; it decides whether shared users are listed.
			boolean thisUserIdComment = idObj != null
					&& RegisterApplication.getUserId().equals(
							idObj.optString("_id"));

			// if comments is replay for some comment
			JSONArray innerRepArr = obj.optJSONArray("repliedToUsers");
			if (innerRepArr != null && innerRepArr.length() > 0) {
				// Only the first replied-to user is read, and it is set as the reply user only
				// when it has a facebook name.
				JSONObject innerRep = innerRepArr.getJSONObject(0);
				if (innerRep.optString("_id") != null) {
					User user = new User();
					user.userId = innerRep.optString("_id");
					if (innerRep.optJSONObject("facebook") != null
							&& innerRep.optJSONObject("facebook").has("name")) {
						user.name = innerRep.getJSONObject("facebook")
								.getString("name");
						comment.setReplyUser(user);
					}

					if (user.userId.equals(RegisterApplication.getUserId()))
						thisUserIdComment = true;
				}
			}

			// Searches for the current user's vote. A "none" state still stores the like id and
			// the last state but leaves the member-like value as it was.
			JSONArray likes = obj.optJSONArray("likes");
			if (likes != null && likes.length() > 0)
				for (int i = 0; i < likes.length(); i++) {
					JSONObject like = (JSONObject) likes.get(i);

					if (like.getString("userId").equals(
							RegisterApplication.getUserId())) {

						String state = like.optString("likeState");
						comment.setLikeId(like.getString("_id"));
						comment.setLastLikeState(state);
						if (!state.equals("none"))
							comment.setMemberLike(state.equals("like") ? 1
									: state.equals("dislike") ? 0 : -1);
					}
				}

			JSONArray shared = obj.optJSONArray("sharedToUsers");
			// Shared users are added only when thisUserIdComment is true or the current user's id
			// appears anywhere in the array's JSON text, and each one needs a facebook name to be
			// included.
			if (shared != null && shared.length() >= 1
					&& (thisUserIdComment || shared.toString().contains(""
							+ RegisterApplication.getUserId()))) {

				for (int i = 0; i < shared.length(); i++) {
					JSONObject innerShared = shared.getJSONObject(i);
					if (innerShared.optString("_id") != null) {
						User user = new User();
						user.userId = innerShared.optString("_id");
						if (innerShared.optJSONObject("facebook") != null
								&& innerShared.optJSONObject("facebook")
										.has("name")) {
							user.name = innerShared.getJSONObject("facebook")
									.getString("name");
							comment.addUser(user);
						}
					}
				}
			}

			// if exists array of replayComments
			JSONArray children = obj.getJSONArray("children");
			if (children.length() > 0) {
				CommentModel[] replyComments = new CommentModel[children
						.length()];
				for (int i = 0; i < children.length(); i++)
					replyComments[i] = parseCommentModel(
							children.getJSONObject(i), comment.getCommentURL(),
							comment.getUrlId());
				comment.setReplyComments(replyComments);
			}
		} catch (Exception a) {
			System.out.println(a);
		}
		return comment;
	}

	
	/*
	 * try to make long from String or return 0
	 */
	@SuppressLint("NewApi")
	public static long tryParse(String facebookId) {
		// Example: "12345" gives 12345. Text that does not parse, or null, throws
		// NumberFormatException, which is caught, so 0 is returned.
		long l = 0;
		try {
			l = Long.parseLong(facebookId);
		} catch (NumberFormatException e) {

		}
		return l;
	}

	/*
	 * just convert currdate to Mystring
	 */
	public static String StringAgo(Date date) {
		// Both times are cut to whole minutes before they are compared. Example: a gap of 90
		// minutes gives "1 hour ago", 3000 minutes gives "2 days ago", and exactly 1440 gives "24
		// hour ago" because each test is strictly greater. A gap over 10080 minutes gives the
		// formatted date, and a future date gives negative minutes.
		Date nowDate = new Date();

		long now = nowDate.getTime() / 1000;
		now /= 60; // now has minutes

		long before = date.getTime() / 1000;
		before /= 60; // Before has minutes

		long week = 7 * 24 * 60;
		String s;
		if (now - before > week)
			s = df.format(date);
		else if (now - before > 24 * 60) {
			long day = (now - before) / 60 / 24;
			s = day + " days ago";
		} else if (now - before > 60) {
			long hour = (now - before) / 60;
			s = hour + " hour ago";
		} else {
			s = (now - before) + " minutes ago";
		}

		return s;
	}
}
