/*
 * Shows one-time tutorial tips as FullScreenFragment popups, anchored to UI views, when a page
 * finishes loading, when the sliding drawer opens, and when the comment editor opens. Each trigger
 * stores a fresh random token in tutorialId, and its posted Runnable captures that token; the
 * popup only appears if no later trigger has replaced the token. The pending step numbers live in
 * list; a tip's "got it" handler reports its Names key to gimic and removes its number, so this
 * object won't offer the step again. Popups are also held back while a HelpDialog is open or the
 * activity state is not "resume".
 */
package cyvedex.tutorial;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.MenuBarControls;
import com.zalbera.browsers.MenuIframe;
import com.zalbera.browsers.R;
import com.zalbera.browsers.SlidingDrawer;
import com.shardul.android.chromestylehelppopups.ChromeHelpPopup;

import java.util.ArrayList;
import java.util.Random;

import renlalin.ui.controls.SliderControl;

public class HelperDataTag extends DataTag implements ChromeHelpPopup.ShowListener, DialogInterface.OnDismissListener {
	int countUrlLoaded;
	int counterUrlChange;
	/**
	 * Open help dialog, if any; while it is non-null the page-load and share tips are held back,
	 * and both onDismiss overloads clear it.
	 */
	HelpDialog dialog;

	/**
	 * Counts drawer openings in portrait with no dialog, whether or not a tip was scheduled.
	 */
	int sliderUppCount = 0;

	/**
	 * Keys passed to gimic.update when a tip is acknowledged; in this class only the slider,
	 * like-page, bachya-layer and share keys are sent.
	 */
	public enum Names {
		none, popuph_slider, popuph_like_page, popuph_bachya_layer, popup_add_comment, popup_share, popup_push_cyvedex, popup_comment_like, popup_comment_reply
	}

	/**
	 * Set to the current time when a page finishes and reset to -1 by the other triggers, so -1
	 * means no finished load is being timed.
	 */
	long lastTimeStartPageLoading = -1;

	private Handler handler = new Handler();

	public HelperDataTag(MainActivity activity, MenuBarControls menubar, MenuIframe iframe) {
		super(activity, menubar, iframe);

	}

	/**
	 * Mirrors whether the drawer is open: it blocks the page-load slider tip and is required for
	 * the share tip.
	 */
	boolean isOpenedSlider;

	@Override
	public void showPageNum(int position) {
		super.showPageNum(position);
		lastTimeStartPageLoading = -1;
		// Zeroing the token makes any pending tip runnable holding a nonzero token see a mismatch
		// and skip showing.
		tutorialId = 0;
	}

	@Override
	public void onConfigurationChange() {
		super.onConfigurationChange();
		if (dialog != null)
			dialog.dissmis();
	}

	@Override
	public void onPreShow() {

	}

