/*
 * Runs the browser's main screen. onCreate picks a start URL from the launching intent, builds the
 * menu bar and a HelperDataTag kept in the static mData, then either restores saved tabs or opens
 * the first page. Lifecycle callbacks, key presses, menu clicks and activity results are then
 * passed to mData, which handles tabs, bookmarks, history and sharing. The static fields active,
 * portrait and state let other classes read the activity's lifecycle step and orientation. A
 * Facebook UiLifecycleHelper receives the matching lifecycle calls, and a FlurryAgent session is
 * opened in onStart and closed in onStop.
 */
package com.zalbera.browsers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.user.manager.InitializeApplication;
import com.user.manager.RegisterActvity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;
import cyvedex.sociel.manager.Sharing;
import cyvedex.tutorial.HelperDataTag;

import renlalin.accessories.CustomPopupMenu;
import renlalin.components.dialogs.MyMenu;
import renlalin.ui.controls.SliderControl;

/**
 * Serves as the listener for the slider, both kinds of popup menu, the login fragment, the
 * feedback dialog's buttons and the notification view.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements SliderControl.OnSliderStateChange,
		PopupMenu.OnMenuItemClickListener, LoginFragmentSecond.onConnectSelected,
		CustomPopupMenu.OnCustomItemClickedListener, DialogInterface.OnClickListener, View.OnClickListener {

	public static final String MAIN_CALLED = "main_activity";
	boolean isDefaultActionBar = true;
	MyMenu mMenu;
	LinearLayout linearLayout1;
	/**
	 * Start page; onCreate replaces it with a URL taken from the launching intent when there is
	 * one.
	 */
	private String defaultUrl = "http://www.google.com";
	long time = 0;

	/**
	 * Static so other classes can reach the tab data; onCreate replaces it on every creation.
	 */
	public static DataTag mData;

	// feedback
	EditText editText;
	MenuIframe mymenu;

	enum From {
		FROM_OTHER_APP, FROM_I_PEANUT, FROM_LAUNCHER
	}

	RegisterFacebook registerFacebook;
	private UiLifecycleHelper uiLifecycleHelper;

	/**
	 * True from onCreate until onDestroy.
	 */
	private static boolean active;
	private static boolean portrait;

	public static boolean isActive() {
		return active;
	}

	public static boolean isPortrait() {
		return portrait;
	}

	/**
	 * Last lifecycle step recorded: create, start, resume, pause or destroy; onStop does not set
	 * it, so a stopped activity still reads pause.
	 */
	private static String state = "";

	public static String getState() {
		return state;
	}

	public InitializeApplication userInitialize;
	/**
	 * Set when mData was already non-null as onCreate began, meaning an earlier instance had built
	 * one; passed to onRestoreState.
	 */
	boolean dataSaved;

	@Override
	@SuppressLint("ValidFragment")
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is laid over the content; requestFeature must run before any content view
		// is set, so it comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		state = "create";
		super.onCreate(savedInstanceState);
		active = true;
		portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Clears the notification counter when the launch came from a push.
		resetNotifications(getIntent());
		userInitialize = InitializeApplication.getInstance(this);

		registerFacebook = new RegisterFacebook(this, null);
		// The helper is given the callback held by registerFacebook, so Facebook session changes
		// reach that object.
		uiLifecycleHelper = new UiLifecycleHelper(this, registerFacebook.callback);
		uiLifecycleHelper.onCreate(savedInstanceState);

		setContentView(R.layout.tab_layout);
		findViewById(R.id.monster).setOnClickListener(this);
		boolean addPage = false;
		// get intent
		Intent intent = getIntent();
		// A data URI is read first, then at most one extra, checked in the order splash url,
		// keyUrlMessage, splash search; a matching extra overrides the URI.
		if (intent.getData() != null) {
			defaultUrl = intent.getData().toString();
			addPage = true;
		}

		if (intent.hasExtra("splash url")) {
			defaultUrl = intent.getStringExtra("splash url");
			addPage = true;
		}

		else if (intent.hasExtra("keyUrlMessage")) {
			defaultUrl = intent.getStringExtra("keyUrlMessage");
			addPage = true;
		} else if (intent.hasExtra("splash search")) {
			String search = intent.getStringExtra("splash search");
			if (search.startsWith("http://") || search.startsWith("https://"))
				defaultUrl = search;
			else {
				// The last check has no leading dot, so any text ending in co.uk counts as an
				// address.
				if (search.endsWith(".com") || search.endsWith(".co.il") || search.endsWith("co.uk"))
					defaultUrl = "http://" + search;
				else
					defaultUrl = "http://www.google.com/search?q=" + Uri.encode(search);
			}
			addPage = true;

		}

		linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		mymenu = new MenuIframe(MainActivity.this);
		mMenu = mymenu.getMyMenu();

		// Must be checked before the assignment below overwrites mData.
		if (mData != null)
			dataSaved = true;

		mData = new HelperDataTag(MainActivity.this, mymenu.menubarControl, mymenu);

		// When saved tabs are restored, an intent URL is added as an extra page; otherwise the
		// first page is built from defaultUrl, which is either the intent URL or the start page.
		if (mData.restoreSnapShots()) {
			if (addPage) {
				mData.addMorePage(defaultUrl, true, false);
			}
		} else
			mData.createFirstWeb(defaultUrl);

		mymenu.setDataTag(mData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mData.onRestoreState(dataSaved);

	}

	public static int requestforRegister = 900;

	@Override
	protected void onStart() {
		super.onStart();
		state = "start";
		// Concatenating with an empty string turns the numeric user id into the String that
		// setUserId takes.
		FlurryAgent.setUserId("" + RegisterApplication.getUserId());
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("main activity");

	}


	@Override
	protected void onResume() {
		super.onResume();
		state = "resume";
		// Stored statically for other classes; the height is read on resume, once the layout
		// exists.
		actionBarHeigt = getSupportActionBar().getHeight();
		mData.onActivityResume();

		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		state = "pause";
		mData.onActivityPause();

		FlurryAgent.endTimedEvent("main activity");

		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		mData.onActivityStop();

		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onStop();

	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background, so the activity and its tabs stay alive instead
		// of finishing.
		moveTaskToBack(true);

	}

	private boolean slyderopen;
	SlidingDrawer sliding;

	Map<String, String> flurryMap = new HashMap<String, String>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only key-down events are handled here; every other action goes straight to the
		// superclass.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// An open slider is closed first and the key is consumed, so back never leaves the
				// page while the drawer is showing.
				if (slyderopen && sliding != null) {
					sliding.animateClose();
					slyderopen = false;
					return true;
				}

				// Returning false leaves the key unconsumed while the current tab has history, so
				// the task is not moved back.
				if (mData.canGoBack())
					return false;
				moveTaskToBack(false);
				break;
			case KeyEvent.KEYCODE_MENU:
				// The hardware menu key opens the same custom menu as the on-screen button.
				mymenu.bMenu.performClick();
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cached statically by hideKeyboard on its first call.
	 */
	static InputMethodManager imm;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidate returns freshly built bar controls; mData needs them to write into the
		// current URL field.
		MenuBarControls menuBarControls = mymenu.invalidate();
		mData.setTextView(menuBarControls);
		mymenu.onCreateMenu(menu);

		return true;
	}

	@SuppressLint("NewApi")
	public void refreshLinearLayout(View v) {

		linearLayout1.addView(v);
	}

	public int getContainerID() {
		return linearLayout1.getId();
	}

	public void getPositionTitle(int position) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		resetNotifications(intent);
		fromFeed = intent.getBooleanExtra("from_feed", false);
		mData.onNewIntent(intent);
	}

	boolean fromFeed = false;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_new_tab:
			// New tabs open on the Google start page.
			mData.addMorePage("http://google.co.il", true, false);
			break;
		case R.id.menu_invite:
			Sharing.inviteFriend(MainActivity.this);
			break;
		// Item 990 opens this app's system details screen, falling back to the general
		// applications list when no activity handles the details action.
		case 990:

			String packageName = getPackageName();
			try {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				startActivity(intent);
			}
			break;
		case R.id.menu_home:
			Intent intent = new Intent(getApplicationContext(), RegisterActvity.class);
			// The MAIN_CALLED extra, with an empty value, tells the registration screen that this
			// activity opened it.
			intent.putExtra(MAIN_CALLED, "");
			startActivity(intent);
			break;
		case R.id.menu_settings:
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			break;

		case R.id.menu_bookmark:
			mData.showBookmarks();
			break;

		case R.id.menu_add_bookmark:
			mData.addBookmark();
			break;
		case R.id.menu_history:
			mData.addHistoryTab();
			break;

		case R.id.menu_share_url:
			mData.shareCurrentUrl();
			break;

		case R.id.feedback_id:
			editText = new EditText(MainActivity.this);
			editText.setId(R.id.text);
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			new AlertDialog.Builder(this).setTitle(R.string.feedback).setMessage(R.string.feedback_quetion)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					}).setView(editText).setPositiveButton(R.string.feedback_send, MainActivity.this)
					.setNegativeButton(R.string.feedback_cancel, MainActivity.this).create().show();
			break;
		case R.id.menu_mywapp:
			startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Buttons from both feedback dialogs arrive here, since each dialog registers this
		// activity as its listener.
		switch (id) {
		case DialogInterface.BUTTON_POSITIVE:

			try {
				// editText is set only when a feedback dialog is built, so a click arriving before
				// that does nothing.
				if (editText == null)
					return;
				// The confirmation toast appears only when the feedback could be sent.
				CommentsServer.sendFeedback(DataTag.getCurrentTab().getPageData().getUrlId(), editText.getText()
						.toString());
				Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_LONG).show();

			} catch (Exception e) {
			}
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
		default:
			// Cancel and any other button only close the dialog.
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Moves focus to the tab container, rebuilds the bar and options menu, and hands the new
	 * controls to mData.
	 */
	public void search(String urlSearch) {
		linearLayout1.requestFocus();
		MenuBarControls menubarcontrol = mymenu.invalidate();
		invalidateOptionsMenu();
		mData.setTextView(menubarcontrol);

	}

	static final int SHARED_REQUEST_CODE = 1121;

	public static void hideKeyboard(View v) {

		// Built lazily from the first view's context and then shared by all later calls.
		if (imm == null)
			imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHARED_REQUEST_CODE && resultCode == RESULT_OK) {
			showShareButton();
		}
		switch (requestCode) {
		// Codes 90 and 100 are handled alike: a returned url is opened through
		// mData.historyResult.
		case 90:
			if (resultCode == RESULT_OK && data.getStringExtra("url") != null) {
				mData.historyResult(data.getStringExtra("url"));
			}
			break;
		case 100:
			if (resultCode == RESULT_OK && data.getStringExtra("url") != null) {
				mData.historyResult(data.getStringExtra("url"));
			}
			break;

		default:
			break;
		}
		// Every result, handled or not, is also passed to the superclass and the Facebook helper,
		// so login results reach it.
		super.onActivityResult(requestCode, resultCode, data);
		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void showShareButton() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public static int actionBarHeigt;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The registered Resetable is reset with null before the layout changes; portrait is then
		// updated for static readers.
		if (reset != null)
			reset.reset(null);
		mData.onConfigurationChange();
		portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		super.onConfigurationChanged(newConfig);

	}

	static Resetable reset;

	/**
	 * Only one Resetable is held: the previous one is reset before being replaced by r.
	 */
	public static void ResetRegisteration(Resetable r) {
		if (reset != null)
			reset.reset(null);
		reset = r;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		state = "destroy";
		active = false;
		if (uiLifecycleHelper != null)
			uiLifecycleHelper.onDestroy();
	}


	@Override
	public void onChange(boolean open) {
		// Records the drawer state so the back key can close it; the drawer view is looked up
		// once, on the first change.
		slyderopen = open;
		if (sliding == null)
			sliding = (SlidingDrawer) findViewById(R.id.slider);
		mData.onSliderChange(sliding);

	}

	@Override
	public void onSelected(DialogFragment fragment) {

		FlurryAgent.logEvent("Facebook connect popup");
		fragment.dismiss();
		Intent intent = new Intent(this, RegisterActvity.class);
		intent.putExtra(MAIN_CALLED, "");
		startActivity(intent);
	}

	@Override
	public void onCustomItemClick(View v) {
		// Handles the same items as onMenuItemClick, plus a screenshot action.
		switch (v.getId()) {
		case 990:

			String packageName = getPackageName();
			try {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				startActivity(intent);
			}
			break;

		case R.id.menu_screenshot:

			screenShot();
			break;
		case R.id.menu_home:
			Intent intent = new Intent(getApplicationContext(), RegisterActvity.class);
			intent.putExtra(MAIN_CALLED, "");
			startActivity(intent);
			break;

		case R.id.menu_invite:
			Sharing.inviteFriend(MainActivity.this);
			break;

		case R.id.menu_new_tab:
			mData.addMorePage("http://google.co.il", true, false);
			break;
		case R.id.menu_share_url:
			mData.shareCurrentUrl();
			break;

		case R.id.menu_settings:
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			break;

		case R.id.menu_bookmark:
			mData.showBookmarks();
			break;
		case R.id.menu_add_bookmark:
			mData.addBookmark();
			break;

		case R.id.menu_history:
			mData.addHistoryTab();
			break;
		case R.id.feedback_id:
			editText = new EditText(MainActivity.this);
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			new AlertDialog.Builder(this).setTitle(R.string.feedback).setMessage(R.string.feedback_quetion)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					}).setView(editText).setPositiveButton(R.string.feedback_send, MainActivity.this)
					.setNegativeButton(R.string.feedback_cancel, MainActivity.this).create().show();
			break;
		case R.id.menu_mywapp:
			startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
			break;

		default:

			break;
		}
	}

	/**
	 * Builds an image of the current page with the slide_handler graphic at bottom centre, saves
	 * it as a PNG in the public Pictures folder and offers it to other apps through a send intent.
	 */
	private void screenShot() {

		View web = DataTag.getCurrentTab().getWebView();
		web.setDrawingCacheEnabled(true);
		// Destroying the cache before rebuilding it makes the bitmap show the page as it is now.
		web.destroyDrawingCache();
		web.buildDrawingCache();
		Bitmap bitmapWeb = web.getDrawingCache();
		RelativeLayout layout = new RelativeLayout(MainActivity.this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(bitmapWeb.getWidth(), bitmapWeb.getHeight()));
		ImageView imageView = new ImageView(MainActivity.this);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(bitmapWeb);
		layout.addView(imageView);
		// peanutImage
		ImageView imageView2 = new ImageView(MainActivity.this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imageView2.setLayoutParams(lp);
		imageView2.setImageResource(R.drawable.slide_handler);
		layout.addView(imageView2);

		// Draw it to the Canvas
		layout.measure(View.MeasureSpec.makeMeasureSpec(web.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		// ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 image needs about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bitmapcanvas = new Canvas(bitmap);
		layout.draw(bitmapcanvas);
		Intent sharefacebook = new Intent(Intent.ACTION_SEND);
		sharefacebook.setType("image/*");
		sharefacebook.putExtra(Intent.EXTRA_TEXT, "From Android");
		File file;
		FileOutputStream fOutputStream;
		Uri uri;
		try {

			// The file name is peanut_ followed by the current time in milliseconds, e.g.
			// peanut_1700000000000.png.
			file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "peanut_"
					+ System.currentTimeMillis() + ".png");
			fOutputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
			fOutputStream.close();
			uri = Uri.parse("file://" + file.getAbsolutePath());
			sharefacebook.putExtra(Intent.EXTRA_STREAM, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If writing the file failed, the intent still starts, carrying only the text.
		startActivity(sharefacebook);

	}

	@Override
	public void onClick(View v) {
		// Registered in onCreate on the monster view; any click there opens the notifications
		// screen.
		startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
	}

	public void resetNotifications(Intent intent) {
		boolean fromPush = intent.getBooleanExtra("FROM_PUSH", false);
		if (fromPush) {
			SharedPreferences prefs = getSharedPreferences("Notifications", MODE_PRIVATE);
			// commit writes the reset counter synchronously before returning.
			prefs.edit().putInt("count", 0).commit();
		}
	}
}
