/*
 * Stores the browser's open pages as rows of the snap_shots table: each page's URL, title, active
 * state, UUID and PNG icon. Every public method is static and synchronized, takes the shared
 * database from getWritable and gives it back through closeDatabase. The handle is therefore
 * opened on the first outstanding use and closed when the count returns to zero. WebPage objects
 * carry the row id, which the update, state, icon and remove methods use to find their row.
 */
package com.renlalin.storagmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalbera.browsers.WebPage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SnapShotsManager {
	private static SQLiteDatabase database;
	private static int counterRefernces=0;
	private static SQLiteOpenHelper openHelper;
	// reference counted: the shared database is opened by the first user and closed by the last
	private synchronized static SQLiteDatabase getWritable(Context context){
		if(openHelper==null){
			openHelper=new SnapShotsHelper(context, 1);
			
		}
		// Nested calls only raise the count. For example, updatePage calling addPage goes from 0
		// to 1 (open), then 1 to 2, back to 1, then to 0 (close).
		counterRefernces++;
		if(counterRefernces==1){
			database=openHelper.getWritableDatabase();
		}
		return database;
	}
	private synchronized static void closeDatabase(){
		counterRefernces--;
		if(counterRefernces==0){
			database.close();
		}
	}
	/**
	 * Returns null rather than an empty list when the table has no rows. Each row's muuid must
	 * parse as a UUID, or UUID.fromString throws.
	 */
	public synchronized static List<WebPage> getPages(Context context){
		Cursor cursor=getWritable(context).rawQuery("SELECT * FROM "+SnapShotsHelper.TABLE_NAME, null);
		if(cursor.moveToFirst()){
			List<WebPage> webs=new ArrayList<>();
			do {
					
					String url=cursor.getString(cursor.getColumnIndex("murl"));
					int id=cursor.getInt(cursor.getColumnIndex("_id"));
					boolean state=cursor.getInt(cursor.getColumnIndex("state"))>0;
					WebPage wPage=new WebPage();
					wPage.setUrl(url);
					wPage.setId(id);
					wPage.setState(state, null);
					wPage.setTitle(cursor.getString(cursor.getColumnIndex("url_name")));
				
					// Icons are stored as PNG bytes by updateIcon; a null or empty blob leaves the
					// page without an icon.
					byte[] array=cursor.getBlob(cursor.getColumnIndex("icon"));
					wPage.setUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("muuid"))));
					if(array!=null&&array.length>0)
						wPage.setIcon(BitmapFactory.decodeByteArray(array, 0, array.length));
					
					
					webs.add(wPage);
					
				} while (cursor.moveToNext()) ;
				cursor.close();
				closeDatabase();
				if(webs.size()>0){
					return webs;}
			}
		cursor.close();
		closeDatabase();
		return null;
	}
	public synchronized static boolean addPage(Context context,WebPage wp){
		// A fresh UUID is set on the page even when its URL is null, but a row is inserted only
		// for a non-null URL. The method returns true either way.
		UUID muuid=UUID.randomUUID();
		
		String url=wp.getUrl();
		wp.setUuid(muuid);
		SQLiteDatabase database=getWritable(context);
		if(url!=null){
			ContentValues values=new ContentValues();
			values.put("murl", url);
			values.put("state", wp.isState()?1:0);
			values.put("muuid", muuid.toString());
			
			if(wp.getTitle()!=null){values.put("url_name", wp.getTitle());}
			long roId=database.insert(SnapShotsHelper.TABLE_NAME, null, values);
			// insert returns the new row id, or -1 if the insert failed, and that value becomes
			// the page's id.
			wp.setId(roId);
			System.out.println(roId);
			
		}
		
		
		closeDatabase();
		return true;
	}
	public synchronized static void updateIcon(Context context,WebPage wp){
		try{
			
			SQLiteDatabase database=getWritable(context);
			ContentValues values=new ContentValues();
			ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
			// This throws if the page has no icon; the catch swallows it, and the count is still
			// released below.
			boolean bL=wp.getIcon().compress(Bitmap.CompressFormat.PNG, 100,byteArrayOutputStream);
			if(bL){
				byte[] array=byteArrayOutputStream.toByteArray();
				values.put("icon", array);
				database.update(SnapShotsHelper.TABLE_NAME, values, "_id=?", new String[]{""+wp.getId()});
			}
		}catch(Exception ex){
			
		}
		closeDatabase();
	}
	public synchronized static WebPage getCurrentPage(Context context){
		try{
			SQLiteDatabase database=getWritable(context);
			// The first row with state 1 is treated as the current page.
			Cursor cursor=database.query(SnapShotsHelper.TABLE_NAME, null, "state=1", null, null, null, null, null);
			if(cursor.moveToFirst()){
				WebPage wp=new WebPage();
				wp.setUrl(cursor.getString(cursor.getColumnIndex("murl")));
				wp.setState(cursor.getInt(cursor.getColumnIndex("state"))>0, null);
				wp.setTitle(cursor.getString(cursor.getColumnIndex("url_name")));
				wp.setUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("muuid"))));
				wp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				cursor.close();
				closeDatabase();
				return wp;
				
			}else{
				cursor.close();
				// With no active row, the first row in the table is marked active and returned;
				// this fallback page is given no UUID.
				Cursor cursorN=database.rawQuery("SELECT * FROM "+SnapShotsHelper.TABLE_NAME, null);
				if(cursorN.moveToFirst()){
					ContentValues values=new ContentValues();
					values.put("state",true);
					database.update(SnapShotsHelper.TABLE_NAME, values,"_id=?", new String[]{""+cursorN.getInt(cursorN.getColumnIndex("_id"))});
					WebPage wp=new WebPage();
					wp.setUrl(cursorN.getString(cursorN.getColumnIndex("murl")));
					wp.setState(true, null);
					wp.setTitle(cursorN.getString(cursorN.getColumnIndex("url_name")));
					wp.setId(cursorN.getInt(cursorN.getColumnIndex("_id")));
					cursorN.close();
					closeDatabase();
					return wp;
				}
				cursorN.close();
			}
		}catch(Exception ex){ex.printStackTrace();}
		closeDatabase();
		return  null;
	}
	public synchronized static void updatePage(Context context,WebPage webPage){
		Cursor cursor=null;
		SQLiteDatabase database=getWritable(context);
		if(webPage!=null){
			try{
			// If no row matches the id, the page is inserted as new through addPage, which takes
			// and releases the database itself.
			cursor=database.query(SnapShotsHelper.TABLE_NAME, null, "_id=?", new String[]{""+webPage.getId()}, null, null, null, null);
			if(cursor.moveToFirst()){
				ContentValues values=new ContentValues();
				values.put("murl",webPage.getUrl());
				if(webPage.getTitle()!=null){
					values.put("url_name",webPage.getTitle());
				}
				database.update(SnapShotsHelper.TABLE_NAME, values,"_id=?", new String[]{""+webPage.getId()});
			}else{
				addPage(context, webPage);
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(cursor!=null)
					cursor.close();
				closeDatabase();
			}
			// Returning here keeps the finally block's release from being followed by a second one
			// below.
			return;
		}
		if(cursor!=null)
			cursor.close();
		closeDatabase();
	}
	public synchronized static void changePageState(Context context,WebPage webPage){
		
		SQLiteDatabase database=getWritable(context);
		if(webPage!=null){
			Cursor cursor=database.query(SnapShotsHelper.TABLE_NAME, null, "_id=?", new String[]{""+webPage.getId()}, null, null, null, null);
			
			if(cursor.moveToFirst()){
				ContentValues values=new ContentValues();
				// ContentValues stores the boolean as 1 or 0, which matches the state=1 lookup in
				// getCurrentPage.
				values.put("state",webPage.isState());
				database.update(SnapShotsHelper.TABLE_NAME, values,"_id=?", new String[]{""+cursor.getInt(cursor.getColumnIndex("_id"))});
			}
			cursor.close();
			
		}
		closeDatabase();
	}
	public synchronized static void remove(Context context,WebPage wp){
		SQLiteDatabase database=getWritable(context);
		// Prints the number of rows deleted, which is 0 when no row has that id.
		int someInt=database.delete(SnapShotsHelper.TABLE_NAME, "_id=?",new String[]{""+wp.getId()});
		System.out.println(someInt);
		closeDatabase();
	}
	
	public synchronized static void reset(Context context){
		SQLiteDatabase database=getWritable(context);
		// Clears every row of snap_shots and leaves the history table as it is.
		database.delete(SnapShotsHelper.TABLE_NAME,null,null);
		closeDatabase();
	}
}
