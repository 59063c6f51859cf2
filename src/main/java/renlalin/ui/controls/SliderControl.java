/*
 * Wires the host activity's sliding comment drawer. The constructor looks up every widget by id in
 * the activity, which must also implement OnSliderStateChange, and init then attaches all
 * listeners. Opening the drawer reports the state and logs an analytics event. It also loads the
 * like and dislike counts and the user's own vote from the current page data, and the like and
 * dislike buttons push changes through the rating listener captured at that moment. The send
 * button builds a CommentModel, sends it to the chosen friends or with no recipients, and may
 * share it to Facebook. It then plays a fading pop-up that can render a shareable snapshot, while
 * setListAdapter swaps between the page-comment and recent-comment lists.
 */
package renlalin.ui.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.R;
import com.zalbera.browsers.SlidingDrawer;
import com.user.manager.User;
import com.renlalin.storagmanager.FriendsForPushManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;
import cyvedex.sociel.manager.Sharing;

import renlalin.accessories.CustomLinkMovement;
import renlalin.accessories.FriendsListAdapter;
import renlalin.comments.core.AddWaap;
import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.DialogImages;
import renlalin.comments.core.PageData;
import renlalin.comments.core.RecentCommentAdapter;

public class SliderControl {

	public static boolean isRecentComment = false;

	private SlidingDrawer slidingDrawer;
	/**
	 * Rating listener taken from DataTag when the drawer opens. It stays null until the first
	 * open, so like and dislike taps before that only toggle the buttons.
	 */
	PageData.OnRatingChanged changeData;
	/**
	 * True while the page-comment list is the child shown by listSwitcher, false after a
	 * recent-comment adapter was set. It also picks which drawer-open analytics event is logged.
	 */
	boolean firstSwitcher = true;
	private int code;
	/**
	 * Lets the drawer-open handler copy the profile photo only until a non-null photo has been
	 * applied once; after that it stays false.
	 */
	boolean imageUserUpdate = true;

	public interface OnSliderStateChange {
		public void onChange(boolean open);
	}

	/**
	 * Static, so every instance shares the same analytics parameters; only the url key is written,
	 * and it is overwritten on each open.
	 */
	static Map<String, String> flury = new HashMap<String, String>();

	SwitchButton facebook;
	Activity activity;
	EditText editAddComment;
	DataTag mDataTag;
	ViewSwitcher switcher;
	TextView addComent;
	/**
	 * Blank adapters that removeAdapter installs to clear the lists, one instance per list.
	 */
	ArrayAdapter<String> empty, empty2;
	ViewSwitcher listSwitcher;
	SwitchButton invite;
	OnSliderStateChange mOnSlyderStateChange;
	ListView commentList;
	ListView RecentCommentList;
	ImageView slayderImageUser;
	ImageView sendWaapSlayder;
	TextView likeNumber;
	TextView dislikeNumber;
	ImageButton slyderLike;
	ImageButton slyderDislike;
	SwitchButton shareWaap;
	/**
	 * Friends chosen through the share popup. Null means nothing has been chosen yet, and it is
	 * reset to null after each send so the next share starts a fresh adapter.
	 */
	FriendsListAdapter friendsAdapter;
	SliderConmmentView commentView;

