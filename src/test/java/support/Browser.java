package support;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Opens the browser as the system would, and plays the WebView's part in a page load. */
public final class Browser {

    private Browser() {
    }

    /**
     * The app's start (the launcher's home screen, with the push registration run as the device
     * would), then MainActivity on a URL as the home screen opens it, its options menu built.
     */
    public static ActivityController<MainActivity> open(String url) throws Exception {
        Robolectric.buildActivity(com.user.manager.RegisterActvity.class).setup();
        com.google.android.gcm.GcmHost.runStartedServices();
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("splash url", url);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The WebView's callbacks for a load of what the current tab was asked to load. */
    public static WebView load() {
        WebView web = DataTag.getCurrentTab().getWebView();
        String url = web.getUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
        return web;
    }

    /** Opens the overflow menu from its button and taps the row with the given id. */
    public static void menu(MainActivity activity, int itemId) {
        activity.findViewById(com.zalbera.browsers.R.id.button2).performClick();
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(com.zalbera.browsers.R.id.listView);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.getId() == itemId) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + itemId);
    }

    /** Taps the screen's URL bar and returns the field of the search dialog it opens (shown under tag). */
    public static android.widget.AutoCompleteTextView urlBar(android.support.v4.app.FragmentActivity screen, String tag) {
        screen.findViewById(com.zalbera.browsers.R.id.tvUrlAddress).performClick();
        idle();
        return (android.widget.AutoCompleteTextView) screen.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(com.zalbera.browsers.R.id.urlSearchAutocomplete);
    }

    /** Types the text and presses Enter, down and up, as a keyboard does. */
    public static void enter(android.widget.AutoCompleteTextView field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Taps the drawer's comment prompt, types the text and taps send. */
    public static void comment(MainActivity activity, String text) {
        activity.findViewById(com.zalbera.browsers.R.id.tvSlayderAddcomment).performClick();
        ((android.widget.TextView) activity.findViewById(com.zalbera.browsers.R.id.editAddComment)).setText(text);
        activity.findViewById(com.zalbera.browsers.R.id.send_waap_slayder).performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
