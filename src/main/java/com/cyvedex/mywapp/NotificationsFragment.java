/*
 * Base list fragment with a pull-down gesture that triggers refresh. onAttach calls setAdapter and
 * then setListener, so subclasses can prepare both before onCreateView inflates the list and hands
 * them to it. onTouch follows a downward drag that starts with the list fully scrolled up. As the
 * drag grows it fades in and turns a refresh icon, and it calls refresh once the drag is long
 * enough; an animator then spins the icon and a fader hides it. setAdapter and refresh are empty
 * here.
 */
package com.cyvedex.mywapp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zalbera.browsers.NotificationActivity;
import com.zalbera.browsers.R;

import renlalin.comments.core.CommentMywappAdapter;

public class NotificationsFragment extends Fragment implements View.OnTouchListener {

	protected AdapterView.OnItemClickListener listener;

	protected CommentMywappAdapter adapter;
	ListView lv;
	boolean startScroll;
	float downY;
	ObjectAnimator animator;
	private View refreshImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setAdapter(activity);
		setListener(activity);
	}

	/**
	 * Keeps a listener that is already set; otherwise the host activity is cast, which throws
	 * ClassCastException if the activity does not implement OnItemClickListener.
	 */
	protected void setListener(Activity activity) {
		if (listener == null) {
			listener = (AdapterView.OnItemClickListener) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The exact class check keeps subclasses, which log their own screen, from also logging
		// this event.
		if(getClass() == NotificationsFragment.class)
			FlurryAgent.logEvent("My Notification screen");
		// Only a value of 1 is advanced, to 2; any other value is left alone.
		if(NotificationActivity.counter == 1)
			NotificationActivity.counter++;
	}

	protected void setAdapter(Activity activity) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.list_notifications, null);
		lv = (ListView) root.findViewById(android.R.id.list);
		lv.setOnItemClickListener(listener);
		lv.setTag(getListTag());
		if (getAdapter() != null) {
			lv.setAdapter(getAdapter());
		}

		lv.setOnTouchListener(this);
		refreshImage = (ImageView) root.findViewById(R.id.image_refresh);
		return root;
	}

	public String getListTag() {
		return "Notifications";
	}

	public ArrayAdapter<?> getAdapter() {
		return adapter;
	}

	public void setAdapter(CommentMywappAdapter adapter) {
		this.adapter = adapter;
	}

	public String getEmptyText() {
		return getString(R.string.you_have_no_notifications);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A pull can begin only when item 0 is visible and its top sits exactly at the top
		// padding; any other touch-down clears startScroll and leaves the touch to the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = lv.getFirstVisiblePosition();

			int padding = v.getPaddingTop();
			View c = null;
			if (position == 0) {
				c = lv.getChildAt(0);
			}
			if (position == 0 && c != null && (c.getTop()-padding) == 0) {
				startScroll = true;
				downY = event.getY();
			} else {
				startScroll = false;
				return false;
			}
		}
		if (startScroll && event.getAction() == MotionEvent.ACTION_MOVE) {
			float dis = event.getY() - downY;
			// At a 400 px drag, alpha is 400*1.5*0.001 = 0.6 and rotation is about -133 degrees;
			// once alpha would pass 1 (about 667 px), refresh fires and the gesture ends.
			if (dis > 0) {

				refreshImage.setAlpha(dis*1.5f*0.001f);
				refreshImage.setRotation(-dis/3);
				if(dis*1.5f*0.001f>1){
					refreshPageAndAnimation();
					startScroll = false;
					return false;
				}
				// Sending the list a cancel stops it scrolling or pressing an item while the pull
				// shows, and returning true consumes the move.
				event.setAction(MotionEvent.ACTION_CANCEL);
				lv.onTouchEvent(event);
				return true;
			} else if (dis < -8) {
				startScroll = false;
				return false;
			}
		}
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
			// Letting go before the threshold fades the icon back out.
			if(startScroll)
				stopRefreshAnimation(0);
			startScroll = false;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("listview coun", lv.getFirstVisiblePosition());
	}
	private void refreshPageAndAnimation(){
		refresh();

		// With a single value, the animation starts at the current angle and turns one full turn
		// back; 5 repeats in RESTART mode give six 600 ms turns, 3.6 s in total.
		animator = ObjectAnimator.ofFloat(refreshImage, "rotation", refreshImage.getRotation()-360);
		animator.setDuration(600);
		animator.setRepeatMode(ObjectAnimator.RESTART);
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
				// Hides the icon only if it is still visible.
				if(refreshImage.getAlpha()>0)
				stopRefreshAnimation(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start();
	}

	protected void refresh() {

	}

	private void stopRefreshAnimation(long delay){
		// Fade time follows the current opacity and is capped at one second, so an alpha of 0.6
		// fades over 600 ms.
		float duration = refreshImage.getAlpha()*1000;
		if(duration>1000)
			duration = 1000;
		ObjectAnimator fader = ObjectAnimator.ofFloat(refreshImage, "alpha", 0);
		fader.setDuration((long) duration);
		fader.setStartDelay(delay);
		fader.start();
	}
}
