/*
 * Keeps one shared store of bookmarked URLs in a SQLite database named "bookmarks", opened through
 * HistoryHelper so it gets the same urls table layout as history. getInstance builds the single
 * instance on first use, and its constructor opens the database and caches column positions that
 * addUrl and fillListBookmark later read cursors by. addUrl inserts a URL or bumps the visit count
 * of an existing one, isBookmark tests for an exact match, remove deletes by URL, and
 * fillListBookmark copies titles and URLs into caller lists. Each method catches database
 * exceptions, so callers get default results instead of errors.
 */
package com.renlalin.storagmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class BookmarkMAnager
{

    private static final String URL_TABLE_NAME = "urls";
    private Context          context;
    private SQLiteDatabase   db;
    /**
     * Position of visit_count in urls rows, cached once by the constructor and read by addUrl; it
     * keeps the int default 0 if the constructor throws before assigning it.
     */
    private int              visitColumUrl;
    private int              lastvisitColomUrl;
    private int              urlUrl;
    private int              titleUrl;
    private static BookmarkMAnager instance;

    private BookmarkMAnager(Context context)
    {
        this.context = context;
        try
        {
            // At version 1, HistoryHelper.onCreate builds the urls and search tables the first
            // time the file is opened.
            SQLiteOpenHelper helper = new HistoryHelper(context, "bookmarks", 1);
            db = helper.getWritableDatabase();
            // No rows are used here; the query only lets getColumnIndex map column names to
            // positions for later SELECT * cursors.
            Cursor ti = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME, null);
            visitColumUrl = ti.getColumnIndex(HistoryHelper.VISIT_COUNT_NAME);
            lastvisitColomUrl = ti.getColumnIndex(HistoryHelper.LAST_VISIT_NAME);
            urlUrl = ti.getColumnIndex(HistoryHelper.urlName);
            titleUrl = ti.getColumnIndex(HistoryHelper.titleName);
            ti.close();
        } catch (Exception e)
        {
        }
    }

    public synchronized void addUrl(String url, String title)
    {

        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME + " WHERE url = ?",
                    new String[]{String.valueOf(url)});

            // Existing URL: the visit count goes up by one (3 becomes 4) and last_visit_time
            // becomes now; the stored title is left unchanged because the update does not include
            // it.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                int visit = cursor.getInt(visitColumUrl);

                visit++;

                ContentValues values = new ContentValues();
                values.put(HistoryHelper.urlName, url);
                values.put(HistoryHelper.VISIT_COUNT_NAME, visit);
                values.put(HistoryHelper.LAST_VISIT_NAME, new Date().getTime());
                db.update(URL_TABLE_NAME, values, "url = ?", new String[]{String.valueOf(url)});
            } else
            {

                // A new URL starts at visit count 1 with its title and the current time in
                // milliseconds.
                ContentValues values = new ContentValues();
                values.put(HistoryHelper.urlName, url);
                values.put(HistoryHelper.VISIT_COUNT_NAME, 1);
                values.put(HistoryHelper.LAST_VISIT_NAME, new Date().getTime());
                values.put(HistoryHelper.titleName, title);
                db.insert(URL_TABLE_NAME, null, values);
            }
            cursor.close();

        } catch (Exception e)
        {
            
        }
    }
    
    public synchronized boolean isBookmark(String url)
    {
        boolean isBookmark = false;
        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME + " WHERE url = ?",
                    new String[]{String.valueOf(url)});
            // moveToFirst succeeds only if at least one row matched; on any exception the result
            // stays false.
            if (cursor.moveToFirst())
            {
                isBookmark = true;
            }
            cursor.close();
        } catch (Exception e)
        {
          
        }
        return isBookmark;
    }

    public synchronized void fillListBookmark(ArrayList<String> urls, ArrayList<String> titles)
    {
        if (titles != null && urls != null)
        {

            try
            {

                // With no ORDER BY, rows arrive in whatever order SQLite returns them; each row
                // adds one title and one URL, so the two lists stay index-aligned.
                Cursor c = db.rawQuery("SELECT * FROM " + URL_TABLE_NAME, null);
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
     * The first call creates the instance with its context; later calls ignore their argument and
     * return the same object.
     */
    public static BookmarkMAnager getInstance(Context context) {
        if (instance == null)
            instance = new BookmarkMAnager(context);
        
        return instance;
    }

    /**
     * Returns the number of rows deleted, which is 0 when nothing matched or the delete threw.
     */
    public int remove(String url)
    {
        int deleted=0;
        try {
           deleted= db.delete(URL_TABLE_NAME, "url = ?", new String[]{url});
        } catch (Exception e) {}
        return deleted;
    }
}
