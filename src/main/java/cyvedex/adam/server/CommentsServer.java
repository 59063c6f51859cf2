/*
 * Wraps the app's Node.js REST API under BASE_URL + "/api/" as static calls for comments, likes,
 * feeds, follows, feedback and Facebook friend lookup. Each request method builds a fresh HTTP
 * client and usually attaches the current user id from RegisterApplication. It then hands the
 * reply to a caller-supplied handler or to an HttpResDebug instance. Every call uses
 * AsyncHttpClient and returns at once, except getFriendsIds, whose blocking client lets it return
 * parsed results. AddComment is the main write path: the list overload turns recipients into JSON
 * and delegates to the JSONArray overload, which posts the comment and on success stores the
 * parsed model locally.
 */
package cyvedex.adam.server;

import cyvedex.connection.ConnectionsConfig;
import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbera.browsers.DataTag;
import com.cyvedex.mywapp.LastsCommentsFragment;
import com.renlalin.storagmanager.MyWappManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.sociel.manager.FacebookFriends;

import renlalin.comments.core.AddWaap;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.ParseCmmentsToList;
import renlalin.comments.core.ReplayCmmentModel;

public class CommentsServer {

private final static String TAG = "Add friends";

private static Object friendsOrFriends;


/**
 * Posts the page URL with the user id to /api/url; the reply goes to result once the request
 * completes.
 */
public static void getUrl(String url, JsonHttpResponseHandler result) {

	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "url";
	params.put("url", url);
	params.put("userId", RegisterApplication.getUserId());
	client.post(path, params, result);

	}

/**
 * Returns the friends the server matches to the given Facebook users. SyncHttpClient makes post
 * block and run the callback on this thread, so ids is filled before the return.
 */
public static ArrayList<FacebookFriends> getFriendsIds(List<GraphUser> users) {
	final ArrayList<FacebookFriends> ids = new ArrayList<>();
	AsyncHttpClient client = new SyncHttpClient();

	JSONObject params = new JSONObject();

	JSONArray array = new JSONArray();
	StringEntity se = null;
	// Only the Facebook ids are sent. For example, users with ids "1" and "2" give
	// {"friends":["1","2"],"userId":...}.
	for (GraphUser g : users) {
		array.put(g.getId());
		}
	try {
		params.put("friends", array);
		params.put("userId", RegisterApplication.getUserId());
		se = new StringEntity(params.toString());

		}
	catch (JSONException e) {
		e.printStackTrace();
		}
	catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		}
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "users/facebook/initfacebookfriends";

	se.setContentType(new BasicHeader("Content-Type", "application/json"));
	client.post(null, path, se, "application/json", new HttpResDebug("getFriends ids") {
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			super.onSuccess(statusCode, headers, response);

			// Each element needs a facebook object with name, id and picture, plus a top-level
			// _id. An element missing any of them is skipped after its stack trace is printed, and
			// the remaining elements are still added.
			for (int i = 0; i < response.length(); i++) {
				try {
					FacebookFriends friend = new FacebookFriends();

					JSONObject face = response.getJSONObject(i).getJSONObject("facebook");
					friend.setName(face.getString("name"));
					friend.setFaceId(face.getString("id"));
					friend.setImaggeUrl(face.getString("picture"));
					friend.setUserId(response.getJSONObject(i).getString("_id"));
					
					ids.add(friend);
					}
				catch (JSONException e) {
					e.printStackTrace();
					}
				}

			}

		});

	return ids;
	}

/**
 * Posts a new comment or reply as JSON to /api/comments. Only a ReplayCmmentModel with replay mode
 * on counts as a reply, and only a reply gets the parent id and the reply analytics event.
 */
