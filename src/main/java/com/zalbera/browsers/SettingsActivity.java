/*
 * Shows a preference screen built from the settings_prerferences XML resource, using the
 * deprecated PreferenceActivity call.
 */
package com.zalbera.browsers;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_prerferences);
	}
}
