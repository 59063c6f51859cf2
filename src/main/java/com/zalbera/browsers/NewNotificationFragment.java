/*
 * Shows the user's notifications in a list. Each load requests up to 100 entries for the current
 * user from the server, combines the parsed server entries with the notifications stored locally,
 * and refreshes the adapter. Dragging down from the top of the list fades in and rotates a refresh
 * icon, and a long enough pull triggers a reload along with a spinning animation. Tapping a row
 * either launches the intent stored as JSON in the notification or opens MainActivity with the
 * comment's URL.
 */
package com.zalbera.browsers;

import cyvedex.connection.ConnectionsConfig;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.user.manager.GcmIntentService;
import com.renlalin.storagmanager.NotificationSqlManager;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import cyvedex.adam.server.HttpResDebug;
import cyvedex.adam.server.RegisterApplication;

import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.ParseCmmentsToList;

public class NewNotificationFragment extends ListFragment implements View.OnTouchListener {
	CommentListAdapter adapter;
	/**
	 * Adds two fields to a comment: the raw JSON of the notification's intent and the server's
	 * notification id.
	 */
	public static class NotificationsModel extends CommentModel implements Serializable {
		String						intentObject;


		private String				notificationId;

		public void setNotificationId(String notificationId) {
			this.notificationId = notificationId;
		}

		public String getNotificationId() {
			return notificationId;
		}
	}

	/**
	 * The adapter is built on this same list, so clearing and refilling it in place is enough for
	 * a notifyDataSetChanged call to show new data.
	 */
	ArrayList<CommentModel> list = new ArrayList<CommentModel>();

	ListView mListView;

	private ImageView refreshImage;

	/**
	 * Y position of the touch-down that started a pull, used to measure how far the finger has
	 * moved.
	 */
	float downY;

