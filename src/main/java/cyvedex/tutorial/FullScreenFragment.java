/*
 * A full-screen, transparent dialog fragment that draws a MyRelative highlight over an anchor view
 * with a line of tutorial text. setShowView must be called before the fragment is shown, because
 * onResume reads the anchor right away. Each resume removes the previous overlay and builds a new
 * one from the anchor's current position, passing on the listener set by setOnGotIt. A
 * configuration change dismisses the fragment, since the measured anchor position no longer
 * applies.
 */
package cyvedex.tutorial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FullScreenFragment extends DialogFragment
{

	View anchore;
	String txt;
	boolean circle;
	boolean inner;
	MyRelative mr;
	private int showViewDelayed=0;
	private View.OnClickListener listener;

	public FullScreenFragment()
	{
		// empty constructor required
	}



	public void setShowViewDelayed(int showViewDelayed)
	{
		this.showViewDelayed = showViewDelayed;
	}



	public void setShowView(View v,String txt,boolean circle,boolean inner)
	{
		anchore = v;
		this.txt = txt;
		this.circle = circle;
		this.inner = inner;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rotating or resizing moves the anchor, so the dialog is closed rather than left pointing
		// at a stale spot.
		dismiss();
	}

	@SuppressLint("NewApi")
	private void onShowView()
	{
		int[] location = new int[2];
		// Window coordinates. The top of the visible display frame is subtracted next to get
		// content-relative y, e.g. window y 300 with frame top 75 gives vy 225.
		anchore.getLocationInWindow(location);
		Rect re = new Rect();
		// Without an attached activity, nothing is drawn.
		if (getActivity() != null)
		{
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(re);
			int vx = location[0];
			int vy = location[1] - re.top;
			int vw = anchore.getWidth();
			int vh = anchore.getHeight();

			// getView is the LinearLayout returned by onCreateView, hence the cast.
			ViewGroup group = (ViewGroup)getView();
			// Removing the old overlay keeps repeated resumes from stacking highlights.
			if (mr != null)
				group.removeView(mr);
			mr = new MyRelative(getActivity(), vx, vy, vw, vh, circle, inner);
			mr.setOnGotItLisener(listener);
			mr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			group.addView(mr);
			mr.setText(txt);
			mr.startAnimation();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A plain theme with STYLE_NORMAL lets the dialog cover the whole screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		Dialog dialog = getDialog();
		// requestFeature has to run before the dialog's content is set, which DialogFragment does
		// only after onCreateView returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window w = dialog.getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.verticalMargin = 0.0f;
		params.horizontalMargin = 0.0f;
		params.x = 0;
		params.y = 0;

		// Window size, gravity and zero margins pin the dialog to the full screen from the
		// top-left, so overlay coordinates match the window's.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setGravity(Gravity.TOP | Gravity.LEFT);

		// An empty container; onShowView later adds the overlay to it.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(params);
		layout.post(new Runnable()
		{

			@Override
			public void run()
			{

			}
		});
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The overlay is built here rather than in onCreateView, so the anchor has been laid out
		// and its size is known.
		onShowView();
	}

	public void setOnGotIt(View.OnClickListener listener)
	{
		this.listener = listener;
	}

}
