/*
 * Tests the tutorial hints, which appear as a DialogFragment tagged "a". The register activity
 * shows the search-bar hint about 4 s after the first start, none on the second and third, and on
 * the fourth a full-screen profile tutorial right at setup. In the browser, the slider hint shows
 * after a page load and a 6 s wait. Dismissing it with got-it stores "ok" in the
 * "dynamic_toturial" preferences, so a later load does not show it again.
 */
package cyvedex.tutorial;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.user.manager.RegisterActvity;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Advances the main looper's clock by the given time and runs the tasks due, because the hints
     * appear after a delay.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The hint's "Title;Body" as the overlay shows it; its "got it" closes the hint. */
    private static String hint(FragmentActivity activity, boolean gotIt) {
        DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("a");
        View shown = tip.getView();
        String text = ((TextView) shown.findViewById(R.id.title_popup)).getText() + ";"
                + ((TextView) shown.findViewById(R.id.content_popup)).getText();
        // Clicking got-it closes the hint, and idling lets the fragment go before the caller
        // checks that the tag is free.
        if (gotIt) {
            shown.findViewById(R.id.gotItButton).performClick();
            Browser.idle();
        }
        return text;
    }

    @Test
    public void theFirstStartTipsTheSearchBarAndTheFourthShowsTheProfileTutorial() {
        RegisterActvity first = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        // 4 s is long enough for the first start's delayed hint to be shown.
        wait(4000);
        assertEquals(first.getString(R.string.popuph_search_bar), hint(first, true));
        assertNull(first.getSupportFragmentManager().findFragmentByTag("a"));

        // The second and third starts show no hint, even after the same wait.
        for (int start = 2; start <= 3; start++) {
            RegisterActvity later = Robolectric.buildActivity(RegisterActvity.class).setup().get();
            wait(4000);
            assertNull(later.getSupportFragmentManager().findFragmentByTag("a"));
        }
        RegisterActvity fourth = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        // The fourth start's tutorial is already shown at setup, with no wait needed.
        DialogFragment profile = (DialogFragment) fourth.getSupportFragmentManager().findFragmentByTag("a");
        assertTrue(profile instanceof renlalin.comments.core.FullScreenFragment);
        // A click anywhere on the full-screen view dismisses the tutorial.
        profile.getView().performClick();
        Browser.idle();
        assertNull(fourth.getSupportFragmentManager().findFragmentByTag("a"));
    }

    @Test
    public void aBrowserHintShowsOnceAndGotItKeepsItAway() throws Exception {
        MainActivity browser = Browser.open("http://example.com").get();
        Browser.load();
        wait(6000);
        assertEquals(browser.getString(R.string.popuph_slider), hint(browser, true));
        // Got-it records "ok" under the hint's key, and that value keeps the hint away after the
        // second load.
        assertEquals("ok", RuntimeEnvironment.getApplication().getSharedPreferences("dynamic_toturial", 0)
                .getString("popuph_slider", null));

        Browser.load();
        wait(6000);
        assertNull(browser.getSupportFragmentManager().findFragmentByTag("a"));
    }
}
