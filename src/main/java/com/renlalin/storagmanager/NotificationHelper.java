/*
 * Defines the SQLite schema for one notifications table, in a database whose name the caller
 * supplies and whose version comes from an integer resource. SQLiteOpenHelper calls onCreate on a
 * fresh database and onUpgrade when the resource version rises. Only an upgrade to version 3
 * changes anything: it rebuilds the table and carries old rows across.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbera.browsers.R;

public class NotificationHelper extends SQLiteOpenHelper {

	public NotificationHelper(Context context,String dbName) {


		// Raising the notifications_db_version resource is what makes existing installs run
		// onUpgrade.
		super(context, dbName, null, context.getResources().getInteger(R.integer.notifications_db_version));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE notifications("
				// Log id
				+ "_id INTEGER PRIMARY KEY,"
				// Url
				+ "url LONGVARCHAR," 
				+ "type VARCHAR,"
				//faceBook id
				+ "face_id LONGVARCHAR,"
				+ "show INTEGER,"
				//message id
				+ "message_id LONGVARCHAR,"
				// Log entry title
				+ "title LONGVARCHAR,"
				+ "message LONGVARCHAR,"
				+ "message_text LONGVARCHAR, "
				+ "name LONGVARCHAR,"
				+ "frieands LONGVARCAR,"
				+ "visit_count INTEGER DEFAULT 0 NOT NULL,"
				+ "last_visit_time INTEGER)");
	}

	// upgrading the database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion==3){
			// Renaming first keeps the old rows reachable while the new table is created under the
			// original name.
			db.execSQL("ALTER TABLE notifications RENAME TO tmp_table_name");
			db.execSQL("CREATE TABLE notifications("
					// Log id
					+ "_id INTEGER PRIMARY KEY,"
					// Url
					+ "url LONGVARCHAR," 
					+ "type VARCHAR,"
					//faceBook id
					+ "face_id LONGVARCHAR,"
					+ "show INTEGER,"
					//message id
					+ "message_id LONGVARCHAR,"
					// Log entry title
					+ "title LONGVARCHAR,"
					+ "message LONGVARCHAR,"
					+ "message_text LONGVARCHAR, "
					+ "name LONGVARCHAR,"
					+ "frieands LONGVARCAR,"
					+ "visit_count INTEGER DEFAULT 0 NOT NULL,"
					+ "last_visit_time INTEGER)");
			// Only four values per row are carried over, and the old message column lands in
			// message_text. Every other column takes its default, so visit_count becomes 0.
			db.execSQL("insert into notifications(url,title,message_text,last_visit_time) SELECT url,title,message, last_visit_time FROM tmp_table_name");
			db.execSQL("DROP TABLE tmp_table_name");
		}
	}
}