public static void AddComment(final CommentModel cm, final AddWaap.OnCommentSend send,final UUID code,
		JSONArray object, final Context context) {
	boolean replay = false;
	if (cm instanceof ReplayCmmentModel)
	{
		replay = ((ReplayCmmentModel) cm).isReplayMode();
		}

	// A reply takes precedence: a reply shared with users logs only the reply event. A plain
	// comment logs the push event only when at least one recipient is given.
	if (replay) {
		FlurryAgent.logEvent("replay comment with push");

		}

	else if (object != null && object.length() > 0) {
		FlurryAgent.logEvent("add comment with push");
		}

	// The URL is read now, before the request, so the stored comment keeps this value even if the
	// current URL changes before the reply arrives.
	final String url = DataTag.getCurrentUrl();
	AsyncHttpClient client = new AsyncHttpClient();
	JSONObject params = new JSONObject();
	try {
		params.put("urlId", cm.getUrlId());
		params.put("userId", RegisterApplication.getUserId());
		params.put("content", cm.getCommentContent());

		} catch (JSONException e2) {

		e2.printStackTrace();
		}

	// A non-null array is sent as sharedToUsers even when it is empty; the list overload passes
	// null instead of an empty array.
	if (object != null) {

		try {
			params.put("sharedToUsers", object);
			} catch (JSONException e) {

			e.printStackTrace();

			}
		}

	if (replay) {
		try {
			params.put("parent", ((ReplayCmmentModel) cm).getParentCommenId());
			} catch (JSONException e1) {

			e1.printStackTrace();

			}

		}

	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "comments";
	StringEntity se;
	// If the body cannot be built, the method returns without sending, so send.onSend is never
	// called for this code.
	try {
		se = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {

		return;
		}
	se.setContentType(new BasicHeader("Content-Type", "application/json"));

	client.post(null, path, se, "application/json", new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			super.onSuccess(statusCode, headers, response);
			// The reply is parsed with the original comment's URL and urlId. The server's comment
			// id is then passed to send together with the caller's UUID.
			CommentModel model = ParseCmmentsToList.parseCommentModel(response, cm.getCommentURL(), cm.getUrlId());

			send.onSend(code, model.getCommentId());
			///update the comment url
			model.setCommentURL(url);

			// Saves the comment through MyWappManager and sets the LastsCommentsFragment update
			// flag.
			MyWappManager.getInstance(context).addComment(model, null);
			LastsCommentsFragment.setNeedUpdate(true);

			}

		// All three failure overrides only delegate to the base handler; send is not told about
		// failures.
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {

			super.onFailure(statusCode, headers, responseString, throwable);

			}

		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONArray errorResponse) {

			super.onFailure(statusCode, headers, throwable, errorResponse);

			}

		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {

			super.onFailure(statusCode, headers, throwable, errorResponse);

			}
	});
	}

/**
 * Copies the recipients into a JSONArray in the same order. A null or empty list becomes null,
 * which means no sharedToUsers field and no push event. For example, ["a","b"] becomes ["a","b"],
 * while [] becomes null.
 */
public static void AddComment(final CommentModel cm, final AddWaap.OnCommentSend send,
		final UUID code, Context context, ArrayList<String> object) {

	if (object != null && object.size() > 0) {
		JSONArray list = new JSONArray();
		Iterator<String> iterator = object.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			list.put(string);
			}
		AddComment(cm, send, code, list, context);
		}
	else
		AddComment(cm, send, code, null, context);
	}

/**
 * Fetches a URL's comments with GET; urlId appears both in the path and as a query parameter.
 */
public static void getUrlComment(String urlId,
		JsonHttpResponseHandler result) {

	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "comments/url/" + urlId;
	params.put("userId", RegisterApplication.getUserId());
	params.put("urlId", urlId);

	client.get(path, params, result);
	}

/**
 * likeId is sent as _id, and lastState travels as lastLikeState alongside the new status.
 */
public static void updateUrlRating(String urlId, String status,
		String lastState, String likeId, JsonHttpResponseHandler result) {
	//best_effort
	AsyncHttpClient client = new AsyncHttpClient();
	// Zero retries means a failed request is reported once and not resent; the second argument is
	// the delay between retries in milliseconds.
	client.setMaxRetriesAndTimeout(0, 1000);
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "likes/url";
	params.put("likeState", status);
	params.put("urlId", urlId);

	params.put("lastLikeState", lastState);
	params.put("userId", RegisterApplication.getUserId());
	params.put("_id", likeId);

	client.post(path, params, result);
	}

/**
 * Same endpoint and retry setting as updateUrlRating, but without _id or lastLikeState.
 */
public static void createUrlRating(String urlId, String status,
		JsonHttpResponseHandler result) {
	//best_effort
	AsyncHttpClient client = new AsyncHttpClient();
	client.setMaxRetriesAndTimeout(0, 1000);
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "likes/url";
	params.put("likeState", status);
	params.put("urlId", urlId);
	params.put("userId", RegisterApplication.getUserId());

	client.post(path, params, result);

	}

/**
 * Asks for size comments. fromIndex is omitted when lastDate is null and carries lastDate
 * otherwise; userId goes in both the path and the parameters.
 */
public static void getFamousCommets(int size, @Nullable String lastDate,
		JsonHttpResponseHandler result) {

	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "feed/" + RegisterApplication.getUserId();
	params.put("numOfComments", size);
	if (lastDate != null)
		params.put("fromIndex", lastDate);
	params.put("userId", RegisterApplication.getUserId());
	client.post(path, params, result);
	}

