/*
 * Shows a full-screen dialog that stacks a web screenshot under a draggable comment-screenshot
 * panel, then shares the composed picture. The constructor prepares the panel, and show builds the
 * dialog. show then waits for the first layout pass to size the crop and place the panel at the
 * bottom, and slides the panel in. Touches on the panel's handle feed a gesture detector whose
 * scroll handler changes the crop height (rootParams.height) and moves the panel. The share button
 * draws the container into a bitmap cut to that height, saves it as a PNG and sends it with an
 * ACTION_SEND intent. A separate white-flash overlay can run a set number of fade cycles.
 */
package renlalin.comments.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalbera.browsers.R;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class DialogImages implements View.OnClickListener {
	private AnimationSet anim;
	/**
	 * Flashes still to run; flash stores it, and each finished cycle calls flash with one less.
	 */
	private int count;

	/**
	 * One flash cycle lasts DURATION_FADEIN + DURATION_FADEOUT + DURATION_INTERVAL, that is 50 +
	 * 200 + 200 = 450 ms.
	 */
	private static final int DURATION_FADEOUT = 200;
	private static final int DURATION_FADEIN = 50;
	private static final int DURATION_INTERVAL = 200;
	private Context context;

	Bitmap bitmapWeb;
	Bitmap bitmapSecond;
	/**
	 * Params of the inner frame; its height is the visible crop height that dragging changes and
	 * that onClick uses as the bitmap height.
	 */
	FrameLayout.LayoutParams rootParams;
	/**
	 * Params of the comment panel; its topMargin places the panel inside the inner frame.
	 */
	FrameLayout.LayoutParams secondParams;
	FrameLayout.LayoutParams imageParams;

	FrameLayout frameLayout;
	private View view;
	ImageView imageView;
	Dialog dialog;
	FrameLayout inner;
	/**
	 * Full height of the share container, measured once in the first layout pass; the crop never
	 * grows past it.
	 */
	int maxHeight;
	GestureDetector detector;
	View secondLayer;
	LinearLayout innerSecondLayout;
	/**
	 * How far the panel's inner layout may slide down while the handle stays in view: the inner
	 * layout's height minus the handle's height.
	 */
	int maxTranslateY;
	LinearLayout.LayoutParams secondInnerParams;
	int handlerHeight;

	GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// diffY is measured from the gesture's down event to the current point and is positive
			// when the finger has moved up; distanceX and distanceY are not read.
			float diffY = e1.getY() - e2.getY();
			if (diffY > 0) {
				// Moving up is refused once the crop would be shorter than the panel plus 10
				// pixels, so the panel still fits.
				if (rootParams.height - diffY < secondLayer.getHeight() + 10)
					return false;
				// When the inner layout is not slid down, moving up shrinks the crop and lifts the
				// panel by the same amount, keeping it at the crop's bottom; otherwise the inner
				// layout first slides back toward 0 and is clamped there.
				if ((innerSecondLayout.getY()) <= 0) {
					rootParams.height -= diffY;
					secondParams.topMargin -= diffY;
					secondLayer.requestLayout();
				} else if ((innerSecondLayout.getY() - diffY) < 0) {
					innerSecondLayout.setY(0);
				} else {
					innerSecondLayout.setY(innerSecondLayout.getY() - diffY);
				}

			} else if (diffY < 0) {
				// Moving down grows the crop up to maxHeight; past that, the inner layout slides
				// down instead, up to maxTranslateY. Example: maxHeight 1000, height 980 and diffY
				// -40 give 1020, so the slide branch runs.
				if (rootParams.height + (diffY * -1) > maxHeight) {
					if (innerSecondLayout.getY() - diffY > maxTranslateY) {
						return false;
					}
					innerSecondLayout.setY(innerSecondLayout.getY()
							+ ((diffY * -1)));
				} else {
					rootParams.height += (diffY * -1);
					secondParams.topMargin -= diffY;
					secondLayer.requestLayout();
				}

			}

			return true;
		}
	};

	public DialogImages(Context context, View v, Bitmap bitmapWeb, Bitmap bitmapSecond) {
		this.context = context;
		this.bitmapWeb = bitmapWeb;
		this.bitmapSecond = bitmapSecond;
		LayoutInflater inflater = LayoutInflater.from(context);
		secondLayer = inflater.inflate(R.layout.share_comment_layout2, null);
		innerSecondLayout = (LinearLayout) secondLayer
				.findViewById(R.id.innerCommentLayout);
		secondInnerParams = (LinearLayout.LayoutParams) innerSecondLayout
				.getLayoutParams();

		ImageView imageView = (ImageView) secondLayer
				.findViewById(R.id.commentScreenImage);

		// The panel shows the comment screenshot; the web screenshot is placed in show.
		imageView.setImageBitmap(bitmapSecond);
		webHeight = bitmapWeb.getHeight();
		// Handle touches go to detector, which is only created in show, so show must run before
		// the handle can be touched; returning true claims the whole gesture.
		secondLayer.findViewById(R.id.handle).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						detector.onTouchEvent(event);
						return true;
					}
				});
	}

	Animation animation;

	private void startAnimatoin(View v) {
		animation = new ScaleAnimation(1f, 1f, 1f, 1.2f);
		animation.setDuration(1500);
		animation.setRepeatCount(3);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new BounceInterpolator());
		v.startAnimation(animation);
	}

	public void show(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.share_comment_dialog, null);
		frameLayout = (FrameLayout) v.findViewById(R.id.share_container);
		detector = new GestureDetector(context, listener);
		v.findViewById(R.id.share_image_button).setOnClickListener(this);
		imageView = new ImageView(context);

		// The web screenshot fills the width and is anchored to the top, so shrinking the crop
		// trims it from the bottom.
		imageView.setLayoutParams(imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageBitmap(bitmapWeb);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);

		inner = new FrameLayout(context);
		// inner starts at MATCH_PARENT; its real pixel height is filled in during the first layout
		// pass.
		inner.setLayoutParams(rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frameLayout.addView(inner);
		inner.addView(imageView);

		secondParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		secondLayer.setLayoutParams(secondParams);

		inner.addView(secondLayer);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The sizes depend on measured views, so they are set in the first global layout pass. The
		// listener removes itself so that later layouts and drags do not reset them. Example: a
		// 1000 px container and a 300 px panel give a topMargin of 700, which puts the panel flush
		// with the bottom.
		frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						maxHeight = rootParams.height = frameLayout.getHeight();
						secondParams.topMargin = maxHeight - secondLayer.getHeight();

						imageParams.height = maxHeight;


						maxTranslateY = innerSecondLayout.getHeight()
								- innerSecondLayout.findViewById(R.id.handle).getHeight();

						// The removal method was renamed at Jelly Bean, so the older name is used
						// below that level.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						// The slide-in starts only after the panel has its final margin and
						// measured height.
						animatSecondLayout();
					}
				});

		this.context = context;
		dialog = new Dialog(context, R.style.full_screen_dialog);
		dialog.setContentView(v);
		dialog.show();
	}

	// Slides the second layer in from below, overshoots upward, then settles back.
	private void animatSecondLayout() {
		{
			// after keeps the resting translation, and the panel starts one full height below it.
			// Timings: a 350 ms wait, a 400 ms rise to 100 px above rest, then 150 ms back down.
			final float after = secondLayer.getTranslationY();
			secondLayer.setTranslationY(secondLayer.getHeight()
					+ secondLayer.getTranslationY());
			secondLayer.postDelayed(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							secondLayer, "translationY", secondLayer
									.getTranslationY(), after - 100);
					animator.setDuration(400);
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}

						@Override
						public void onAnimationEnd(Animator animation) {
							ObjectAnimator animator = ObjectAnimator.ofFloat(
									secondLayer, "translationY", after - 100,
									after);
							animator.setDuration(150);
							animator.start();
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
					});
					animator.start();
				}
			}, 350);
		}
	}

	/**
	 * Builds a white overlay view and one flash cycle: fade in for 50 ms, fade out for 200 ms,
	 * then an empty 200 ms animation whose end calls flash with one less. The overlay is added to
	 * the activity's content, so context must be an Activity and this method must run before
	 * flash.
	 */
	protected void showFlash() {
		view = new View(context) {
			{
				setBackgroundColor(Color.WHITE);
				setVisibility(View.INVISIBLE);
			}
		};
		anim = new AnimationSet(false) {
			{
				addAnimation(new AlphaAnimation(0, 1) {
					{
						setDuration(DURATION_FADEIN);
					}
				});
				addAnimation(new AlphaAnimation(1, 0) {
					{
						setStartOffset(DURATION_FADEIN);
						setDuration(DURATION_FADEOUT);
					}
				});
				addAnimation(new Animation() {
					{
						setStartOffset(DURATION_FADEIN + DURATION_FADEOUT);
						setDuration(DURATION_INTERVAL);
						setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation anim) {}
							@Override
							public void onAnimationRepeat(Animation anim) {}
							@Override
							public void onAnimationEnd(Animation anim) {
								flash(count - 1);
							}
						});
					}
				});
			}
		};
		((Activity) context).addContentView(view, ((Activity) context).getWindow()
				.getAttributes());
	}

	/**
	 * Takes the flash overlay back out of its parent, so showFlash must have added it first.
	 */
	protected void onDestroy() {
		((ViewGroup) view.getParent()).removeView(view);
	}

	/**
	 * Example: flash(3) runs three cycles about 450 ms apart, since counts 3, 2 and 1 start the
	 * animation and 0 stops it.
	 */
	public final void flash(final int count) {
		this.count = count;
		if (count > 0) {
			view.startAnimation(anim);
		}
	}

	int webHeight;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_image_button) {
			FlurryAgent.logEvent("Share ScreenShot");
			try {
				// The capture is as wide as the container and as tall as the current crop, so a
				// crop dragged up leaves out the lower part of the screenshot.
				Bitmap bitmap = Bitmap.createBitmap(
						frameLayout.getWidth(), rootParams.height, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmap);
				frameLayout.draw(canvas);
				Intent sharefacebook = new Intent(android.content.Intent.ACTION_SEND);
				sharefacebook.setType("image/*");
				try {
					// The PNG goes to the public Pictures folder under a millisecond time stamp
					// and is shared through a file URI.
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "peanut_"+System.currentTimeMillis() +".png");
					FileOutputStream outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.close();
					Uri uri = Uri.parse("file://"+file.getAbsolutePath());
					sharefacebook.putExtra(Intent.EXTRA_STREAM,uri);
				} catch (IOException e) {
					e.printStackTrace();
				}

				context.startActivity(sharefacebook);
				if(dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
				Toast.makeText(context, "Try again", Toast.LENGTH_LONG).show();
				if(dialog != null)
					dialog.dismiss();
			}
		}
	}
}
