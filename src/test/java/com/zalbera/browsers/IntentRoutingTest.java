package com.zalbera.browsers;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;

/** DataTag.onNewIntent: which tab an intent into the running browser opens or shows. */
@RunWith(RobolectricTestRunner.class)
public class IntentRoutingTest {
    private ActivityController<MainActivity> browser;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        browser = Browser.open("http://example.com");
    }

    private void send(Intent intent) {
        browser.newIntent(intent);
        // Idling lets any posted loading or tab switching finish.
        Browser.idle();
    }

    private static String current() {
        return DataTag.getCurrentTab().getWebView().getUrl();
    }

    private static int tabs() {
        return MainActivity.mData.getCount();
    }

    @Test
    public void anOpenTabWithTheSameUrlIsShownInsteadOfAddingOne() {
        // A new URL in "splash url" adds a tab; the same start URL in "keyUrlMessage" then shows
        // the first tab instead of adding one.
        send(new Intent().putExtra("splash url", "http://other.example.com"));
        assertEquals(2, tabs());
        send(new Intent().putExtra("keyUrlMessage", "http://example.com"));
        assertEquals(2, tabs());
        assertEquals("http://example.com", current());
        // Search text naming an open host switches to that tab, matching it once the scheme is
        // added.
        send(new Intent().putExtra("splash search", "other.example.com"));
        assertEquals(2, tabs());
        assertEquals("http://other.example.com", current());
        // "number_show" picks a tab by position, 0 being the first.
        send(new Intent().putExtra("number_show", 0));
        assertEquals("http://example.com", current());
    }

    @Test
    public void theDataUriWinsOverTheExtraAndSearchTextAlwaysOpensATab() {
        // With both a data URI and "splash url", the URI is loaded.
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("http://data.example.com")).putExtra("splash url", "http://extra.example.com"));
        assertEquals("http://data.example.com", current());
        send(new Intent().putExtra("splash search", "kittens"));
        send(new Intent().putExtra("splash search", "kittens"));
        // Searches never reuse a tab: one start tab, plus one for the URI, plus two for the
        // searches, makes 4.
        assertEquals(4, tabs());
        assertEquals("http://www.google.com/search?q=kittens", current());
        // An index past the last tab, 9 with 4 open, leaves the tab count and the current tab
        // unchanged.
        send(new Intent().putExtra("number_show", 9));
        assertEquals(4, tabs());
        assertEquals("http://www.google.com/search?q=kittens", current());
        // A full URL given as search text loads unchanged.
        send(new Intent().putExtra("splash search", "https://secure.example.com"));
        assertEquals("https://secure.example.com", current());
        send(new Intent().putExtra("splash search", "cats & dogs"));
        // Other text is percent-encoded into the query, spaces as %20: "cats & dogs" becomes
        // "cats%20%26%20dogs".
        assertEquals("http://www.google.com/search?q=cats%20%26%20dogs", current());
    }

    @Test
    public void aBareUriWithTheCurrentTabsIdLoadsInPlace() {
        int id = DataTag.getCurrentTab().getId();
        // myUUD equal to the current tab's id loads the URI into that tab; any other id, here id +
        // 7, opens a new one.
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/next")).putExtra("myUUD", id));
        assertEquals(1, tabs());
        assertEquals("http://example.com/next", current());
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/next")).putExtra("myUUD", id + 7));
        assertEquals(2, tabs());
    }
}
