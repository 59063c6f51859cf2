/*
 * Shows a scrolling list of trending comments from the shared FeedManger singleton, with a
 * thumbnail, a rating control and a follow toggle on each row. Data comes in through
 * onUpdateTrending and the delayed update runnable, and both refill the static arr list in place
 * and then tell the adapter to redraw. A pull-down gesture at the top of the list, handled in
 * onTouch, fades in and turns a refresh icon and asks FeedManger for fresh data, while onScroll
 * requests further pages as the user nears the end. The fragment registers with FeedManger in
 * onCreateView and unregisters in onDestroyView, and the image fetcher is paused, flushed and
 * closed across onPause and onDestroy.
 */
package com.zalbera.browsers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.util.ImageCache;
import com.util.ImageFetcher;
import com.cyvedex.mywapp.NotificationsFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.HttpResDebug;
import cyvedex.adam.server.RegisterApplication;

import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.CommentMywappAdapter;
import renlalin.comments.core.FeedManger;
import renlalin.ui.controls.CommentRating;

public class RecentCommentFragmnet extends NotificationsFragment implements
		AdapterView.OnItemClickListener, View.OnTouchListener, FeedManger.OnUpdateTrendingListener,
		View.OnClickListener,AbsListView.OnScrollListener {
	public static final String KEY_FROM_FEED = "from_feed";
	public static final String KEY_COMMENT_DISPLAY = "comment_id_display";

	public static RecentCommentFragmnet fragmnet;

	/**
	 * Shared by every instance of the fragment. Refills use clear and addAll on its contents
	 * instead of assigning a new list, so the list object handed to the adapter is the one that
	 * gets updated.
	 */
	static ArrayList<CommentModel> arr = FeedManger.getInstance(null)
			.getTrending();

	/**
	 * Replaced in onCreate by FeedManger's own map, so onImagesUpdates writes into that shared
	 * map.
	 */
	public static HashMap<String, Bitmap> mapBitmapsUrl = new HashMap<String, Bitmap>();

	ListView listScroll;

	ImageFetcher mImageFetcher;
	Bitmap no_bitmap;
	float downY;
	boolean startScroll;
	ImageView refreshImage;
	ObjectAnimator animator;
	/**
	 * Estimated item count that onScroll uses to decide when to ask for another page; it is reset
	 * to the real list size on each trending update.
	 */
	int total=10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The memory cache gets a quarter of available memory, and rows show the no_photo drawable
		// until their image has loaded.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				"trending");
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(),
				getResources().getDimensionPixelSize(
						R.dimen.image_thumbnail_size));
		mImageFetcher.setLoadingImage(R.drawable.no_photo);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);

		mapBitmapsUrl = FeedManger.getInstance(null).getHashBitmaps();
		no_bitmap = BitmapFactory.decodeResource(
				getActivity().getResources(), R.drawable.no_photo);

	}

	@Override
	protected void setListener(Activity activity) {
		listener = this;
	}

	@Override
	protected void setAdapter(Activity activity) {
		// Starts a FeedManger refresh, then two seconds later copies whatever trending list
		// FeedManger holds into arr. The adapter assigned below already exists by then, because
		// the copy runs on a later message.
		refresh();
		update(2000);
		adapter = new CommentMywappAdapter(activity, arr) {

			int lastPosition;

			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				final CommentListAdapter.ViewHolder holder = (CommentListAdapter.ViewHolder) v.getTag();
				// Listeners and view lookups are done only for freshly inflated rows. Recycled
				// rows reuse the holder from their tag and only rebind data below.
				if (convertView == null) {

					holder.name.setOnClickListener(holder);
					holder.person.setOnClickListener(holder);
					holder.textdate.setVisibility(View.GONE);
					holder.following = (ImageView) v
							.findViewById(R.id.follow_image);

					if (holder.following != null) {
						holder.following
								.setOnClickListener(RecentCommentFragmnet.this);
					}

					holder.rating = (CommentRating) v
							.findViewById(R.id.commentRating1);
					holder.rating
							.setListener(new CommentRating.onUserRatingChanged() {

								@Override
								public void onChanged(boolean newValue) {
									// Any exception is swallowed, including parseLong failing on a
									// non-numeric user id; changeCommentToNeedChanges still runs.
									try {
										// only another member's rating changes the mug picture
										if (holder.model
												.getFacebookId() != Long
												.parseLong(RegisterApplication
														.getFacebookUserId())) {
											holder
													.setPictureMug(
															0,
															holder.model
																	.getMenmberLikeCount(),
															true);
										}
									} catch (Exception e) {
									}
									changeCommentToNeedChanges(holder.model);
								}
							});

				}
				// Everything from here runs on every bind, so a recycled row must overwrite each
				// field it shows, including blanking text when a value is missing.
				holder.name.setText(getItem(position).getMemberName());
				try {
					holder.textdate.setText(getItem(position).getUrlDisplay());
				} catch (Exception e) {
				}
				ImageView image = (ImageView) v.findViewById(R.id.image_icon);
				CommentModel model = getItem(position);
				if (image != null) {
					mImageFetcher.loadImage(model.getCommentImage(), image);
				}
				holder.rating.setCm(getItem(position));
				holder.rating.UpdateViews();

				// A title stored as the literal text "null" is treated like a missing one and
				// shows an empty string.
				if (model.getCommentTitle() != null
						&& !model.getCommentTitle().equals("null")) {
					TextView text = (TextView) v
							.findViewById(R.id.url_description);
					if (text != null)
						text.setText(model.getCommentTitle());
				} else {
					TextView text = (TextView) v
							.findViewById(R.id.url_description);
					if (text != null)
						text.setText("");
				}
				TextView text = (TextView) v.findViewById(R.id.url_description2);

				if (text != null) {
					if (model.getDescription() != null
							&& !model.getDescription().equals("null"))
						text.setText(model.getDescription());
					else {
						text.setText("");
					}
				}
				TextView s = (TextView) v.findViewById(R.id.s);
				if (s != null) {
					s.setText(model.getUrlDisplay());
				}
				// The follow icon is hidden on the current user's own comments. Its tag carries
				// the author's user id, which onClick uses to follow or unfollow.
				if (holder.following != null) {
					if (model.getUserId().equals(
							RegisterApplication.getUserId()))
						holder.following.setVisibility(View.GONE);
					else
						holder.following.setVisibility(View.VISIBLE);

					holder.following.setSelected(model.isFollowing());
					holder.following.setTag(model.getUserId());
				}
				return v;

			}

		};
	}

	/**
	 * Passes the rated comment on to MainActivity.mData when that static field is set; otherwise
	 * the change goes nowhere.
	 */
	private void changeCommentToNeedChanges(CommentModel model) {
		if (MainActivity.mData != null) {
			MainActivity.mData.onCommentRatingChange(model);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the early-exit flag set in onPause so image loads resume, and redraws the rows in
		// case data changed while paused.
		mImageFetcher.setExitTasksEarly(false);

		adapter.notifyDataSetChanged();
		FlurryAgent.logEvent("Trending screen");
	}

	/**
	 * Copies FeedManger's current trending list into arr after time milliseconds. The getActivity
	 * check skips the copy if the fragment has been detached in the meantime.
	 */
	private void update(int time) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null) {
					arr.clear();
					arr.addAll(FeedManger.getInstance(null).getTrending());
					adapter.updatesPersons();
					adapter.notifyDataSetChanged();
				}
			}
		}, time);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops in-flight image work early, writes the cache out, and cancels any spinning refresh
		// animator so it does not keep running off screen.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void refresh() {
		// Asks the FeedManger singleton to reload with its flag set to true; the results come back
		// through onUpdateTrending.
		FeedManger.getInstance(null).update(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(Color.parseColor("#FFDADADA"));
		listScroll = (ListView) v.findViewById(android.R.id.list);
		listScroll.setOnTouchListener(this);
		listScroll.setOnScrollListener(this);
		refreshImage = (ImageView) v.findViewById(R.id.image_refresh);
		// This registration is paired with the removal in onDestroyView, so updates arrive only
		// while the view exists.
		FeedManger.getInstance(null).addOnUpdateListener(this);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FeedManger.getInstance(null).removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Opens MainActivity for the tapped comment. Position indexes arr directly, and the intent
		// carries the comment's URL, its id under KEY_COMMENT_DISPLAY and two flags marking the
		// launch as coming from the feed.
		Intent intent = new Intent(getActivity().getApplicationContext(),
				MainActivity.class);
		intent.putExtra("splash url", arr.get(position).getCommentURL());
		intent.putExtra(KEY_COMMENT_DISPLAY, arr.get(position).getCommentId());
		intent.putExtra("from_feed_activity", true);
		intent.putExtra("from_feed", true);
		startActivity(intent);
	}

	@Override
	public String getEmptyText() {
		return "Loading..";
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A drag arms pull-to-refresh only when it starts with row 0 flush against the list's top
		// padding. Any other start returns false, so the list scrolls normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int index = listScroll.getFirstVisiblePosition();

			int top = v.getPaddingTop();
			// only when the list is scrolled to its top
			if (index == 0) {
				View topView = listScroll.getChildAt(0);
				if (topView != null
						&& topView.getTop() - top == 0) {
					startScroll = true;
				}else{
					startScroll=false;
					return false;
				}
			} else {
				startScroll = false;
				return false;
			}

			downY = event.getY();
		}

		// While armed and pulling down, the icon fades in at 0.0015 alpha per pixel and turns back
		// a third of a degree per pixel: a 400 px pull gives alpha 0.6 and rotation -133.3. Past
		// about 667 px alpha would exceed 1, which triggers the refresh and disarms the gesture.
		if (startScroll && event.getAction() == MotionEvent.ACTION_MOVE) {
			float move = event.getY() - downY;
			if (move > 0) {
				refreshImage.setAlpha(move * 1.5f * 0.001f);
				refreshImage.setRotation(-move / 3f);
				if (move * 1.5f * 0.001f > 1) {
					refreshPageAndAnimation();
					startScroll = false;
					return false;
				}
				// The event is rewritten to a cancel and fed to the list, so the list stops
				// tracking this gesture and does not scroll while the icon is pulled. Returning
				// true consumes the event.
				event.setAction(MotionEvent.ACTION_CANCEL);
				listScroll.onTouchEvent(event);
				return true;
			} else if (move < -8) {
				startScroll = false;
				return false;
			}
		}
		// Releasing before the threshold is reached fades the partly shown icon away.
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			if (startScroll) {
				stopRefreshAnimation(0);
			}
			startScroll = false;
		}
		return false;
	}

	/**
	 * Spins the icon one full turn backwards from its current angle every 600 ms, six runs in all
	 * (one plus five repeats, about 3.6 s). If it ends with the icon still visible, the icon fades
	 * out; onUpdateTrending cancels it earlier once data arrives.
	 */
	private void refreshPageAndAnimation() {
		refresh();
		animator = ObjectAnimator.ofFloat(refreshImage, "rotation",
				refreshImage.getRotation() - 360);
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

	private void stopRefreshAnimation(long delay) {
		// Fade time scales with the current opacity and is capped at one second: alpha 0.6 fades
		// over 600 ms, and alpha 1 or more fades over 1000 ms.
		float duration = refreshImage.getAlpha() * 1000;
		if(duration>1000)duration=1000;
		ObjectAnimator fader = ObjectAnimator.ofFloat(refreshImage, "alpha",
				0);
		fader.setDuration((long) duration);
		fader.setStartDelay(delay);
		fader.start();
	}

	@Override
	public void onClick(View v) {
		// Does nothing unless RegisterApplication allows the user. Otherwise the clicked view's
		// selected state is flipped first, and that new state decides whether to follow or
		// unfollow.
		if (!RegisterApplication.isUserAllowWaap(getActivity()))
			return;
		// Created on the UI thread handling the click, so the response callback can post the
		// followers refresh back to that thread.
		final Handler handler = new Handler();
		v.setSelected(!v.isSelected());
		switch (v.getId()) {
		case R.id.follow_image:
			HttpResDebug listen = new HttpResDebug("follow") {
				protected Object parseResponse(byte[] responseBody)
						throws JSONException {
					handler.post(new Runnable() {

						@Override
						public void run() {
							RegisterApplication.getInstance(null)
									.updateFollowers();
						}
					});
					return super.parseResponse(responseBody);
				}
			};
			if (v.getTag() != null) {
				String tag = (String) v.getTag();
				if (v.isSelected())
					CommentsServer.addFollow(tag, listen);
				else
					CommentsServer.unFollow(tag, listen);
				// Every loaded comment by the same author flips its following flag. This keeps all
				// of that author's rows in line with the clicked icon before the server replies.
				for (int i = 0; i < adapter.getCount(); i++) {
					CommentModel cm = adapter.getItem(i);
					if (cm != null && cm.getUserId().equals(tag)) {
						cm.setFollowing(!cm.isFollowing());
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onUpdateTrending(ArrayList<CommentModel> commentsSet,
			boolean change) {
		// When data arrives, any refresh spin ends and the icon fades out.
		if (animator != null) {
			animator.cancel();
			animator = null;
			stopRefreshAnimation(0);
		}
		arr.clear();
		arr.addAll(commentsSet);
		adapter.notifyDataSetChanged();
		// When the change flag is set, the list scrolls back to the top. Total is then reset to
		// the real count, so onScroll paging continues from there.
		if (change && listScroll != null) {
			listScroll.smoothScrollToPosition(0);
		}
		total=arr.size();
		adapter.updatesPersons();
	}

	@Override
	public void onImagesUpdates(String url, Bitmap user, boolean change) {
		// Stores the downloaded bitmap under its URL in the map shared with FeedManger, then
		// redraws the rows.
		mapBitmapsUrl.put(url, user);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBefore(int diff) {
		// Requests a refresh, then copies the current trending list into arr after 1 ms, on a
		// later message.
		refresh();
		update(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks for 20 more items when fewer than 3 rows lie beyond the last visible row, until the
		// estimate reaches 250. Raising total right away stops the same position from repeating
		// the request. Example: total 10, first 5 and 3 visible gives 10 - 8 = 2, so next(20) runs
		// and total becomes 30.
		if(total-(visibleItemCount+firstVisibleItem)<3 && total<250){
			FeedManger.getInstance(null).next(20);
			total+=20;
		}
	}

}
