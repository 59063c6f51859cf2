/*
 * Records browsing history and search history in one SQLite database named "HistoryS", whose
 * version comes from resources, behind a lazily built shared instance. The constructor caches
 * column positions for both tables. addUrl and addSearch match existing rows by exact text, update
 * or insert them, and then trim a table once it holds more than 300 rows. fillList returns URLs
 * most recent first, and remove deletes by URL. Exceptions are caught, then printed or ignored.
 */
package com.renlalin.storagmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbera.browsers.R;

import java.util.ArrayList;
import java.util.Date;

public class HistoryManager
{

    public static final String URL_TABLE_NAME    = "urls";
    public static final String SEARCH_TABLE_NAME = "search";
    Context                    context;
    SQLiteDatabase             db;
    int                        visitColumUrl;
    int                        lastvisitColomUrl;
    int                        urlUrl;
    int                        titleUrl;
    int                        visitColumSearch;
    int                        lastvisitColomSearch;
    int                        wordsSearch;
    private static HistoryManager instance;

    /**
     * The first call creates the instance with its context; later calls return it and ignore their
     * argument.
     */
    public static HistoryManager getInstance(Context context)
    {
        if (instance == null)
            instance = new HistoryManager(context);
        
        return instance;
    }

    
    private HistoryManager(Context context)
    {
        this.context = context;
        try
        {
            SQLiteOpenHelper helper = new HistoryHelper(context, "HistoryS",context.getResources().getInteger( R.integer.history_db_version));
            db = helper.getWritableDatabase();
            // Both queries exist only to map column names to positions; their rows are never read.
            Cursor ti = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME, null);
            visitColumUrl = ti.getColumnIndex(HistoryHelper.VISIT_COUNT_NAME);
            lastvisitColomUrl = ti.getColumnIndex(HistoryHelper.LAST_VISIT_NAME);
            urlUrl = ti.getColumnIndex(HistoryHelper.urlName);
            titleUrl = ti.getColumnIndex(HistoryHelper.titleName);
            ti.close();

            ti = db.rawQuery("SELECT * FROM " + SEARCH_TABLE_NAME, null);
            visitColumSearch = ti.getColumnIndex(HistoryHelper.VISIT_COUNT_NAME);
            lastvisitColomSearch = ti.getColumnIndex(HistoryHelper.LAST_VISIT_NAME);
            wordsSearch = ti.getColumnIndex("words");
            ti.close();

        } catch (Exception e)
        {
            System.out.println(e);
        }
    }

    public synchronized void addUrl(String url, String title)
    {

        // A null url is ignored, and nothing is written.
        if (url != null)
        {
            try
            {
                Cursor cursor = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME + " WHERE url = ?", new String[]{url});

                // Repeat visit: the count goes up by one (2 becomes 3) and the time becomes now;
                // the title is not updated.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    int visit = cursor.getInt(visitColumUrl);

                    visit++;

                    ContentValues values = new ContentValues();
                    values.put(HistoryHelper.urlName, url);
                    values.put(HistoryHelper.VISIT_COUNT_NAME, visit);
                    values.put(HistoryHelper.LAST_VISIT_NAME, new Date().getTime());
                    int updated = db.update(URL_TABLE_NAME, values, "url = ?", new String[]{url});
                    System.out.println(updated);
                } else
                {
                    // A new URL starts at visit count 0, so the count records repeat visits: the
                    // second visit makes it 1.
                    db.execSQL("INSERT INTO "
                            + URL_TABLE_NAME
                            + "(url, title, visit_count, last_visit_time) VALUES(?, ?, 0, ?)",
                            new Object[]{url, title, new Date().getTime()});

                }

                cursor.close();
                // After each add the whole table is counted. Above 300 rows, every row sharing the
                // smallest last_visit_time is deleted: 301 rows become 300, or fewer if several
                // rows tie at that time.
                cursor = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME, null);
                if (cursor.getCount() > 300)
                {
                    cursor.moveToLast();
                    long deleted= db.delete(URL_TABLE_NAME, "last_visit_time = (SELECT Min(last_visit_time) FROM " + URL_TABLE_NAME + ")", null);
                    System.out.println(deleted);
                }
                cursor.close();

            } catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }

    /**
     * Mirrors addUrl for search words: a repeat search bumps visit_count and the time, a new one
     * is inserted at count 0, and the table is trimmed the same way once it exceeds 300 rows.
     */
    public synchronized void addSearch(String words)
    {

        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + SEARCH_TABLE_NAME + " WHERE words = ?",
                    new String[]{String.valueOf(words)});

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                int visit = cursor.getInt(visitColumSearch);

                visit++;

                ContentValues values = new ContentValues();
                values.put("words", words);
                values.put(HistoryHelper.VISIT_COUNT_NAME, visit);
                values.put(HistoryHelper.LAST_VISIT_NAME, new Date().getTime());
                db.update(SEARCH_TABLE_NAME, values, "words = ?", new String[]{String.valueOf(words)});
            } else
            {

                db.execSQL("INSERT INTO "
                        + SEARCH_TABLE_NAME
                        + "(words, visit_count, last_visit_time) VALUES(?,0, ?)",
                        new Object[]{String.valueOf(words), new Date().getTime()});
            }
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM " + SEARCH_TABLE_NAME, null);

            if (cursor.getCount() > 300)
            {
                cursor.moveToLast();
                db.delete(SEARCH_TABLE_NAME, "last_visit_time = (SELECT Min(last_visit_time) FROM " + SEARCH_TABLE_NAME + ")", null);
            }
            cursor.close();

        } catch (Exception e)
        {
        }
    }

    /**
     * Rows come newest last_visit_time first, and each adds a title and a URL at the same index.
     */
    public synchronized void fillList(ArrayList<String> urls, ArrayList<String> titles)
    {
        if (titles != null && urls != null)
        {

            try
            {
                Cursor c = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME+" ORDER BY "+HistoryHelper.LAST_VISIT_NAME+" DESC", null);
                if (c.moveToFirst())
                {
                    int counter=0;
                    do
                    {
                        titles.add(c.getString(titleUrl));
                        urls.add(c.getString(urlUrl));
                        
                        
                    } while (c.moveToNext()&&counter<50);
                }
                c.close();
            } catch (Exception e)
            {
            }
        }

    }

    /**
     * Returns the number of rows deleted; a null url throws inside the try block, so the result is
     * 0.
     */
    public int remove(String url) {
        int deleted = 0;
        try {
            deleted = db.delete(URL_TABLE_NAME, "url = ?", new String[]{url.isEmpty() ? "" : url});
        } catch (Exception e) {
        }
        return deleted;
    }
}