	@Override
	public void onDismiss() {
		dialog = null;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void refreshCurrentTabUrl(MenuIframe iMenu, String newUrl) {
		super.refreshCurrentTabUrl(iMenu, newUrl);

		if (counterUrlChange % 5 == 0) {

		}

	}

	@Override
	public void onCurrentTabLoading() {
		super.onCurrentTabLoading();
		lastTimeStartPageLoading = -1;
	}

	/**
	 * Token of the most recent trigger; runnables compare their captured copy against it.
	 */
	private int tutorialId;
	Random random = new Random();
	/**
	 * Field initializers run after super(...) returns, so this uses the mActivity left by the
	 * DataTag constructor.
	 */
	Gimifaction gimic = Gimifaction.getInstance(mActivity.getApplicationContext());
	ArrayList<Integer> list = gimic.getList();

	@Override
	public void onCurrentFinished() {
		super.onCurrentFinished();
		lastTimeStartPageLoading = System.currentTimeMillis();
		// The sum may wrap on overflow; it only has to differ from the previous token, e.g.
		// nextInt 5 gives id 105.
		final int id = random.nextInt() + 100;
		tutorialId = id;

		if (!isOpenedSlider && MainActivity.isPortrait() && list.contains(1))
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// only show if no other tutorial step started in the meantime
					if (tutorialId == id && !isOpenedSlider && dialog == null && list.contains(1)) {

						final View anchor = HelperDataTag.controls.getHandler();
						final FullScreenFragment fragment = new FullScreenFragment();

						fragment.setShowView(anchor, mActivity.getResources().getString(gimic.array[1]), true, false);

						fragment.setShowViewDelayed(1000);
						fragment.setOnGotIt(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								fragment.dismiss();
								gimic.update(Names.popuph_slider.name(), "ok");
								// The Integer cast selects remove(Object), removing the value 1
								// rather than the element at index 1.
								list.remove((Integer) 1);
							}
						});
						// If the activity is not resumed nothing is shown and step 1 stays in list
						// for a later trigger.
						if (MainActivity.getState().equals("resume"))
							fragment.show(mActivity.getSupportFragmentManager(), "a");
					}
				}

			}, 4500);
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		lastTimeStartPageLoading = -1;
	}

	boolean showThree;
	boolean showTwo;

	@Override
	public void onSliderChange(final SlidingDrawer sliding) {
		super.onSliderChange(sliding);
		// Clearing both flags makes runnables from an earlier opening bail out even before the
		// token check.
		showThree = false;
		showTwo = false;
		lastTimeStartPageLoading = -1;
		final int id = random.nextInt() + 100;
		tutorialId = id;

		if (sliding.isOpened()) {
			isOpenedSlider = true;

			if (dialog == null && MainActivity.isPortrait()) {
				// Step 3 takes priority when SliderControl reports a recent comment; otherwise
				// step 2 is tried.
				if (list.contains(3) && SliderControl.isRecentComment) {
					showThree = true;

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (id == tutorialId && showThree) {
								final FullScreenFragment fragment = new FullScreenFragment();

								// If the comment list view is absent, no popup appears and step 3
								// stays pending.
								if (sliding.findViewById(R.id.comment_layout_list) != null) {
									fragment.setShowView(sliding.findViewById(R.id.comment_layout_list),
											mActivity.getString(gimic.array[3]), true, true);
									fragment.setShowViewDelayed(1000);
									fragment.setOnGotIt(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											fragment.dismiss();
											gimic.update(Names.popuph_bachya_layer.name(), "ok");

											list.remove((Integer) 3);

										}
									});
									if (MainActivity.getState().equals("resume"))
										fragment.show(mActivity.getSupportFragmentManager(), "a");
								}
							}
						}

					}, 1000);

				} else if (list.contains(2)) {
					showTwo = true;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (id == tutorialId && showTwo) {
								final FullScreenFragment fragment = new FullScreenFragment();
								fragment.setShowView(sliding.findViewById(R.id.likeContainer), mActivity
										.getResources().getString(gimic.array[2]), true, false);

								fragment.setShowViewDelayed(1000);
								fragment.setOnGotIt(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										fragment.dismiss();
										gimic.update(Names.popuph_like_page.name(), "ok");
										list.remove((Integer) 2);

									}
								});
								if (MainActivity.getState().equals("resume"))
									fragment.show(mActivity.getSupportFragmentManager(), "a");
							}
						}

					}, 1000);
				}
				sliderUppCount++;
			}
		} else {
			isOpenedSlider = false;

		}
	}

	@Override
	public void onAddCommentEditorOpened() {
		// Calls the base onCurrentFinished directly, skipping this class's override, so no slider
		// tip is scheduled from here.
		super.onCurrentFinished();
		lastTimeStartPageLoading = -1;
		final int id = random.nextInt() + 100;
		tutorialId = id;
		// Posted without delay, so it runs after the current message; the popup itself waits 1500
		// ms before showing its view.
		if (list.contains(5))
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (id == tutorialId && isOpenedSlider && dialog == null && list.contains(5)) {

						final View anchor = HelperDataTag.controls.getSharedViews();
						final FullScreenFragment fragment = new FullScreenFragment();
						fragment.setShowView(anchor, mActivity.getResources().getString(gimic.array[5]), true, false);

						fragment.setShowViewDelayed(1500);
						fragment.setOnGotIt(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								fragment.dismiss();
								gimic.update(Names.popup_share.name(), "ok");

								list.remove((Integer) 5);

							}
						});
						if (MainActivity.getState().equals("resume"))
							fragment.show(mActivity.getSupportFragmentManager(), "a");
					}
				}

			});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog = null;

	}
}
