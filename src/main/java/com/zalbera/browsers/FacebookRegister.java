package com.zalbera.browsers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;

import cyvedex.adam.server.RegisterFacebook;

/**
 * The body of the home screen: the shortcut tiles (android:onClick="click", handled by
 * RegisterActvity) and the Facebook connect button.
 */
public class FacebookRegister extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.facebook_register, container, false);
		v.findViewById(R.id.connect_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connect();
			}
		});
		return v;
	}

	/** Opens the Facebook session; RegisterFacebook's callback then registers the user. */
	public void connect() {
		Session.openActiveSession(getActivity(), true, new RegisterFacebook(getActivity(), null).callback);
	}
}
