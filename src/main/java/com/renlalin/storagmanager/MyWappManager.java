/*
 * Keeps the user's own recent comments in the last_comment table of the "MyWapp" database behind a
 * lazily built shared instance. The constructor reads the user name from RegisterApplication,
 * opens the database and caches column positions. addComment stores a comment and trims the table
 * once it holds more than 50 rows. getModel rebuilds CommentModel objects newest first, fillList
 * returns titles and URLs, and delete removes a row by comment id.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

import cyvedex.adam.server.RegisterApplication;

import renlalin.comments.core.CommentModel;

public class MyWappManager
{

    private static final String NOTIF_TABLE_NAME = "last_comment";
    Context                     context;
    SQLiteDatabase              db;
    private static MyWappManager       instance;
    int                         visitColumNoti;
    int                         lastvisitColomNoti;
    int                         urlNoti;
    int                         titleNoti;
    int                         messageNoti;
    /**
     * Set from RegisterApplication each time the constructor runs, and given as the member name of
     * every model that getModel builds.
     */
    private static String       userName         = "";
    int                         message_text;
    int                         commentId;
    int                         name;
    private int                 counter          = 0;

    private MyWappManager(Context context)
    {
        MyWappManager.userName = RegisterApplication.getInstance(null).getUserName();
        
        this.context = context;
        try
        {
            SQLiteOpenHelper helper = new MyWappHelper(context, "MyWapp");
            db = helper.getWritableDatabase();
            // The query only maps column names to positions; there is no visit_count column in
            // last_comment, so getColumnIndex gives -1 for visitColumNoti.
            Cursor ti = db.rawQuery("SELECT * FROM " + NOTIF_TABLE_NAME,
                    null);
            visitColumNoti = ti.getColumnIndex(HistoryHelper.VISIT_COUNT_NAME);
            lastvisitColomNoti = ti
                    .getColumnIndex(HistoryHelper.LAST_VISIT_NAME);
            urlNoti = ti.getColumnIndex(HistoryHelper.urlName);
            titleNoti = ti.getColumnIndex(HistoryHelper.titleName);
            messageNoti = ti.getColumnIndex("message");
            message_text = ti.getColumnIndex("message_text");
            commentId = ti.getColumnIndex("comment_id");
            name = ti.getColumnIndex("name");
        } catch (Exception e)
        {
        }
    }

    /**
     * A row is inserted only when model is non-null and base is null, storing its URL, title,
     * content, comment id, Facebook id and the current time. The trim check below runs in every
     * case, including when nothing was inserted.
     */
    public synchronized void addComment(CommentModel model, CommentModel base)
    {

        try
        {

            if (model != null && base == null)
            {

                db.execSQL("INSERT INTO "
                        + NOTIF_TABLE_NAME
                        + "(url, title, message,comment_id ,face_id, last_visit_time) VALUES(?, ?, ?, ?, ?, ?)",
                        new Object[]{model.getCommentURL(), model.getCommentTitle(),
                                model.getCommentContent(), model.getCommentId(),
                                model.getFacebookId(), new Date().getTime()});

            }

            // Above 50 rows, every row tied at the oldest last_visit_time is deleted: 51 rows
            // become 50, or fewer if several rows share that time.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + NOTIF_TABLE_NAME, null);
            
            if (cursor.moveToFirst())
            {
                int count = cursor.getInt(0);
                if (count>50)
                {
                    db.delete(NOTIF_TABLE_NAME, "last_visit_time = (SELECT Min(last_visit_time) FROM "
                            + NOTIF_TABLE_NAME + ")", null);
                }
            }

        } catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Rows come newest first, and each adds a title and a URL at the same index.
     */
    public synchronized void fillList(ArrayList<String> urls, ArrayList<String> titles)
    {
        if (titles != null && urls != null)
        {

            try
            {
                Cursor c = db.rawQuery("SELECT * FROM " + NOTIF_TABLE_NAME
                        + " ORDER BY " + HistoryHelper.LAST_VISIT_NAME
                        + " DESC", null);
                int counter = 0;
                if (c.moveToFirst())
                {
                    do
                    {
                        titles.add(c.getString(titleNoti));
                        urls.add(c.getString(urlNoti));

                    } while (c.moveToNext() && counter < 50);
                }
            } catch (Exception e)
            {
            }
        }

    }

    /**
     * Deletes by comment_id; a null id is matched as the text "null". It returns true whenever the
     * delete returns, and an exception reaches the caller.
     */
    public synchronized boolean delete(String id)
    {
        db.delete(NOTIF_TABLE_NAME, "comment_id=?", new String[]{id + ""});
        return true;
    }

    /**
     * Each row becomes a CommentModel holding its title, content, URL, date taken from
     * last_visit_time, and comment id, plus the stored user name and, when a user is present, that
     * user's current like count. An exception stops the loop and returns the models built so far,
     * and with no rows the list is empty.
     */
    public synchronized ArrayList<CommentModel> getModel()
    {

        ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
        try
        {
            Cursor c = db.rawQuery("SELECT * FROM " + NOTIF_TABLE_NAME
                    + " ORDER BY " + HistoryHelper.LAST_VISIT_NAME + " DESC",
                    new String[] {});
            int counter = 0;
            if (c.moveToFirst())
            {
                do
                {
                    CommentModel commentModel = new CommentModel();
                    commentModel.setCommentTitle(c.getString(titleNoti));
                    commentModel.setCommentContent(c.getString(messageNoti));
                    commentModel.setCommentURL(c.getString(urlNoti));
                    commentModel.setCommentDate(c.getLong(lastvisitColomNoti));
                    commentModel.setCommentId(c.getString(commentId));
                    commentModel.setMemberName(MyWappManager.userName);
                    if (RegisterApplication.getUser() != null)
                    {
                        commentModel.setMenmberLikeCount(RegisterApplication
                                .getUser().likeCount);
                    }
                    comments.add(commentModel);
                } while (c.moveToNext() && counter < 50);
            }

        } catch (Exception e)
        {
            System.out.println(e);
        }

        return comments;

    }
    
    /**
     * The first call builds the instance; later calls return the same one and ignore their
     * context.
     */
    public static MyWappManager getInstance(Context context)
    {
        if (instance == null)
            instance = new MyWappManager(context);

        return instance;
    }

}
