/*
 * Drives the browser's main screen under Robolectric through the support helpers. Each test opens
 * a MainActivity on a start page, then works the URL bar or finishes a page load. It then checks
 * the current tab's URL, the suggestion adapter, and what the history, search and snapshot stores
 * hold. The activity field is assigned inside each test, so openUrlBar only works after
 * Browser.open has run.
 */
package com.zalbera.browsers;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalin.storagmanager.HistoryManager;
import com.renlalin.storagmanager.SnapShotsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.HttpResDebug;
import support.AppState;
import support.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * Assigned by each test from Browser.open and null before that, which openUrlBar depends on.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each starts from what AppState.reset leaves and not from rows
        // or tabs an earlier test stored.
        AppState.reset();
    }

    private AutoCompleteTextView openUrlBar() {
        // Looks the URL bar up again on each call, so call it afresh before every entry.
        return Browser.urlBar(activity, "a");
    }

    @Test
    public void urlBarLoadsAddressesAndSearchesAndRecordsSearchesOnce() throws Exception {
        activity = Browser.open("http://example.com").get();
        Browser.enter(openUrlBar(), "news.example.com");
        assertEquals("http://news.example.com", DataTag.getCurrentTab().getWebView().getUrl());

        // Text that is not an address is taken as a search; only the end of the URL is checked, so
        // the search prefix does not matter here.
        Browser.enter(openUrlBar(), "kittens");
        assertTrue(DataTag.getCurrentTab().getWebView().getUrl().endsWith("kittens"));
        // one row, visited once: the up event of Enter no longer records the search again
        android.database.Cursor search = activity.openOrCreateDatabase("HistoryS", 0, null)
                .rawQuery("SELECT visit_count FROM search WHERE words = ?", new String[] {"kittens"});
        // Reads the "search" table of the HistoryS database directly; exactly one row for the
        // words means the search was stored once.
        assertEquals(1, search.getCount());
        search.moveToFirst();
        // After a single Enter the stored visit_count is expected to read 0, not 1.
        assertEquals(0, search.getInt(0));
    }

    @Test
    public void urlBarSuggestsPagesTheServerKnows() throws Exception {
        // Seeds the comments server with a page before the browser opens, so the prefix "sugg" has
        // something to match.
        CommentsServer.getUrl("http://suggested.example.com/", new HttpResDebug("seed"));
        activity = Browser.open("http://example.com").get();
        AutoCompleteTextView field = openUrlBar();
        field.setText("sugg");
        ListAdapter adapter = field.getAdapter();
        // Suggestions arrive asynchronously, so the test waits until the adapter has rows instead
        // of asserting right after setText.
        AppState.idleUntil(() -> adapter.getCount() > 0);
        assertEquals("suggested.example.com/", adapter.getItem(0));
    }

    @Test
    public void pageLoadShowsAddressSavesTitleAndSnapshotAndRunsTheProgressBar() throws Exception {
        activity = Browser.open("http://example.com/a").get();
        ProgressBar progress = (ProgressBar) DataTag.getCurrentTab().getTabLayout().findViewById(R.id.pageLoad);
        // Finishes the pending load of the start page; every assertion below depends on it.
        Browser.load();
        assertEquals("http://example.com/a", ((TextView) activity.findViewById(R.id.tvUrlAddress)).getText().toString());
        // A finished load leaves the progress bar at 100.
        assertEquals(100, progress.getProgress());
        ArrayList<String> urls = new ArrayList<>(), titles = new ArrayList<>();
        // fillList fills the two lists it is given, so they are created empty just before.
        HistoryManager.getInstance(activity).fillList(urls, titles);
        assertTrue(urls.contains("http://example.com/a"));
        List<WebPage> saved = SnapShotsManager.getPages(activity);
        // Only the first saved snapshot is checked; after the reset it is expected to be the page
        // just loaded.
        assertEquals("http://example.com/a", saved.get(0).getUrl());
    }
}
