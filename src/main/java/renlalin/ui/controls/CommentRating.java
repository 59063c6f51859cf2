/*
 * A plus/minus rating widget for one comment. init inflates the buttons and routes taps on the
 * wrapper layouts and count texts to the plus and minus images. The image handlers change counts
 * and the user's vote in the CommentModel, redraw, and send a create or update rating to
 * CommentsServer. They then record the new state and notify the listener. setCm must be called
 * before any tap, because the handlers use cm without a null check. The view's context must be a
 * FragmentActivity.
 */
package renlalin.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.browsers.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.HttpResDebug;
import cyvedex.adam.server.RegisterApplication;

import renlalin.comments.core.CommentModel;

public class CommentRating extends LinearLayout {

	protected ImageView plus;
	protected ImageView minus;
	protected TextView plusCount;
	protected TextView minusCount;
	/**
	 * isMemberLike is read as 1 for liked, 0 for disliked, and anything else (these handlers write
	 * -1) for no vote.
	 */
	protected CommentModel cm;

	public void setCm(CommentModel cm) {
		this.cm = cm;
	}

	@SuppressLint("NewApi")
	public CommentRating(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommentRating(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentRating(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.plus_minus_buttons, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		this.addView(v);
		this.plus = (ImageView) v.findViewById(R.id.imagePlus);
		this.minus = (ImageView) v.findViewById(R.id.imageMinus);
		this.plusCount = (TextView) v.findViewById(R.id.textPlus);
		// Looked up from this layout rather than v, which still finds it because v was just added
		// as a child.
		this.minusCount = (TextView) findViewById(R.id.textMinus);

		// Taps on the surrounding rows and on the count texts are all forwarded to the image
		// buttons, so only those two handlers change the rating.
		findViewById(R.id.plus_linear).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						plus.performClick();
					}
				});

