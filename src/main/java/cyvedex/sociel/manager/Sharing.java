/*
 * Builds share actions for the browser. Plain-text shares go through an ACTION_SEND intent of type
 * text/plain started directly from the given context. Facebook sharing instead posts to the Graph
 * "me/feed" edge using the active Facebook session. The current tab's title and URL come from
 * DataTag.
 */
package cyvedex.sociel.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.R;

import renlalin.comments.core.CommentModel;

public class Sharing {

	/**
	 *  share text and url
	 * @param con
	 * @param txt
	 * @return
	 */
	public static boolean shareTextUrl(Context con,String txt) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, txt
				+ "\n" + con.getString(R.string.shared_link_cyvedex));
		sendIntent.setType("text/plain");
		// The intent is not wrapped in a chooser, so Android's own app-selection handling applies.
		con.startActivity(sendIntent);
		// Always returns true; failures surface only as exceptions from startActivity.
		return true;
	}
	
	/**
	 * share text and url
	 * @param con
	 */
	 public static void shareTextUrl(Context con) {
			// Sends title, newline and URL; the other overload then appends another newline and
			// the app's shared-link string.
			shareTextUrl(con,DataTag.getCurrentTab().getTitle()+"\n"+DataTag.getCurrentUrl());
	 }
	
	 public static void reportComment(Context con,CommentModel item)
	 {
		 
	 }
	 
	 /**
	  * open share menu to invite friend to join
	  * @param con
	  */
	public static void inviteFriend(Context con) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The three invite lines are joined with newlines.
		String str=con.getString(R.string.invite_friends_content_line_1)+"\n"+
		con.getString(R.string.invite_friends_content_line_2)+"\n"+
		con.getString(R.string.invite_friends_content_line_3);


		sendIntent.putExtra(Intent.EXTRA_TEXT, str );
		sendIntent.setType("text/plain");
		con.startActivity(sendIntent);
		
	}
	
	
	 public static void shareUrlTofacebook(String username,String place,CommentModel item,Request.Callback callback ){
		 
	   Bundle parameters = new Bundle();
	   
	   // The message is the comment text, a newline, then place.
	   String h1 = item.getCommentContent()+"\n";
	   
	   h1+=place;
	   
	   parameters.putString("message", h1);	 
	   // The link is the tab currently open, not the comment's own URL.
	   parameters.putString("link", DataTag.getCurrentUrl());
    
	   // Runs in the background; the outcome is delivered only to callback.
	   new Request(Session.getActiveSession(), "me/feed",  parameters, HttpMethod.POST, callback).executeAsync();
	 }
	 
	 /**
	  * share comment
	  * @param con
	  * @param item
	  */
	 public static void shareExistsComment(Context con,CommentModel item) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Example layout: text a, "Dana ", text b, a newline, "\"nice page\"", a newline, text
			// c, then the comment URL.
			StringBuilder b = new StringBuilder();
			b.append(con.getString(R.string.share_exists_comment_a));
			b.append(item.getMemberName() +" ");
			b.append(con.getString(R.string.share_exists_comment_b));
			b.append("\n\"");
			b.append(item.getCommentContent()+"\"\n");
			b.append(con.getString(R.string.share_exists_comment_c));
			b.append(item.getCommentURL());
			sendIntent.putExtra(Intent.EXTRA_TEXT, b.toString());
			sendIntent.setType("text/plain");
			con.startActivity(sendIntent);
	}
}
