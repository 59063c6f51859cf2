/*
 * Shows the profile_tutorial layout as a full-screen dialog with no title and a transparent
 * background, closes it on any tap, and reports the dismissal to the hosting activity. onAttach
 * stores the activity as the dismiss listener and keeps its application context. onCreate applies
 * the platform Theme and fetches the InitializeApplication instance. onCreateView sets up the
 * dialog window before inflating the layout. The host activity must implement
 * DialogInterface.OnDismissListener, because onDismiss forwards to it without a check.
 */
package renlalin.comments.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalbera.browsers.R;
import com.user.manager.InitializeApplication;

public class FullScreenFragment extends DialogFragment {

	InitializeApplication initializeApplication;
	static final boolean DEBUG_MODE = true;
	public interface onConnectSelected {
		void onSelected(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement DialogInterface.OnDismissListener, this cast
		// throws ClassCastException and the fragment cannot attach; onDismiss depends on the field
		// set here.
		listener = (DialogInterface.OnDismissListener) activity;
		applicationContext = activity.getApplicationContext();
	}

	Context applicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The full-screen look comes from the platform Theme plus the window setup in onCreateView.
		setStyle(STYLE_NORMAL, android.R.style.Theme);

		initializeApplication = InitializeApplication.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Dialog dialog = getDialog();

		// Window features must be requested before the dialog gets its content view, which the
		// DialogFragment installs only after onCreateView returns, so the request must stay at the
		// top of this method.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window w = dialog.getWindow();
		// A transparent window background removes the default dialog frame, so only the inflated
		// layout's own background shows.
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Zero margins and offsets, together with MATCH_PARENT size and top-left gravity below,
		// pin the window to the screen's top-left corner with nothing around it.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.verticalMargin = 0f;
		layoutParams.horizontalMargin = 0f;
		layoutParams.x = 0;
		layoutParams.y = 0;

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

		w.setGravity(Gravity.LEFT | Gravity.TOP);

		View view = inflater.inflate(R.layout.profile_tutorial, container, false);

		// A tap anywhere on the root view dismisses the dialog, which goes through onDismiss and
		// so also notifies the activity.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void connect() {

	}

	DialogInterface.OnDismissListener listener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after the base handling, using the listener captured in onAttach.
		listener.onDismiss(dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public static final String PREF_FACEBOOK_NAME = "facebookName";
	public static final String PREF_FACEBOOK_PICTURE_NAME = "facerbookPicture";
	public static final String PREF_FACEBOOK_USER_ID = "facebookUserId";
	public static final String PREF_FACEBOOK_LAST = "facbookLast";

	boolean isPhotoUpdate = false;

}