		findViewById(R.id.minus_linear).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						minus.performClick();
					}
				});

		plusCount.setClickable(true);
		minusCount.setClickable(true);
		plusCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				plus.performClick();
			}
		});

		minusCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				minus.performClick();
			}
		});

		// A second plus tap removes the like, with the count not going below 0. Otherwise it
		// likes, first taking one from dislikes if the last sent state was "dislike". Example: 3
		// likes, 2 dislikes, last "dislike" gives 4 and 1.
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Nothing changes unless RegisterApplication allows the user to rate.
				if (RegisterApplication
						.isUserAllowWaap((FragmentActivity) getContext())) {
					// Kept to detect whether this tap changed the like count.
					int commentLike = cm.getCommentLike();
					if (cm.isMemberLike() == 1) {
						int temp = cm.getCommentLike();
						if (temp > 0) {
							temp--;
							cm.setCommentLike(temp);
							plusCount.setText("" + cm.getCommentLike());
						}
						cm.setMemberLike(-1);
					} else {
						cm.setMemberLike(1);
						if (cm.getLastLikeState() != null
								&& cm.getLastLikeState().equals(
										"dislike")) {
							int temp2 = cm.getCommentUnLike();
							if (temp2 > 0) {
								temp2--;
								cm.setCommentUnLike(temp2);
								minusCount.setText("" + cm.getCommentUnLike());
							}
						}

						int like = cm.getCommentLike();
						like++;
						cm.setCommentLike(like);
						plusCount.setText("" + cm.getCommentLike());
					}
					UpdateViews();
					String status = cm.getStatus();
					// With no rating id yet a rating is created and the returned "_id" is stored,
					// so later taps update it; taps made before that response arrives create
					// again.
					if (cm.getLikeId() == null)
						CommentsServer.createCommentRating(cm.getUrlId(),
								status, cm.getCommentId(), new HttpResDebug(
										"rating") {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										String id = response.optString("_id");
										cm.setLikeId(id);
									}
								});
					else
						CommentsServer.updateCommentRating(cm.getUrlId(),
								cm.getCommentId(), status,
								cm.getLastLikeState(), cm.getLikeId(),
								new HttpResDebug("rating"));

					// Recorded after the request, so the update call above receives the previous
					// state.
					cm.setLastLikeState(status);
					// The member like count moves by one in the same direction as the like count,
					// and only when a listener is set.
					if (cm.getCommentLike() != commentLike && listener != null) {
						cm.setMenmberLikeCount(commentLike < cm
								.getCommentLike() ? cm.getMenmberLikeCount() +1
								: cm.getMenmberLikeCount() -1);
						listener.onChanged(commentLike < cm.getCommentLike());
					}
				}
			}
		});

		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (RegisterApplication
						.isUserAllowWaap((FragmentActivity) getContext())) {
					int commentLike = cm.getCommentLike();
					// 0 means the user already disliked, so this tap withdraws the dislike.
					if (cm.isMemberLike() == 0) {
						int temp = cm.getCommentUnLike();
						if (temp > 0) {
							temp--;
							cm.setCommentUnLike(temp);
							minusCount.setText("" + cm.getCommentUnLike());
						}
						cm.setMemberLike(-1);
					} else {
						cm.setMemberLike(0);
						if (cm.getLastLikeState() != null
								&& cm.getLastLikeState().equals(
										"like")) {
							// decrese like.
							int temp = cm.getCommentLike();
							if (temp > 0) {
								temp--;
								cm.setCommentLike(temp);
								plusCount.setText("" + cm.getCommentLike());
							}
						}
						// Example: 1 like, 0 dislikes, last "like" gives 0 likes and 1 dislike.
						int unLikes = cm.getCommentUnLike();
						unLikes++;
						cm.setCommentUnLike(unLikes);
						minusCount.setText("" + cm.getCommentUnLike());
					}
					UpdateViews();
					String status = cm.getStatus();
					if (cm.getLikeId() == null)
						CommentsServer.createCommentRating(cm.getUrlId(),
								status, cm.getCommentId(), new HttpResDebug(
										"rating") {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										String id = response.optString("_id");
										cm.setLikeId(id);
									}
								});
					else
						CommentsServer.updateCommentRating(cm.getUrlId(),
								cm.getCommentId(), status,
								cm.getLastLikeState(), cm.getLikeId(),
								new HttpResDebug("rating"));
					cm.setLastLikeState(status);

					// On this path likes can only fall, so the member count drops by one and
					// onChanged receives false.
					if (cm.getCommentLike() != commentLike && listener != null) {
						cm.setMenmberLikeCount(cm.getMenmberLikeCount() -1);
						listener.onChanged(commentLike < cm.getCommentLike());
					}

				}
			}
		});
	}

	/**
	 * Redraws counts and selects at most one button from isMemberLike; without a model it does
	 * nothing.
	 */
	public void UpdateViews() {
		if (cm != null) {
			plusCount.setText(cm.getCommentLike() + "");
			minusCount.setText(cm.getCommentUnLike() + "");
			if (cm.isMemberLike() == 1) {
				this.plus.setSelected(true);
				this.minus.setSelected(false);
			} else if (cm.isMemberLike() == 0) {
				this.plus.setSelected(false);
				this.minus.setSelected(true);
			} else {
				this.plus.setSelected(false);
				this.minus.setSelected(false);
			}
		}

	}

	protected onUserRatingChanged listener;

	public void setListener(onUserRatingChanged listener) {
		this.listener = listener;
	}

	/**
	 * Passing false disables the buttons and detaches their handlers. Passing true later
	 * re-enables them but does not reattach the handlers, since init sets them only once. Focus is
	 * turned off in both cases.
	 */
	public void setChangsRatingState(boolean state) {

		this.plus.setClickable(state);
		this.plus.setEnabled(state);
		this.plus.setFocusable(false);
		this.plus.setFocusableInTouchMode(false);
		this.minus.setClickable(state);
		this.minus.setEnabled(state);
		this.minus.setFocusableInTouchMode(false);
		this.minus.setFocusable(false);
		if(!state)
		{
			this.plus.setOnClickListener(null);
			this.minus.setOnClickListener(null);
		}
	}

	public interface onUserRatingChanged {

		void onChanged(boolean increased);
	}

}
