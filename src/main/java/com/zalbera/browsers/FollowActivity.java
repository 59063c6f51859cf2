/*
 * Lists either the users the signed-in user follows or that user's followers. The choice depends
 * on whether the launching intent carries the SHOW_FOLLOWING extra at all; its value is not read.
 * The action bar gets a custom view with the matching title and a home area that closes the
 * screen. A launch marked as coming from a push also resets the stored notification count.
 */
package com.zalbera.browsers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class FollowActivity extends ActionBarActivity {

    public static final String SHOW_FOLLOWING = "show_following";
    public static final String SHOW_FOLOOWERS = "show_followers";
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        if(getIntent().hasExtra(SHOW_FOLLOWING)){
            title = getString(R.string.following);
        }else {
            title = getString(R.string.followers);
        }
        // Runs after the title is chosen because it copies title into the bar's custom view.
        iniActionBar();
        Fragment fragment;
        if(getIntent().hasExtra(SHOW_FOLLOWING))
            fragment = new FollowingFragment();
        else
            fragment = new FollowersFragment();

        // On recreation the fragment manager restores the earlier fragment, so the new one is
        // added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        resetNotifications(getIntent());
    }

    private void iniActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.profile_action_bar);
        TextView titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText(title);
        findViewById(R.id.home_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void resetNotifications(Intent intent) {
        // FROM_PUSH defaults to false. When it is true, count in the private "Notifications"
        // preferences is set to 0 and written synchronously with commit.
        if (intent.getBooleanExtra("FROM_PUSH",false)){
            SharedPreferences mgr = getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            mgr.edit().putInt("count",0).commit();
        }
    }


}
