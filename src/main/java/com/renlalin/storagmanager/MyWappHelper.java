/*
 * Opens a database named by the caller, at a version read from resources, and builds the
 * last_comment table that MyWappManager stores the user's comments in. The upgrade path rebuilds
 * that table by copying rows into a fresh copy.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbera.browsers.R;

public class MyWappHelper  extends SQLiteOpenHelper
{

    public MyWappHelper(Context context, String dbName)
    {
        super(
                context,
                dbName,
                null,context.getResources().getInteger(R.integer.my_wapp_db_version));
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is the integer primary key, and last_visit_time is NOT NULL with no default, so
        // every insert has to supply it.
        db.execSQL("CREATE TABLE last_comment(_id INTEGER PRIMARY KEY,url LONGVARCHAR,message_id LONGVARCHAR,comment_id LONGVARCHAR,state_send INTEGER,title LONGVARCHAR,message LONGVARCHAR,message_text LONGVARCHAR, name LONGVARCHAR,reply_mode INTEGER,push_mode INTEGER,base_reply_message_id LONGVARCHAR,base_message_id LONGVARCHAR,friends LONGVARCAR,face_id LONGVARCHAR,last_visit_time INTEGER NOT NULL)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs whenever the target version is 2, whatever the old version: rename the table,
        // recreate it, copy the listed columns, drop the old copy. Copied rows get fresh _id
        // values and a null face_id, since neither column is in the copy list. Exceptions are
        // printed and not rethrown.
        if (newVersion == 2)
        {
            try
            {
                db.execSQL("ALTER TABLE last_comment RENAME TO tmp_table_name");
                
                db.execSQL("CREATE TABLE last_comment(_id INTEGER PRIMARY KEY,url LONGVARCHAR,message_id LONGVARCHAR,comment_id LONGVARCHAR,state_send INTEGER,title LONGVARCHAR,message LONGVARCHAR,message_text LONGVARCHAR, name LONGVARCHAR,reply_mode INTEGER,push_mode INTEGER,base_reply_message_id LONGVARCHAR,base_message_id LONGVARCHAR,friends LONGVARCAR,face_id LONGVARCHAR,last_visit_time INTEGER NOT NULL)");
                db.execSQL("insert into last_comment(url,title,message_id,comment_id,state_send,title,message ,message_text , name ,reply_mode ,push_mode ,base_reply_message_id ,base_message_id ,friends ,last_visit_time) SELECT url,title,message_id,comment_id,state_send,title,message ,message_text , name ,reply_mode ,push_mode ,base_reply_message_id ,base_message_id ,friends ,last_visit_time FROM tmp_table_name");
                db.execSQL("DROP TABLE tmp_table_name");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    
}
