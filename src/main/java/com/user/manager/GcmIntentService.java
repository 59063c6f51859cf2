/*
 * Turns GCM callbacks into app actions: registration hands the id to RegistrationIo, errors are
 * logged, and each non-hidden message is counted, stored through NotificationSqlManager and posted
 * as a status-bar notification. onMessage reads the extras "type", "user", "url_com", "intent",
 * "message" and "mid". A counter kept in the "Notifications" preferences decides between showing
 * that one message with its sender's name and round picture, or a summary that opens
 * NotificationActivity. getIntentFromJson turns the JSON in the "intent" extra into the Intent
 * started when the notification is tapped.
 */
package com.user.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.NotificationActivity;
import com.zalbera.browsers.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.adam.server.RegistrationIo;

import com.renlalin.storagmanager.NotificationSqlManager;

import renlalin.accessories.RoundBitmap;
import renlalin.comments.core.CommentListAdapter;

public class GcmIntentService extends GCMBaseIntentService {

	private String regId = "";
	NotificationManager mNotificationManager;


	public static final String KEY_URL_MESSAGE = "keyUrlMessage";
	/**
	 * Static, so a value taken from one message's "mid" extra stays in effect for later messages
	 * without one; it serves as both the notification id and the PendingIntent request code.
	 */
	public static int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("myname");

	}

	/**
	 * Posts a fixed-title notification that opens MainActivity with a "urlSearch" extra; it shares
	 * NOTIFICATION_ID, so it replaces whatever notification currently holds that id.
	 */
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent(this, MainActivity.class);
		message.putExtra("urlSearch", "http://israelhayom.co.il");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				message, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(android.R.drawable.ic_btn_speak_now)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}



	@Override
	protected void onError(Context context, String errorId) {

		// Errors are only logged; no retry or user-visible notice follows.
		Log.e("on ERROR", errorId);

	}

	/**
	 * Expects the intent to carry extras, since getExtras() is dereferenced directly on the first
	 * check.
	 */
	@Override
	protected void onMessage(final Context context, Intent intent) {
		String name = "";
		String contact = "";
		String pictureUrl = "";
		String msg = "";
		JSONObject userObj = null;
		String type = "";
		boolean override = false;
		if (intent.getExtras().containsKey("type")) {
			type = intent.getExtras().getString("type");
		}
		// Hidden messages return before the counter, the stored list and the notification are
		// touched.
		if (type.equals("hidden"))
			return;

		// The number of received pushes is kept in preferences across process restarts; commit()
		// writes it synchronously, so the first message sees 1 and the second sees 2.
		SharedPreferences settings = getSharedPreferences("Notifications", Context.MODE_PRIVATE);
		int count = settings.getInt("count",0);
		SharedPreferences.Editor ed = settings.edit();
		count++;
		ed.putInt("count",count).commit();

		// If "user" is missing, new JSONObject(null) throws and the generic catch leaves userObj
		// null and contact empty, because contact is read only after the parse.
		try {
			userObj = new JSONObject(intent.getExtras().getString("user"));
			contact = intent.getExtras().getString("url_com");

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){

		}
		// Kept for the notifications page, which lists these after the server's.
		JSONObject sender = userObj == null ? null : userObj.optJSONObject("facebook");
		// Without a sender object the stored row gets an empty name and a null id; contact and
		// type may also be empty strings.
		NotificationSqlManager.getInstance(context).addUrl(contact, sender == null ? "" : sender.optString("name"),
				intent.getStringExtra("message"), sender == null ? null : sender.optString("id"), type);
		Intent intf = null;

		if(intent.hasExtra("intent")&&intent.getStringExtra("intent")!=null){

			// Several unread pushes collapse into one summary notification
			if(count>1){
				// Example: a push arriving when the counter reaches 2 sets override, which later
				// skips the sender name and picture and sets the text to "You Have 2 New
				// Notifications" with badge number 2.
				intf = new Intent();
				intf.setClass(context, NotificationActivity.class);
				intf.putExtra("show_lasted", "");
				override =true;
			}else {
				// A first push uses the sender-supplied intent; any parse or build failure leaves
				// intf null, and the notification then has no tap action.
				try {
					JSONObject intentObject = new JSONObject(intent.getStringExtra("intent"));
					intf = getIntentFromJson(context, intentObject);
				}catch (Exception ex){

				}
			}

		}

		if(intf!=null)
			intf.putExtra("FROM_PUSH",true);

		// url_com replaces any data URI set from an "url" extra in getIntentFromJson; any
		// exception from setting it is ignored.
		if(intent.getStringExtra("url_com")!=null&&intf!=null){
			String id = intent.getStringExtra("url_com");
			try {
				intf.setData(Uri.parse(id));
			}catch (Exception e){

			}
		}


		JSONObject facebookUser = null;
		// Skipped for summaries, so a summary notification has an empty title and no picture.
		if (userObj != null&&!override) {
			try {
				facebookUser = userObj.getJSONObject("facebook");
				name = facebookUser.optString("name");
				// getString throws when "picture" is absent; name is already set, so the
				// notification keeps its title but gets no large icon.
				pictureUrl = facebookUser.getString("picture");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = null;
		if (pictureUrl != null && !pictureUrl.isEmpty()) {
			if (pictureUrl.startsWith("http://graph"))
				pictureUrl = pictureUrl.replaceFirst("http", "https");


			try {

				// The appended query assumes the stored URL has no query of its own.
				URL url = new URL(pictureUrl + "?type=large");
				long id = -1;
				try {
					id = Long.parseLong(facebookUser.getString("id"));
				} catch (NumberFormatException | JSONException e) {
					e.printStackTrace();
				}
				if (CommentListAdapter.persons.containsKey(id)) {

				}

				// Blocking download; an IOException leaves bitmap null and the notification is
				// posted without a large icon.
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				InputStream inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);

			} catch (MalformedURLException e1) {

				e1.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		// With count 1 the "message" extra is used; with count 2 or more the text becomes the
		// summary line only when override is set, so a second push lacking an "intent" extra shows
		// empty text.
		if (intent.getStringExtra("message") != null && count<2) {
			msg = intent.getStringExtra("message");
		}else {
			if(override)
				msg = "You Have " + count+ " New Notifications";
		}


		// A numeric "mid" lets messages replace each other by id; a non-numeric one throws
		// NumberFormatException and nothing is posted.
		if (intent.getStringExtra("mid")!=null) {
			NOTIFICATION_ID = Integer.parseInt(intent.getStringExtra("mid"));
		}

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.p_push_icon,1).setContentTitle(name)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		if (bitmap != null) {
			bitmap = RoundBitmap.getCircularBitmap(bitmap);
			mBuilder.setLargeIcon(bitmap);
		}


		if (intf!=null) {


			// Using NOTIFICATION_ID as the request code gives each notification id its own
			// PendingIntent, so extras for one id don't reuse another's.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					NOTIFICATION_ID, intf, Intent.FLAG_ACTIVITY_NEW_TASK);


			mBuilder.setContentIntent(contentIntent);
		}


		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Alerts are on only when the "mute notification" preference exists and is false; if it
		// was never saved, the notification is silent.
		if(sp.contains("mute notification")) {
			if(!sp.getBoolean("mute notification", false)){

				// Pattern: wait 1000 ms, vibrate 100 ms, pause 1000 ms; the lights below blink red
				// 3000 ms on and 3000 ms off.
				mBuilder.setVibrate(new long[] { 1000, 100, 1000 });

				mBuilder.setLights(Color.RED, 3000, 3000);
				mBuilder.setSound(Uri.parse("android.resource://"
						+ context.getPackageName() + "/2131165184"));
			}
		}

		// Tapping removes the notification; summaries also show the count as the badge number.
		mBuilder.setAutoCancel(true);
		if(override)
			mBuilder.setNumber(count);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	/**
	 * Builds an Intent from "class" (loaded by reflection), "action" (ACTION_VIEW when missing or
	 * empty) and the "extra" map. An unknown class name throws before the action is set, so the
	 * caller then gets an empty Intent.
	 */
	public static Intent getIntentFromJson(Context context,JSONObject intentObject){
		Intent intent = new Intent();
		try {
			String mClass = intentObject.optString("class");
			JSONObject component = intentObject.optJSONObject("component");
			if(component!=null&&component.has("pkg")){
				String pkgName = component.optString("pkg");
				String clsName = component.optString("cls");
				if(pkgName!=null&&clsName!=null&&!pkgName.isEmpty()&&!clsName.isEmpty()){
				}
			}
			if(mClass!=null&&!mClass.isEmpty()){
			 Class myClass = Class.forName(mClass);
			 intent.setClass(context,myClass);
			}
			String action = intentObject.optString("action");
			action =(action!=null&&!action.isEmpty())?action:Intent.ACTION_VIEW;
			intent.setAction(action);

			JSONObject extraObject = intentObject.optJSONObject("extra");
			if(extraObject!=null){
				Iterator<String> itKyes = extraObject.keys();
				while (itKyes.hasNext()){
					String curKey= itKyes.next();
					String strVal =extraObject.optString(curKey);
					// An "url" key sets the data URI and still falls through to be added as a
					// string extra.
					if(curKey.equals("url"))
						intent.setData(Uri.parse(strVal));
					// Strings first, then a true boolean, then a non-zero int
					if(extraObject.opt(curKey) instanceof String&&!strVal.isEmpty()){
						intent.putExtra(curKey, extraObject.getString(curKey));
					}else {
						// Worked cases: 3 gives int extra 3, true gives a boolean extra, 2.5
						// becomes int 2 through optInt, while false, 0 and "" add nothing.
						boolean boolVal = extraObject.optBoolean(curKey);
						if(boolVal){
							intent.putExtra(curKey, boolVal);
						}else {
							int inValue = extraObject.optInt(curKey);
							if(inValue!=0){
								intent.putExtra(curKey, inValue);
							}
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return intent;
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regIds) {
		regId = "lala";
		// Forwards the registration id GCM assigned to RegistrationIo.
		RegistrationIo.firsRegisterWithRegId(regIds);

	}

	protected void downloadFriends() {

	}


	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

}