	/**
	 * Every widget comes from activity.findViewById, so the activity's content view must already
	 * contain these ids when this runs.
	 */
	public SliderControl(Activity activity, DataTag dataTag) {
		this.activity = activity;
		mDataTag = dataTag;
		facebook = (SwitchButton) activity
				.findViewById(R.id.share_facebook);

		// Throws ClassCastException unless the host activity implements OnSliderStateChange;
		// drawer open and close events are reported to it.
		mOnSlyderStateChange = (OnSliderStateChange) activity;
		editAddComment = (EditText) activity.findViewById(R.id.editAddComment);
		empty = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1);
		empty2 = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1);
		switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher1);
		addComent = (TextView) activity.findViewById(R.id.tvSlayderAddcomment);
		listSwitcher = (ViewSwitcher) activity
				.findViewById(R.id.comment_content_switcher);
		invite = (SwitchButton) activity
				.findViewById(R.id.invite_friends_image);
		commentList = (ListView) activity.findViewById(R.id.comment_layout_list);
		RecentCommentList = (ListView) activity.findViewById(R.id.recent_comment_layout_list);
		slayderImageUser = (ImageView) activity
				.findViewById(R.id.slayderImageUser);

		sendWaapSlayder = (ImageView) activity.findViewById(R.id.send_waap_slayder);
		likeNumber = (TextView) activity.findViewById(R.id.tvCounterLike);
		dislikeNumber = (TextView) activity.findViewById(R.id.tvCounterDislike);
		slyderLike = (ImageButton) activity.findViewById(R.id.LikeButtonSlayder);
		slyderDislike = (ImageButton) activity
				.findViewById(R.id.DisLikeButtonSlayder);
		shareWaap = (SwitchButton) activity.findViewById(R.id.shareWaap);
		commentView = new SliderConmmentView(activity.getApplicationContext(), this);
		// Runs only after every view field is set, because the listeners capture these fields.
		init();
	}

	private void init() {
		invite.addDeligate(new View.OnClickListener() {
			@Override
			public void onClick(View c) {
				Sharing.inviteFriend(activity);
			}
		});
		facebook.addDeligate(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the toggle reports itself selected. If the active Facebook
				// session lacks publish_actions, that permission is requested so a later send can
				// share.
				if (v.isSelected()) {
					Session session = RegisterApplication.onUseFacebookSession((FragmentActivity) activity);
					if (session != null
							&& !session.getPermissions().contains(
									"publish_actions")) {
						Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
								activity, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(request);
					}
				}
			}

		});
		// Shows the cached Facebook photo at once if it is already loaded; otherwise the
		// drawer-open handler retries.
		if (cyvedex.adam.server.RegisterFacebook.facebookPhoto != null)
			slayderImageUser
					.setImageBitmap(cyvedex.adam.server.RegisterFacebook.facebookPhoto);
		slidingDrawer = (SlidingDrawer) activity.findViewById(R.id.slider);
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				mOnSlyderStateChange.onChange(false);
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				// The photo is applied on the first open where it is available, then never again
				// from this handler.
				if (imageUserUpdate) {
					if (cyvedex.adam.server.RegisterFacebook.facebookPhoto != null) {
						slayderImageUser
								.setImageBitmap(cyvedex.adam.server.RegisterFacebook.facebookPhoto);
						imageUserUpdate = false;
					}
				}
				mOnSlyderStateChange.onChange(true);
				switcher.requestFocus();
				// The current URL is stored first so the logged event carries the page.
				// firstSwitcher chooses between the two event names.
				SliderControl.flury.put("url", DataTag.getCurrentUrl());
				if (firstSwitcher)
					FlurryAgent.onEvent("drawer opened", SliderControl.flury);
				else
					FlurryAgent.onEvent("drawer opened bachya layer",
							SliderControl.flury);
				// Captured here so the like and dislike handlers rate the page that was current
				// when the drawer opened.
				changeData = DataTag.getRatingPageChangedListener();
				PageData pd = DataTag.getCurrentPageData();
				if (pd != null) {
					setNumbers(pd);
					int code = pd.getUserLike();
					setNumbers(code);
					// 0 = disliked, 1 = liked
					if (code == 0) {
						slyderDislike.setSelected(true);
						slyderLike.setSelected(false);
					} else if (code == 1) {
						slyderLike.setSelected(true);
						slyderDislike.setSelected(false);
					} else {
						slyderLike.setSelected(false);
						slyderDislike.setSelected(false);
					}
				}
			}
		});
		// Add comment layout
		addComent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the editor child of the switcher, then requests focus, which fires the
				// focus listener below and raises the keyboard.
				switcher.showNext();
				mDataTag.onAddCommentEditorOpened();
				editAddComment.requestFocus();
			}
		});

		editAddComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					InputMethodManager im = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					switcher.showPrevious();
				}
			}
		});
		// button send waap comment

		sendWaapSlayder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sending waap
				if (RegisterApplication
						.isUserAllowWaap((FragmentActivity) activity)) {
					if (RegisterApplication.isFacebookRegisteration()) {
						if (facebook.isSelected())
							FlurryAgent.logEvent("Facebook shared comment");
					}
					// Empty text skips building and sending, but the switcher still flips back at
					// the end of this block.
					if (!editAddComment.getText().toString().equals("")) {
						CommentModel comment = new CommentModel();
						// A missing or non-numeric Facebook id throws inside parseLong and is
						// swallowed, leaving the id unset; the comment is still sent.
						try {
							comment.setFacebookId(Long
									.parseLong(RegisterApplication
											.getFacebookUserId()));
						} catch (Exception e) {
						}
						comment.setMemberName(User.string.USER_NAME + " "
								+ User.string.USER_LAST_NAME);
						comment.setCommentContent(editAddComment.getText()
								.toString());
						comment.setCommentURL(DataTag.getCurrentUrl());

						// One random UUID is given both to DataTag's send callback and to the send
						// request, so the callback can be matched to this comment.
						UUID mUUid = UUID.randomUUID();

						if (DataTag.getCurrentPageData() != null)
							comment.setUrlId(DataTag.getCurrentPageData()
									.getUrlId());
						AddWaap.OnCommentSend commentSend = DataTag
								.sendingComment(mUUid);
						// With at least one friend selected, the comment goes to those friends and
						// their push times are updated; otherwise it is sent without recipients.
						if (friendsAdapter != null
								&& friendsAdapter.getSelected().size() > 0) {

							AddWaap.sendComment(comment,
									friendsAdapter.getSelected(), commentSend,
									mUUid, v.getContext());
							FriendsForPushManager.updateTimePush(activity,
									friendsAdapter.getSelected());
						} else {

							AddWaap.sendComment(comment, commentSend, mUUid,
									v.getContext());
						}
						startAnimationPopUp(comment);
						// show share
						if (facebook.isSelected()) {
							// If no session is active, it opens one with the login UI disabled. It
							// shares only when publish_actions has already been granted.
							Session session = Session.getActiveSession();
							if (session == null) {

								session = Session.openActiveSession(activity,
										false, null);

							}
							if (session.getPermissions().contains(
									"publish_actions")) {
								Sharing.shareUrlTofacebook(
										null,
										activity.getString(R.string.facebook_share_after_content),
										comment, new Request.Callback() {
											@Override
											public void onCompleted(
													Response response) {
											}
										});
							}
						}
						// Resets the send state: the friend selection, both share toggles and the
						// text are cleared, so each comment starts from scratch.
						friendsAdapter = null;
						shareWaap.setSelected(false);
						facebook.setSelected(false);
						editAddComment.setText("");
					}
					switcher.showPrevious();
				}
			}
		});
		// like and dislike layer
		slyderLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles like and always clears dislike. The value sent is 1 when like ends up
				// selected and -1 when this tap unselected it; for example, tapping an
				// already-liked button sends -1. The returned page data refreshes the counters.
				slyderLike.setSelected(!slyderLike.isSelected());
				slyderDislike.setSelected(false);
				if (changeData != null) {
					PageData pd = changeData
							.RatingChange(slyderLike.isSelected() ? 1 : -1);
					setNumbers(pd);
				}

			}
		});
		slyderDislike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the like handler: it sends 0 when dislike ends up selected and -1 when
				// it was unselected, and it always clears like.
				slyderDislike.setSelected(!slyderDislike.isSelected());
				slyderLike.setSelected(false);
				if (changeData != null) {
					PageData pd = changeData
							.RatingChange(slyderDislike.isSelected() ? 0 : -1);
					setNumbers(pd);
				}
			}
		});
		shareWaap.addDeligate(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first selection creates the friends adapter, and later selections reuse it
				// so earlier picks are kept. Both branches open the chooser anchored at the
				// toggle, with the send button passed along.
				if (v.isSelected() && friendsAdapter == null) {
					friendsAdapter = new FriendsListAdapter(activity);

					ChoosFriendPopup chose = new ChoosFriendPopup(activity);
					chose.show(v, friendsAdapter, sendWaapSlayder);
				} else if (v.isSelected()) {
					ChoosFriendPopup chose = new ChoosFriendPopup(activity);
					chose.show(v, friendsAdapter, sendWaapSlayder);
				}

			}
		});
	}

	/**
	 * Timing is traced on the next lines.
	 */
	private void startAnimationPopUp(final CommentModel model) {
		final View v = activity.findViewById(R.id.image_popup_share);
		// Alpha is set to 0 before the view becomes VISIBLE, so it does not flash at full opacity
		// during the start delay.
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
		fadeIn.setDuration(500);
		// fadeIn waits 500 ms and runs 500 ms, ending at 1000 ms. Because the set plays fadeOut
		// after fadeIn, fadeOut's 2500 ms delay starts it at 3500 ms, and it ends at 3900 ms.
		fadeIn.setStartDelay(500);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
		fadeOut.setDuration(400);
		fadeOut.setStartDelay(2500);

		// Tapping the pop-up snapshots the current tab's web view, renders a card of the sent
		// comment, and hands both bitmaps and the card to the image dialog.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View web = DataTag.getCurrentTab().getWebView();
				web.setDrawingCacheEnabled(true);
				// The cache is destroyed before it is built, forcing a fresh capture instead of an
				// older snapshot of the page.
				web.destroyDrawingCache();
				web.buildDrawingCache();
				Bitmap bitmapWeb = web.getDrawingCache();
				Log.d("bitmap cach", "web height: " + web.getHeight());
				Log.d("bitmap cach", "bitmap web height: " + bitmapWeb.getHeight());
				
				View shareView = getShareView(model);
				shareView.setDrawingCacheEnabled(true);
				// The card is measured at the web view's exact width with unconstrained height,
				// then laid out at its measured size, because a view inflated without a parent has
				// no size to draw with.
				shareView.measure(View.MeasureSpec.makeMeasureSpec(web.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			    shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
				Bitmap bitmap = Bitmap.createBitmap(shareView.getMeasuredWidth(), shareView.getMeasuredHeight(),
		                Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				shareView.draw(canvas);
				DialogImages dialog = new DialogImages(activity, shareView,bitmapWeb, bitmap );
				dialog.show(activity);
			}
		});

		fadeOut.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hidden when the fade ends, so the invisible pop-up no longer takes part in
				// layout or taps.
				v.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(fadeIn).before(fadeOut);
		animatorSet.start();
	}

	/**
	 * Is subset boolean.
	 * 
	 * @return {@code true}, if subset is contained in superset.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// Returns false at the first element of subset that superset lacks; an empty subset yields
		// true.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The drawer-open handler and updateSliderRating check for null before calling this. The
	 * rating handlers pass whatever RatingChange returns.
	 */
	protected void setNumbers(PageData pd) {
		dislikeNumber.setText("" + pd.getDislike());
		likeNumber.setText("" + pd.getLikes());
	}

	private void setNumbers(int code) {

	}

	/**
	 * A RecentCommentAdapter goes to the recent list, and listSwitcher moves forward only if the
	 * page list was showing. Any other adapter goes to the page list, and the switcher moves back
	 * only if the recent list was showing. This keeps the switcher on one of its two children.
	 */
	public void setListAdapter(int code, CommentListAdapter adapter,
			final String moveTo) {
		if (adapter instanceof RecentCommentAdapter) {
			if (firstSwitcher) {
				listSwitcher.showNext();
			}
			RecentCommentList.setAdapter(adapter);
			firstSwitcher = false;

		} else {
			if (!firstSwitcher)
				listSwitcher.showPrevious();
			commentList.setAdapter(adapter);
			// With a comment key, the list scrolls to that comment's position unless it is -1. The
			// scroll is posted so that it runs after the list has taken the new adapter.
			if (moveTo != null) {
				final  int finalPos = adapter.getCommentPostion(moveTo);
				if (finalPos != -1) {
					commentList.post(new Runnable() {
						@Override
						public void run() {
							commentList.smoothScrollToPosition(finalPos);
							
						}
					});
				}
			}
			firstSwitcher = true;
		}
	}

	public void removeAdapter() {
		commentList.setAdapter(empty);
		RecentCommentList.setAdapter(empty2);
	}

	/**
	 * Anonymous users keep the current image; otherwise the cached Facebook photo is applied if it
	 * is loaded.
	 */
	public void UpdateUserImage(boolean isAnonymus) {
		if (!isAnonymus) {
			if (cyvedex.adam.server.RegisterFacebook.facebookPhoto != null) {
				slayderImageUser
						.setImageBitmap(cyvedex.adam.server.RegisterFacebook.facebookPhoto);

			}
		}

	}

	/**
	 * Repeats the drawer-open counter and vote refresh, but without logging or capturing
	 * changeData.
	 */
	public void updateSliderRating() {
		PageData pd = DataTag.getCurrentPageData();
		if (pd != null) {
			setNumbers(pd);
			int code = pd.getUserLike();
			setNumbers(code);
			// 0 = disliked, 1 = liked
			if (code == 0) {
				slyderDislike.setSelected(true);
				slyderLike.setSelected(false);
			} else if (code == 1) {
				slyderLike.setSelected(true);
				slyderDislike.setSelected(false);
			} else {
				slyderLike.setSelected(false);
				slyderDislike.setSelected(false);
			}
		}
	}

	public void changePage() {
		// Closes with animation only when the drawer is open, so calling this on a closed drawer
		// does nothing.
		if (slidingDrawer.isOpened()) {
			slidingDrawer.animateClose();
		}

	}

	public Button getHandler() {
		return (Button) activity.findViewById(R.id.handle);
	}

	/* layout to share */
	public View getSharedViews() {

		return activity.findViewById(R.id.layout_share_add_comment);

	}

	/**
	 * Gets the share view.
	 *
	 * @param model
	 *            the model
	 * @return the share view
	 */
	private View getShareView(CommentModel model) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.share_comment_layout, null);
		CommentListAdapter.ViewHolder viewHolder = new CommentListAdapter.ViewHolder();
		viewHolder.push_to = (TextView) view
				.findViewById(R.id.tv_push_to);
		viewHolder.userLikesCount = (TextView) view
				.findViewById(R.id.textUserLikeCount);
		viewHolder.name = (TextView) view.findViewById(R.id.textName);
		viewHolder.name.setOnClickListener(viewHolder);
		viewHolder.content = (TextView) view.findViewById(R.id.textContent);
		viewHolder.content
				.setMovementMethod(CustomLinkMovement.getInstance(activity));
		viewHolder.reply = view.findViewById(R.id.tvReplyList);
		viewHolder.rating = (CommentRating) view
				.findViewById(R.id.commentRating1);
		viewHolder.person = (ImageView) view
				.findViewById(R.id.personCommentImage);
		viewHolder.person.setOnClickListener(viewHolder);
		viewHolder.textdate = (TextView) view.findViewById(R.id.textDate);
		viewHolder.share = view.findViewById(R.id.text_share_commentcontent);
		viewHolder.imageMug = (ImageView) view.findViewById(R.id.image_mug);
		viewHolder.name.setText(model.getMemberName());
		viewHolder.rating.setCm(model);
		viewHolder.rating.UpdateViews();
		viewHolder.textdate.setText(model.getCommentDate());
		
		viewHolder.content.setText(model.getCommentContent());
		int maxLike = model.getMenmberLikeCount();
		viewHolder.setPictureMug(0, maxLike, false);

		// Uses the avatar cached under the comment's Facebook id when present; otherwise it uses
		// the shared anonymous bitmap.
		if (CommentListAdapter.persons.containsKey(model.getFacebookId())) {
			viewHolder.person.setImageBitmap(CommentListAdapter.persons
					.get(model.getFacebookId()));
		} else {
			viewHolder.person
					.setImageBitmap(CommentListAdapter.anonimous);
		}

		viewHolder.reply.setTag(viewHolder.model);
		return view;
	}

}
