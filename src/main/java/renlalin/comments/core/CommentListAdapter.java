/*
 * Binds a list of CommentModel items to comment rows and keeps a process-wide cache of round
 * profile pictures keyed by facebook id. The constructor and refreshPersons hand a copy of the
 * list to addPersonseBitmap, whose background task downloads each missing picture, stores it in
 * persons on the UI thread and calls notifyDataSetChanged so getView redraws rows with the new
 * image. Until then a row shows the shared anonimous bitmap. getView reuses rows through
 * ViewHolder, wires the profile, rating, share and reply clicks once per inflated row, and resets
 * on every bind the tags those clicks read. The share click renders a separate copy of the
 * comment, built by getShareView, into a bitmap.
 */
package renlalin.comments.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalbera.browsers.AddWaapActivity;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.ProfileActivity;
import com.zalbera.browsers.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyvedex.adam.server.RegisterApplication;

import renlalin.accessories.CustomLinkMovement;
import renlalin.accessories.RoundBitmap;
import renlalin.ui.controls.CommentRating;

public class CommentListAdapter extends ArrayAdapter<CommentModel> {

	/**
	 * Static, so it is shared by every adapter instance, subclasses included; onProgressUpdate
	 * writes it on the UI thread while doInBackground calls containsKey on a worker thread, and
	 * the synchronized wrapper covers both.
	 */
	public static Map<Long, Bitmap> persons = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	/** Facebook ids of the persons added to the cache */
	public static ArrayList<Long> cachedFacebookIds = new ArrayList<Long>();

	/**
	 * Copies the current list before the background task starts, so the worker iterates a snapshot
	 * instead of the list the adapter keeps changing.
	 */
	public void refreshPersons() {
		addPersonseBitmap(new ArrayList<CommentModel>(getArray()));
	}

	List<CommentModel> array;
	/**
	 * Decoded from resources by the first adapter constructed and then shared; rows fall back to
	 * it whenever persons has no picture for the id.
	 */
	public static Bitmap anonimous;
	LayoutInflater inflater;
	protected Context context;

