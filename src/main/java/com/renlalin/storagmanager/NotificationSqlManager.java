/*
 * Keeps a process-wide store of recent notifications in NotificationHelper's table, inside the
 * database named Notification. getInstance builds the single manager, whose constructor opens the
 * database and caches column positions. addUrl appends rows and trims the table, while fillList
 * and getModel read rows newest first using those cached positions. The public instance methods
 * are synchronized on the manager and catch database errors rather than passing them on.
 */
package com.renlalin.storagmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbera.browsers.NewNotificationFragment;

import java.util.ArrayList;
import java.util.Date;

public class NotificationSqlManager {
	Context context;
	SQLiteDatabase db;
	private static final String NOTIF_TABLE_NAME = "notifications";
	/**
	 * Column positions are looked up once in the constructor from a SELECT *; they stay 0 if that
	 * lookup throws first.
	 */
	int visitColumNoti;
	int lastvisitColomNoti;
	int urlNoti;
	int titleNoti;
	int messageNoti;
	int message_text;

	
	private static NotificationSqlManager instance;
	private int counter = 0;
	
	
	private NotificationSqlManager(Context context) {
		this.context = context;
		
		try {
			// If opening the database or the probe query throws, the exception is ignored and db
			// stays null, so later calls fail inside their own catch blocks.
			SQLiteOpenHelper helper = new NotificationHelper(context,"Notification");
			db = helper.getWritableDatabase();


			Cursor c1 = db.rawQuery("SELECT * FROM notifications", null);
			visitColumNoti = c1
					.getColumnIndex("visit_count");
			lastvisitColomNoti = c1.getColumnIndex("last_visit_time");
			urlNoti = c1.getColumnIndex("url");
			titleNoti = c1.getColumnIndex("title");
			messageNoti = c1.getColumnIndex("message");
			message_text = c1.getColumnIndex("message_text");
			c1.close();
		
			


		} catch (Exception e) {
		}
	}

	public synchronized void addUrl(String url,String name,String message,String faceImg,String type) {
		
		try {
				// last_visit_time holds epoch milliseconds, and both the trimming below and the
				// readers' newest-first ordering depend on it.
				db.execSQL("INSERT INTO " + NOTIF_TABLE_NAME + "(type, " + "url, name, face_id, message, last_visit_time) VALUES(?, ?, ?, ?, ?, ?)",
						new Object[]{type, url, name, faceImg, message, new Date().getTime()});
				//
				// If there are more than 50 entries then remove the oldest one
				
					Cursor cus=db.rawQuery("SELECT * FROM notifications",null);
					// When the count passes 50, say 51 rows, every row sharing the smallest
					// last_visit_time is deleted; this brings the table back to 50 when that time
					// is unique.
					if(cus.getCount()>50){
						cus.moveToLast();
						
						db.delete(NOTIF_TABLE_NAME, "last_visit_time = (SELECT Min(last_visit_time) FROM notifications)", null);
					}
					cus.close();
					
				
				
			
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	
	public synchronized void fillList(ArrayList<String> urls, ArrayList<String> titles){
		try{
		// If either list is null nothing is added; titles and urls are appended in step, newest
		// row first.
		if (titles != null && urls != null) {
			Cursor c = db.rawQuery("SELECT * FROM " + NOTIF_TABLE_NAME
					+ " ORDER BY last_visit_time DESC", null);

			if (c.moveToFirst()) {
				int counter = 0;
				
				do{
					
					titles.add(c.getString(titleNoti));
					urls.add(c.getString(urlNoti));
					
				}
				while(c.moveToNext()&&counter<50); 
					

			}
			c.close();

			
		}
		}catch(Exception ex){
			
		}
	}
	public synchronized ArrayList<NewNotificationFragment.NotificationsModel> getModel() {
		ArrayList<NewNotificationFragment.NotificationsModel> models=new ArrayList<>();
		try {
			Cursor c = db.rawQuery("SELECT * FROM " + NOTIF_TABLE_NAME
					+ " ORDER BY last_visit_time DESC", null);
			
			if (c.moveToFirst()) {
				int counter = 0;
				
				
				do{
					NewNotificationFragment.NotificationsModel model=new NewNotificationFragment.NotificationsModel();
					model.setCommentTitle(c.getString(titleNoti));
					model.setCommentContent(c.getString(messageNoti));
					model.setCommentURL(c.getString(urlNoti));
					model.setMemberName(c.getString(c.getColumnIndex("name")));
					model.setCommentDate(c.getLong(lastvisitColomNoti));
					try{
						// face_id is stored as text, so when it is null or not a number the parse
						// throws and the model keeps no Facebook id.
						model.setFacebookId(Long.parseLong(c.getString(c.getColumnIndex("face_id"))));
						
					}catch(Exception ex){}
					
					models.add(model);
					
					
				}
				while(c.moveToNext()&&counter<50); 
					

			}
			c.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return models;
	}


	/**
	 * The first caller's context is kept for the life of the instance, and contexts passed later
	 * are ignored.
	 */
	public static NotificationSqlManager getInstance(Context context) {
		if (instance == null)
			instance = new NotificationSqlManager(context);
		return instance;
	}
	
}
