/*
 * Tests HistoryManager against the "HistoryS" database, which is opened directly on a second
 * connection. Old rows go straight into the urls and search tables, and the manager's add, fill
 * and remove calls are checked by counting rows. AppState.reset is called before each test.
 */
package com.renlalin.storagmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import support.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    private HistoryManager history;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        db = RuntimeEnvironment.getApplication().openOrCreateDatabase("HistoryS", 0, null);
    }

    /**
     * Rows are named old0, old1 and so on, with visit_count 0 and last_visit_time rising by one
     * from firstTime, so old0 is the oldest.
     */
    private void visitedLongAgo(String table, String column, int rows, long firstTime) {
        for (int i = 0; i < rows; i++) {
            ContentValues values = new ContentValues();
            values.put(column, "old" + i);
            values.put("visit_count", 0);
            values.put("last_visit_time", firstTime + i);
            db.insert(table, null, values);
        }
    }

    /**
     * Closes the cursor after counting so no query leaks it.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void pastThreeHundredPagesTheOldestVisitGoes() {
        // 300 old rows plus one new visit: the count is expected to stay at 300 with old0, the
        // earliest, gone, and the new page listed first with its title.
        visitedLongAgo("urls", "url", 300, 1000);
        history.addUrl("http://example.com/new", "New");
        assertEquals(300, count(db.rawQuery("SELECT * FROM urls", null)));
        assertEquals(0, count(db.rawQuery("SELECT * FROM urls WHERE url = 'old0'", null)));

        ArrayList<String> urls = new ArrayList<>(), titles = new ArrayList<>();
        history.fillList(urls, titles);
        assertEquals("http://example.com/new", urls.get(0));
        assertEquals("New", titles.get(0));
    }

    @Test
    public void pastThreeHundredSearchesEveryRowOfTheOldestTimeGoes() {
        // 299 rows, then old1 gets old0's time of 1000, so two rows tie for the oldest. Two
        // searches make 301, and the expected 299 means both tied rows are dropped together.
        visitedLongAgo("search", "words", 299, 1000);
        db.execSQL("UPDATE search SET last_visit_time = 1000 WHERE words = 'old1'");
        history.addSearch("one");
        history.addSearch("two");
        assertEquals(299, count(db.rawQuery("SELECT * FROM search", null)));
        assertEquals(0, count(db.rawQuery("SELECT * FROM search WHERE words IN ('old0', 'old1')", null)));
    }

    @Test
    public void aRevisitCountsAndKeepsTheFirstTitleAndRemoveDeletes() {
        history.addUrl("http://example.com", "First");
        // A second visit to the same URL is expected to update its row: the title stays "First"
        // and visit_count reads 1.
        history.addUrl("http://example.com", "Second");
        Cursor row = db.rawQuery("SELECT title, visit_count FROM urls", null);
        row.moveToFirst();
        assertEquals("First", row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        // remove is expected to return the number of rows it deleted, here 1, after which fillList
        // finds nothing.
        assertEquals(1, history.remove("http://example.com"));
        ArrayList<String> urls = new ArrayList<>();
        history.fillList(urls, new ArrayList<>());
        assertTrue(urls.isEmpty());
        assertFalse(history.remove("") != 0);
    }
}
