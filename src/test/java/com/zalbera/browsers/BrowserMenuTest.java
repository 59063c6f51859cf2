package com.zalbera.browsers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlalin.storagmanager.BookmarkMAnager;
import com.user.manager.RegisterActvity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import renlalin.basewebview.TabControl;
import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        activity = Browser.open("http://example.com/page").get();
        // Finishing the load here is what the history test relies on for its single row.
        Browser.load();
    }

    private Intent next() {
        // getNextStartedActivity pops intents in the order they were started, so every menu action
        // that starts a screen needs one next() for the later checks to line up.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView list(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        // measure(0, 0) passes unspecified specs of size 0; the list then gets a fixed 480 by 800
        // layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void bookmarksAreStoredListedOpenedAndDeleted() {
        // the header toggle removes and adds the page, "add bookmark" stores the page shown
        activity.findViewById(R.id.button2).performClick();
        // The header popup opened by button2 is reached as the application's latest popup window.
        View toggle = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_bookmark);
        // The first press stores the page, the second removes it and the third stores it again, so
        // two bookmarks exist once the menu entry below adds another.
        toggle.performClick();
        assertTrue(BookmarkMAnager.getInstance(activity).isBookmark("http://example.com/page"));
        toggle.performClick();
        assertFalse(BookmarkMAnager.getInstance(activity).isBookmark("http://example.com/page"));
        toggle.performClick();
        // After refrehAdress with another URL, "add bookmark" is expected to store that URL, not
        // the page that was loaded.
        MainActivity.mData.refrehAdress("http://example.com/other");
        Browser.menu(activity, R.id.menu_add_bookmark);
        assertTrue(BookmarkMAnager.getInstance(activity).isBookmark("http://example.com/other"));

        Browser.menu(activity, R.id.menu_bookmark);
        Intent pick = next();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, pick).setup().get();
        ListView rows = list(bookmarks, R.id.bookmarkList);
        assertEquals(2, rows.getAdapter().getCount());
        View other = rows.getAdapter().getView(1, null, rows);
        other.findViewById(R.id.clear_history_item).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        // Clicking a row finishes the pick with RESULT_OK and the URL in the "url" extra.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
        Intent result = shadowOf(bookmarks).getResultIntent();
        assertEquals("http://example.com/page", result.getStringExtra("url"));

        int tabs = MainActivity.mData.getCount();
        // A returned URL that is already open adds no tab; a new one adds exactly one.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(tabs, MainActivity.mData.getCount());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", "http://example.com/new"));
        assertEquals(tabs + 1, MainActivity.mData.getCount());
    }

    @Test
    public void historyListsVisitedPagesOpensAndDeletesThem() {
        Browser.menu(activity, R.id.menu_history);
        Intent pick = next();
        assertEquals(HistoryActivity.class.getName(), pick.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, pick).setup().get();
        ListView rows = list(history, R.id.bookmarkList);
        // One row: the page loaded in setUp.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("http://example.com/page", shadowOf(history).getResultIntent().getStringExtra("url"));

        // picked from the home screen (request 101): the browser opens on it
        RegisterActvity home = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        // Throws away the first intent the home screen started during setup, so the read below
        // gets the one caused by the result.
        shadowOf(home).getNextStartedActivity();
        // The history pick's result intent is handed to the home screen as if HistoryActivity had
        // returned it there.
        shadowOf(home).receiveResult(new Intent(home, HistoryActivity.class), Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals("http://example.com/page", shadowOf(home).getNextStartedActivity().getStringExtra("splash url"));

        // A history screen built without an intent still lists the saved page.
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        rows = list(history, R.id.bookmarkList);
        // The row's clear control removes the entry from the list at once.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.clear_history_item).performClick();
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void menuSharesTheUrlAndAScreenshotAndOpensTheOtherScreens() {
        Browser.menu(activity, R.id.menu_share_url);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/page"));

        Browser.menu(activity, R.id.menu_screenshot);
        Intent shot = next();
        assertEquals("image/*", shot.getType());
        File png = new File(((Uri) shot.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().startsWith("peanut_") && png.length() > 0);

        // Each remaining entry starts one screen; only the action or target class is checked, plus
        // the "main_activity" extra for home.
        Browser.menu(activity, R.id.menu_invite);
        assertEquals(Intent.ACTION_SEND, next().getAction());
        Browser.menu(activity, R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        Browser.menu(activity, R.id.menu_home);
        Intent home = next();
        assertEquals(RegisterActvity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("main_activity"));
        Browser.menu(activity, R.id.menu_mywapp);
        assertEquals(NotificationActivity.class.getName(), next().getComponent().getClassName());

        // The menu key is expected to show the header popup.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void feedbackReachesTheServer() {
        // Feedback is expected to carry the page's urlId, so the test waits until the page data
        // has one before opening the dialog.
        AppState.idleUntil(() -> DataTag.getCurrentPageData().getUrlId() != null);
        Browser.menu(activity, R.id.feedback_id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("nice browser");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AppState.SERVER keeps each received feedback as a map of fields; the first must hold the
        // text and the same urlId.
        AppState.idleUntil(() -> !AppState.SERVER.feedback.isEmpty());
        assertEquals("nice browser", AppState.SERVER.feedback.get(0).get("content"));
        assertEquals(DataTag.getCurrentPageData().getUrlId(), AppState.SERVER.feedback.get(0).get("urlId"));
    }

    @Test
    public void headerStopsOrReloadsThePage() {
        TabControl tab = DataTag.getCurrentTab();
        tab.getWebView().loadUrl("http://example.com/slow");
        // onPageStarted is called by hand, so the tab is in the middle of a load when the header
        // opens.
        shadowOf(tab.getWebView()).getWebViewClient().onPageStarted(tab.getWebView(), "http://example.com/slow", null);
        activity.findViewById(R.id.button2).performClick();
        View header = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Refresh is pressed while the load runs; afterwards the address shows the slow URL and
        // the popup has closed.
        header.findViewById(R.id.refresh).performClick();
        Browser.idle();
        assertEquals("http://example.com/slow", ((android.widget.TextView) activity.findViewById(R.id.tvUrlAddress)).getText().toString());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The WebView's part in a long press: it fills the message with the pressed link and sends it. */
    private void longPress(String key, String value) throws Exception {
        TabControl tab = DataTag.getCurrentTab();
        // The long click prepares the tab's private "message" field, which is then read through
        // reflection.
        shadowOf(tab.getWebView()).getOnLongClickListener().onLongClick(tab.getWebView());
        Field field = TabControl.class.getDeclaredField("message");
        field.setAccessible(true);
        Message message = (Message) field.get(tab);
        Bundle data = new Bundle();
        // The bundle key tells what was pressed: "url" for a link, "src" for an image in the test
        // below.
        data.putString(key, value);
        message.setData(data);
        // Sending and idling runs the tab's handler, which opens the choice dialog that pick()
        // reads.
        message.sendToTarget();
        Browser.idle();
    }

    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.listViewDialog1);
        // Clicks by position alone; the view passed is null.
        rows.performItemClick(null, position, position);
        Browser.idle();
    }

    @Test
    public void longPressOnALinkOpensCopiesOrDownloadsIt() throws Exception {
        longPress("url", "http://example.com/linked");
        pick(0);
        // Option 0 on a link opens it in a second tab and makes that tab current.
        assertEquals(2, MainActivity.mData.getCount());
        assertEquals("http://example.com/linked", DataTag.getCurrentTab().getWebView().getUrl());

        longPress("url", "http://example.com/copied");
        // Option 1 on a link copies it to the clipboard.
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress("src", "http://example.com/img/cat.png");
        // On an image, option 0 queues one download request for the image URL.
        pick(0);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://example.com/img/cat.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
