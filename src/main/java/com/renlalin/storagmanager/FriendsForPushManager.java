/*
 * Keeps a local table of friends in the "members" database and keeps it in step with the friend
 * list held by RegisterFacebook. All methods are static and share one helper and one database
 * handle: getWritable increments a shared count and closeDatabase decrements it, so the database
 * is opened on the first reference and closed when the count falls back to zero. addFriends
 * inserts friends whose face id is not stored yet, deleteFriends removes by face id,
 * updateTimePush stamps the current time on chosen user ids, and getFriends reads rows back
 * ordered by that stamp. updateFriendsList refreshes the friend list on a background thread and
 * then applies deletions and additions.
 */
package com.renlalin.storagmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.Session;
import com.zalbera.browsers.R;

import java.util.ArrayList;
import java.util.Date;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;
import cyvedex.sociel.manager.FacebookFriends;

public class FriendsForPushManager {
    private static SQLiteOpenHelper openHelper;
    private static SQLiteDatabase database;
    private static final String TAG = "Friends For Push";
    /**
     * Number of getWritable calls not yet matched by closeDatabase; the database is opened when it
     * reaches 1 and closed when it returns to 0.
     */
    private static int counterRefernces = 0;

    /**
     * The helper is created once with the version from resources. The database is opened only when
     * the count goes from 0 to 1, so nested callers share one handle: two calls leave the count at
     * 2 with one open database.
     */
    private static synchronized SQLiteDatabase getWritable(Context ctx) {
        if (openHelper == null) {
            openHelper = new FriendsNotificationHelper(ctx, ctx.getResources().getInteger(R.integer.friennds_db_version));
        }
        counterRefernces++;
        if (counterRefernces == 1)
            database = openHelper.getWritableDatabase();

        return database;
    }

    /**
     * With two open references, the first call drops the count to 1 and keeps the database open;
     * the second drops it to 0 and closes it.
     */
    private static synchronized void closeDatabase() {
        counterRefernces--;
        if (counterRefernces == 0)
            database.close();
    }

    /**
     * Inserts one row holding only the user id and name, leaving other columns null. Returns true
     * once the step finishes, even when a null name or id means nothing was inserted; it returns
     * false only if something throws.
     */
    public static boolean addFriend(Context context, String userName, String userId) {
        boolean added = false;
        try {
            SQLiteDatabase sq = getWritable(context);
            if (userName != null && userId != null) {
                sq.execSQL("INSERT INTO " + FriendsNotificationHelper.TABLE_NAME + "(friend_user_id, friend_name) VALUES(?,?)",
                        new Object[]{userId, userName});
            }
            closeDatabase();
            added = true;
        } catch (Exception e) {
        }
        return added;
    }

    /**
     * Sets the time column to now on every row whose friend_user_id is in sends, and getFriends
     * orders by this value. A null or empty list writes nothing.
     */
    public static void updateTimePush(Context context, ArrayList<String> sends) {
        try {

            SQLiteDatabase sq = getWritable(context);
            if (sends != null && sends.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("time", new Date().getTime());
                for (String id_friend : sends) {
                    sq.update(FriendsNotificationHelper.TABLE_NAME, values, "friend_user_id=?", new String[]{id_friend});
                }
            }
            closeDatabase();

        } catch (Exception e) {
        }
    }