public static void getFriendsCircleCommets(int skip, int limit,
		JsonHttpResponseHandler result) {
	// Sends only for Facebook registration; otherwise nothing is sent and result is never called.
	if (RegisterApplication.isFacebookRegisteration()) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
		path += "feed/" + RegisterApplication.getUserId();
		params.put("userId", RegisterApplication.getUserId());
		params.put("numOfComments", limit);

		// Here fromIndex is the numeric skip, unlike the String lastDate that getFamousCommets
		// sends to the same path.
		params.put("fromIndex", skip);

		client.post(path, params, result);

		}
	}

/**
 * Uses PUT to likes/comments/{likeId}, so likeId appears both in the path and in the _id field.
 */
public static void updateCommentRating(String urlId, String commentId,
		String status, String lastState, String likeId, JsonHttpResponseHandler result) {
	//best_effort
	AsyncHttpClient client = new AsyncHttpClient();
	client.setMaxRetriesAndTimeout(0, 1000);
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "likes/comments/" + likeId;
	params.put("likeState", status);
	params.put("commentId", commentId);
	params.put("urlId", urlId);

	params.put("lastLikeState", lastState);
	params.put("userId", RegisterApplication.getUserId());
	params.put("_id", likeId);

	client.put(path, params, result);
	}

/**
 * No retry setting here, so the client's default retry policy applies, unlike the other rating
 * calls.
 */
public static void createCommentRating(String urlId, String status, String commentId,
		JsonHttpResponseHandler result) {
	AsyncHttpClient client = new AsyncHttpClient();

	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "likes/comments";
	params.put("commentId", commentId);
	params.put("likeState", status);
	params.put("urlId", urlId);
	params.put("userId", RegisterApplication.getUserId());

	client.post(path, params, result);

	}

/**
 * Deletes by id in the path only; no user id is attached.
 */
public static void deleteComment(String id) {

	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "comments/" + id;

	client.delete(path, new HttpResDebug("delete comment"));

	}

public static Object getFriendsOrFriends() {

	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params = new RequestParams();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "users/friends";
	params.put("userId", RegisterApplication.getUserId());

	// The callbacks only delegate to the base handler, and the request finishes after this method
	// has returned.
	client.post(path, params, new HttpResDebug("get friends id circle") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			super.onSuccess(statusCode, headers, response);

			}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);

			}

		});
	// Returns the static field's current value, not the response of the request above.
	return friendsOrFriends;
	}

/**
 * GET with the current user id in the path; getFollowers below differs only in the path segment.
 */
public static void getFollowing(HttpResDebug deubg) {

	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "usersfollow/following/" + RegisterApplication.getUserId();
	client.get(path, deubg);

	}

public static void getFollowers(HttpResDebug deubg) {
	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "usersfollow/followers/" + RegisterApplication.getUserId();
	client.get(path, deubg);
	}

/**
 * followingId is always the current user and followedId the target; unFollow sends the same fields
 * to the remove path.
 */
public static void addFollow(String userId, HttpResDebug resDebug) {
	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "usersfollow/add";
	RequestParams params = new RequestParams();
	params.put("followingId", RegisterApplication.getUserId());
	params.put("followedId", userId);
	client.put(path, params, resDebug);

	}

public static void unFollow(String userId, HttpResDebug resDebug) {
	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "usersfollow/remove";
	RequestParams params = new RequestParams();
	params.put("followingId", RegisterApplication.getUserId());
	params.put("followedId", userId);
	client.put(path, params, resDebug);

	}

/**
 * The reply goes only to a new HttpResDebug, so the caller gets no result back.
 */
public static void sendFeedback(String urlId, String content) {
	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "feedback";
	RequestParams params = new RequestParams();
	params.put("urlId", urlId);
	params.put("content", content);
	params.put("userId", RegisterApplication.getUserId());
	client.post(path, params, new HttpResDebug("Feedback"));
	}

/**
 * Posts the comment id with the user id to feed/refresh/before; the reply goes to deubg.
 */
public static void getBeforeCount(String commentId, HttpResDebug deubg) {

	AsyncHttpClient client = new AsyncHttpClient();
	String path = ConnectionsConfig.NodeJs.BASE_URL + "/api/";
	path += "feed/refresh/before";
	RequestParams params = new RequestParams();
	params.put("userId", RegisterApplication.getUserId());
	params.put("commentId", commentId);

	client.post(path, params, deubg);

	}
}
