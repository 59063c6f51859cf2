/*
 * Opens the "members" database at the version its caller passes and creates the one table that
 * FriendsForPushManager reads and writes. Every column is nullable and the table has no primary
 * key or unique constraint, so nothing in the schema stops duplicate face ids. Of the fifteen
 * columns, FriendsForPushManager uses only friend_name, friend_face_id, friend_user_id,
 * friend_url_image and time.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FriendsNotificationHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "members";
    public static final String TABLE_NAME="new_members_for_push";

    public FriendsNotificationHelper(Context context, int dbVersion) {
        super(context, DATABASE_NAME, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes creation a no-op when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "friend_fname TEXT," +
                "friend_name TEXT," +
                "friend_last_name TEXT," +
                "friend_face_id TEXT," +
                "friend_user_id TEXT," +
                "friend_type TEXT," +
                "friend_some_data TEXT," +
                "friend_last_update INTEGER," +
                "friend_push INTEGER," +
                "friend_url_image TEXT," +
                "friend_url_cach_name TEXT," +
                "friend_url_cach_count INTEGER," +
                "friend_count_push_to INTEGER," +
                "friend_count_push_to_me INTEGER," +
                "time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is created only when moving from a version below 3 to exactly 3. Because of IF
        // NOT EXISTS, a table that already exists keeps its rows and layout, and any other version
        // change does nothing.
        if (oldVersion < 3 && newVersion == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    "friend_fname TEXT," +
                    "friend_name TEXT," +
                    "friend_last_name TEXT," +
                    "friend_face_id TEXT," +
                    "friend_user_id TEXT," +
                    "friend_type TEXT," +
                    "friend_some_data TEXT," +
                    "friend_last_update INTEGER," +
                    "friend_push INTEGER," +
                    "friend_url_image TEXT," +
                    "friend_url_cach_name TEXT," +
                    "friend_url_cach_count INTEGER," +
                    "friend_count_push_to INTEGER," +
                    "friend_count_push_to_me INTEGER," +
                    "time INTEGER)");
        }
    }
}