    /**
     * Returns one FacebookFriends per row, most recently stamped first; rows never stamped have a
     * NULL time, which SQLite sorts after all stamped rows in a descending order. Returns null
     * when the table is empty or an exception occurs.
     */
    public static ArrayList<FacebookFriends> getFriends(Context context) {
        try {
            SQLiteDatabase db = getWritable(context);
            Cursor cursor = db.query(FriendsNotificationHelper.TABLE_NAME, null,
                    null, null, null, null, "time desc");
            if (cursor.moveToFirst()) {
                ArrayList<FacebookFriends> friends = new ArrayList<FacebookFriends>();
                do {
                    // Column positions are looked up by name on every row.
                    String name = cursor.getString(cursor.getColumnIndex("friend_name"));
                    String faceId = cursor.getString(cursor.getColumnIndex("friend_face_id"));
                    String userId = cursor.getString(cursor.getColumnIndex("friend_user_id"));
                    String url_image = cursor.getString(cursor.getColumnIndex("friend_url_image"));

                    friends.add(new FacebookFriends(name, faceId, userId, url_image, null, null));
                } while (cursor.moveToNext());
                closeDatabase();
                if (friends.size() > 0)
                    return friends;

            }
            closeDatabase();
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean addFriends(Context context, ArrayList<FacebookFriends> friends) {
        return addFriends(context, friends, false);
    }

    /**
     * Deletes every row whose friend_face_id matches each friend's face id; there is no try block,
     * so database exceptions reach the caller.
     */
    protected static void deleteFriends(Context context, ArrayList<FacebookFriends> friends) {
        SQLiteDatabase db = getWritable(context);

        for (FacebookFriends facebookFriends : friends) {
            db.delete(FriendsNotificationHelper.TABLE_NAME, "friend_face_id=?", new String[]{facebookFriends.getFaceId()});
        }
        closeDatabase();
    }

    /**
     * For each non-null friend, a query on friend_face_id checks whether a row exists, and the
     * friend is inserted only if none does. A stored friend is therefore never rewritten, so a
     * changed name or image is not applied. If one friend throws, the method returns false at once
     * and keeps the rows already inserted.
     */
    public static boolean addFriends(Context context, ArrayList<FacebookFriends> friends, boolean deleteOthers) {
        SQLiteDatabase sq = getWritable(context);
        String[] colum = {"friend_face_id", "friend_user_id"};
        // One array is reused, overwritten with each friend's face id before its query.
        String[] selectionArgs = {""};

        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                FacebookFriends friend = friends.get(i);
                if (friend == null)
                    continue;
                try {
                    selectionArgs[0] = friend.getFaceId();
                    Cursor cu = sq.query(FriendsNotificationHelper.TABLE_NAME, colum, "friend_face_id=?",
                            selectionArgs, null, null, null);
                    if (cu.getCount() < 1) {
                        ContentValues values = new ContentValues();
                        values.put("friend_name", friend.getName());
                        values.put("friend_face_id", friend.getFaceId());
                        values.put("friend_user_id", friend.getUserId());
                        values.put("friend_url_image", friend.getImageUrl());
                        sq.insert(FriendsNotificationHelper.TABLE_NAME, null, values);
                    }
                    cu.close();
                } catch (Exception e) {
                    return false;
                }

            }
        }
        closeDatabase();

        return true;
    }

    /**
     * The app is first told an update is needed. Only when a Facebook session is active does a
     * thread snapshot the current friends, refresh the list, delete the friends that dropped out,
     * add the rest, and then notify the app.
     */
    public static void updateFriendsList(final Context context) {
        final RegisterApplication app = RegisterApplication.getInstance(context);

        app.onNeedUpdateFacebook();
        final Session ses = Session.getActiveSession();
        if (ses != null) {
            (new Thread() {
                public void run() {
                    // The copy is taken before updateListFriends runs, so it holds the friend list
                    // as it was before the refresh.
                    ArrayList<FacebookFriends> deletePush =
                            new ArrayList<FacebookFriends>(RegisterFacebook.usersIds);

                    // Face ids sit at the same indexes as deletePush, so removing one index from
                    // both lists keeps them aligned.
                    ArrayList<String> oldFriends = new ArrayList<String>();
                    for (FacebookFriends friend : deletePush) {
                        oldFriends.add(friend.getFaceId());
                    }

                    // The list is refreshed here, so friends missing from the refreshed list are
                    // deleted and the inserted rows come from it.
                    RegisterFacebook.updateListFriends(ses);
                    // Each friend still present after the refresh is removed from both lists, so
                    // deletePush ends up holding only friends who dropped out. For example, with
                    // old A, B, C and new B, C, D, deletePush ends as A.
                    for (FacebookFriends friend : RegisterFacebook.usersIds) {
                        int index = oldFriends.indexOf(friend.getFaceId());
                        if (index != -1) {
                            deletePush.remove(index);
                            oldFriends.remove(index);
                        }
                    }
                    deleteFriends(context, deletePush);

                    // addFriends skips face ids that are already stored, so in the example above
                    // only D is inserted.
                    addFriends(context, RegisterFacebook.usersIds, true);

                    app.onUpdateFacebookFriends();
                }
            }).start();
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences("friendsPush", Context.MODE_PRIVATE);
            long last = 0L;
            long now = new Date().getTime();

            preferences.getLong("lastUpdate", -1);
            if (last != -1) {
                last = now - last;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("lastUpdate", last);
        } catch (Exception e) {
        }
    }
}
