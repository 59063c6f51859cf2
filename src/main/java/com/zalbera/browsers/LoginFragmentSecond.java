package com.zalbera.browsers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks a user who is not connected to Facebook to connect before commenting, liking or following.
 * The host activity implements onConnectSelected and takes the user to the connect screen.
 */
public class LoginFragmentSecond extends DialogFragment {

	public interface onConnectSelected {
		void onSelected(DialogFragment fragment);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.connect_facebook)
				.setMessage(R.string.connect_facebook_question)
				.setPositiveButton(R.string.connect_facebook, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((onConnectSelected) getActivity()).onSelected(LoginFragmentSecond.this);
					}
				}).setNegativeButton(R.string.feedback_cancel, null).create();
	}
}
