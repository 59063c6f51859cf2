package com.zalbera.browsers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The first-launch tutorial screen; "Start" goes on to the home screen. */
public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
