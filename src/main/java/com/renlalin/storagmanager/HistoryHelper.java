/*
 * Defines the urls and search tables used by HistoryManager and BookmarkMAnager. The database name
 * comes from the caller, so each store gets its own file with the same layout, and the column-name
 * constants are what the managers use to find cursor positions.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryHelper extends SQLiteOpenHelper
{

    public static final String VISIT_COUNT_NAME = "visit_count";
    public static final String LAST_VISIT_NAME  = "last_visit_time";
    public static final String titleName        = "title";
    public static final String urlName          = "url";

    public HistoryHelper(Context context,String name, int dbVersion)
    {
        
        super(context, name, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // last_visit_time is NOT NULL with no default, so every insert has to supply it, while
        // visit_count defaults to 0.
        db.execSQL("CREATE TABLE urls(id INTEGER PRIMARY KEY,url LONGVARCHAR,title LONGVARCHAR,visit_count INTEGER DEFAULT 0 NOT NULL,last_visit_time INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE search(id INTEGER PRIMARY KEY,words LONGVARCHAR,visit_count INTEGER DEFAULT 0 NOT NULL,last_visit_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only the exact step from 2 to 3 rebuilds urls: rename the table, recreate it, copy every
        // row except those with a null url, then drop the old copy. Any other version pair leaves
        // the schema as it is.
        if (oldVersion==2&&newVersion==3)
        {
            db.execSQL("ALTER TABLE urls RENAME TO tmp_table_name");
            db.execSQL("CREATE TABLE urls(id INTEGER PRIMARY KEY,url LONGVARCHAR,title LONGVARCHAR,visit_count INTEGER DEFAULT 0 NOT NULL,last_visit_time INTEGER NOT NULL)");
            db.execSQL("insert into urls(id,url,title,visit_count,last_visit_time) SELECT id,url,title,visit_count,last_visit_time FROM tmp_table_name where url IS NOT NULL");
            db.execSQL("DROP TABLE tmp_table_name");
        }
    }
    
    

}
