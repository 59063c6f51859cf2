/*
 * Shows the signed-in user's own comments under a profile header, using the pull-to-refresh list
 * from NotificationsFragment. On attach, the base class calls setAdapter. Here, setAdapter builds
 * a CommentEditAdapter over the static list and downloads comments while needUpdate is set. The
 * base class then calls setListener, which wires deletion. onCreateView adds the header and fills
 * it from RegisterApplication's user through updateViews. Each successful download replaces the
 * static list and clears needUpdate, so later instances reuse the cached comments until the flag
 * is set again or the user pulls to refresh.
 */
package com.cyvedex.mywapp;

import cyvedex.connection.ConnectionsConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalbera.browsers.FollowActivity;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;

import renlalin.comments.core.CommentEditAdapter;
import renlalin.comments.core.CommentModel;

public class LastsCommentsFragment extends NotificationsFragment {

	private ImageView pictProfile;
	private ImageView mugImage;
	private TextView peanutCounter;
	ListView mListView;

	/**
	 * Shared by all instances, and changed only when the user's like count is above zero, so a
	 * zero count keeps the previous value.
	 */
	public static int count;

	private TextView textFollowersCount;
	private TextView textFollowingCount;
	private View linearFollowers;
	private View linearFollowings;
	int followingCount;
	int followersCount;
	/**
	 * Static, so the comments outlive the fragment; the adapter, the download callback and the
	 * delete handler all use this one list.
	 */
	static ArrayList<CommentModel> list = new ArrayList<CommentModel>();
	/**
	 * Starts true so that the first attach downloads; only a successful download clears it.
	 */
	static boolean needUpdate = true;

	public static void setNeedUpdate(boolean needUpdate) {
		LastsCommentsFragment.needUpdate = needUpdate;
	}

	public static boolean isNeedUpdate() {
		return needUpdate;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs after the base onAttach, so it replaces any listener set there; the base
		// onCreateView hands this to the list as its item click listener.
		listener = (AdapterView.OnItemClickListener) adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mListView = (ListView) v.findViewById(android.R.id.list);
		// Older Android releases only allow a header to be added before an adapter is set, so the
		// adapter installed by the base class is cleared first.
		mListView.setAdapter(null);
		View header = getHeader();
		mListView.setAdapter(null);
		// The header cannot be selected, and it shifts every item position reported to click
		// listeners by one.
		mListView.addHeaderView(header, null, false);
		mListView.setAdapter(adapter);

		if (RegisterApplication.getUser() != null) {
			if (RegisterApplication.getUser().likeCount > 0) {
				count = RegisterApplication.getUser().likeCount;
			}
		}
		updateViews();
		return v;
	}

	/**
	 * Stores the header's views in the fields that updateViews writes, so it must run before
	 * updateViews; each count row opens FollowActivity with a boolean extra naming the list to
	 * show.
	 */
	private View getHeader() {

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_profile_header, null);
		pictProfile = (ImageView) v.findViewById(R.id.personImage);
		peanutCounter = (TextView) v.findViewById(R.id.peanutsCount);
		mugImage = (ImageView) v.findViewById(R.id.image_mug);
		linearFollowers = v.findViewById(R.id.linearFollowers);
		linearFollowings = v.findViewById(R.id.linearFollowing);

		textFollowersCount=(TextView) linearFollowers.findViewById(R.id.textFollowersCount);
		textFollowingCount=(TextView) linearFollowings.findViewById(R.id.textFollowingCount);
		linearFollowers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LastsCommentsFragment.this.getActivity(), FollowActivity.class);
				intent.putExtra("show_followers", true);
				LastsCommentsFragment.this.getActivity().startActivity(intent);
			}
		});
		linearFollowings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LastsCommentsFragment.this.getActivity(), FollowActivity.class);
				intent.putExtra("show_following", true);
				LastsCommentsFragment.this.getActivity().startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Asks for up to 100 comments, with the user id both in the path and as a parameter. Only the
	 * JSON-array success case is handled, so after a failure needUpdate stays set and the next
	 * setAdapter tries again.
	 */
	private void downloadComments() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("numOfComments", 100);
		params.put("userId", RegisterApplication.getUserId());
		client.post(ConnectionsConfig.NodeJs.BASE_URL + "/api/comments/user/" + RegisterApplication.getUserId(),
				params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LastsCommentsFragment.setNeedUpdate(false);
				// Refilled in place, because the adapter holds this same list; a missing numeric
				// field reads as 0.
				list.clear();
				for (int i = 0; i < response.length(); i++) {
					JSONObject ob = response.optJSONObject(i);
					JSONObject urlObj = ob.optJSONObject("urlId");
					CommentModel item = new CommentModel();
					item.setCommentContent(ob.optString("content"));
					item.setCommentURL(urlObj.optString("url"));
					item.setUrlId(urlObj.optString("_id"));
					item.setCommentLike(ob.optInt("numOfLikes"));
					item.setCommentUnLike(ob.optInt("numOfDislikes"));
					JSONObject user = ob.optJSONObject("user");
					item.setMemberName(user.optString("name"));
					item.setFacebookId(user.optLong("facebookId"));
					item.setCommentId(ob.optString("_id"));
					String state = ob.optString("likeState");
					if (state != null) {
						item.setStatus(state);
					}
					list.add(item);
				}
				// The static list changes even after the fragment detaches, but the adapter is
				// notified only while an activity is attached.
				if (getActivity() != null) {
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	@Override
	protected void setAdapter(Activity activity) {
		// Built once per instance; the goto listener takes the CommentModel from the clicked
		// view's tag and opens MainActivity on that comment's URL.
		if (adapter == null) {
			adapter = new CommentEditAdapter(activity, list);
			((CommentEditAdapter) adapter)
			.setGotoListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentModel model = (CommentModel) v.getTag();
					Intent intent = new Intent(
							LastsCommentsFragment.this.getActivity(),
							MainActivity.class);
					intent.putExtra("splash url", model.getCommentURL());
					LastsCommentsFragment.this.getActivity().startActivity(
							intent);

				}
			});
		}
		// On attach, mListView is still null, so only the download and the notify run here.
		if (isNeedUpdate()) {
			downloadComments();
		}

		if (mListView != null
				&& mListView.getAdapter() != adapter) {
			mListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener(Activity activity) {

		((CommentEditAdapter) adapter)
		.setDeleteListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local item is removed as soon as the server call is issued.
				CommentModel model = (CommentModel) v.getTag();
				CommentsServer.deleteComment(model.getCommentId());
				list.remove(model);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.logEvent("My Post screen");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateViews();
	}

	@Override
	public String getListTag() {
		return "Lasts";
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.not_posted_any_wapps);
	}

	@Override
	protected void refresh() {
		downloadComments();
	}

	/**
	 * Only the Facebook path fills the counters. The like count sets both the mug level and the
	 * peanut text: 7 becomes "7" followed by the mug_count_peanut string.
	 */
	private void updateViews() {
		if (RegisterApplication.isFacebookRegisteration()) {
			pictProfile
			.setImageBitmap(RegisterFacebook.circlePhoto);
			mugImage.setImageLevel(RegisterApplication.getUser().likeCount);
			peanutCounter.setText(RegisterApplication.getUser().likeCount+getString(R.string.mug_count_peanut));
			textFollowersCount.setText(""+RegisterApplication.getUser().followers.size());
			textFollowingCount.setText(""+RegisterApplication.getUser().following.size());
		} else {
			pictProfile.setImageResource(R.drawable.comment_picture_anonymous);
		}
	}
}
