/*
 * Follows a first launch from the home screen to the browser. The home activity is expected to
 * start the tutorial, and the push registration service is expected to run once and leave a user
 * id. An address typed into the home URL bar should start MainActivity with it as the search
 * extra. The browser is then expected to load the address in one tab.
 */
package com.user.manager;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GcmHost;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;
import com.zalbera.browsers.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cyvedex.adam.server.RegisterApplication;
import renlalin.comments.core.FeedManger;
import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /** Launcher → push registration → home screen → a typed address opens the browser on it. */
    @Test
    public void firstStartRegistersAndOpensTheTypedAddress() throws Exception {
        // setup() drives create, start and resume, so the side effects checked next have already
        // run.
        RegisterActvity home = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(FeedManger.getInstance(null));
        // Exactly one GCM service start is expected, and running it is what makes the user id
        // available next.
        assertEquals(1, GcmHost.runStartedServices());
        String userId = RegisterApplication.getUserId();
        assertFalse(userId.isEmpty());
        assertNotNull(home.findViewById(R.id.facebookPage));

        Browser.enter(Browser.urlBar(home, "menu"), "example.com");

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("example.com", open.getStringExtra(RegisterActvity.KEY_INTENT_SEARCH));
        // Nothing else is started: the typed address opens only the browser.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("http://example.com", MainActivity.mData.getCurrentTab().getWebView().getUrl());
        assertEquals("1", ((TextView) browser.findViewById(R.id.tab_count_tv)).getText().toString());

        // turned, the home screen still connects to Facebook
        Robolectric.buildActivity(RegisterActvity.class).setup().recreate().get().connectToFacebook();
        // connectToFacebook on the recreated activity is expected to lead to
        // isUpdateServerFacebookRegisteration turning true, which idleUntil is given as its
        // condition.
        AppState.idleUntil(RegisterApplication::isUpdateServerFacebookRegisteration);
    }
}