	boolean startScroll;

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			int scrollY = mListView.getFirstVisiblePosition();
			int padding = v.getPaddingTop();
			// Pull-to-refresh only starts when the list is scrolled to the very top
			if (scrollY == 0 && mListView.getChildAt(0) != null && mListView.getChildAt(0).getTop() - padding == 0) {
				startScroll = true;
				downY = ev.getY();
			} else {
				startScroll = false;
				return false;
			}
		}

		if (startScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float disY = ev.getY() - downY;
			if (disY > 0) {
				// A 400 px drag gives alpha 0.6 and a rotation of about -133 degrees. Alpha passes
				// 1 after roughly 667 px, which starts the refresh and ends the pull.
				float alpha = disY * 1.5f * 0.001f;
				refreshImage.setAlpha(alpha);
				refreshImage.setRotation(-disY / 3);
				if (alpha > 1) {
					refreshPageAndAnimation();
					startScroll = false;
					return false;
				}
				// The list is sent a cancel so it does not scroll along with the pull. Returning
				// true consumes the move event.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(ev);
				return true;
			} else if (disY < -8) {
				startScroll = false;
				return false;
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			if (startScroll) {
				// A pull released before it reaches the refresh threshold fades the icon out.
				stopRefreshAnimation(0);
			}
			startScroll = false;
		}
		return false;
	}

	protected void refresh() {
		if (getActivity() != null && mListView != null) {
			downloadComments();
		}
	}

	ObjectAnimator animator;

	private void refreshPageAndAnimation() {
		refresh();
		// Spins the icon one full turn from its current angle every 600 ms. A repeat count of 5
		// gives 6 turns, about 3.6 s, after which the icon fades if it is still visible.
		animator = ObjectAnimator.ofFloat(refreshImage, "rotation", refreshImage.getRotation() - 360.0f);
		animator.setDuration(600);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(5);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (refreshImage.getAlpha() > 0)
					stopRefreshAnimation(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start();
	}

	private void stopRefreshAnimation(long startDelay) {
		// The fade lasts in proportion to the current opacity: alpha 0.6 fades over 600 ms, and
		// the duration is capped at 1000 ms.
		float duration = refreshImage.getAlpha() * 1000;
		if (duration > 1000)
			duration = 1000;
		ObjectAnimator fader = ObjectAnimator.ofFloat(refreshImage, "alpha", 0);
		fader.setDuration((long) duration);
		fader.setStartDelay(startDelay);
		fader.start();

	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_notifications, null);

		mListView = (ListView) root.findViewById(android.R.id.list);
		mListView.setOnTouchListener(this);
		// The download starts as soon as the view exists. Its callback only updates the adapter
		// while the fragment is attached to an activity.
		downloadComments();
		refreshImage = (ImageView) root.findViewById(R.id.image_refresh);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setDivider(null);

		// The adapter is created only once, so later view re-creations keep the same adapter and
		// list.
		if (adapter == null)
			adapter = new CommentListAdapter(getActivity(), list) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder vh;
					View v;
					if (convertView == null) {
						v = LayoutInflater.from(getContext()).inflate(R.layout.row_last_notification, null);

						vh = new ViewHolder();
						vh.textdate = (TextView) v.findViewById(R.id.textDate);
						vh.name = (TextView) v.findViewById(R.id.textName);
						vh.content = (TextView) v.findViewById(R.id.textContent);
						vh.person = (ImageView) v.findViewById(R.id.personCommentImage);
						vh.person.setOnClickListener(vh);
						vh.name.setOnClickListener(vh);

						v.setTag(vh);
					} else {
						v = convertView;
						vh = (ViewHolder) v.getTag();
					}
					NotificationsModel model = (NotificationsModel) getItem(position);
					vh.model = model;
					vh.name.setText(model.getMemberName());
					vh.content.setText(model.getCommentContent());
					vh.textdate.setText(model.getCommentDate());
					// Shows the cached photo for the row's facebook id, or the anonymous image
					// when none is cached.
					if (persons.containsKey(model.getFacebookId())) {
						vh.person.setImageBitmap(persons.get(model.getFacebookId()));
					}
					else
						vh.person.setImageBitmap(anonimous);

					return v;
				}
			};
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			NotificationsModel model = (NotificationsModel) adapter.getItem(position);
			if (model.intentObject != null) {
				JSONObject intentJson = new JSONObject(model.intentObject);

				Intent intent = GcmIntentService.getIntentFromJson(getActivity(), intentJson);
				// If the intent built from the JSON carries no data URI, the "url_com" string
				// under "data" is used instead, when it is present.
				if (intent.getData() == null) {
					JSONObject data = intentJson.optJSONObject("data");
					if (data != null && data.has("url_com")) {
						intent.setData(Uri.parse(data.optString("url_com")));
					}
				}
				startActivity(intent);
			} else if (model.getCommentURL() != null && !model.getCommentURL().isEmpty()) {

				Intent i = new Intent(v.getContext(), MainActivity.class);
				i.putExtra("splash url", model.getCommentURL());
				startActivity(i);
			}
		} catch (Exception exc) {

		}
	}

	private void downloadComments() {

		AsyncHttpClient client = new AsyncHttpClient();
		com.loopj.android.http.RequestParams rp = new com.loopj.android.http.RequestParams();
		// Asks for up to 100 notifications for the current user id, which is also part of the
		// request path.
		rp.put("numOfComments", 100);
		rp.put("userId", RegisterApplication.getUserId());
		client.get(ConnectionsConfig.NodeJs.BASE_URL + "/api/notifications/user/" + RegisterApplication.getUserId(), rp, new HttpResDebug(
				"notifications") {
			@Override
			public void onSuccess(int responseCode, Header[] headers, org.json.JSONArray arr) {
				super.onSuccess(responseCode, headers, arr);
				// The list is rebuilt from scratch: first the stored notifications, then the
				// server entries inserted ahead of them.
				list.clear();
				if (getActivity() != null)
					list.addAll(NotificationSqlManager.getInstance(getActivity()).getModel());
				NotificationsModel model;
				JSONObject dataObj;
				JSONObject userObj;
				JSONObject facebookObj;
				String message;
				int offset = 0;
				for (int i = 0; i < arr.length(); i++) {
					model = new NotificationsModel();
					JSONObject jsonObject = arr.optJSONObject(i);
					try {
						// The "created" field is read as epoch milliseconds and shown as relative
						// text. A failure here leaves the date unset.
						Date date = new Date(jsonObject.optLong("created"));
						String dateString = ParseCmmentsToList.StringAgo(date);
						model.setCommentDate(dateString);
					} catch (Exception exc) {

					}
					dataObj = jsonObject.optJSONObject("data");
					if (dataObj != null) {
						model.setCommentId(dataObj.optString("commentId"));
						userObj = dataObj.optJSONObject("user");
						if (userObj != null) {
							model.setUserId(userObj.optString("_id"));
							facebookObj = userObj.optJSONObject("facebook");
							if (facebookObj != null) {
								model.setFacebookId(Long.parseLong(facebookObj.optString("id")));
								model.setMemberName(facebookObj.optString("name"));

							}
						}
						message = dataObj.optString("message");
						// The sender's name is stripped from the message when it is known. With
						// the name "M", the message "M liked it" becomes " liked it".
						if (message != null && !message.isEmpty())
							if (model.getMemberName() != null && !model.getMemberName().isEmpty())
								model.setCommentContent(message.replace(model.getMemberName(), ""));
							else
								model.setCommentContent(message);

						model.setNotificationId(jsonObject.optString("_id"));
						if (jsonObject.optJSONObject("intent") != null)
							model.intentObject = jsonObject.optJSONObject("intent").toString();
						// Entries without data are skipped, so the offset keeps insert positions contiguous
						list.add(i + offset, model);

					} else {
						offset--;
					}

				}
				if (getActivity() != null) {
					adapter.notifyDataSetChanged();
					// After the list changes, the adapter is asked to refresh its person data.
					adapter.refreshPersons();
				}

			}
		});
	}

}
