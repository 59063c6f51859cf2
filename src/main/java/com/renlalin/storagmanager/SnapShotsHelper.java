/*
 * Opens the snapshots database and creates its two tables, snap_shots and history. Both share the
 * same columns, except that history has an extra list_number column. The caller chooses the
 * version, and SnapShotsManager passes 1.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SnapShotsHelper extends SQLiteOpenHelper{
	static final String DATABASE_NAME="snapshots";
	public static final String TABLE_NAME="snap_shots";
	public static final String HISTORY_TABLE_NAME="history";
	public SnapShotsHelper(Context context,  int version) {
		super(context, DATABASE_NAME, null, version);
		
	}

	@Override
	// Creating a table in the database
	public void onCreate(SQLiteDatabase db) {
		//Creating the snapshots and history tables
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ "(murl TEXT,_id INTEGER PRIMARY KEY,"
				+ "url_name TEXT,"
				+ "state INTEGER, "
				+ "muuid TEXT ,"
				+ "icon BLOB)");
		// list_number is declared without a type, so SQLite accepts any kind of value there.
		db.execSQL("CREATE TABLE "+HISTORY_TABLE_NAME
				+ "(murl TEXT,_id INTEGER PRIMARY KEY,"
				+ "url_name TEXT,"
				+ "state INTEGER, "
				+ "muuid TEXT,"
				+ "icon BLOB, "
				+ "list_number)");

	}

	// upgrading the database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade runs the same CREATE statements as onCreate, without dropping anything first.
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ "(murl TEXT,_id INTEGER PRIMARY KEY,"
				+ "url_name TEXT,"
				+ "state INTEGER, "
				+ " muuid TEXT, "
				+ "icon BLOB)");
		db.execSQL("CREATE TABLE "+HISTORY_TABLE_NAME
				+ "(murl TEXT,_id INTEGER PRIMARY KEY,"
				+ "url_name TEXT,"
				+ "state INTEGER, "
				+ "muuid TEXT,"
				+ "icon BLOB, "
				+ "list_number)");
	}
}
