/*
 * Robolectric tests of the browser's tab handling, each starting from AppState.reset() and a
 * MainActivity opened on one page. New tabs come from the menu or from a page's request for a new
 * window, and the count is read from the tab counter's text. Clicking that counter opens a deck
 * fragment with one card per tab. Tapping a card selects its tab, and a horizontal swipe closes
 * it. Closing the only tab hands over to RegisterActvity, which on the next start brings the
 * stored tabs back into a new MainActivity. Tabs are read through the static DataTag and
 * MainActivity.mData.
 */
package com.zalbera.browsers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalin.storagmanager.SnapShotsManager;
import com.user.manager.RegisterActvity;

import renlalin.basewebview.TabControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * The activity under test; the restore test replaces it with the rebuilt one so that counter()
     * reads the new views.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        activity = Browser.open("http://example.com").get();
    }

    /**
     * Returns the counter's text as shown, so two open tabs read as "2" and not as a number.
     */
    private String counter() {
        return ((TextView) activity.findViewById(R.id.tab_count_tv)).getText().toString();
    }

    /**
     * Simulates a page asking for a new window. The message's obj is a WebViewTransport of the
     * current WebView, and its target is a main-looper Handler so that it can be sent once a
     * WebView is attached. It is passed to the chrome client's onCreateWindow as a non-dialog,
     * user-gesture request, and the loop is idled so the new tab is in place before the caller
     * checks.
     */
    private void windowOpen() {
        WebView web = DataTag.getCurrentTab().getWebView();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        Browser.idle();
    }

    @Test
    public void menuAndWindowOpenAddTabsAndBackClosesTheChildTab() {
        // The menu's new tab opens on the default page, making two tabs.
        Browser.menu(activity, R.id.menu_new_tab);
        assertEquals("2", counter());
        assertEquals("http://google.co.il", DataTag.getCurrentTab().getWebView().getUrl());

        // The window request adds a third tab, which is marked isOpen as a child.
        windowOpen();
        assertEquals("3", counter());
        TabControl child = DataTag.getCurrentTab();
        assertTrue(child.isOpen);

        // With a child tab current, back closes that tab instead of navigating, so the count drops
        // from 3 to 2 and the menu's tab is current again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("2", counter());
        assertEquals("http://google.co.il", DataTag.getCurrentTab().getWebView().getUrl());
    }

    /**
     * Clicks the counter and advances the main looper 300 ms so the deck fragment tagged "tag" is
     * shown. It then measures and lays out the deck at 480 by 800, so its cards have sizes and
     * touch events land on them. The returned first child holds the cards. It is called again
     * after each change so that it reads the rebuilt deck.
     */
    private ViewGroup openDeck() {
        activity.findViewById(R.id.tab_count_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DeckViewLogi deck = (DeckViewLogi) activity.getSupportFragmentManager().findFragmentByTag("tag");
        ViewGroup stack = (ViewGroup) deck.deckView.getChildAt(0);
        deck.deckView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        deck.deckView.layout(0, 0, 480, 800);
        return stack;
    }

    /**
     * A down at x 10 and an up at x 400 on the same y, 50 ms apart: a 390-pixel horizontal fling
     * that closes the card's tab. Idling lets the close finish.
     */
    private static void swipe(View card) {
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 10, 0));
        Browser.idle();
    }

    @Test
    public void deckListsTheTabsATapShowsOneAndASwipeClosesOne() {
        Browser.menu(activity, R.id.menu_new_tab);
        // Kept to check by identity that the tap and the swipe leave this same tab current.
        TabControl first = MainActivity.mData.pager.getItem(0);
        ViewGroup cards = openDeck();
        assertEquals(2, cards.getChildCount());

        // Tapping the first card's masked clickable area selects tab 0.
        cards.getChildAt(0).findViewById(R.id.clickablMasked).performClick();
        Browser.idle();
        assertSame(first, DataTag.getCurrentTab());

        cards = openDeck();
        // Swiping the second card closes that tab, leaving one tab with the first one current.
        swipe(cards.getChildAt(1));
        assertEquals("1", counter());
        assertSame(first, DataTag.getCurrentTab());
    }

    @Test
    public void closingTheLastTabReturnsToTheHomeScreen() {
        // The deck of a single tab has one card, and swiping it closes the last tab, so the
        // activity starts RegisterActvity and finishes.
        swipe(openDeck().getChildAt(0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActvity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openTabsComeBackOnTheNextStart() throws Exception {
        Browser.load();
        Browser.menu(activity, R.id.menu_new_tab);
        Browser.load();
        // Makes the first tab current before finishing, so that the restored current page is the
        // one the test opened.
        MainActivity.mData.showPageNum(0);
        activity.finish();

        AppState.reset();
        // A fresh RegisterActvity after the reset starts MainActivity itself, and that intent is
        // used to build the restored browser.
        RegisterActvity home = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        Intent restore = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restore.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, restore).setup().get();
        assertEquals("2", counter());
        assertEquals("http://example.com", DataTag.getCurrentTab().getWebView().getUrl());

        // the stored current page, renamed, is updated in its own row
        int pages = SnapShotsManager.getPages(activity).size();
        // Updating the renamed current page must not add a row, so the page count stays as it was.
        WebPage current = SnapShotsManager.getCurrentPage(activity);
        current.setTitle("Renamed");
        SnapShotsManager.updatePage(activity, current);
        assertEquals(pages, SnapShotsManager.getPages(activity).size());
    }
}