	public CommentListAdapter(Context context, List<CommentModel> arr) {
		super(context, R.layout.slyder_comment, arr);
		inflater = LayoutInflater.from(context);
		array = arr;
		this.context = context;
		// add all persons bitmap in all of comments in a background thread
		ArrayList<CommentModel> temp = new ArrayList<CommentModel>();
		// Same snapshot as refreshPersons: the worker iterates temp, not arr, which the adapter
		// keeps as its own data.
		for (CommentModel commentModel : arr) {
			temp.add(commentModel);
		}
		addPersonseBitmap(temp);
		if (anonimous == null) {
			anonimous = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.comment_picture_anonymous);
		}
	}

	public List<CommentModel> getArray() {
		return array;
	}

	/**
	 * Intent extra key under which the reply click passes the replied-to comment's facebook id as
	 * a string.
	 */
	public static final String REPLAY_COMMENT_ID = "replayCommentId";

	/** Add all bitmap for each one of comment in a background thread */
	protected void addPersonseBitmap(final List<CommentModel> arr) {
		// Downloads run one after another in doInBackground; each result goes through
		// publishProgress so the map write and the redraw both happen on the UI thread.
		new AsyncTask<Void, Object, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				// Trimming is checked only when the whole batch has finished, and only once the
				// cache holds more than 500 pictures.
				if (persons.size()>500) {
					removePersons(500-persons.size());
				}
				super.onPostExecute(result);
			}

			int counter = 0;

			@Override
			protected Void doInBackground(Void... params) {
				for (CommentModel commentModel : arr) {
					// Ids already in persons are not fetched again, so a picture downloads once
					// while it stays cached.
					if (!persons.containsKey(commentModel.getFacebookId())) {
						Bitmap bitmap = null;
						try {

							long facebookId = commentModel.getFacebookId();

							// A zero id is never fetched; continue also skips the empty
							// publishProgress at the end of the loop body.
							if (facebookId == 0) {
								continue;
							}

							// Asks the Facebook Graph picture endpoint for the large size of this
							// id's picture.
							URL imageURL = new URL("https://graph.facebook.com/"
									+ facebookId + "/picture?type=large");

							InputStream in = imageURL.openConnection().getInputStream();
							// decodeStream gives null when the body isn't a decodable image; that
							// case and an IOException both leave bitmap null, so nothing is
							// published and the comment keeps the anonymous picture.
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
							/** Apply circular shape on new bitmap */
							if (bitmap != null) {
								bitmap = RoundBitmap.getCircularBitmap(bitmap);
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
						if (bitmap != null) {
							publishProgress(commentModel, bitmap);
						}

					}
					// Sent with no values for each comment that gets this far, so onProgressUpdate
					// only redraws.
					publishProgress();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// Only the two-value form (model, bitmap) carries a picture; the empty form goes
				// straight to the redraw.
				if (values != null && values.length > 1) {
					persons.put(((CommentModel) values[0]).getFacebookId(),
							(Bitmap) values[1]);
				}
				notifyDataSetChanged();
			}
		}.execute(null, null);
	}

	private synchronized void usePersons(long facebookId) {
	}

	/**
	 * Removing through the key set's iterator deletes from persons itself; which entries go
	 * depends on HashMap iteration order, not on age or use.
	 */
	private synchronized static void removePersons(int count) {
		Set<Long> keys = persons.keySet();

		// drop up to 200 cached pictures
		int counter = 0;
		for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();) {
			iterator.next();
			if (counter > 199) {
				break;
			}
			iterator.remove();
			counter++;
		}

	}

	/**
	 * Records an id in cachedFacebookIds only when put reports no earlier picture for it, so the
	 * list holds each id once.
	 */
	private synchronized static void add(long facebookId, Bitmap bitmap) {
		if (persons.put(facebookId, bitmap) == null) {
			cachedFacebookIds.add(facebookId);
		}
	}

	/**
	 * Holds the views of one inflated row and the model currently bound to it; as the click
	 * listener for name and picture it opens the profile of whatever model the row shows at click
	 * time.
	 */
	public static class ViewHolder implements View.OnClickListener {

		/**
		 * Counts below 1 leave the text empty; counts above 9999 are capped for the drawable level
		 * only, because maxStr is built first, e.g. 12000 gives level 9999 and text "12000".
		 */
		public void setPictureMug(int before, int maxLike,boolean animate) {
			String maxStr = "" + maxLike;

			if (maxLike < 1) {
				maxStr = "";
			}else if(maxLike> 9999){
				maxLike = 9999;
			}

			if (imageMug!=null) {
				imageMug.setImageLevel(maxLike);
			}
			if (userLikesCount != null) {
				userLikesCount.setText(maxStr);
				if (animate) {
					// With one reverse repeat the text grows to 130% over 500 ms and shrinks back
					// over another 500 ms.
					Animation anim2 = new ScaleAnimation(1f,1.3f,1f,1.3f);
					anim2.setDuration(500);
					anim2.setRepeatCount(1);
					anim2.setRepeatMode(ScaleAnimation.REVERSE);
					userLikesCount.startAnimation(anim2);
				}
			}
		}

		

		public ImageView person;
		public TextView userLikesCount;
		public TextView name;

		public TextView content;
		public TextView push_to;
		public View share;
		public View reply;
		public ImageView following;
		public int position;
		public CommentRating rating;
		public boolean isopen;
		public LinearLayout layoutOpen;
		/**
		 * Rebound on every getView, so handlers that read it act on the row's current comment.
		 */
		public CommentModel model;
		/**
		 * Layout params of the row's marginLayout, kept at inflation so each bind can set the
		 * reply indent without another lookup.
		 */
		LinearLayout.LayoutParams params;

		public TextView textdate;
		public ImageView imageMug;

		@Override
		public void onClick(View v) {
			// A null or empty user id makes the click do nothing; otherwise the whole model goes
			// to ProfileActivity as a Serializable extra.
			if (model != null) {

				if (model.getUserId() == null) {
					return;
				}
				if (model.getUserId().isEmpty()) {
					return;
				}

				Intent intent = new Intent(v.getContext(), ProfileActivity.class);
				intent.putExtra("commentModel", model);
				v.getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Inflation and listener wiring run only when there is no view to reuse; everything after the
	 * if/else runs on every bind and has to reset each value that differs between comments,
	 * because a recycled row still shows its previous comment.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View rview = convertView;

		final String content = array.get(position).getCommentContent();
		final String pushTo = getItem(position).getUsers();

		if (rview == null) {

			rview = LayoutInflater.from(context).inflate(
					R.layout.slyder_comment, null);
			LinearLayout linear = (LinearLayout) rview
					.findViewById(R.id.marginLayout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear.getLayoutParams();

			viewHolder = new ViewHolder();

			viewHolder.params = params;
			viewHolder.push_to = (TextView) rview.findViewById(R.id.tv_push_to);
			viewHolder.userLikesCount = (TextView) rview
					.findViewById(R.id.textUserLikeCount);
			viewHolder.name = (TextView) rview.findViewById(R.id.textName);
			viewHolder.name.setOnClickListener(viewHolder);
			viewHolder.content = (TextView) rview
					.findViewById(R.id.textContent);
			viewHolder.content.setMovementMethod(CustomLinkMovement
					.getInstance(context));

			viewHolder.reply = rview.findViewById(R.id.tvReplyList);
					

			viewHolder.rating = (CommentRating) rview
					.findViewById(R.id.commentRating1);
			// The listener captures this row's holder and reads viewHolder.model when the rating
			// changes, so it follows whatever comment the recycled row shows at that moment.
			viewHolder.rating
					.setListener(new CommentRating.onUserRatingChanged() {


						@Override
						public void onChanged(boolean newValue) {
							try {
								// The mug is refreshed only for other people's comments. A user id
								// that doesn't parse as a number throws here and skips this step
								// only.
								if (viewHolder.model.getFacebookId() != Long
										.parseLong(RegisterApplication
												.getFacebookUserId())) {
									viewHolder.setPictureMug(0, viewHolder.model
											.getMenmberLikeCount(), true);
								}
							} catch (Exception e) {
							}
							// Runs whether or not the mug refresh above threw, passing the model
							// whose rating changed.
							FeedManger.getInstance(null)
									.onChangeCommentRating(viewHolder.model);
						}
					});
			viewHolder.person = (ImageView) rview
					.findViewById(R.id.personCommentImage);
			viewHolder.person.setOnClickListener(viewHolder);
			
			viewHolder.textdate = (TextView) rview.findViewById(R.id.textDate);
			viewHolder.share = rview.findViewById(R.id.text_share_commentcontent);
			viewHolder.imageMug = (ImageView) rview.findViewById(R.id.image_mug);

			// Captures the current tab's web view and a rendering of this comment as two bitmaps
			// and shows them together in DialogImages; the comment comes from the share view's
			// tag, which each bind resets.
			viewHolder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
  										
					View web =  DataTag.getCurrentTab().getWebView();
					FlurryAgent.logEvent("Share Button");

					 // Destroying the cache before building it forces a fresh capture of the page
					 // instead of an earlier one.
					 web.setDrawingCacheEnabled(true);
					 web.destroyDrawingCache() ;
					 web.buildDrawingCache();
					Bitmap bitmapWeb = web.getDrawingCache();

					

					 View layout =getShareView((CommentModel)v.getTag());
					layout.setDrawingCacheEnabled(true);
					// The share layout is measured at the web view's exact width with unbounded
					// height and then laid out at that size, so draw has real bounds; a detached
					// view left unmeasured has zero size and createBitmap rejects a zero width or
					// height.
					layout.measure(View.MeasureSpec.makeMeasureSpec(web.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
					Bitmap bitmapComment = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmapComment);
			        layout.draw(canvas);
			       
			        DialogImages dialogImages = new DialogImages(context, layout, bitmapWeb, bitmapComment);
			        dialogImages.show(getContext());
				}
				
			});
			
			// The holder is stored on the row so later binds take it from the else branch without
			// repeating the lookups.
			rview.setTag(viewHolder);

			// Opens AddWaapActivity for the comment tagged on the reply view, passing its facebook
			// id under REPLAY_COMMENT_ID, its comment id as parent_id and the model itself.
			viewHolder.reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AddWaapActivity.class);
					
					CommentModel model = (CommentModel) v.getTag();

					intent.putExtra(REPLAY_COMMENT_ID, "" + model.getFacebookId());
					intent.putExtra("parent_id", model.getCommentId());
					
					intent.putExtra("comment",model);
					
					
					context.startActivity(intent);

				}
			});
		} else {
			viewHolder = (ViewHolder) rview.getTag();
		}

		// With shared names, content and names are HTML-escaped, content newlines become <br /> so
		// Html.fromHtml keeps them, and the names follow in grey; without them the plain text is
		// set.
		if (pushTo !=null) {
			
			String text2 = TextUtils.htmlEncode(content).replace("\n", "<br />");
			viewHolder.content.setText(Html.fromHtml(text2 + " <font color='#B8B8B8'>"+ TextUtils.htmlEncode(pushTo)  + "</font>"));
		}else {
			viewHolder.content.setText(content);
		}

		viewHolder.model = getItem(position);
		viewHolder.name.setText(array.get(position).getMemberName());
		viewHolder.rating.setCm(array.get(position));

		viewHolder.rating.UpdateViews();

		viewHolder.textdate.setText(array.get(position).getCommentDate());
		
		// The share and reply clicks read their comment from these tags; the reply tag is set
		// further down.
		viewHolder.share.setTag(getItem(position));
		
		int maxLike = array.get(position).getMenmberLikeCount();

		viewHolder.setPictureMug(0, maxLike,false);
		if (pushTo !=null) {
			viewHolder.push_to.setText(pushTo);		
		} else {
			viewHolder.push_to.setText("");
		}
		

		// Both branches set an image, which replaces a picture left over from the row's previous
		// comment.
		if (persons.containsKey(array.get(position).getFacebookId())) {
			if (cachedFacebookIds.contains(getItem(position).getFacebookId())) {
				usePersons(getItem(position).getFacebookId());
			}
			viewHolder.person.setImageBitmap(persons.get(array.get(position)
					.getFacebookId()));
		} else {
			viewHolder.person.setImageBitmap(anonimous);
		}
		viewHolder.reply.setTag(array.get(position));
		
		// Replies (non-null parent id) get an 80-pixel left indent and the reply-style icons;
		// top-level comments set the margin back to 0, which a recycled reply row needs.
		if (array.get(position).getParentId()!=null) {
			viewHolder.params.leftMargin = 80;
			viewHolder.reply.setBackgroundResource(R.drawable.replay_icon);
			viewHolder.share.setBackgroundResource(R.drawable.share_icon);
		}else {
			viewHolder.params.leftMargin = 0;
			viewHolder.reply.setBackgroundResource(R.drawable.replay);
			viewHolder.share.setBackgroundResource(R.drawable.share);
		}
	
		
		return rview;

	}
	
	
	private static View addViewRow;
	
	/**
	 * Linear scan by comment id giving the first matching position or -1; equals is called on each
	 * item's id, so an item with a null id reached before the match throws NullPointerException.
	 */
	public int getCommentPostion(String currentCommentid){
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getCommentId().equals(currentCommentid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a standalone copy of the comment row from share_comment_layout, never recycled,
	 * filled with name, rating, date, plain content without the shared names, mug and the cached
	 * or anonymous picture.
	 */
	private View getShareView(final CommentModel model) {
		
			final ViewHolder viewHolder;
			View shareView = LayoutInflater.from(context).inflate(R.layout.share_comment_layout, null);
			
			viewHolder = new ViewHolder();
			
			
			viewHolder.push_to= (TextView) shareView.findViewById(R.id.tv_push_to);
			viewHolder.userLikesCount = (TextView) shareView
					.findViewById(R.id.textUserLikeCount);
			viewHolder.name = (TextView) shareView.findViewById(R.id.textName);
			viewHolder.name.setOnClickListener(viewHolder);
			viewHolder.content = (TextView) shareView.findViewById(R.id.textContent);
			viewHolder.content.setMovementMethod(CustomLinkMovement
					.getInstance(context));

			viewHolder.reply = shareView.findViewById(R.id.tvReplyList);
					

			viewHolder.rating = (CommentRating) shareView
					.findViewById(R.id.commentRating1);
			
			viewHolder.person = (ImageView) shareView
					.findViewById(R.id.personCommentImage);
			viewHolder.person.setOnClickListener(viewHolder);
			
			viewHolder.textdate = (TextView) shareView.findViewById(R.id.textDate);
			viewHolder.share = shareView.findViewById(R.id.text_share_commentcontent);
			viewHolder.imageMug = (ImageView) shareView.findViewById(R.id.image_mug);

			viewHolder.name.setText(model.getMemberName());
			viewHolder.rating.setCm(model);

			viewHolder.rating.UpdateViews();

			viewHolder.textdate.setText(model.getCommentDate());
			viewHolder.content.setText(model.getCommentContent());
			int maxLike = model.getMenmberLikeCount();
			viewHolder.setPictureMug(0, maxLike,false);
			if (persons.containsKey(model.getFacebookId())) {
				if (cachedFacebookIds.contains(model.getFacebookId())) {
					usePersons(model.getFacebookId());
				}
				viewHolder.person.setImageBitmap(persons.get(model.getFacebookId()));
			} else {
				viewHolder.person.setImageBitmap(anonimous);
			}
			
			viewHolder.reply.setTag(viewHolder.model);
		
		return shareView;
	}
	}
